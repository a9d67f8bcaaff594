/*
 * Flags while-loop conditions that compare an InputStream or Reader read() result with -1 after
 * casting it to byte or char. visit hands the loop condition's equality expression to handleNode.
 * handleNode needs both a -1 operand and a qualifying cast. getMethodQualifiedName resolves the
 * called method through NodeUtil and returns its signature only for InputStream or Reader types.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTCastExpression;
import net.sourceforge.pmd.lang.java.ast.ASTEqualityExpression;
import net.sourceforge.pmd.lang.java.ast.ASTExpression;
import net.sourceforge.pmd.lang.java.ast.ASTLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTType;
import net.sourceforge.pmd.lang.java.ast.ASTUnaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTWhileStatement;

/**
 * if ((data = inputStream.read()) == -1), the data should be int
 * if use byte data = (byte)inputStream.read as it is, then the judge condition would be invalid
 */
public class InvalidReadFromStreamRule extends AbstractHwJavaRule {
    @Override
    public Object visit(ASTWhileStatement node, Object data) {
        // Only an equality expression that is the direct child of the condition is inspected, so a
        // comparison nested inside && or || is not checked.
        handleNode(node.getFirstChildOfType(ASTExpression.class)
                .getFirstChildOfType(ASTEqualityExpression.class), data);
        // Calling super keeps the traversal going, so while loops nested in this one are visited
        // too.
        return super.visit(node, data);
    }

    private void handleNode(ASTEqualityExpression equalityExpression, Object data) {
        if (equalityExpression != null) {
            // The cast is searched at any depth, so it is found inside a parenthesised assignment
            // such as (data = (byte) in.read()) == -1.
            ASTCastExpression castExpression = equalityExpression
                    .getFirstDescendantOfType(ASTCastExpression.class);
            ASTUnaryExpression unaryExpression = equalityExpression
                    .getFirstChildOfType(ASTUnaryExpression.class);
            if (isMinusOne(unaryExpression) && isCastByteOrCharFromReadStream(castExpression)) {
                addViolation(data, equalityExpression);
            }
        }
    }

    /**
     * check if is -1
     *
     * @param unaryExpression unaryExpression
     * @return result
     */
    private boolean isMinusOne(ASTUnaryExpression unaryExpression) {
        // A -1 in source is a unary minus applied to the literal 1, so both the operator and the
        // literal are checked; 1L fails isIntLiteral and 0x1 fails the image test.
        if (unaryExpression != null && "-".equals(unaryExpression.getOperator())) {
            ASTLiteral literal = unaryExpression.getFirstDescendantOfType(ASTLiteral.class);
            return literal != null && literal.isIntLiteral() && "1".equals(NodeUtil.getImage(literal));
        }
        return false;
    }

    /**
     * check if is byte or char and from stream's read
     *
     * @param castExpression castExpression
     * @return result
     */
    private boolean isCastByteOrCharFromReadStream(ASTCastExpression castExpression) {
        if (castExpression != null) {
            ASTType type = castExpression.getFirstChildOfType(ASTType.class);
            ASTPrimaryExpression primaryExpression = castExpression
                    .getFirstChildOfType(ASTPrimaryExpression.class);
            return isCastByteOrChar(type) && isFromReadStream(primaryExpression);
        }
        return false;
    }

    private boolean isCastByteOrChar(ASTType type) {
        if (type != null && type.getType() != null) {
            // For primitive casts the resolved class name is the keyword itself, such as byte or
            // char.
            String className = type.getType().getName();
            return "byte".equals(className) || "char".equals(className);
        }
        return false;
    }

    /**
     * check if is from stream's read
     *
     * @param primaryExpression primaryExpression
     * @return result
     */
    private boolean isFromReadStream(ASTPrimaryExpression primaryExpression) {
        // Requiring arguments limits the match to method calls.
        if (primaryExpression != null && primaryExpression.hasDescendantOfType(ASTArguments.class)) {
            String methodQualifiedName = getMethodQualifiedName(primaryExpression);
            // For InputStream.read() the signature ends in read() followed by a throws clause,
            // while read(byte[]) does not contain read() and is ignored.
            return methodQualifiedName.contains("read()");
        }
        return false;
    }

    private String getMethodQualifiedName(ASTPrimaryExpression node) {
        Method method = NodeUtil.getDeclaredMethod(node);
        if (method != null) {
            Class<?> clazz = method.getDeclaringClass();
            // Methods declared outside InputStream and Reader types yield an empty string, which
            // never contains read().
            if (InputStream.class.isAssignableFrom(clazz) || Reader.class.isAssignableFrom(clazz)) {
                return method.toString();
            }
        }
        return "";
    }
}
