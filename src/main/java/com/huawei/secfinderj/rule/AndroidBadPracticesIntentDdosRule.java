/*
 * Flags reads of intent extras in the components supplied by getPublicComponents when no try
 * statement encloses the read. Each name under a primary prefix is checked in one of two ways: a
 * name like "var.getXxxExtra", where var must be declared as Intent, or a bare getIntent call
 * whose enclosing expression has a getXxxExtra suffix. A match reports a violation carrying the
 * extra-reading method name.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractPublicComponentRule;
import com.huawei.secfinderj.util.NodeUtil;
import com.huawei.secfinderj.util.PublicComponentRepository;

import java.util.List;
import java.util.Set;

import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.ASTTryStatement;

/**
 * <p>Description: whether having potential risks of intent ddos.</p>
 */
public class AndroidBadPracticesIntentDdosRule extends AbstractPublicComponentRule {
	private static final String INTENT_GET_METHOD = "getIntent";

	private static final String INTENT_CLASS_NAME = "Intent";

	@Override
	protected Set<String> getPublicComponents() {
		return PublicComponentRepository.getActivityReceiverService();
	}

	@Override
	public Object visit(ASTPrimaryPrefix node, Object data) {
		for (int i = 0; i < node.getNumChildren(); ++i) {
			// Reset for each child so a violation only carries the name matched for that child.
			String intentMethodName = null;
			if (node.getChild(i) instanceof ASTName) {
				boolean result = false;
				String methodName = NodeUtil.getImage(node.getChild(i));
				// Example: "data.getStringExtra" matches, but "a.b.getStringExtra" does not,
				// because \w cannot match a dot.
				if (methodName.matches("^\\w+\\.get[a-zA-Z]+Extra$")) {
					// variable.getXxxExtra(): the part before the dot is the variable name
					String intentName = methodName.split("\\.")[0];
					intentMethodName = methodName;
					result = this.checkIntentClass(intentName, node);
				} else if (INTENT_GET_METHOD.equals(methodName)) {
					// 1. getIntent()
					ASTPrimaryExpression parentNode = node.getFirstParentOfType(ASTPrimaryExpression.class);
					if (parentNode == null) {
						continue;
					}
					// Example: for getIntent().getIntExtra("k"), the first suffix whose image
					// matches the getXxxExtra pattern supplies the reported name.
					List<ASTPrimarySuffix> suffixNodes = parentNode.findChildrenOfType(ASTPrimarySuffix.class);
					if (suffixNodes == null) {
						continue;
					}
					for (ASTPrimarySuffix suffixNode : suffixNodes) {
						String firstImage = NodeUtil.getImage(suffixNode);
						if (firstImage != null && firstImage.matches("^get[a-zA-Z]+Extra$")) {
							// 2. getIntent().getXxxYyy()
							intentMethodName = firstImage;
							result = true;
							break;
						}
					}
				}
				// 3. not at try_block
				if (result && node.getFirstParentOfType(ASTTryStatement.class) == null) {
					this.addViolation(data, node, intentMethodName);
				}
			}
		}
		// Delegating keeps traversal going into child nodes.
		return super.visit(node, data);
	}

	/**
	 * Is it an "Intent" type variable
	 * @param variableImg variable name
	 * @param node is node
	 * @return true or false
	 */
	private boolean checkIntentClass(String variableImg, ASTPrimaryPrefix node) {
		if (variableImg == null || variableImg.isEmpty() || node == null) {
			return false;
		}
		// True only when a declarator with this name and type Intent is found through the node's
		// scope.
		return NodeUtil.findVariableDeclaratorId(variableImg, INTENT_CLASS_NAME, node.getScope()) != null;
	}
}
