/*
 * Flags returns inside finally blocks by reporting every descendant return statement of each
 * visited finally statement as its own violation.
 */
package com.huawei.secfinderj.rule;

import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTFinallyStatement;
import net.sourceforge.pmd.lang.java.ast.ASTReturnStatement;

/**
 * Reports every return statement found inside a finally block.
 */
public class ReturnInsideFinallyRule extends AbstractHwJavaRule {
    @Override
    public Object visit(ASTFinallyStatement finallyStatement, Object ctx) {
        List<ASTReturnStatement> returnStatements =
                finallyStatement.findDescendantsOfType(ASTReturnStatement.class);
        for (ASTReturnStatement node : returnStatements) {
            addViolation(ctx, node);
        }
        // Children are not visited, so a nested finally block is never visited on its own, and its
        // returns, already collected here as descendants, are reported only once.
        return ctx;
    }
}
