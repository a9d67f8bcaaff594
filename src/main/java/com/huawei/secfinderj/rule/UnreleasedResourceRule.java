package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.io.Closeable;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTBlock;
import net.sourceforge.pmd.lang.java.ast.ASTFinallyStatement;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTTryStatement;
import net.sourceforge.pmd.lang.java.ast.ASTTypeDeclaration;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

/**
 * Reports a try block holding two or more close() calls on Closeable types. It checks try
 * statements inside a finally block, and inside methods of the same type that the finally block
 * calls.
 */
public class UnreleasedResourceRule extends AbstractHwJavaRule {
    @Override
    public Object visit(ASTFinallyStatement node, Object data) {
        // Try statements written directly inside the finally block.
        handleTryStatements(node, data);
        // find all the methods of the type, used for recursive search
        List<ASTMethodDeclaration> methodDeclarations
            = node.getFirstParentOfType(ASTTypeDeclaration.class).findDescendantsOfType(ASTMethodDeclaration.class);
        List<ASTPrimaryExpression> primaryExpressions = node.findDescendantsOfType(ASTPrimaryExpression.class);
        // deal with the method call
        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            // Only methods called directly from the finally block are checked. Methods those call
            // are not followed.
            handleASTPrimaryExpression(methodDeclarations, primaryExpression, data);
        }
        return super.visit(node, data);
    }

    private void handleASTPrimaryExpression(List<ASTMethodDeclaration> methodDeclarations,
        ASTPrimaryExpression primaryExpression, Object data) {
        if (methodDeclarations == null || methodDeclarations.size() == 0 || primaryExpression == null) {
            return;
        }
        // The arguments list is what marks the expression as a method call.
        if (primaryExpression.hasDescendantOfType(ASTArguments.class)) {
            // get matched method
            for (ASTMethodDeclaration methodDeclaration : methodDeclarations) {
                if (!NodeUtil.areMethodsEqual(methodDeclaration, primaryExpression)) {
                    continue;
                }
                // Every matching declaration is checked, so a call matching several overloads
                // checks each of them.
                handleTryStatements(methodDeclaration, data);
            }
        }
    }

    /**
     * Checks every try statement below the given node (a finally statement or a called method):
     * a try block with two or more close method calls is reported.
     *
     * @param node the finally statement or method declaration to search
     * @param data the rule context
     */
    private void handleTryStatements(AbstractJavaNode node, Object data) {
        if (node == null) {
            return;
        }
        List<ASTTryStatement> tryStatements = node.findDescendantsOfType(ASTTryStatement.class);
        for (ASTTryStatement tryStatement : tryStatements) {
            handleTryStatement(tryStatement, data);
        }
    }

    private void handleTryStatement(ASTTryStatement node, Object data) {
        if (node == null) {
            return;
        }
        ASTBlock tryBlock = node.getFirstChildOfType(ASTBlock.class);
        if (tryBlock == null) {
            return;
        }
        int count = 0;
        List<ASTPrimaryExpression> primaryExpressions = tryBlock.findDescendantsOfType(ASTPrimaryExpression.class);
        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            if (!primaryExpression.hasDescendantOfType(ASTArguments.class)) {
                continue;
            }
            if (!isResourceClose(primaryExpression)) {
                continue;
            }

            count++;
            // The first close in a try block is allowed. Every later one is reported, so three
            // closes give two violations.
            if (count < 2) {
                continue;
            }
            addViolation(data, primaryExpression);
        }
    }

    /**
     * Determine whether primaryExpression is closing method of Closeable.
     * We can jump from ASTPrimaryExpression to TypeNode, and then get type.
     */
    private boolean isResourceClose(ASTPrimaryExpression primaryExpression) {
        AbstractJavaTypeNode typeNode = NodeUtil.getTypeNode(primaryExpression);
        String methodName = NodeUtil.getName(primaryExpression);
        if (typeNode != null && "close".equals(methodName)) {
            Class<?> clazz = typeNode.getType();
            // An unresolved type is not counted as a close.
            if (clazz == null) {
                return false;
            }
            // A type that implements only AutoCloseable, not Closeable, does not count.
            return Closeable.class.isAssignableFrom(clazz);
        }
        return false;
    }
}
