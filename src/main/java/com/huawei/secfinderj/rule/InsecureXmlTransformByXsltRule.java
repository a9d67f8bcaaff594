/*
 * A PMD rule that, in each method, finds local variables declared as TransformerFactory and
 * reports a newTransformer call on that variable whose argument has the type StreamSource, unless
 * an earlier setFeature call on the same variable can be checked. The method visitor finds each
 * such declaration and hands its variable to isUseTransformer, which scans the method's
 * expressions in order. checkParameterTypeForNewTransformer decides the argument type, and
 * useSetFeatureCorrectly checks the literal arguments of setFeature. Three boolean fields carry
 * this state between the helpers, so they are cleared before each declaration is scanned.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTArgumentList;
import net.sourceforge.pmd.lang.java.ast.ASTBooleanLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTLocalVariableDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;

public class InsecureXmlTransformByXsltRule extends AbstractHwJavaRule {
    private boolean useStreamSourceParameterTypeForNewTransformer;
    private boolean useSetFeature;
    private boolean useTransformer;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        // Cleared per compilation unit so no flag carries over from a previously visited file.
        useStreamSourceParameterTypeForNewTransformer = false;
        useSetFeature = false;
        useTransformer = false;
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        for (ASTLocalVariableDeclaration localVariableDeclaration :
                node.findDescendantsOfType(ASTLocalVariableDeclaration.class)) {
            // Reset per declaration, so a second TransformerFactory variable in the same method is
            // judged only on its own calls.
            useTransformer = false;
            useSetFeature = false;
            useStreamSourceParameterTypeForNewTransformer = false;
            ASTClassOrInterfaceType classOrInterfaceType =
                    localVariableDeclaration.getFirstDescendantOfType(
                            ASTClassOrInterfaceType.class);
            ASTVariableDeclaratorId variableDeclaratorId =
                    localVariableDeclaration.getFirstDescendantOfType(
                            ASTVariableDeclaratorId.class);
            // Only the first type and first declarator id are read, so in a declaration such as
            // TransformerFactory a = x, b = y only a is checked.
            boolean result = classOrInterfaceType != null && variableDeclaratorId != null
                    && classOrInterfaceType.hasImageEqualTo("TransformerFactory");
            if (result) {
                isUseTransformer(node, data, variableDeclaratorId);
            }
        }
        return super.visit(node, data);
    }

    // Reports newTransformer(StreamSource) calls on the factory that are not preceded by a setFeature call
    private void isUseTransformer(ASTMethodDeclaration node, Object data,
            ASTVariableDeclaratorId variableDeclaratorId) {
        // The whole method body is scanned, including expressions that come before the
        // declaration.
        List<ASTPrimaryExpression> primaryExpressions = node.findDescendantsOfType(ASTPrimaryExpression.class);
        int beginlineOfSetFeature = 0;
        int beginlineOfNewTransformer = 0;
        ASTPrimaryExpression setFeatureNode = null;
        for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
            ASTPrimaryPrefix primaryPrefix = primaryExpression.getFirstDescendantOfType(
                    ASTPrimaryPrefix.class);
            ASTName name = primaryPrefix.getFirstDescendantOfType(ASTName.class);
            // Matching is textual, so for a variable tf only tf.setFeature qualifies; a later
            // match overwrites the recorded line and node.
            if (name != null && NodeUtil.getImage(name).equals(NodeUtil.getImage(variableDeclaratorId) + ".setFeature")) {
                useSetFeature = true;
                beginlineOfSetFeature = primaryPrefix.getBeginLine();
                setFeatureNode = primaryExpression;
            }
            if ((name != null)
                    && NodeUtil.getImage(name).equals(NodeUtil.getImage(variableDeclaratorId) + ".newTransformer")) {
                useTransformer = true;
                beginlineOfNewTransformer = primaryPrefix.getBeginLine();
                checkParameterTypeForNewTransformer(primaryExpression
                        .getFirstDescendantOfType(ASTPrimarySuffix.class));
            }
            // The decision is made at the first newTransformer call with a StreamSource argument,
            // and the break means later calls on the same variable are not judged.
            if (useTransformer && useStreamSourceParameterTypeForNewTransformer) {
                if (setFeatureNode != null && useSetFeature
                        && beginlineOfSetFeature < beginlineOfNewTransformer) {
                    useSetFeatureCorrectly(setFeatureNode, data);
                } else {
                    addViolation(data, primaryPrefix);
                }
                break;
            }
        }
    }

    private void checkParameterTypeForNewTransformer(ASTPrimarySuffix primarySuffix) {
        // Takes the first expression inside the call's suffix; if type resolution yields null, the
        // flag stays false and nothing is reported.
        ASTPrimaryExpression primaryExpression = primarySuffix
                .getFirstDescendantOfType(ASTPrimaryExpression.class);
        if (primaryExpression != null) {
            Class<?> clazz = primaryExpression.getType();
            if (clazz != null && clazz.getName().equals("javax.xml.transform.stream.StreamSource")) {
                useStreamSourceParameterTypeForNewTransformer = true;
            }
        }
    }

    private void useSetFeatureCorrectly(ASTPrimaryExpression node, Object data) {
        ASTArgumentList list = node.getFirstDescendantOfType(ASTArgumentList.class);
        List<ASTLiteral> literals = list.findDescendantsOfType(ASTLiteral.class);
        // Only a call with exactly two literals is inspected, so
        // setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true), which has one literal, is
        // never reported.
        if (literals.size() == 2) {
            // The string literal's image includes its quotes, and the second literal must be the
            // boolean true.
            if (!NodeUtil.getImage(literals.get(0))
                    .equals("\"http://javax.xml.XMLConstants/feature/secure-processing\"")
                    || !NodeUtil.getImage(literals.get(1).getFirstChildOfType(ASTBooleanLiteral.class))
                    .equals("true")) {
                addViolation(data, node);
            }
        }
    }
}
