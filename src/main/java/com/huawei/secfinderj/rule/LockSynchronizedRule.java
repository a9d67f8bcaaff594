/*
 * Reports a lock field that code outside its class can reach. For each field declaration it
 * receives, a public field is reported at once on the node it was given. Otherwise the field's
 * name is checked against the return statements of every non-private method in its enclosing type
 * declaration. Each match is reported at the returned expression. This path runs
 * handleFieldDeclaration, then handleNodeInMethodDeclaration, then handleMethodDeclaration, then
 * handleReturnStatement.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractSynchronizedRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTReturnStatement;
import net.sourceforge.pmd.lang.java.ast.ASTTypeDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

/**
 * Reports a lock field that is reachable from outside its class: either the field is public, or it is returned
 * from a non-private method of the enclosing type.
 */
public class LockSynchronizedRule extends AbstractSynchronizedRule {
    @Override
    protected void handleFieldDeclaration(AbstractJavaTypeNode node, ASTFieldDeclaration astFieldDeclaration,
            Object data) {
        if (astFieldDeclaration == null) {
            return;
        }
        // The violation is raised on the node passed in, not on the declaration, and the return
        // here skips the method scan so a public field is not also reported per return.
        if (astFieldDeclaration.isPublic()) {
            addViolation(data, node);
            return;
        }
        // Only the first declarator id is checked, so in a declaration with several variables only
        // the first name is traced through returns.
        handleNodeInMethodDeclaration(astFieldDeclaration.getFirstDescendantOfType(ASTVariableDeclaratorId.class),
                data);
    }

    private void handleNodeInMethodDeclaration(ASTVariableDeclaratorId astVariableDeclaratorId, Object data) {
        if (astVariableDeclaratorId == null) {
            return;
        }
        ASTTypeDeclaration astTypeDeclaration =
                astVariableDeclaratorId.getFirstParentOfType(ASTTypeDeclaration.class);
        if (astTypeDeclaration == null) {
            return;
        }
        // Every method found in the type is tried, so one field can produce several violations.
        for (ASTMethodDeclaration astMethodDeclaration : astTypeDeclaration
                .findDescendantsOfType(ASTMethodDeclaration.class)) {
            handleMethodDeclaration(astMethodDeclaration, astVariableDeclaratorId, data);
        }
    }

    private void handleMethodDeclaration(ASTMethodDeclaration astMethodDeclaration,
            ASTVariableDeclaratorId astVariableDeclaratorId, Object data) {
        // Non-private covers public, protected and package-private methods.
        if (astMethodDeclaration == null || astMethodDeclaration.isPrivate()) {
            return;
        }
        for (ASTReturnStatement astReturnStatement : astMethodDeclaration
                .findDescendantsOfType(ASTReturnStatement.class)) {
            handleReturnStatement(astReturnStatement, astVariableDeclaratorId, data);
        }
    }

    private void handleReturnStatement(ASTReturnStatement astReturnStatement,
            ASTVariableDeclaratorId astVariableDeclaratorId, Object data) {
        if (astReturnStatement == null || astVariableDeclaratorId == null) {
            return;
        }
        // Only the first primary expression inside each return is compared with the field name.
        ASTPrimaryExpression astPrimaryExpression =
                astReturnStatement.getFirstDescendantOfType(ASTPrimaryExpression.class);
        if (NodeUtil.isSameVariableName(NodeUtil.getVariableTypeNode(astPrimaryExpression), astVariableDeclaratorId)) {
            addViolation(data, astPrimaryExpression);
        }
    }
}
