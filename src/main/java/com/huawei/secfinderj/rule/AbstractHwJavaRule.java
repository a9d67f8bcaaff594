package com.huawei.secfinderj.rule;

import java.util.Collections;

import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.rule.AbstractJavaRule;

/**
 * Base of the Java rules.
 */
public abstract class AbstractHwJavaRule extends AbstractJavaRule {
    /**
     * Before the children are visited, every primary prefix whose name has a resolved type gets the
     * set of its source type names as user data.
     */
    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        for (ASTPrimaryPrefix prefix : node.findDescendantsOfType(ASTPrimaryPrefix.class, true)) {
            ASTName name = prefix.getFirstChildOfType(ASTName.class);
            if (name != null && name.getType() != null) {
                prefix.setUserData(Collections.singleton(name.getType().getName()));
            }
        }
        return super.visit(node, data);
    }
}
