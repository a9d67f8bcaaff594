/*
 * Reports each method declaration named exactly openFile, and hands the base rule the
 * content-provider set from the repository as its public components.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractPublicComponentRule;
import com.huawei.secfinderj.util.PublicComponentRepository;

import java.util.Set;

import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;

/**
 * content provider 公开接口 exported 检查规则
 *
 */
public class AndroidBadPracticesPublicProviderOpenFileRule extends AbstractPublicComponentRule{

    private static final String VULNERABLE_METHOD_NAME = "openFile";

    @Override
    protected Set<String> getPublicComponents() {
        return PublicComponentRepository.getProviderRepo();
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        String methodName = node.getName();

        // The match is exact and case-sensitive, so each openFile overload gets its own violation.
        if(VULNERABLE_METHOD_NAME.equals(methodName)) {
            addViolation(data, node);
        }

        // Delegating to super keeps the traversal going into the method's child nodes.
        return super.visit(node, data);
    }

}
