/*
 * Flags `if` conditions where a comparison involves a value from
 * `java.util.zip.ZipEntry.getSize()`. The check runs per `if` statement, from `visit` to
 * `handleIfStatement`. Each primary expression in the condition then goes through
 * `handlePrimaryExpression`. A call is resolved directly in `handleMethodCall`. A plain name is
 * first traced by `handleVariable` to an `int` declaration and its last assignment, which is then
 * resolved the same way.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.lang.reflect.Method;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTEqualityExpression;
import net.sourceforge.pmd.lang.java.ast.ASTExpression;
import net.sourceforge.pmd.lang.java.ast.ASTIfStatement;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTRelationalExpression;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.symboltable.Scope;
import net.sourceforge.pmd.lang.symboltable.ScopedNode;

/**
 * It is forbidden to compare int values with the method
 * java.util.zip.ZipEntry.getSize().
 */
public class ZipEntrySizeRule extends AbstractHwJavaRule {
    /**
     * Matched as a substring of `Method.toString()`, which renders like "public long
     * java.util.zip.ZipEntry.getSize()", so modifiers and return type do not matter.
     */
    private static final String METHOD_SIG = "java.util.zip.ZipEntry.getSize()";
    private static final String VARIABLE_TYPE = "int";

    @Override
    public Object visit(ASTIfStatement node, Object data) {
        // Checked before delegating, so the base traversal still reaches any nested `if`
        // statements.
        handleIfStatement(node, data);
        return super.visit(node, data);
    }

    /**
     * Checks conditions such as: if (size > 100)
     * @param node IfStatement
     * @param data RuleContext
     */
    private void handleIfStatement(ASTIfStatement node, Object data) {
        ASTExpression expression = node.getFirstChildOfType(ASTExpression.class);
        if (expression == null) {
            return;
        }
        // Only requires some `==`/`!=` or relational operator anywhere in the condition; it does
        // not check that the matched expression is an operand of it.
        if (!expression.hasDescendantOfType(ASTEqualityExpression.class)
            && !expression.hasDescendantOfType(ASTRelationalExpression.class)) {
            return;
        }
        List<ASTPrimaryExpression> primaryExpressionList = expression.findDescendantsOfType(ASTPrimaryExpression.class);
        for (ASTPrimaryExpression primaryExpression : primaryExpressionList) {
            if (handlePrimaryExpression(primaryExpression)) {
                addViolation(data, primaryExpression);
                // At most one violation is reported per `if`, at the first matching expression.
                break;
            }
        }
    }

    private boolean handlePrimaryExpression(ASTPrimaryExpression primaryExpression) {
        if (primaryExpression == null) {
            return false;
        }
        // An `Arguments` node marks a call, e.g. `ze.getSize()`; a bare name like `size` goes to
        // the variable path instead.
        boolean hasArguments = primaryExpression.hasDescendantOfType(ASTArguments.class);
        if (hasArguments) {
            return handleMethodCall(primaryExpression);
        }
        return handleVariable(NodeUtil.getVariableTypeNode(primaryExpression));
    }

    private boolean handleVariable(ScopedNode node) {
        if (node == null) {
            return false;
        }
        Scope scope = node.getScope();
        ASTVariableDeclaratorId variableDeclaratorId =
            NodeUtil.findVariableDeclaratorId(NodeUtil.getImage(node), VARIABLE_TYPE, scope);
        // A missing declarator or assignment yields null, which `handleMethodCall` treats as no
        // match.
        return handleMethodCall(NodeUtil.getLastAssign(variableDeclaratorId, scope));
    }

    /**
     * int size = ze.getSize();
     * if (size > 100 ) ....
     * @param node method node
     */
    private boolean handleMethodCall(AbstractJavaNode node) {
        if (node == null) {
            return false;
        }
        ASTPrimaryPrefix primaryPrefix = node.getFirstDescendantOfType(ASTPrimaryPrefix.class);
        if (primaryPrefix == null || !NodeUtil.isValidPrevSiblingNode(primaryPrefix)) {
            return false;
        }
        Method method = NodeUtil.getDeclaredMethod(primaryPrefix);
        // An unresolved method gives null and so no violation.
        return method != null && method.toString().contains(METHOD_SIG);
    }

}
