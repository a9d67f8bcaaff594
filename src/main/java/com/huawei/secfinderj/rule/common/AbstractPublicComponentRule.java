package com.huawei.secfinderj.rule.common;

import com.huawei.secfinderj.rule.AbstractHwJavaRule;

import java.util.Set;

import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;

/**
 * Base of the Android rules: only the classes of public components are visited.
 */
public abstract class AbstractPublicComponentRule extends AbstractHwJavaRule {
    /**
     * Binary names of the public components that this rule checks.
     */
    protected abstract Set<String> getPublicComponents();

    @Override
    public Object visit(ASTClassOrInterfaceDeclaration node, Object data) {
        if (getPublicComponents().contains(node.getBinaryName())) {
            return super.visit(node, data);
        }
        return data;
    }
}
