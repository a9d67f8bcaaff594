/*
 * Supplies the inherited method-call rule with the signature of Thread.stop().
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractMethodCallRule;

public class ForbidThreadStopRule extends AbstractMethodCallRule {

    /**
     * Names only the no-argument overload.
     */
    private static final String METHOD_SIG = "java.lang.Thread.stop()";

    @Override
    protected String getMethodSig() {
        return METHOD_SIG;
    }
}
