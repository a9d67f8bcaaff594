/*
 * Reports private fields whose declared type is exactly one of the listed lock or condition types
 * from java.util.concurrent.locks. handleFieldDeclaration turns the field's class name into dotted
 * form and looks it up in LOCK_OR_CONDITIONS.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractSynchronizedRule;

import java.util.Arrays;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

/**
 * 检测使用concurrency包所提供的锁对象
 */
public class ForbidSynchronizeConcurrencyObjectRule extends AbstractSynchronizedRule {

    /**
     * Matching is by exact name, so a subclass of ReentrantLock or an unlisted Lock implementation
     * is not flagged.
     */
    private final static List<String> LOCK_OR_CONDITIONS = Arrays.asList(
            "java.util.concurrent.locks.Lock",
            "java.util.concurrent.locks.ReentrantLock",
            "java.util.concurrent.locks.ReentrantReadWriteLock.ReadLock",
            "java.util.concurrent.locks.ReentrantReadWriteLock.WriteLock",
            "java.util.concurrent.locks.Condition",
            "java.util.concurrent.locks.AbstractQueuedLongSynchronizer.ConditionObject",
            "java.util.concurrent.locks.AbstractQueuedSynchronizer.ConditionObject");

    /**
     *  解析ast中的字段声明，判断是否使用了锁或条件对象字段
     *
     * @param typeNode 类型节点
     * @param fieldDeclaration 字段声明对象
     * @param data 输出结果
     */
    protected void handleFieldDeclaration(AbstractJavaTypeNode typeNode,
            ASTFieldDeclaration fieldDeclaration, Object data) {
        // 判断是否私有字段
        if (fieldDeclaration != null && fieldDeclaration.isPrivate()) {
            // 获取字段类型
            Class<?> clazz = fieldDeclaration.getType();
            // A null type has no name to compare, and returning here keeps getName from being
            // called on null.
            if (clazz == null || clazz.getName() == null) {
                return;
            }

            // 判断是否使用锁和条件对象（内部类名以'$'分隔，统一为'.'再比较）
            if (LOCK_OR_CONDITIONS.contains(clazz.getName().replace('$', '.'))) {
                // The violation is raised on typeNode rather than on the field. For example, a
                // ReadLock field's name
                // "java.util.concurrent.locks.ReentrantReadWriteLock$ReadLock" becomes the listed
                // dotted name.
                addViolation(data, typeNode);
            }
        }
    }
}
