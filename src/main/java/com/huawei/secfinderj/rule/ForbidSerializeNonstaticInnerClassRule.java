/*
 * Reports each non-static nested class that implements java.io.Serializable directly while its
 * top-level class also does. The compilation-unit visit resets the shared flag. Each top-level
 * class visit then sets the flag from its own implements list before its nested classes are
 * visited, so the order of the tree walk matters.
 */
package com.huawei.secfinderj.rule;

import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTImplementsList;

public class ForbidSerializeNonstaticInnerClassRule extends AbstractHwJavaRule {


    /**
     * 标记当前外部类是否可序列化
     */
    private boolean isOuterSerializable;

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        // Reset for each compilation unit so a flag left by the last class of the previous file
        // cannot carry over.
        isOuterSerializable = false;
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTClassOrInterfaceDeclaration node, Object data) {
        ASTImplementsList implementsList = node.getFirstChildOfType(ASTImplementsList.class);
        if (!node.isNested() && !node.isLocal()) {
            // Only top-level classes set the flag, so nested classes at any depth are checked
            // against it. Local classes neither set it nor are checked.
            isOuterSerializable = isSerializable(implementsList);
        } else if (node.isNested()) {
            if (isOuterSerializable && isSerializable(implementsList)) {
                if (!node.isStatic()) {
                    addViolation(data, node);
                    // Returning here skips the children, so classes nested inside a reported class
                    // are not checked.
                    return data;
                }
            }
        }
        return super.visit(node, data);
    }

    /**
     * 判断类是否可序列化
     *
     * @param node 类 ASTImplementsList 语法节点
     * @return boolean
     */
    private boolean isSerializable(ASTImplementsList node) {
        if (node == null) {
            return false;
        }
        // Only directly listed interfaces count: a type that reaches Serializable through a
        // superclass or sub-interface fails the exact-name test, and unresolved types are skipped.
        List<ASTClassOrInterfaceType> classOrInterfaceTypeList = node.findChildrenOfType(ASTClassOrInterfaceType.class);
        for (ASTClassOrInterfaceType classOrInterfaceType : classOrInterfaceTypeList) {
            // 使用解析出的类型全名判断是否实现了 Serializable 接口
            Class<?> clazz = classOrInterfaceType.getType();
            if (clazz == null) {
                continue;
            }
            if ("java.io.Serializable".equals(clazz.getName())) {
                return true;
            }
        }
        return false;
    }
}
