/*
 * Flags serialization of an object that is encrypted but not signed, or is signed only after being
 * encrypted. Per method, primary expressions are scanned in order: a SealedObject or SignedObject
 * construction records the type of its first argument, and a later ObjectOutputStream.writeObject
 * call is checked against those records. The two record fields are cleared once per compilation
 * unit, so a construction in one method still counts for a write in a later method of the same
 * file.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.lang.reflect.Constructor;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTAllocationExpression;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

/**
 * 对象既签名又加密.
 *
 */
public class ObjectSignedEncryptedRule extends AbstractHwJavaRule {
    private static final String SEALED_OBJECT = "javax.crypto.SealedObject";
    private static final String SIGNED_OBJECT = "java.security.SignedObject";
    private static final String OBJECT_OUTPUT_STREAM = "java.io.ObjectOutputStream";
    private static final String WRITE_OBJECT = "java.io.ObjectOutputStream.writeObject(java.lang.Object)";

    /**
     * Type name of the first parameter of the latest SealedObject construction, null until one is
     * seen and "" if its type can't be resolved; newSignedObjectParameter does the same for
     * SignedObject.
     */
    private String newSealedObjectParameter;
    private String newSignedObjectParameter;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        // Clearing here stops records from a previously visited file from leaking into this one.
        newSealedObjectParameter = null;
        newSignedObjectParameter = null;

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        List<ASTPrimaryExpression> primaryExpressions = node.findDescendantsOfType(ASTPrimaryExpression.class);

        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            // Any expression holding an allocation is treated only as a construction, so it is
            // never checked as a write.
            if (primaryExpression.hasDescendantOfType(ASTAllocationExpression.class)) {
                handleASTPrimaryExpression(primaryExpression);
            } else {
                if (NodeUtil.getMethodQualifiedName(primaryExpression, OBJECT_OUTPUT_STREAM).contains(WRITE_OBJECT)) {
                    // 加密对象未先签名，或先加密后签名，则报该问题
                    if (hasViolation(primaryExpression)) {
                        addViolation(data, primaryExpression);
                    }
                }
            }
        }

        return super.visit(node, data);
    }

    private void handleASTPrimaryExpression(ASTPrimaryExpression primaryExpression) {
        if (primaryExpression == null) {
            return;
        }

        // Yields "" for any other allocated type, which contains neither class name, so nothing is
        // recorded.
        String constructorQualifiedName = getConstructorQualifiedName(
            primaryExpression.getFirstDescendantOfType(ASTAllocationExpression.class));

        if (constructorQualifiedName.contains(SEALED_OBJECT)) {
            newSealedObjectParameter = getFirstParameterType(primaryExpression);
        }
        if (constructorQualifiedName.contains(SIGNED_OBJECT)) {
            newSignedObjectParameter = getFirstParameterType(primaryExpression);
        }
    }

    private boolean hasViolation(ASTPrimaryExpression primaryExpression) {
        if (primaryExpression == null) {
            return false;
        }

        String className = getFirstParameterType(primaryExpression);
        // Example: writeObject(sealed), where sealed was built from a String argument, gives a
        // recorded "java.lang.String", which is not SIGNED_OBJECT, so it reports; so does a null
        // record when no SealedObject was built. A SignedObject whose recorded argument is a
        // SealedObject means encrypt-then-sign, and it also reports.
        if ((SEALED_OBJECT.equals(className) && !SIGNED_OBJECT.equals(newSealedObjectParameter))
            || (SIGNED_OBJECT.equals(className) && SEALED_OBJECT.equals(newSignedObjectParameter))) {
            return true;
        }

        return false;
    }

    private String getFirstParameterType(AbstractJavaTypeNode node) {
        List<Class<?>> parameterTypes = NodeUtil.getParameterTypes(node);
        if (parameterTypes != null && parameterTypes.size() > 0) {
            Class<?> parameterType = parameterTypes.get(0);
            if (parameterType != null) {
                return parameterType.getName();
            }
        }

        // An empty name equals neither class name, so an unresolved argument never matches either
        // branch of hasViolation.
        return "";
    }

    private String getConstructorQualifiedName(ASTAllocationExpression node) {
        ASTClassOrInterfaceType classOrInterfaceType =
            node.getFirstChildOfType(ASTClassOrInterfaceType.class);
        if (classOrInterfaceType != null) {
            Class<?> clazz = classOrInterfaceType.getType();
            if (clazz != null && (SEALED_OBJECT.equals(clazz.getName()) || SIGNED_OBJECT.equals(clazz.getName()))) {
                Constructor<?> constructor = NodeUtil.getDeclaredConstructor(node);
                if (constructor != null) {
                    // Constructor.toString includes the fully qualified class name, so the
                    // contains checks in handleASTPrimaryExpression still match.
                    return constructor.toString();
                } else {
                    return clazz.getName();
                }
            }
        }

        return "";
    }
}
