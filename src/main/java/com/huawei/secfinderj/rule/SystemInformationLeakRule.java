/*
 * Reports Java code that may expose system details through sensitive exception types, as a PMD
 * rule that reacts to method declarations and catch blocks during AST traversal. For a public
 * static void method named main, it reports the method once if its throws clause names one of the
 * listed exceptions. For a catch block whose caught type is listed, it reports each call with
 * arguments that NodeUtil.hasLogFrame accepts and that uses the caught variable. It also reports
 * the first throw statement in the block if that statement uses the caught variable.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.util.Arrays;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTCatchStatement;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTThrowStatement;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;

/**
 * Rule for system information leak
 */
public class SystemInformationLeakRule extends AbstractHwJavaRule {
    /**
     * Entries are compared as exact strings against Class.getName results, so subclasses of these
     * types do not match unless listed themselves.
     */
    private static final List<String> SENSITIVE_EXCEPTIONS = Arrays.asList(
            "java.io.FileNotFoundException",
            "java.util.jar.JarException",
            "java.util.MissingResourceException",
            "java.security.acl.NotOwnerException",
            "java.util.ConcurrentModificationException",
            "javax.naming.InsufficientResourcesException",
            "java.net.BindException",
            "java.lang.OutOfMemoryError",
            "java.lang.StackOverflowError",
            "java.sql.SQLException");

    private static final String MAIN = "main";

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        // Calling super.visit afterwards keeps traversal going into the body, so catch blocks
        // inside any method are still visited.
        if (isMainMethod(node)) {
            handleMethodDeclaration(node, data);
        }
        return super.visit(node, data);
    }

    private boolean isMainMethod(ASTMethodDeclaration node) {
        if (node != null) {
            // Parameters are not checked, so every public static void overload named main
            // qualifies.
            return node.isPublic() && node.isStatic() && node.isVoid() && MAIN.equals(node.getName());
        } else {
            return false;
        }
    }

    private void handleMethodDeclaration(ASTMethodDeclaration node, Object data) {
        // Methods without a throws clause are skipped.
        if (node != null && node.getThrows() != null) {
            List<ASTName> names = node.getThrows().findChildrenOfType(ASTName.class);
            for (ASTName name : names) {
                // Names with no resolved type are ignored, and the break limits the report to one
                // per method even when several listed exceptions are declared.
                if (name.getType() != null && SENSITIVE_EXCEPTIONS.contains(name.getType().getName())) {
                    addViolation(data, node);
                    break;
                }
            }
        }
    }

    @Override
    public Object visit(ASTCatchStatement node, Object data) {
        List<Class<? extends Exception>> exceptionTypes = node.getCaughtExceptionTypes();
        // In a multi-catch each listed type is checked separately, so one log call can be reported
        // once for each matching type.
        for (Class<? extends Exception> exceptionType : exceptionTypes) {
            if (exceptionType != null && SENSITIVE_EXCEPTIONS.contains(exceptionType.getName())) {
                handleLogException(node, data, exceptionType);
                handleRethrowException(node, data, exceptionType);
            }
        }
        return super.visit(node, data);
    }

    private void handleLogException(ASTCatchStatement node, Object data, Class<? extends Exception> exceptionType) {
        String exceptionName = node.getExceptionName();
        List<ASTPrimaryExpression> primaryExpressions = node.findDescendantsOfType(ASTPrimaryExpression.class);
        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            if (primaryExpression.hasDescendantOfType(ASTArguments.class) && NodeUtil.hasLogFrame(primaryExpression)
                    && hasExceptionReference(primaryExpression, exceptionName, exceptionType)) {
                addViolation(data, primaryExpression);
            }
        }
    }

    private void handleRethrowException(ASTCatchStatement node, Object data, Class<? extends Exception> exceptionType) {
        String exceptionName = node.getExceptionName();
        // Only the first throw found anywhere under the catch block is checked; if there is none,
        // hasExceptionReference returns false for null.
        ASTThrowStatement throwStatement = node.getFirstDescendantOfType(ASTThrowStatement.class);
        if (hasExceptionReference(throwStatement, exceptionName, exceptionType)) {
            addViolation(data, throwStatement);
        }
    }

    private boolean hasExceptionReference(AbstractJavaNode node, String exceptionName,
                                          Class<? extends Exception> exceptionType) {
        if (node == null) {
            return false;
        }
        List<ASTName> names = node.findDescendantsOfType(ASTName.class);
        for (ASTName name : names) {
            // For example, a name image "e.getMessage" splits into "e" and "getMessage"; the
            // segment "e" matches a catch variable named e, but the name's resolved type must also
            // equal the caught class exactly.
            for (String image : NodeUtil.getImage(name).split("\\.")) {
                if (exceptionName.equals(image) && exceptionType.equals(name.getType())) {
                    return true;
                }
            }
        }
        return false;
    }
}
