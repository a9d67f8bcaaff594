/*
 * Reports expression statements inside each method whose resolved type is not void, whose
 * qualified call name passes the keyword check, and which contain no assignment operator, then
 * resumes normal traversal.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractConfigurableRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTAssignmentOperator;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTStatementExpression;

public class IgnoreReturnedValueRule extends AbstractConfigurableRule 
{
    /**
     * Matches Class.getName() of the primitive void type, so calls typed void are never reported.
     */
    private static final String VOID = "void";
    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {

        // Flags calls to configured methods whose non-void result is discarded (not assigned)
        for (ASTStatementExpression statementExpression : node.findDescendantsOfType(ASTStatementExpression.class)) {
            // Null when type resolution fails; such statements are skipped.
            Class<?> clazz = statementExpression.getType();
            String method =
                    NodeUtil.getQualifiedName(statementExpression.getFirstChildOfType(ASTPrimaryExpression.class));

            if (clazz != null && !clazz.getName().equals(VOID) && hasKeywordMatch(method)
                && !statementExpression.hasDescendantOfType(ASTAssignmentOperator.class)) {
                addViolation(data, statementExpression);
            }
        }
        return super.visit(node, data);
    }
}
