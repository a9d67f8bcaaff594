/*
 * Decides whether an initializer is a constant byte source, for the base hash rule, which is given
 * argument index 1 and the type name "byte". handleLiteral accepts a string literal followed by a
 * getBytes suffix, and otherwise falls back to handleArrayInitializer.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractWeakCryptographicHashRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTArrayInitializer;
import net.sourceforge.pmd.lang.java.ast.ASTLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.ASTVariableInitializer;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;

import java.util.List;

/**
 * 检查用户将一个固定字符串编码为字节（将其用作盐）。
 */
public class WeakCryptographicHashSaltRule extends AbstractWeakCryptographicHashRule {
    private static final String SALT_TYPE = "byte";
    private static final String GET_BYTES_METHOD_NAME = "getBytes";
    private static final int SALT_INDEX = 1;

    @Override
    protected int getArgumentIndex() {
        return SALT_INDEX;
    }

    @Override
    protected String getVariableType() {
        return SALT_TYPE;
    }

    @Override
    protected boolean handleLiteral(AbstractJavaNode init) {
        if (init == null) {
            return false;
        }
        // The literal and the suffix are found independently anywhere under init, so
        // "abc".getBytes() matches, since both nodes are present.
        ASTLiteral astLiteral = init.getFirstDescendantOfType(ASTLiteral.class);
        ASTPrimarySuffix astPrimarySuffix = init.getFirstDescendantOfType(ASTPrimarySuffix.class);
        if (astLiteral != null && astLiteral.isStringLiteral() && astPrimarySuffix != null
                && GET_BYTES_METHOD_NAME.equals(NodeUtil.getImage(astPrimarySuffix))) {
            return true;
        }
        // Reached when there is no string-literal getBytes pattern; a null array initializer
        // yields false.
        return handleArrayInitializer(init.getFirstDescendantOfType(ASTArrayInitializer.class));
    }

    private boolean handleArrayInitializer(ASTArrayInitializer astArrayInitializer) {
        if (astArrayInitializer == null) {
            return false;
        }
        List<ASTVariableInitializer> astVariableInitializers
                = astArrayInitializer.findChildrenOfType(ASTVariableInitializer.class);
        // An empty initializer such as {} skips the loop and returns true. {1, 2} passes every
        // check and is true.
        for (ASTVariableInitializer variableInitializer : astVariableInitializers) {
            ASTPrimaryExpression primaryExpression = variableInitializer.getFirstDescendantOfType(ASTPrimaryExpression.class);
            // Exactly one child means a bare prefix with no suffix, so elements such as a.b() or
            // arr[0] fall to the else branch and reject.
            if (primaryExpression != null && primaryExpression.getNumChildren() == 1) {
                ASTPrimaryPrefix primaryPrefix = primaryExpression.getFirstChildOfType(ASTPrimaryPrefix.class);
                if (primaryPrefix == null) {
                    return false;
                }
                ASTLiteral literal = primaryPrefix.getFirstChildOfType(ASTLiteral.class);
                // A name element like {x} has no literal and rejects, as does a string element
                // like {"a"}.
                if (literal == null || literal.isStringLiteral()) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
