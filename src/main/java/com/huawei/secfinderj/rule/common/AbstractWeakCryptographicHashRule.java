/*
 * A base for rules that judge one argument of a PBEKeySpec constructor call. The rule resolves the
 * allocated class, takes the argument at the subclass's zero-based index, and follows a plain
 * variable argument back to the value last assigned to it. The subclass's handleLiteral then
 * decides whether that node is weak, and a weak value reports the whole allocation.
 */
package com.huawei.secfinderj.rule.common;

import com.huawei.secfinderj.rule.AbstractHwJavaRule;
import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.ASTAllocationExpression;
import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTArgumentList;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

/**
 * Base of the rules on an argument of new PBEKeySpec(password, salt, iterationCount, keyLength).
 */
public abstract class AbstractWeakCryptographicHashRule extends AbstractHwJavaRule {
    private static final String PBE_KEY_SPEC = "javax.crypto.spec.PBEKeySpec";

    /**
     * This is a zero-based position in the constructor's argument list, e.g. 2 selects
     * iterationCount and 3 selects keyLength.
     */
    protected abstract int getArgumentIndex();

    /**
     * The type image of a variable given as the argument.
     */
    protected abstract String getVariableType();

    /**
     * True when the argument's value is weak.
     */
    protected abstract boolean handleLiteral(AbstractJavaNode node);

    @Override
    public Object visit(ASTAllocationExpression node, Object data) {
        ASTClassOrInterfaceType type = node.getFirstChildOfType(ASTClassOrInterfaceType.class);
        ASTArguments arguments = node.getFirstChildOfType(ASTArguments.class);
        // The argument count must be greater than the index before getChild is called, e.g. index
        // 3 needs at least four arguments; otherwise the allocation is skipped.
        if (type != null && type.getType() != null && PBE_KEY_SPEC.equals(type.getType().getName())
                && arguments != null && arguments.getArgumentCount() > getArgumentIndex()) {
            AbstractJavaNode argument = (AbstractJavaNode) arguments.getFirstChildOfType(ASTArgumentList.class)
                    .getChild(getArgumentIndex());
            // This is null for calls, literals and this, and then the argument node itself is
            // judged.
            AbstractJavaTypeNode variable =
                    NodeUtil.getVariableTypeNode(argument.getFirstChildOfType(ASTPrimaryExpression.class));
            if (variable != null) {
                // The lookup matches both the variable's name and the declared type image that the
                // subclass gives, starting from the variable's own scope and moving outward.
                ASTVariableDeclaratorId declaratorId = NodeUtil.findVariableDeclaratorId(
                        NodeUtil.getImage(variable), getVariableType(), variable.getScope());
                // The replacement is the right side of the last assignment in source order, or
                // else the declarator's initializer. It is null when no matching declaration or
                // value exists, so handleLiteral can receive null.
                argument = NodeUtil.getLastAssign(declaratorId, variable.getScope());
            }
            if (handleLiteral(argument)) {
                addViolation(data, node);
            }
        }
        return super.visit(node, data);
    }
}
