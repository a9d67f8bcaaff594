/*
 * Flags calls to Process.waitFor() or Process.exitValue() that are not preceded, within the same
 * method, by reads of that process's output streams. Each method's primary expressions are scanned
 * in one pass: handleStream records the line where each process variable's input or error stream
 * is fetched, and handleResult compares those lines against the line of the wait. The per-method
 * map and the redirect flag are shared state, reset at the start of every compilation unit and
 * every method.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;

public class IOProcessWaitForRule extends AbstractHwJavaRule {
    /**
     * key : processName
     * value:{"InputStream":line,'ErrorStream':line}
     */
    private final Map<String, Map<String, Integer>> processNameToLines = new HashMap<>();
    /**
     * Set by any ProcessBuilder.redirectErrorStream(true) met earlier in the method; it is not
     * keyed by process name, so it relaxes the check for every later wait in that method.
     */
    private boolean isRedirectErrorStream;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        // The rule object is reused across files, so state from the previous unit must not leak
        // in.
        isRedirectErrorStream = false;
        processNameToLines.clear();
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        // Clearing per method keeps stream reads in one method from satisfying a wait in another.
        processNameToLines.clear();
        isRedirectErrorStream = false;
        List<ASTPrimaryExpression> primaryExpressions = node.findDescendantsOfType(ASTPrimaryExpression.class, true);
        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            // A method of an anonymous class inside this one is checked when it is visited itself.
            if (primaryExpression.getFirstParentOfType(ASTMethodDeclaration.class) != node) {
                continue;
            }
            String methodQualifiedName = getMethodQualifiedName(primaryExpression);
            // handleStream runs before handleResult, and the map only holds expressions seen
            // earlier in this loop, so a stream read after the wait cannot count.
            handleStream(methodQualifiedName, primaryExpression);
            handleResult(methodQualifiedName, primaryExpression, data);
        }
        return super.visit(node, data);
    }

    private void handleStream(String methodQualifiedName, ASTPrimaryExpression primaryExpression) {
        ASTPrimaryPrefix prefix = primaryExpression.getFirstChildOfType(ASTPrimaryPrefix.class);
        if (methodQualifiedName.equals("java.lang.ProcessBuilder.redirectErrorStream(true)")) {
            isRedirectErrorStream = true;
        } else if (methodQualifiedName.contains("java.lang.Process.getInputStream()")) {
            setProcessNameValue(NodeUtil.getImage(prefix), true, prefix.getBeginLine());
        } else if (methodQualifiedName.contains("java.lang.Process.getErrorStream()")) {
            setProcessNameValue(NodeUtil.getImage(prefix), false, prefix.getBeginLine());
        }
    }

    private void handleResult(String methodQualifiedName, ASTPrimaryExpression primaryExpression, Object data) {
        ASTPrimaryPrefix prefix = primaryExpression.getFirstChildOfType(ASTPrimaryPrefix.class);
        if (methodQualifiedName.contains("java.lang.Process.waitFor()")
                || methodQualifiedName.contains("java.lang.Process.exitValue()")) {
            String waitForProcessName = NodeUtil.getImage(prefix);
            int waitForLine = prefix.getBeginLine();
            // A stream with no recorded read defaults to the wait's own line, which fails the
            // strict less-than test below and so counts as unread.
            Integer inputStreamLine = waitForLine;
            Integer errorStreamLine = waitForLine;
            Map<String, Integer> lines = processNameToLines.get(waitForProcessName);
            if (lines != null) {
                inputStreamLine = lines.get("InputStream") == null ? waitForLine : lines.get("InputStream");
                errorStreamLine = lines.get("ErrorStream") == null ? waitForLine : lines.get("ErrorStream");
            }
            // both streams must be read before waiting, or only the input stream when the error stream is redirected
            boolean validCondition = (inputStreamLine < waitForLine && errorStreamLine < waitForLine) ||
                    (isRedirectErrorStream && inputStreamLine < waitForLine);
            if (!validCondition) {
                addViolation(data, primaryExpression);
            }
        }
    }

    /**
     * A later read of the same stream overwrites the stored line; a null name, such as an
     * unresolved prefix image, is ignored.
     */
    private void setProcessNameValue(String processName, boolean isInputStream, Integer line) {
        if (processName != null) {
            Map<String, Integer> oldLines = processNameToLines.get(processName);
            if (oldLines != null) {
                oldLines.put(isInputStream ? "InputStream" : "ErrorStream", line);
            } else {
                oldLines = new HashMap<>();
                oldLines.put(isInputStream ? "InputStream" : "ErrorStream", line);
                processNameToLines.put(processName, oldLines);
            }
        }
    }

    /**
     * An empty result matches none of the checks in handleStream or handleResult, so the
     * expression is skipped.
     */
    private String getMethodQualifiedName(ASTPrimaryExpression node) {
        if (node == null) {
            return "";
        }
        ASTPrimaryPrefix primaryPrefix = node.getFirstChildOfType(ASTPrimaryPrefix.class);
        Class<?> clazz = primaryPrefix.getType();
        if (clazz != null && clazz.getName() != null) {
            return handleClassName(primaryPrefix, clazz.getName());
        }
        return "";
    }

    private String handleClassName(ASTPrimaryPrefix node, String className) {
        if ("java.lang.Process".equals(className) && NodeUtil.isValidPrevSiblingNode(node)) {
            Method method = NodeUtil.getDeclaredMethod(node);
            if (method != null) {
                // Method.toString puts modifiers and the return type before the declaring class,
                // method name and parameters, which is why callers match with contains rather than
                // equals.
                return method.toString();
            }
        } else if ("java.lang.ProcessBuilder".equals(className)) {
            // The builder call is recognized by text, so only a literal true argument in the
            // enclosing expression sets the redirect flag.
            ASTPrimaryExpression parentPrimaryExpression =
                    node.getFirstParentOfType(ASTPrimaryExpression.class);
            String parentImage = NodeUtil.getImage(parentPrimaryExpression);
            if (parentImage.contains("redirectErrorStream(true)")) {
                return "java.lang.ProcessBuilder.redirectErrorStream(true)";
            }
        }
        return "";
    }
}
