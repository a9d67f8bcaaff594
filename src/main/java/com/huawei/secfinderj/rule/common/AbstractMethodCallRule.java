/*
 * A base for Java rules that flag calls by what they resolve to rather than by their text. Each
 * primary expression is resolved to a reflective Method through NodeUtil, and its toString() text
 * is searched for the subclass's signature fragment.
 */
package com.huawei.secfinderj.rule.common;

import com.huawei.secfinderj.rule.AbstractHwJavaRule;
import com.huawei.secfinderj.util.NodeUtil;

import java.lang.reflect.Method;

import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;

/**
 * Reports the calls whose method signature contains {@link #getMethodSig()}.
 */
public abstract class AbstractMethodCallRule extends AbstractHwJavaRule {
    /**
     * The fragment is matched as a substring of Method.toString(), which holds the modifiers,
     * return type, declaring class, method name and parameter types.
     */
    protected abstract String getMethodSig();

    @Override
    public Object visit(ASTPrimaryExpression node, Object data) {
        handlePrimaryExpression(node, data);
        // Visiting continues into the children, so calls nested in arguments are checked as well.
        return super.visit(node, data);
    }

    protected void handlePrimaryExpression(ASTPrimaryExpression node, Object data) {
        // A call that cannot be resolved yields an empty string here, which contains no non-empty
        // signature, so it is never reported.
        if (getMethodQualifiedName(node).contains(getMethodSig())) {
            addViolation(data, node);
        }
    }

    /**
     * The called method as Method.toString(), or "" when unresolved.
     */
    protected String getMethodQualifiedName(ASTPrimaryExpression node) {
        Method method = NodeUtil.getDeclaredMethod(node);
        return method == null ? "" : method.toString();
    }
}
