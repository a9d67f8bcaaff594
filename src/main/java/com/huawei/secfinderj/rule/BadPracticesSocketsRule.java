/*
 * Flags each object creation whose resolved type is exactly java.net.ServerSocket or
 * java.net.Socket, then continues the normal traversal.
 */
package com.huawei.secfinderj.rule;

import net.sourceforge.pmd.lang.java.ast.ASTAllocationExpression;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;

/**
 * Detect socket classes usage.
 */
public class BadPracticesSocketsRule extends AbstractHwJavaRule {

	@Override
	public Object visit(ASTAllocationExpression node, Object data) {
		ASTClassOrInterfaceType type = node.getFirstChildOfType(ASTClassOrInterfaceType.class);
		if (type != null) {
			Class<?> clazz = type.getType();
			if (clazz != null) {
				// Exact name comparison, so subclasses such as SSLSocket are not reported.
				if ("java.net.ServerSocket".equals(clazz.getName()) || "java.net.Socket".equals(clazz.getName())) {
					addViolation(data, node);
				}
			}
		}
		// Keeps visiting child nodes, so allocations nested in constructor arguments are checked
		// too.
		return super.visit(node, data);
	}

}
