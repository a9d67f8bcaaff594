/*
 * Reports each catch clause inside a method that names NullPointerException among its caught
 * types. The catch parameter's class types are collected, which also covers multi-catch
 * alternatives, and each is resolved to a class before comparing.
 */
package com.huawei.secfinderj.rule;

import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTCatchStatement;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTFormalParameter;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;

public class ForbidCatchNullPointerExceptionRule extends AbstractHwJavaRule {
    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        for (ASTCatchStatement catchStatement : node.findDescendantsOfType(ASTCatchStatement.class)) {
            List<ASTClassOrInterfaceType> classOrInterfaceTypes = catchStatement
                    .getFirstDescendantOfType(ASTFormalParameter.class)
                    .findDescendantsOfType(ASTClassOrInterfaceType.class);
            for (ASTClassOrInterfaceType classOrInterfaceType : classOrInterfaceTypes) {
                // Resolution yields null when the type is unknown, and such types are skipped.
                Class<?> clazz = classOrInterfaceType.getType();
                if (clazz != null && clazz.getName().equals("java.lang.NullPointerException")) {
                    addViolation(data, catchStatement);
                }
            }
        }
        // Delegating to the parent visit keeps traversal going into child nodes.
        return super.visit(node, data);
    }
}
