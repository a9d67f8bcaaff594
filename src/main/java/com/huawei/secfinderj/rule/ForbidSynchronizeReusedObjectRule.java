/*
 * Flags private Boolean, String and boxed-primitive fields whose initializer yields an instance
 * that may be shared, such as Boolean.TRUE, a string literal, an interned string, or a boxed value
 * not built by a plain constructor. The overridden handleFieldDeclaration keeps only private
 * fields that have an initializer and a resolved type, then dispatches on the type's class name to
 * one of three handlers. Each handler reports against the supplied typeNode, not the field node.
 * Constructor and method lookups go through NodeUtil and fall back to an empty name, so an
 * unresolved call simply fails to match.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractSynchronizedRule;
import com.huawei.secfinderj.util.NodeUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTAllocationExpression;
import net.sourceforge.pmd.lang.java.ast.ASTExpression;
import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTVariableInitializer;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

/**
 * 目的：禁止对共享对象加syncronized锁
 */
public class ForbidSynchronizeReusedObjectRule extends AbstractSynchronizedRule {
    // The full java class name for matching.
    private static final String BOOLEAN_FULL_CLASS_NAME = "java.lang.Boolean";
    private static final String BOOLEAN_FALSE = "Boolean.FALSE";
    private static final String BOOLEAN_TRUE = "Boolean.TRUE";
    private static final String STRING_FULL_CLASS_NAME = "java.lang.String";
    private static final String INTERN_METHOD_SIG = "java.lang.String.intern()";
    /**
     * Character is in this list too, so Character fields get the boxed-value check.
     */
    private static final List<String> BOXED_NUMBER_PRIMITIVES = Arrays.asList(
            "java.lang.Byte", "java.lang.Character", "java.lang.Short", "java.lang.Integer",
            "java.lang.Long", "java.lang.Float", "java.lang.Double");

    @Override
    protected void handleFieldDeclaration(AbstractJavaTypeNode typeNode, ASTFieldDeclaration fieldDeclaration, Object data) {
        if (fieldDeclaration == null || !fieldDeclaration.isPrivate()) {
            return;// 只关心private成员变量
        }

        ASTVariableInitializer initializer =
                fieldDeclaration.getFirstDescendantOfType(ASTVariableInitializer.class);
        Class<?> clazz = fieldDeclaration.getType();
        if (initializer == null || clazz == null || clazz.getName() == null) {
            // No initializer or unresolved field type
            return;
        }

        String clazzName = clazz.getName();
        if (BOOLEAN_FULL_CLASS_NAME.equals(clazzName)) {
            handleBooleanField(typeNode, initializer, data);
        } else if (STRING_FULL_CLASS_NAME.equals(clazzName)) {
            handleStringField(typeNode, initializer, data);
        } else if (isBoxedNumberPrimitive(clazzName)) {
            handleBoxedPrimitiveField(typeNode, initializer, data);
        }
    }

    private void handleBooleanField(AbstractJavaTypeNode typeNode, ASTVariableInitializer initializer, Object data) {
            // Only the first prefix and its direct ASTName child are inspected, so `private
            // Boolean b = Boolean.TRUE;` gives the image "Boolean.TRUE" and matches.
            ASTPrimaryPrefix prefix = initializer.getFirstDescendantOfType(ASTPrimaryPrefix.class);
            if (prefix == null) {
                return;
            }

            ASTName name = prefix.getFirstChildOfType(ASTName.class);
            if (name == null) {
                return;
            }

            String image = NodeUtil.getImage(name);
            // The match is on exact source text, so any other spelling of the constant produces a
            // different image and is not reported.
            if (BOOLEAN_FALSE.equals(image) || BOOLEAN_TRUE.equals(image)) {
                addViolation(data, typeNode);
            }
    }

    private void handleStringField(AbstractJavaTypeNode typeNode, ASTVariableInitializer initializer, Object data) {
        // The first primary expression is resolved to a method, and intern() returns the pooled,
        // shared String instance.
        ASTPrimaryExpression primaryExpression =
                initializer.getFirstDescendantOfType(ASTPrimaryExpression.class);
        // Method.toString includes modifiers and return type, as in "public native
        // java.lang.String java.lang.String.intern()", so contains is needed rather than equals.
        if (getMethodQualifiedName(primaryExpression).contains(INTERN_METHOD_SIG)) {
            addViolation(data, typeNode);
        } else {
            // Only a direct child expression that is a literal counts: `= "lock"` is reported,
            // while `= new String("lock")` is not.
            ASTExpression expression = initializer.getFirstChildOfType(ASTExpression.class);
            if (expression != null && NodeUtil.isLiteral(expression)) {
                addViolation(data, typeNode);
            }
        }
    }

    // Only a plain "new <BoxedType>(...)" yields an unshared instance; anything else may be reused.
    private void handleBoxedPrimitiveField(AbstractJavaTypeNode typeNode, ASTVariableInitializer initializer, Object data) {
        // Starts as a violation and is cleared only when an exact constructor form is found, so
        // literals such as `= 5` and calls such as `Integer.valueOf(5)` are reported.
        boolean hasViolation = true;
        ASTPrimaryExpression primaryExpression =
                initializer.getFirstDescendantOfType(ASTPrimaryExpression.class);
        ASTAllocationExpression allocationExpression =
                primaryExpression.getFirstChildOfType(ASTPrimaryPrefix.class)
                        .getFirstChildOfType(ASTAllocationExpression.class);
        // A single child means no suffix follows the allocation, so `new Integer(5)` passes
        // because its constructor name is "java.lang.Integer".
        if (primaryExpression.getNumChildren() == 1 && allocationExpression != null) {
            String constructorQualifiedName = getConstructorQualifiedName(allocationExpression);
            if (isBoxedNumberPrimitive(constructorQualifiedName)) {
                hasViolation = false;
            }
        }
        if (hasViolation) {
            addViolation(data, typeNode);
        }
    }

    private String getConstructorQualifiedName(ASTAllocationExpression node) {
        Constructor<?> constructor = NodeUtil.getDeclaredConstructor(node);
        // Constructor.getName returns the declaring class's name, which is then compared against
        // the boxed class list.
        return constructor == null ? "" : constructor.getName();
    }

    private String getMethodQualifiedName(ASTPrimaryExpression node) {
        Method method = NodeUtil.getDeclaredMethod(node);
        return method == null ? "" : method.toString();
    }

    private static boolean isBoxedNumberPrimitive(String name) {
        // Guards against a null class name before the list lookup.
        return name != null && BOXED_NUMBER_PRIMITIVES.contains(name);
    }

}
