/*
 * Flags calls to Thread.run() by handing its fully qualified signature to the shared method-call
 * rule base.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractMethodCallRule;

/**
 * class for Thread.run
 */
public class ForbidThreadRunRule extends AbstractMethodCallRule {
    private static final String METHOD_SIG = "java.lang.Thread.run()";

    @Override
    protected String getMethodSig() {
        return METHOD_SIG;
    }
}
