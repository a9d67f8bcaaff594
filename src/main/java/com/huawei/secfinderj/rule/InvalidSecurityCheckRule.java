/*
 * Flags methods that call System.getSecurityManager() but can still be overridden, meaning neither
 * the method nor its enclosing class is final and the method is not private. Each method
 * declaration is checked by scanning its primary expressions and resolving each one to a reflected
 * Method through NodeUtil.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.NodeUtil;

import java.lang.reflect.Method;
import java.util.List;

import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;

/**
 * Reports non-private, non-final methods of non-final classes that query the security manager,
 * since a subclass could override them and bypass the check.
 */
public class InvalidSecurityCheckRule extends AbstractHwJavaRule {
  @Override
  public Object visit(ASTMethodDeclaration node, Object data) {
    if (!node.isPrivate() && !node.isFinal() && hasSecurityManager(node)) {
      final ASTClassOrInterfaceDeclaration classOrInterfaceDeclaration =
          node.getFirstParentOfType(ASTClassOrInterfaceDeclaration.class);
      // With no enclosing class or interface declaration, nothing is reported.
      if (classOrInterfaceDeclaration != null && !classOrInterfaceDeclaration.isFinal()) {
        addViolation(data, node);
      }
    }
    // Continuing the traversal lets methods of nested classes be checked too.
    return super.visit(node, data);
  }

  private boolean hasSecurityManager(ASTMethodDeclaration node) {
    if (node != null) {
      final List<ASTPrimaryExpression> primaryExpressions =
          node.findDescendantsOfType(ASTPrimaryExpression.class);
      for (ASTPrimaryExpression primaryExpression : primaryExpressions) {
        // Method.toString() includes modifiers and return type, so a substring match is used
        // rather than equality.
        if (getMethodQualifiedName(primaryExpression)
            .contains("java.lang.System.getSecurityManager()")) {
          return true;
        }
      }
    }

    return false;
  }

  private String getMethodQualifiedName(ASTPrimaryExpression node) {
    final Method method = NodeUtil.getDeclaredMethod(node);
    // An unresolved call yields an empty string, which never matches.
    return method == null ? "" : method.toString();
  }
}
