/*
 * Checks the value at argument index 2, of type int, for the abstract weak-hash base rule, and
 * judges a literal there weak when it is below 10000.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractWeakCryptographicHashRule;

import net.sourceforge.pmd.lang.java.ast.ASTArrayDimsAndInits;
import net.sourceforge.pmd.lang.java.ast.ASTLiteral;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;

/**
 * Weak cryptographic hash - iteration count.
 */
public class WeakCryptographicHashIterationCountRule extends AbstractWeakCryptographicHashRule {
    /**
     * Strict lower bound: a literal of 9999 returns true and 10000 returns false.
     */
    private static final int MIN_ITERATION_COUNT = 10000;
    private static final int ITERATION_COUNT_INDEX = 2;
    private static final String ITERATION_COUNT_TYPE = "int";

    @Override
    protected int getArgumentIndex() {
        return ITERATION_COUNT_INDEX;
    }

    @Override
    protected String getVariableType() {
        return ITERATION_COUNT_TYPE;
    }

    @Override
    protected boolean handleLiteral(AbstractJavaNode literalNode) {
        if (literalNode == null) {
            return false;
        }
        ASTLiteral literal = literalNode.getFirstDescendantOfType(ASTLiteral.class);
        // Non-int literals and literals inside array dimensions or initializers, such as new
        // byte[16], return false.
        if (literal == null || !literal.isIntLiteral() || literal.getFirstParentOfType(ASTArrayDimsAndInits.class) != null) {
            return false;
        }
        // A literal 1000 gives true, since 1000 < 10000.
        return literal.getValueAsInt() < MIN_ITERATION_COUNT;
    }
}
