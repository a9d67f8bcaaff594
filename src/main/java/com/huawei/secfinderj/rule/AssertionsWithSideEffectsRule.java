/*
 * Flags assert statements inside methods that may have side effects, as a PMD rule over the Java
 * AST. Visiting a compilation unit first records the name of every field declared in it. Each
 * assert in a method is then reported when it holds an assignment operator, or when its first call
 * is tied to a recorded field name. A dotted call name is matched directly against the field
 * names. A bare call name is looked up among same-named methods of the enclosing type, whose
 * bodies are scanned for names containing a field name. The changeAttributeValue flag carries the
 * result between the helper methods.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTAssertStatement;
import net.sourceforge.pmd.lang.java.ast.ASTAssignmentOperator;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.ASTTypeDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;

public class AssertionsWithSideEffectsRule extends AbstractHwJavaRule {
    /**
     * Result flag written by the matching helpers; it is reset for each compilation unit and at
     * the start of each executeMethod call, so one assert's outcome does not leak into the next.
     */
    private boolean changeAttributeValue = false;
    /**
     * Field names of the current compilation unit, including those of nested types; filled before
     * any method is checked, because the compilation unit node is visited before its descendants.
     */
    private List<String> attributeName = new ArrayList<>();

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        changeAttributeValue = false;
        // Cleared so that fields from a previously analysed file are not matched here.
        attributeName.clear();
        List<ASTFieldDeclaration> fieldDeclarations = node
                .findDescendantsOfType(ASTFieldDeclaration.class);
        for (ASTFieldDeclaration fieldDeclaration : fieldDeclarations) {
            for (ASTVariableDeclaratorId variableDeclaratorId : fieldDeclaration
                    .findDescendantsOfType(ASTVariableDeclaratorId.class)) {
                attributeName.add(NodeUtil.getImage(variableDeclaratorId));
            }
        }
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        for (ASTAssertStatement assertStatement : node
                .findDescendantsOfType(ASTAssertStatement.class)) {
            // An assignment anywhere inside the assert, compound forms such as += included, is
            // reported without looking at calls.
            if (hasAssignmentOperator(assertStatement)) {
                addViolation(data, assertStatement);
            } else if (executeMethod(assertStatement)) {
                addViolation(data, assertStatement);
            }
        }
        return super.visit(node, data);
    }

    private boolean hasAssignmentOperator(ASTAssertStatement assertStatement) {
        return assertStatement.hasDescendantOfType(ASTAssignmentOperator.class);
    }

    private boolean executeMethod(ASTAssertStatement assertStatement) {
        changeAttributeValue = false;
        ASTPrimarySuffix primarySuffix =
                assertStatement.getFirstDescendantOfType(ASTPrimarySuffix.class);
        // Only the first suffix in the assert is examined, and it must carry arguments, meaning a
        // call; for assert queue.remove() != null the prefix name read below is queue.remove.
        if (null != primarySuffix
                && primarySuffix.hasDescendantOfType(ASTArguments.class)) {
            ASTPrimaryPrefix primaryPrefix =
                    assertStatement.getFirstDescendantOfType(ASTPrimaryPrefix.class);
            ASTName name = primaryPrefix.getFirstDescendantOfType(ASTName.class);
            if (null != name) {
                // if use method
                String methodName = NodeUtil.getImage(name);
                // A qualified name is reported when any field name occurs in it as a substring,
                // e.g. queue.remove matches a field named queue.
                if (methodName.contains(".")) {
                    compareAttributeName(methodName);
                } else {
                    // A bare name refers to a method of the same class, so its body is inspected
                    // instead.
                    whetherInvokeOtherMethod(assertStatement, methodName);
                }
            }
        }
        return changeAttributeValue;
    }

    private String getMethodQualifiedName(ASTPrimaryExpression node) {
        Method method = NodeUtil.getDeclaredMethod(node);
        return (null == method) ? "" : method.toString();
    }

    private void compareAttributeName(String name) {
        for (String attribute : attributeName) {
            if (name.contains(attribute)) {
                changeAttributeValue = true;
                break;
            }
        }
    }

    /**
     * Every method in the enclosing type with the called name is checked, overloads included,
     * stopping at the first that matches a field.
     */
    private void whetherInvokeOtherMethod(ASTAssertStatement node,
                                          String methodName) {
        ASTTypeDeclaration typeDeclaration =
                node.getFirstParentOfType(ASTTypeDeclaration.class);
        List<ASTMethodDeclaration> methodDeclarations = typeDeclaration
                .findDescendantsOfType(ASTMethodDeclaration.class);
        for (ASTMethodDeclaration methodDeclaration : methodDeclarations) {
            if (methodDeclaration.getMethodName().equals(methodName)) {
                whetherChangeAttributeValue(methodDeclaration);
                if (changeAttributeValue) {
                    break;
                }
            }
        }
    }

    /**
     * Sets the flag when any name in the method body, read or written, contains a field name; e.g.
     * a helper check() whose body mentions count matches a field named count.
     */
    private void whetherChangeAttributeValue(ASTMethodDeclaration methodDeclaration) {
        List<ASTPrimaryExpression> primaryExpressions = methodDeclaration
                .findDescendantsOfType(ASTPrimaryExpression.class);
        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            ASTPrimaryPrefix primaryPrefix =
                    primaryExpression.getFirstDescendantOfType(ASTPrimaryPrefix.class);
            ASTName name =
                    primaryPrefix.getFirstDescendantOfType(ASTName.class);
            if (null != name) {
                String methodName = NodeUtil.getImage(name);
                compareAttributeName(methodName);
            }
            // Stops scanning once one name has matched, since the flag is never cleared here.
            if (changeAttributeValue) {
                break;
            }
        }
    }
}
