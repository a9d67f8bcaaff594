/*
 * Wraps a PMD source comment as a Java AST node so that rules can report violations at the
 * comment's own position. The constructor copies the comment's start and end coordinates and gives
 * the node a scope of its own.
 */
package com.huawei.secfinderj.ast;

import com.huawei.secfinderj.util.NodeUtil;

import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.java.ast.Comment;
import net.sourceforge.pmd.lang.java.symboltable.SourceFileScope;

/**
 * The type AST comment node.
 */
public class JavaComment extends AbstractJavaNode {
    public JavaComment(Comment comment) {
        // The node is built with id -1. Its position comes from the wrapped comment, so a reported
        // violation points at the comment's lines and columns.
        super(-1);
        this.beginLine = comment.getBeginLine();
        this.beginColumn = comment.getBeginColumn();
        this.endLine = comment.getEndLine();
        this.endColumn = comment.getEndColumn();
        this.setScope(new SourceFileScope(JavaComment.class.getClassLoader()));
    }

    @Override
    public int hashCode() {
        // The hash is made by parsing, as an integer, the string NodeUtil builds for this node
        // with its code snippet.
        return Integer.parseInt(NodeUtil.getJavaNodeStringWithCodeSnippet(this));
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
