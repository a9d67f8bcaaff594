/*
 * Supplies the base method-call rule with one fixed signature, File.getAbsolutePath(), as the call
 * this rule targets.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractMethodCallRule;

/**
 * 需要使用规范路径
 */
public class CanonicalPathRule extends AbstractMethodCallRule {
    /**
     * Fully qualified class, method name and empty parameter list.
     */
    private static final String METHOD_SIG = "java.io.File.getAbsolutePath()";

    @Override
    protected String getMethodSig() {
        return METHOD_SIG;
    }
}
