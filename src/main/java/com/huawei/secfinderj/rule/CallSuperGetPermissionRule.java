/*
 * Reports each getPermissions(CodeSource) method of a class that directly extends
 * java.net.URLClassLoader when its body never calls super.getPermissions(...). The extends-list
 * visit sets a per-class flag, the class visit saves and restores it around nested classes, and
 * the method visit reads it after its children are visited, then scans the body for the super
 * call.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTExtendsList;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;

public class CallSuperGetPermissionRule extends AbstractHwJavaRule {
    /**
     * Only a direct superclass named java.net.URLClassLoader sets this, so a class extending a
     * subclass of it is not flagged.
     */
    private boolean isURLClassLoader;
    private boolean isCallSuperGetPermission;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        // Reset per file; isURLClassLoader is also set per class and isCallSuperGetPermission per method.
        isURLClassLoader = false;
        isCallSuperGetPermission = false;
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTClassOrInterfaceDeclaration node, Object data) {
        // Nested classes start unflagged, and restoring the saved value keeps a nested
        // URLClassLoader subclass from marking the outer class's later methods.
        boolean isOuterURLClassLoader = isURLClassLoader;
        isURLClassLoader = false;
        super.visit(node, data);
        isURLClassLoader = isOuterURLClassLoader;
        return data;
    }

    @Override
    public Object visit(ASTExtendsList node, Object data) {
        for (ASTClassOrInterfaceType classOrInterfaceType :
                node.findChildrenOfType(ASTClassOrInterfaceType.class)) {
            Class<?> clazz = classOrInterfaceType.getType();//get Class of SuperClass
            if (clazz != null && "java.net.URLClassLoader".equals(clazz.getName())) {
                isURLClassLoader = true;
                break;
            }
        }
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        super.visit(node, data);
        if (!isURLClassLoader) {
            return data;
        }
        String operation = node.getQualifiedName().getOperation();
        if ("getPermissions(CodeSource)".equals(operation)) {
            List<Class<?>> methodParameters = NodeUtil.getParameterTypes(node);
            // The operation string carries only the simple type name, so the resolved parameter
            // type is compared by its fully qualified name to rule out another class called
            // CodeSource.
            if (methodParameters.size() == 1 &&
                    "java.security.CodeSource".equals(methodParameters.get(0).getName())) {
                // The flag is shared across methods, so it is cleared before each scan.
                isCallSuperGetPermission = false;
                handleASTPrimaryExpressions(node.getBlock().findDescendantsOfType(ASTPrimaryExpression.class));
                if (!isCallSuperGetPermission) {
                    addViolation(data, node);
                }
            }
        }
        return data;
    }

    private void handleASTPrimaryExpressions(List<ASTPrimaryExpression> primaryExpressions) {
        if (primaryExpressions == null || primaryExpressions.size() == 0) {
            return;
        }
        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            ASTPrimaryPrefix prefix = primaryExpression.getFirstChildOfType(ASTPrimaryPrefix.class);
            ASTPrimarySuffix primarySuffix = primaryExpression.getFirstChildOfType(ASTPrimarySuffix.class);
            // Argument values are not inspected, so any super.getPermissions call anywhere in the
            // body, even an unreachable one, suppresses the violation.
            if (primaryExpression.hasDescendantOfType(ASTArguments.class) && prefix.usesSuperModifier()
                    && primarySuffix.hasImageEqualTo("getPermissions")) {
                isCallSuperGetPermission = true;
                break;
            }
        }
    }
}
