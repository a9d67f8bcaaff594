/*
 * Flags code that guards static, non-final fields with an instance-level lock. A synchronized
 * instance method is reported when its body names such a field, and a synchronized statement is
 * descended into only when its block does. hasStaticData stores the found name in fieldName, which
 * each report uses, so the scan must run before any report.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractSynchronizedRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTBlock;
import net.sourceforge.pmd.lang.java.ast.ASTBlockStatement;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTSynchronizedStatement;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

public class InsecureInstanceLockRule extends AbstractSynchronizedRule {
    /**
     * Holds the first qualifying static field from the latest successful scan; failed scans leave
     * it unchanged.
     */
    private String fieldName;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        // Cleared for each compilation unit so a name never carries over between files.
        fieldName = null;
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        if (node.isSynchronized() && !node.isStatic() && hasStaticData(node.getBlock())) {
            addViolation(data, node, fieldName);
        }
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTSynchronizedStatement node, Object data) {
        if (hasStaticData(node.getFirstChildOfType(ASTBlock.class))) {
            return super.visit(node, data);
        }
        // Returning without super.visit skips this statement's children.
        return data;
    }

    protected void handleFieldDeclaration(AbstractJavaTypeNode typeNode, ASTFieldDeclaration field, Object data) {
        // A static lock passes whether final or not; only a non-static lock is reported.
        if (!isStaticFieldDeclaration(field, true)) {
            addViolation(data, typeNode, fieldName);
        }
    }

    private boolean hasStaticData(ASTBlock block) {
        if (block == null) {
            return false;
        }

        for (ASTBlockStatement node : block.findDescendantsOfType(ASTBlockStatement.class)) {

            for (ASTName name : node.findDescendantsOfType(ASTName.class)) {
                if (isStaticData(name)) {
                    // Returns on the first match, so only one field is named even when several
                    // qualify.
                    fieldName = NodeUtil.getImage(name);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isStaticData(AbstractJavaTypeNode typeNode) {
        ASTFieldDeclaration field = NodeUtil.getFieldDeclaration(typeNode);
        return isStaticFieldDeclaration(field, false);
    }

    private boolean isStaticFieldDeclaration(ASTFieldDeclaration field, boolean skipIsFinal) {
        if (field != null && field.isStatic()) {
            // With skipIsFinal false, "static final int X" fails while "static int count" passes.
            return (skipIsFinal) || !field.isFinal();
        }
        return false;
    }

}
