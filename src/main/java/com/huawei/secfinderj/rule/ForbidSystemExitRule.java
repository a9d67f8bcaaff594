/*
 * Reports each call that resolves to System.exit(int) inside a method declaration, flagging the
 * calling expression.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.lang.reflect.Method;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;

public class ForbidSystemExitRule extends AbstractHwJavaRule {
    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        List<ASTPrimaryExpression> exprNodeList = node.findDescendantsOfType(ASTPrimaryExpression.class);
        for (ASTPrimaryExpression primaryExpression : exprNodeList) {
            String method = getMethodQualifiedName(primaryExpression);
            // Method.toString() gives a signature such as "public static void
            // java.lang.System.exit(int)", so a substring test matches whatever the modifiers are.
            if (method.contains("java.lang.System.exit(int)")) {
                addViolation(data, primaryExpression);
            }
        }
        return super.visit(node, data);
    }

    private String getMethodQualifiedName(ASTPrimaryExpression node) {
        Method method = NodeUtil.getDeclaredMethod(node);
        // An unresolved call maps to an empty string, which never matches, so it is skipped.
        return method == null ? "" : method.toString();
    }

}
