package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractSecurityManagerCheckRule;

import java.util.Arrays;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTConstructorDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTImplementsList;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;

/**
  * @description Serializable类中定义了readObject、writeObject方法，没有读/写序列化对象，
  *              ObjectInputStream/ObjectOutputStream前先进行安全管理检查
  * 举例
  * <pre>
  * final class LdapPoolManager implements Serializable {
  *     private static void writeObject(java.io.ObjectOutputStream s) throws IOException {
  *         s.defaultWriteObject();                   //违规
  *     }
  *     private void readObject(java.io.ObjectInputStream s) throws IOException {
  *         s.defaultReadObject();                    //违规
  *     }
  * }
  * </pre>
  * <pre>
  * final class FileTransfer implements Serializable {
  *     private static void writeObject(java.io.ObjectOutputStream s) throws IOException {
  *         SecurityManager security = System.getSecurityManager();
  *
  *         if (security != null) {
  *             security.checkPermission(new AWTPermission("readDisplayPixels"));
  *         }
  *
  *     	s.defaultWriteObject();                    //合规
  *     }
  * }
  * <pre/>
* @see java.io.Serializable
* @see java.lang.SecurityManager
* @see java.io.ObjectInputStream
* @see java.io.ObjectOutputStream
* @see java.io.ObjectInput
  *
  */
public class MissingSecurityManagerCheckSerializableRule extends AbstractSecurityManagerCheckRule {
    /**
     * Serializable类全名称字符串
     */
    private static final String SERIALIZABLE_FULL_CLASS_NAME = "java.io.Serializable";

    /**
     * 引发安全检查的方法列表
     */
    private static final List<String> METHODS = Arrays.asList("readObject(ObjectInputStream)",
            "writeObject(ObjectOutputStream)");

    /**
     * 是否是Serializable类标志
     */
    private boolean isSerializable;
    /**
     * 判断Constructor方法中是否有安全检查
     */
    private boolean isInConstructorDeclaration;

    /**
     * 判断readObject、writeObject方法是否有安全检查
     */
    private boolean isInReadOrWriteObject;

    /**
     * The rule instance is reused across files, so the per-file flags are cleared here before each
     * traversal. isSerializable is also kept per class; the others are not reset between types
     * declared in the same file.
     */
    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        isSerializable = false;
        isInConstructorDeclaration = false;
        isInReadOrWriteObject = false;
        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTClassOrInterfaceDeclaration node, Object data) {
        boolean isOuterSerializable = isSerializable;
        isSerializable = false;
        super.visit(node, data);
        isSerializable = isOuterSerializable;
        return data;
    }

    /**
     * 遍历实现了java.io.Serializable类
     *
     * @param node 实现列表的AST节点
     * @param data
     * @return Object
     */
    @Override
    public Object visit(ASTImplementsList node, Object data) {
        for (ASTClassOrInterfaceType classOrInterfaceType : node.findChildrenOfType(ASTClassOrInterfaceType.class)) {
            // This may be null when the type cannot be resolved; such entries are skipped rather
            // than matched by name.
            Class<?> clazz = classOrInterfaceType.getType();
            // Only a direct "implements java.io.Serializable" matches. A subinterface or an
            // inherited implementation does not.
            if (clazz != null && SERIALIZABLE_FULL_CLASS_NAME.equals(clazz.getName())) {
                isSerializable = true;
                handleSecurityManager(node.getFirstParentOfType(ASTCompilationUnit.class));
                // The class's constructors decide the flag before its body, so readObject/writeObject
                // declared above a constructor are checked too; the last constructor decides it.
                List<ASTConstructorDeclaration> constructors =
                        node.getParent().findDescendantsOfType(ASTConstructorDeclaration.class);
                if (!constructors.isEmpty()) {
                    isInConstructorDeclaration = isSecurityManager
                            && findSecurityManager(constructors.get(constructors.size() - 1));
                }
                // A second match in the same list would only repeat the handling above.
                break;
            }
        }
        return super.visit(node, data);
    }

    /**
     * 判断Constructor方法内是否有安全检查
     *
     * @param node 构造函数的AST节点
     * @param data
     * @return Object
     */
    @Override
    public Object visit(ASTConstructorDeclaration node, Object data) {
        // Children are visited first. Each constructor overwrites the flag, so the last
        // constructor visited decides it.
        super.visit(node, data);
        if (isSerializable && isSecurityManager) {
            isInConstructorDeclaration = findSecurityManager(node);
        }
        return data;
    }

    /**
     * 遍历readObject，writeObject方法体内，
     * 是否进行了安全性检查
     *
     * @param node 方法声明的AST节点
     * @param data
     * @return Object
     */
    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        super.visit(node, data);
        // readObject/writeObject are only examined once a constructor check was found. Without
        // one, no violation is ever reported.
        if (isSerializable && isInConstructorDeclaration) {
            String operation = node.getQualifiedName().getOperation();
            // This is an exact string match against the signature forms in METHODS.
            if (METHODS.contains(operation)) {
                isInReadOrWriteObject = findSecurityManager(node);
                if (!isInReadOrWriteObject) {
                    addViolation(data, node);
                }
                // Cleared so one method's result never carries over to the next.
                isInReadOrWriteObject = false;
            }
        }
        return data;
    }
}
