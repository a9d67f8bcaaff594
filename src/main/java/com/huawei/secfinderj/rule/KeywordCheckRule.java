/*
 * Reports identifiers, comments and string literals whose text matches a configured keyword
 * pattern. Each violation is tagged with the matched text and the scope it came from. The
 * compilation-unit visit runs first: it loads the "scopes" and "keyword" properties into fields,
 * then checks the file's comments. The later visits for classes, methods, variables, names,
 * suffixes and literals each read those fields. Each of them checks its node only when "all" or
 * its own scope name is listed. All of them share one reporting helper.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.ast.JavaComment;
import com.huawei.secfinderj.helper.HelperModel;
import com.huawei.secfinderj.util.NodeUtil;

import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.java.ast.Comment;
import net.sourceforge.pmd.lang.java.rule.regex.RegexHelper;

/**
 * The type Keyword check rule.
 */
public class KeywordCheckRule extends AbstractHwJavaRule {
    /**
     * Listing this scope name turns on every check in the rule.
     */
    private static final String ALL = "all";
    private static final String COMMENT = "comment";
    private static final String CLASS = "class";
    private static final String METHOD = "method";
    private static final String VARIABLE = "variable";
    private static final String STRING_LITERAL = "stringLiteral";

    /**
     * This is assigned only in the compilation-unit visit. It keeps its earlier value when the
     * property is not a List, and every later visit reads it.
     */
    private List<String> scopes;
    /**
     * When this is null or has an empty pattern source, the helper reports nothing.
     */
    private Pattern keyword;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        HelperModel.setPropertyValues(this);

        Object tempProperty = getProperty(getPropertyDescriptor("scopes"));
        Object tempKeyword = getProperty(getPropertyDescriptor("keyword"));
        if (tempProperty instanceof List) {
            scopes = (List<String>) tempProperty;
        }
        if (tempKeyword instanceof Pattern) {
            keyword = (Pattern) tempKeyword;
        }

        // Comments are not visited as nodes during the tree walk, so they are collected from the
        // compilation unit here.
        if (scopes.contains(ALL) || scopes.contains(COMMENT)) {
            for (Comment comment : node.getComments()) {
                if (comment.getBeginLine() < node.getBeginLine() || comment.toString().startsWith("/**")) {
                    continue;
                }
                // The comment's filtered text is what gets matched. It is wrapped in a JavaComment
                // so that it can serve as the violation's node.
                addKeywordViolation(new JavaComment(comment), data, comment.getFilteredComment(), COMMENT);
            }
        }

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTClassOrInterfaceDeclaration node, Object data) {
        if (scopes.contains(ALL) || scopes.contains(CLASS)) {
            addKeywordViolation(node, data, NodeUtil.getImage(node), CLASS);
        }

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        if (scopes.contains(ALL) || scopes.contains(METHOD)) {
            addKeywordViolation(node, data, node.getMethodName(), METHOD);
        }

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTVariableDeclaratorId node, Object data) {
        if (scopes.contains(ALL) || scopes.contains(VARIABLE)) {
            addKeywordViolation(node, data, NodeUtil.getImage(node), VARIABLE);
        }

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTName node, Object data) {
        // A name is checked only when its parent is a primary prefix, so only names that head a
        // primary expression are matched.
        if ((scopes.contains(ALL) || scopes.contains(VARIABLE)) && node.getParent() instanceof ASTPrimaryPrefix) {
            addKeywordViolation(node, data, NodeUtil.getImage(node), VARIABLE);
        }

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTPrimarySuffix node, Object data) {
        // Suffixes that are argument lists are skipped. Suffixes such as the x in this.x are
        // checked as variables.
        if ((scopes.contains(ALL) || scopes.contains(VARIABLE)) && !node.isArguments()) {
            addKeywordViolation(node, data, NodeUtil.getImage(node), VARIABLE);
        }

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTLiteral node, Object data) {
        // Numeric, character and boolean literals are ignored, because only string literals are
        // matched.
        if ((scopes.contains(ALL) || scopes.contains(STRING_LITERAL)) && node.isStringLiteral()) {
            addKeywordViolation(node, data, NodeUtil.getImage(node), STRING_LITERAL);
        }

        return super.visit(node, data);
    }

    private void addKeywordViolation(AbstractJavaNode node, Object data, String image, String scope) {
        // When the keyword matches, the matched text and the scope name become the violation
        // message's arguments.
        if (keyword != null && !"".equals(keyword.pattern()) && RegexHelper.isMatch(keyword, image)) {
            addViolation(data, node, new String[]{image, scope});
        }
    }
}
