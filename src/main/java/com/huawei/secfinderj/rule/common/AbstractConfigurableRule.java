package com.huawei.secfinderj.rule.common;

import com.huawei.secfinderj.helper.HelperModel;
import com.huawei.secfinderj.rule.AbstractHwJavaRule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pmd.lang.ast.Node;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.java.rule.regex.RegexHelper;

/**
 * Base of the rules configured by their keyword property.
 */
public abstract class AbstractConfigurableRule extends AbstractHwJavaRule {
    private Pattern keyword;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        HelperModel.setPropertyValues(this);
        Object value = getProperty(getPropertyDescriptor("keyword"));
        if (value instanceof Pattern) {
            keyword = (Pattern) value;
        }
        return super.visit(node, data);
    }

    /**
     * True when the keyword is set and matches the image.
     */
    protected boolean hasKeywordMatch(String image) {
        return keyword != null && image != null && !"".equals(keyword.pattern()) && RegexHelper.isMatch(keyword, image);
    }

    /**
     * True when a name or suffix image in the node, the node itself included, matches the keyword.
     */
    protected boolean hasKeywordReference(AbstractJavaNode node) {
        List<Node> nodes = new ArrayList<>();
        nodes.add(node);
        nodes.addAll(node.findDescendantsOfType(ASTName.class));
        nodes.addAll(node.findDescendantsOfType(ASTPrimarySuffix.class));
        for (Node candidate : nodes) {
            if ((candidate instanceof ASTName || candidate instanceof ASTPrimarySuffix)
                    && hasKeywordMatch(candidate.getImage())) {
                return true;
            }
        }
        return false;
    }
}
