package com.huawei.secfinderj.rule.common;

import com.huawei.secfinderj.rule.AbstractHwJavaRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTExpression;
import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTSynchronizedStatement;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

/**
 * Base of the rules on the lock of a synchronized statement.
 */
public abstract class AbstractSynchronizedRule extends AbstractHwJavaRule {
    @Override
    public Object visit(ASTSynchronizedStatement node, Object data) {
        ASTExpression lock = node.getFirstChildOfType(ASTExpression.class);
        handleSynchronizedStatement(lock == null ? null : lock.getFirstChildOfType(ASTPrimaryExpression.class), data);
        return super.visit(node, data);
    }

    /**
     * Hands the lock and the field it names, null when it names none, to handleFieldDeclaration.
     */
    protected void handleSynchronizedStatement(ASTPrimaryExpression expression, Object data) {
        if (expression != null) {
            handleFieldDeclaration(expression, NodeUtil.getFieldDeclaration(expression), data);
        }
    }

    protected void handleFieldDeclaration(AbstractJavaTypeNode node, ASTFieldDeclaration field, Object data) {
    }
}
