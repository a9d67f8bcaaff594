/*
 * Flags locking on a Class object obtained from getClass() in PMD-analysed Java code. The
 * synchronized-statement hook reports a lock expression containing a call whose text includes
 * "getClass()", and passes call-free expressions to the base rule. The field hook reports a
 * private java.lang.Class field whose initializer makes such a call.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractSynchronizedRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTVariableInitializer;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

/**
 * For code as: synchronized (this.getClass()) {
 * }
 *
 */
public class ForbidSynchronizeGetClassObjectRule extends AbstractSynchronizedRule {
    /**
     * Matched against the resolved field type's fully qualified name, so a field declared as
     * Class<?> matches too.
     */
    private static final String FULL_CLASS_NAME = "java.lang.Class";
    private static final String METHOD_NAME = "getClass()";

    @Override
    protected void handleSynchronizedStatement(ASTPrimaryExpression expression, Object data) {
        if (expression == null) {
            return;
        }

        // example synchronized(this.getClass())
        if (expression.hasDescendantOfType(ASTArguments.class)) {
            // This is only a substring test on the expression text, so any receiver before
            // getClass() matches.
            if (NodeUtil.getImage(expression).contains(METHOD_NAME)) {
                addViolation(data, expression);
            }
        } else {
            // Lock expressions without a call, such as a plain field name, get the base rule's
            // handling.
            super.handleSynchronizedStatement(expression, data);
        }
    }

    protected void handleFieldDeclaration(AbstractJavaTypeNode node, ASTFieldDeclaration fieldDeclaration, Object data) {
        // only private fields are checked
        if (!isValidFieldDeclaration(fieldDeclaration)) {
            return;
        }

        ASTVariableInitializer variableInitializer = fieldDeclaration
                .getFirstDescendantOfType(ASTVariableInitializer.class);
        // A null resolved type is rejected by isValidClass, so unresolved field types are skipped.
        if (variableInitializer != null && isValidClass(fieldDeclaration.getType())) {
            ASTPrimaryExpression primaryExpression = variableInitializer.getFirstDescendantOfType(ASTPrimaryExpression.class);
            // A call is required, so an initializer like Foo.class is not reported.
            if (primaryExpression.hasDescendantOfType(ASTArguments.class)) {
                if (NodeUtil.getImage(primaryExpression).contains(METHOD_NAME)) {
                    // The violation is placed on node rather than on the field declaration.
                    addViolation(data, node);
                }
            }
        }
    }

    private boolean isValidFieldDeclaration(ASTFieldDeclaration fieldDeclaration) {
        return fieldDeclaration != null && fieldDeclaration.isPrivate();
    }

    private boolean isValidClass(Class<?> clazz) {
        return clazz != null && FULL_CLASS_NAME.equals(clazz.getName());
    }
}
