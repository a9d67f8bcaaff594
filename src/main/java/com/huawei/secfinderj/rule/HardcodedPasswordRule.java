package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractConfigurableRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTAssignmentOperator;
import net.sourceforge.pmd.lang.java.ast.ASTExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclarator;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;
import net.sourceforge.pmd.lang.java.ast.ASTVariableInitializer;

/**
 * Authentication Management - Hardcoded Password
 * 
 * <p><b>Classify:</b>
 * <ul>
 * <li>Authentication Management</li>
 * <li>Credentials Management</li>
 * </ul>
 * <p><b>Description:</b><br>
 * Analyze hard-coded passwords, produce warnings when passwords are defined in plain text or code.
 * 
 * <p><b>Suggestion:</b><br>
 * Passwords must not be stored in source code or other program files, and may be stored in encrypted form. 
 * Passwords must never be hardcoded in source code or program files, and methods of storing passwords in an obfuscated format are not encouraged.
 */
public class HardcodedPasswordRule extends AbstractConfigurableRule {

    /**
     * Reports a declaration whose variable name matches a configured keyword and whose initializer is a literal.
     */
    @Override
    public Object visit(ASTVariableDeclarator node, Object data) {
        ASTVariableInitializer variableInitializer = node
                .getFirstChildOfType(ASTVariableInitializer.class);

        ASTVariableDeclaratorId variableDeclaratorId = node
                .getFirstChildOfType(ASTVariableDeclaratorId.class);
        // A declaration without an initializer has nothing hardcoded and is skipped, since the
        // initializer lookup returns null.
        if (variableDeclaratorId != null && variableInitializer != null && hasKeywordMatch(NodeUtil.getImage(variableDeclaratorId))) {
            ASTExpression expression = variableInitializer.getFirstChildOfType(ASTExpression.class);
            // Only a literal initializer is reported, so a value taken from a method call or
            // another variable passes even when the name matches.
            if (expression != null && NodeUtil.isLiteral(expression)) {
                addViolation(data, node);
            }
        }
        // Delegating to super keeps traversal going into child nodes, so declarations nested
        // inside this initializer are still visited.
        return super.visit(node, data);
    }

    /**
     * Reports an assignment of a literal to a target that references a configured keyword.
     */
    @Override
    public Object visit(ASTAssignmentOperator node, Object data) {
        ASTPrimaryExpression leftNode = NodeUtil.getAssignmentLeftHandSide(node);
        ASTExpression rightNode = NodeUtil.getAssignmentRightHandSide(node);
        // Each null check guards an assignment whose side could not be resolved.
        if (leftNode != null && rightNode != null && hasKeywordReference(leftNode) && NodeUtil.isLiteral(rightNode)) {
            addViolation(data, node);
        }
        // Continue into children so assignments nested inside this expression are still checked.
        return super.visit(node, data);
    }
}
