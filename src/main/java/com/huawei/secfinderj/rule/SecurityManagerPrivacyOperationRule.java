/*
 * Flags, as PMD violations, calls inside methods and constructors whose name matches the
 * configurable "keyword" regex. Each compilation unit first loads the rule properties and the
 * keyword pattern. Each type declaration then passes its compilation unit to the inherited
 * handleSecurityManager. After a method's or constructor's children are visited, matching calls
 * are collected. They are reported unless isSecurityManager is set and findSecurityManager locates
 * a check in that same declaration.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.helper.HelperModel;
import com.huawei.secfinderj.rule.common.AbstractSecurityManagerCheckRule;
import com.huawei.secfinderj.util.NodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTConstructorDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodOrConstructorDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTTypeDeclaration;
import net.sourceforge.pmd.lang.java.rule.regex.RegexHelper;

/**
 * 隐私操作未检测SecurityManager检测
 */
public class SecurityManagerPrivacyOperationRule extends AbstractSecurityManagerCheckRule {
    /**
     * Stays null until a Pattern-valued property is read, and a null or empty pattern matches
     * nothing.
     */
    private Pattern keyword;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        HelperModel.setPropertyValues(this);
        // Any value that is not a Pattern is ignored, so the field keeps whatever it held for the
        // previous compilation unit.
        final Object obj = getProperty(getPropertyDescriptor("keyword"));
        if (obj instanceof Pattern) {
            this.keyword = (Pattern) obj;
        }
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTTypeDeclaration node, Object data) {
        // Runs before super.visit, so this happens before any method of the type is visited.
        handleSecurityManager(node.getFirstParentOfType(ASTCompilationUnit.class));
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTConstructorDeclaration node, Object data) {
        // Children are visited first, and the whole declaration body is then rescanned for calls.
        super.visit(node, data);
        handleConstructorOrMethodDeclaration(node, data);
        return data;
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        super.visit(node, data);
        handleConstructorOrMethodDeclaration(node, data);
        return data;
    }

    private void handleConstructorOrMethodDeclaration(ASTMethodOrConstructorDeclaration node, Object data) {
        final List<ASTPrimaryExpression> privacyOperations = getPrivacyOperations(node);
        if (privacyOperations.size() == 0) {
            return;
        }
        // When isSecurityManager is set, one SecurityManager check anywhere in this declaration
        // suppresses every match in it.
        if (isSecurityManager) {
            // 未检测出SecurityManager的检测方法时提示
            if (!findSecurityManager(node)) {
                for (ASTPrimaryExpression privacyOperation : privacyOperations) {
                    addViolation(data, privacyOperation);
                }
            }
        } else {
            for (ASTPrimaryExpression privacyOperation : privacyOperations) {
                addViolation(data, privacyOperation);
            }
        }
    }

    private List<ASTPrimaryExpression> getPrivacyOperations(ASTMethodOrConstructorDeclaration node) {
        List<ASTPrimaryExpression> privacyOperations = new ArrayList<>();
        if (node == null) {
            return privacyOperations;
        }
        List<ASTPrimaryExpression> primaryExpressions = node.findDescendantsOfType(ASTPrimaryExpression.class);
        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            // Only expressions with an argument list somewhere beneath them count as calls, and
            // only their names are tested.
            if (primaryExpression.hasDescendantOfType(ASTArguments.class)) {
                if (hasKeywordMatch(NodeUtil.getName(primaryExpression))) {
                    privacyOperations.add(primaryExpression);
                }
            }
        }
        return privacyOperations;
    }

    private boolean hasKeywordMatch(String image) {
        // An empty pattern is rejected explicitly, so a keyword of "" yields false instead of
        // matching every name.
        return this.keyword != null && !"".equals(this.keyword.pattern()) && RegexHelper.isMatch(this.keyword, image);
    }
}
