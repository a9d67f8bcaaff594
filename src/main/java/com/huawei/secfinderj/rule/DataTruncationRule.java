package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractMethodCallRule;
import com.huawei.secfinderj.util.NodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;

/**
 * check whether data truncation occurs through a call that converts a wrapper of a larger
 * numeric type to a smaller numeric type, such as {@code Long.intValue()}
 *
 */
public class DataTruncationRule extends AbstractMethodCallRule {
    /**
     * Both lists are ordered from narrowest to widest, so an index compares widths; Number is last
     * so it takes every name.
     */
    private static final List<String> NUMBER_TYPES = Arrays.asList("java.lang.Byte", "java.lang.Short", "java.lang.Integer",
            "java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.Number");
    private static final List<String> METHOD_NAMES = Arrays.asList("byteValue", "shortValue", "intValue", "longValue",
            "floatValue", "doubleValue");
    private final List<String> allMethods = new ArrayList<String>();

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        // store the qualified names of all narrowing conversion methods
        this.allMethods.clear();
        // Byte is skipped since nothing is narrower; for Integer (i=2) this adds byteValue and
        // shortValue.
        for (int i = 1; i < NUMBER_TYPES.size(); i++) {
            for (int j = 0; j < i; j++) {
                this.allMethods.add(NUMBER_TYPES.get(i) + "." + METHOD_NAMES.get(j));
            }
        }
        return super.visit(node, data);
    }

    protected void handlePrimaryExpression(ASTPrimaryExpression primaryExpression, Object data) {
        if (primaryExpression == null || !primaryExpression.hasDescendantOfType(ASTArguments.class)) {
            return;
        }
        if (METHOD_NAMES.contains(NodeUtil.getName(primaryExpression)) && handleMethods(primaryExpression)) {
            addViolation(data, primaryExpression);
        }
    }

    /**
     * No specific method signature is matched by {@link DataTruncationRule}.
     *
     * @return An empty String for {@link DataTruncationRule}.
     */
    protected String getMethodSig() {
        return "";
    }

    private boolean handleMethods(ASTPrimaryExpression primaryExpression) {
        String methodQualifiedName = getMethodQualifiedName(primaryExpression);
        // A call whose qualified name cannot be resolved is still reported when its name is one of
        // METHOD_NAMES.
        if (methodQualifiedName.isEmpty()) {
            return true;
        }
        for (String s : this.allMethods) {
            // This is a substring match, not an equality check.
            if (methodQualifiedName.contains(s)) {
                return true;
            }
        }
        return false;
    }
}
