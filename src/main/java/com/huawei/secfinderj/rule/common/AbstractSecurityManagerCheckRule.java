package com.huawei.secfinderj.rule.common;

import com.huawei.secfinderj.rule.AbstractHwJavaRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.JavaNode;

/**
 * Base of the rules on security manager checks.
 */
public abstract class AbstractSecurityManagerCheckRule extends AbstractHwJavaRule {
    private static final String GET_SECURITY_MANAGER = "java.lang.System.getSecurityManager";

    /**
     * Whether the compilation unit checks the security manager anywhere.
     */
    protected boolean isSecurityManager;

    /**
     * True when a call in the node is System.getSecurityManager() or a method of SecurityManager.
     */
    protected boolean findSecurityManager(JavaNode node) {
        for (ASTPrimaryExpression expression : node.findDescendantsOfType(ASTPrimaryExpression.class)) {
            String method = NodeUtil.getQualifiedName(expression);
            if (method != null && (method.equals(GET_SECURITY_MANAGER)
                    || method.startsWith(SecurityManager.class.getName() + "."))) {
                return true;
            }
        }
        return false;
    }

    protected void handleSecurityManager(ASTCompilationUnit node) {
        isSecurityManager = findSecurityManager(node);
    }
}
