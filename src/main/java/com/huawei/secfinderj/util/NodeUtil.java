/*
 * Provides static helpers over the PMD Java AST and symbol table for the rules, and keeps no state
 * between calls. Call resolution works on the children of a primary expression: the last arguments
 * suffix is located, the child before it names the method, and reflective candidates are collected
 * from the resolved receiver or enclosing class. Those candidates are then narrowed by argument
 * count and argument types. Variable lookups walk the symbol-table scopes outward from the node's
 * scope, and assignments are ordered by source position.
 */
package com.huawei.secfinderj.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.ClassUtils;

import net.sourceforge.pmd.lang.ast.AbstractNode;
import net.sourceforge.pmd.lang.ast.GenericToken;
import net.sourceforge.pmd.lang.ast.Node;
import net.sourceforge.pmd.lang.java.ast.ASTAllocationExpression;
import net.sourceforge.pmd.lang.java.ast.ASTAnyTypeDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTArgumentList;
import net.sourceforge.pmd.lang.java.ast.ASTArguments;
import net.sourceforge.pmd.lang.java.ast.ASTAssignmentOperator;
import net.sourceforge.pmd.lang.java.ast.ASTBooleanLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTExpression;
import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTFormalParameter;
import net.sourceforge.pmd.lang.java.ast.ASTFormalParameters;
import net.sourceforge.pmd.lang.java.ast.ASTLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTMethodOrConstructorDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTName;
import net.sourceforge.pmd.lang.java.ast.ASTNullLiteral;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.ASTPrimarySuffix;
import net.sourceforge.pmd.lang.java.ast.ASTVariableDeclaratorId;
import net.sourceforge.pmd.lang.java.ast.ASTVariableInitializer;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaNode;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;
import net.sourceforge.pmd.lang.java.ast.JavaNode;
import net.sourceforge.pmd.lang.java.ast.TypeNode;
import net.sourceforge.pmd.lang.java.symboltable.ClassScope;
import net.sourceforge.pmd.lang.java.symboltable.JavaNameOccurrence;
import net.sourceforge.pmd.lang.java.symboltable.VariableNameDeclaration;
import net.sourceforge.pmd.lang.symboltable.NameOccurrence;
import net.sourceforge.pmd.lang.symboltable.Scope;

/**
 * AST helpers shared by the rules. Every method is null-safe: null in gives null, false or empty out.
 */
public final class NodeUtil {
    private NodeUtil() {
    }

    /**
     * The node's image; for a primary prefix the variable its name starts with; else its source text
     * rebuilt from its tokens without spaces.
     */
    public static String getImage(Node node) {
        if (node == null) {
            return null;
        }
        // Boolean literals are mapped to "true" or "false" before the image check, so they never
        // reach the token rebuild.
        if (node instanceof ASTBooleanLiteral) {
            return String.valueOf(((ASTBooleanLiteral) node).isTrue());
        }
        if (node.getImage() != null) {
            return node.getImage();
        }
        if (node instanceof ASTPrimaryPrefix) {
            ASTName name = node.getFirstChildOfType(ASTName.class);
            // For a name a.b.c this returns a. A prefix without a Name child, such as this,
            // returns null.
            return name == null ? null : name.getImage().split("\\.")[0];
        }
        // The token images from the first to the last token are joined with nothing in between,
        // e.g. a + b gives a+b. The result is null if the token chain ends before reaching the
        // last token.
        GenericToken last = ((AbstractNode) node).jjtGetLastToken();
        StringBuilder text = new StringBuilder();
        for (GenericToken token = ((AbstractNode) node).jjtGetFirstToken(); token != null; token = token.getNext()) {
            text.append(token.getImage());
            if (token == last) {
                return text.toString();
            }
        }
        return null;
    }

    /**
     * The node's kind, position and code snippet folded into one int, as a decimal string.
     */
    public static String getJavaNodeStringWithCodeSnippet(AbstractJavaNode node) {
        if (node == null) {
            return null;
        }
        // Nodes of equal class, span and text give equal strings, but as a 32-bit hash, different
        // nodes can rarely share one.
        return String.valueOf(Objects.hash(node.getClass().getName(), node.getBeginLine(), node.getBeginColumn(),
                node.getEndLine(), node.getEndColumn(), getImage(node)));
    }

    /**
     * The method that a primary expression calls last, or that a primary prefix and its arguments call.
     */
    public static Method getDeclaredMethod(JavaNode node) {
        // A prefix counts only when its next sibling is an arguments suffix, and that suffix is
        // the one resolved.
        if (node instanceof ASTPrimaryPrefix && isValidPrevSiblingNode((ASTPrimaryPrefix) node)) {
            return getCalledMethod((ASTPrimaryExpression) node.getParent(), node.getIndexInParent() + 1);
        }
        if (node instanceof ASTPrimaryExpression) {
            int index = getLastArgumentsIndex((ASTPrimaryExpression) node);
            // The index can never be 0, so a value below 1 means the expression makes no call. For
            // a.b(c), the children are the prefix a.b and the arguments suffix, which gives index
            // 1.
            return index < 1 ? null : getCalledMethod((ASTPrimaryExpression) node, index);
        }
        return null;
    }

    public static Constructor<?> getDeclaredConstructor(ASTAllocationExpression node) {
        if (node == null) {
            return null;
        }
        ASTClassOrInterfaceType type = node.getFirstChildOfType(ASTClassOrInterfaceType.class);
        ASTArguments arguments = node.getFirstChildOfType(ASTArguments.class);
        if (type == null || type.getType() == null || arguments == null) {
            return null;
        }
        // Constructors of every visibility are listed. They are copied into an ArrayList because
        // select removes entries, which the fixed-size list from Arrays.asList would reject.
        return select(new ArrayList<>(Arrays.asList(type.getType().getDeclaredConstructors())), arguments);
    }

    /**
     * The name of the method that the expression calls last, or "" when it calls none.
     */
    public static String getName(ASTPrimaryExpression node) {
        int index = getLastArgumentsIndex(node);
        if (index < 1) {
            return node == null ? null : "";
        }
        // For list.get(0).size(), the last arguments are at index 3, and child 2 is the suffix
        // size, so the result is size.
        return getCalleeName(node.getChild(index - 1));
    }

    /**
     * The declaring class and name of the called method, e.g. java.io.File.delete.
     */
    public static String getQualifiedName(AbstractJavaNode node) {
        Method method = node instanceof JavaNode ? getDeclaredMethod(node) : null;
        // The declaring class is that of the selected candidate, so a method inherited and not
        // overridden reports the superclass that declares it.
        return method == null ? null : method.getDeclaringClass().getName() + "." + method.getName();
    }

    /**
     * The called method as Method.toString() when the class named declares it or is a supertype of
     * its declaring class, else "".
     */
    public static String getMethodQualifiedName(ASTPrimaryExpression node, String className) {
        Method method = getDeclaredMethod(node);
        // The match is by exact binary name anywhere in the superclass and interface graph, e.g.
        // InputStream.close matches java.io.Closeable.
        return method != null && isSubtypeOf(method.getDeclaringClass(), className) ? method.toString() : "";
    }

    /**
     * The node whose type is the receiver of the last call: the name of in.close(), else the node
     * before the method's suffix.
     */
    public static AbstractJavaTypeNode getTypeNode(ASTPrimaryExpression node) {
        int index = getLastArgumentsIndex(node);
        if (index < 1) {
            return null;
        }
        // For in.close() the callee's Name in.close is itself returned, and its resolved type
        // stands for the receiver.
        ASTName name = node.getChild(index - 1).getFirstChildOfType(ASTName.class);
        if (name != null) {
            return name;
        }
        // For this.close(), index 2 returns the this prefix. For getIn().close(), index 3 returns
        // child 1, the arguments suffix of getIn(). The cast requires that child to be a type
        // node.
        return index < 2 ? null : (AbstractJavaTypeNode) node.getChild(index - 2);
    }

    /**
     * The formal parameter types of a declaration, or the argument types of the node's first
     * arguments; an unresolved type is null.
     */
    public static List<Class<?>> getParameterTypes(AbstractJavaNode node) {
        List<Class<?>> types = new ArrayList<>();
        // Declarations are handled before the null check, since instanceof is false for null. Each
        // unresolved parameter contributes a null entry.
        if (node instanceof ASTMethodOrConstructorDeclaration) {
            ASTFormalParameters parameters = node.getFirstDescendantOfType(ASTFormalParameters.class);
            for (ASTFormalParameter parameter : parameters.findChildrenOfType(ASTFormalParameter.class)) {
                types.add(parameter.getType());
            }
            return types;
        }
        if (node == null) {
            return null;
        }
        // This is the first ASTArguments in preorder, so for x.foo(1).bar(2) it holds foo's
        // arguments, not bar's.
        for (ASTExpression argument : getArguments(node.getFirstDescendantOfType(ASTArguments.class))) {
            types.add(argument.getType());
        }
        return types;
    }

    /**
     * The argument at that index of the call's arguments, or null.
     */
    public static AbstractJavaTypeNode getParameterAtIndex(ASTPrimaryExpression node, int index) {
        int argumentsIndex = getLastArgumentsIndex(node);
        if (argumentsIndex < 0) {
            return null;
        }
        // An index outside the argument list, including any negative index, gives null.
        List<ASTExpression> arguments =
                getArguments(node.getChild(argumentsIndex).getFirstChildOfType(ASTArguments.class));
        return index >= 0 && index < arguments.size() ? arguments.get(index) : null;
    }

    /**
     * True when the prefix is followed by an arguments suffix, so it names a call.
     */
    public static boolean isValidPrevSiblingNode(ASTPrimaryPrefix node) {
        if (node == null || !(node.getParent() instanceof ASTPrimaryExpression)) {
            return false;
        }
        Node parent = node.getParent();
        int next = node.getIndexInParent() + 1;
        // This is true for foo(x), and false for a.b or for a prefix that is the last child.
        return next < parent.getNumChildren() && parent.getChild(next) instanceof ASTPrimarySuffix
                && ((ASTPrimarySuffix) parent.getChild(next)).isArguments();
    }

    /**
     * True when the expression is one literal, other than null, and nothing else.
     */
    public static boolean isLiteral(ASTExpression node) {
        if (node == null || node.getNumChildren() != 1 || !(node.getChild(0) instanceof ASTPrimaryExpression)) {
            return false;
        }
        Node primary = node.getChild(0);
        // The prefix and its literal must each be the only child at their level. So "a" + "b", -1
        // and "a".length() are all rejected because of an extra operator or an extra suffix.
        if (primary.getNumChildren() != 1 || primary.getChild(0).getNumChildren() != 1) {
            return false;
        }
        Node literal = primary.getChild(0).getChild(0);
        // A null literal is nested inside a Literal node, so it is excluded through a descendant
        // check.
        return literal instanceof ASTLiteral && !literal.hasDescendantOfType(ASTNullLiteral.class);
    }

    public static ASTPrimaryExpression getAssignmentLeftHandSide(ASTAssignmentOperator node) {
        // In an assignment, the target expression, the operator and the value are siblings in that
        // order.
        Node sibling = getSibling(node, -1);
        return sibling instanceof ASTPrimaryExpression ? (ASTPrimaryExpression) sibling : null;
    }

    public static ASTExpression getAssignmentRightHandSide(ASTAssignmentOperator node) {
        Node sibling = getSibling(node, 1);
        return sibling instanceof ASTExpression ? (ASTExpression) sibling : null;
    }

    /**
     * The node naming the variable that the expression is: the name of lock, the suffix of this.lock;
     * null for calls, literals and this.
     */
    public static AbstractJavaTypeNode getVariableTypeNode(ASTPrimaryExpression node) {
        // Any arguments descendant disqualifies the expression, so a[f()] and calls give null.
        if (node == null || node.hasDescendantOfType(ASTArguments.class)) {
            return null;
        }
        ASTPrimaryPrefix prefix = node.getFirstChildOfType(ASTPrimaryPrefix.class);
        // A single-child expression such as lock or a.b returns its Name, with the whole dotted
        // image.
        if (node.getNumChildren() == 1) {
            return prefix.getFirstChildOfType(ASTName.class);
        }
        Node suffix = node.getChild(1);
        // Only the this.x form qualifies, so a[i] and other two-child forms give null.
        if (node.getNumChildren() == 2 && prefix.usesThisModifier() && suffix.getImage() != null) {
            return (AbstractJavaTypeNode) suffix;
        }
        return null;
    }

    public static boolean isSameVariableName(AbstractJavaTypeNode node, ASTVariableDeclaratorId variable) {
        return node != null && variable != null && variable.getImage().equals(getImage(node));
    }

    /**
     * The declaration of the field that the node resolves to in its scopes; null for locals,
     * parameters and anything else.
     */
    public static ASTFieldDeclaration getFieldDeclaration(AbstractJavaTypeNode node) {
        AbstractJavaTypeNode variable =
                node instanceof ASTPrimaryExpression ? getVariableTypeNode((ASTPrimaryExpression) node) : node;
        if (!(variable instanceof ASTName || variable instanceof ASTPrimarySuffix)) {
            return null;
        }
        // For this.x, the search starts at the class scope, so a local variable named x cannot
        // shadow the field.
        Scope scope = variable instanceof ASTPrimarySuffix
                ? variable.getScope().getEnclosingScope(ClassScope.class) : variable.getScope();
        // Only the first dotted segment is looked up, so obj.field resolves to the declaration of
        // obj.
        VariableNameDeclaration declaration = findDeclaration(variable.getImage().split("\\.")[0], null, scope);
        if (declaration == null) {
            return null;
        }
        // The declarator id sits under a VariableDeclarator. Its grandparent is a FieldDeclaration
        // only for fields, so a local variable's declaration gives null.
        Node declarator = declaration.getDeclaratorId().getParent().getParent();
        return declarator instanceof ASTFieldDeclaration ? (ASTFieldDeclaration) declarator : null;
    }

    /**
     * The declarator id of the variable of that name and type image, searched in the scope and its
     * parents.
     */
    public static ASTVariableDeclaratorId findVariableDeclaratorId(String name, String typeImage, Scope scope) {
        // A null type image accepts any type. Inner scopes are searched first, so a shadowing
        // declaration wins.
        VariableNameDeclaration declaration = findDeclaration(name, typeImage, scope);
        return declaration == null ? null : declaration.getDeclaratorId();
    }

    /**
     * The value last given to the variable: the right side of its last assignment in source order,
     * else its initializer; null when none.
     */
    public static AbstractJavaNode getLastAssign(ASTVariableDeclaratorId variable, Scope scope) {
        if (variable == null) {
            return null;
        }
        ASTExpression last = null;
        for (NameOccurrence occurrence : variable.getUsages()) {
            JavaNameOccurrence usage = (JavaNameOccurrence) occurrence;
            // Only usages on the left side count, and the usage's location is the name inside the
            // target expression.
            ASTPrimaryExpression target = usage.isOnLeftHandSide()
                    ? usage.getLocation().getFirstParentOfType(ASTPrimaryExpression.class) : null;
            Node operator = getSibling(target, 1);
            // The target's next sibling must be an assignment operator, so compound operators such
            // as += also count, with their right side returned as it is.
            ASTExpression assigned =
                    operator instanceof ASTAssignmentOperator ? getAssignmentRightHandSide((ASTAssignmentOperator) operator) : null;
            // Ordering is by position, not by control flow. For int n = 1000; n = 10; the result
            // is the expression 10.
            if (assigned != null && (last == null || isAfter(assigned, last))) {
                last = assigned;
            }
        }
        // With no assignment, the VariableDeclarator's initializer is used. A parameter has none,
        // so it gives null.
        return last != null ? last : variable.getParent().getFirstChildOfType(ASTVariableInitializer.class);
    }

    /**
     * True when the expression calls a method of the declaration's name with as many arguments as it
     * has parameters.
     */
    public static boolean areMethodsEqual(ASTMethodDeclaration method, ASTPrimaryExpression node) {
        int index = getLastArgumentsIndex(node);
        // Only the name and the argument count are compared, so overloads of equal arity all
        // match. The index > 0 test runs before the cast of that child.
        return method != null && index > 0 && method.getName().equals(getName(node))
                && ((ASTPrimarySuffix) node.getChild(index)).getArgumentCount() == method.getArity();
    }

    /**
     * The binary name of the class that the node belongs to.
     */
    public static String getFullName(AbstractJavaNode node) {
        ASTAnyTypeDeclaration type = node instanceof ASTAnyTypeDeclaration
                ? (ASTAnyTypeDeclaration) node : node == null ? null : node.getFirstParentOfType(ASTAnyTypeDeclaration.class);
        // This is the binary name of the node's own or nearest enclosing type, e.g. Outer$Inner
        // for a nested class.
        return type == null ? null : type.getBinaryName();
    }

    /**
     * True when the call prints a stack trace, writes to System.out or System.err, or is made on a
     * receiver whose name or type name contains "log" in any case.
     */
    public static boolean hasLogFrame(ASTPrimaryExpression node) {
        if ("printStackTrace".equals(getName(node))) {
            return true;
        }
        AbstractJavaTypeNode receiver = getTypeNode(node);
        if (receiver == null) {
            return false;
        }
        // For a Name, the method segment is dropped: System.out.println gives System.out,
        // logger.info gives logger and an unqualified info gives an empty string. Any other
        // receiver node uses its image or rebuilt text.
        String name = receiver instanceof ASTName
                ? receiver.getImage().substring(0, Math.max(0, receiver.getImage().lastIndexOf('.'))) : getImage(receiver);
        String typeName = receiver.getType() == null ? "" : receiver.getType().getSimpleName();
        // The receiver name and its simple type name are joined before the search, so either one
        // may hold the word. Locale.ROOT keeps the lowercasing independent of the default locale.
        return "System.out".equals(name) || "System.err".equals(name)
                || (name + typeName).toLowerCase(Locale.ROOT).contains("log");
    }

    private static int getLastArgumentsIndex(ASTPrimaryExpression node) {
        if (node == null) {
            return -1;
        }
        // The scan stops above 0 because child 0 is the prefix, so the result is either -1 or at
        // least 1.
        for (int index = node.getNumChildren() - 1; index > 0; index--) {
            if (node.getChild(index) instanceof ASTPrimarySuffix && ((ASTPrimarySuffix) node.getChild(index)).isArguments()) {
                return index;
            }
        }
        return -1;
    }

    private static Method getCalledMethod(ASTPrimaryExpression node, int argumentsIndex) {
        Node callee = node.getChild(argumentsIndex - 1);
        ASTName name = callee.getFirstChildOfType(ASTName.class);
        String methodName = getCalleeName(callee);
        ASTArguments arguments = node.getChild(argumentsIndex).getFirstChildOfType(ASTArguments.class);
        // For a qualified name such as a.b(x), the search uses the type resolved on that Name
        // node.
        if (name != null && name.getImage().contains(".")) {
            return findMethod(name.getType(), methodName, arguments);
        }
        // When the callee is a suffix, as in this.foo(x), the method is searched on the type of
        // the node just before it.
        if (name == null && argumentsIndex >= 2) {
            return findMethod(((TypeNode) node.getChild(argumentsIndex - 2)).getType(), methodName, arguments);
        }
        // an unqualified call: a method of an enclosing class
        for (ASTClassOrInterfaceDeclaration type = node.getFirstParentOfType(ASTClassOrInterfaceDeclaration.class);
             type != null; type = type.getFirstParentOfType(ASTClassOrInterfaceDeclaration.class)) {
            // An unqualified call searches the enclosing classes from the innermost outward, and
            // the first class that yields a method wins.
            Method method = findMethod(type.getType(), methodName, arguments);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    private static String getCalleeName(Node callee) {
        ASTName name = callee.getFirstChildOfType(ASTName.class);
        String image = name == null ? callee.getImage() : name.getImage();
        // This keeps the text after the last dot, e.g. a.b.c gives c. Without a dot, lastIndexOf
        // gives -1, so the whole image is kept.
        return image == null ? "" : image.substring(image.lastIndexOf('.') + 1);
    }

    private static Method findMethod(Class<?> clazz, String name, ASTArguments arguments) {
        if (clazz == null || name == null) {
            return null;
        }
        List<Method> candidates = new ArrayList<>();
        // Declared methods of every visibility are gathered from the class and each superclass,
        // the class's own methods first, so its overrides are selected before inherited versions.
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            candidates.addAll(Arrays.asList(type.getDeclaredMethods()));
        }
        // getMethods adds public methods inherited from interfaces. Duplicates may occur, but
        // select returns the first match.
        candidates.addAll(Arrays.asList(clazz.getMethods()));
        // Bridge methods are dropped so that a generic override resolves to the real method and
        // not to its synthetic counterpart.
        candidates.removeIf(method -> !method.getName().equals(name) || method.isBridge());
        return select(candidates, arguments);
    }

    /**
     * The candidate taking as many arguments as given, by the argument types when several do.
     */
    private static <T extends Executable> T select(List<T> candidates, ASTArguments arguments) {
        List<ASTExpression> expressions = getArguments(arguments);
        // Only the exact parameter count survives, so a varargs method matches only when the call
        // passes exactly that many arguments.
        candidates.removeIf(candidate -> candidate.getParameterCount() != expressions.size());
        for (T candidate : candidates) {
            if (acceptsArguments(candidate, expressions)) {
                return candidate;
            }
        }
        // When no candidate accepts the argument types, the first one with the right count is
        // used, and null is returned when none has it.
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    private static boolean acceptsArguments(Executable candidate, List<ASTExpression> arguments) {
        Class<?>[] parameterTypes = candidate.getParameterTypes();
        for (int index = 0; index < parameterTypes.length; index++) {
            // An argument with an unresolved type accepts any parameter. The lists have equal
            // sizes, which select guarantees.
            Class<?> argumentType = arguments.get(index).getType();
            // Autoboxing is allowed, so an int argument fits an Integer or long parameter.
            if (argumentType != null && !ClassUtils.isAssignable(argumentType, parameterTypes[index], true)) {
                return false;
            }
        }
        return true;
    }

    private static List<ASTExpression> getArguments(ASTArguments arguments) {
        ASTArgumentList list = arguments == null ? null : arguments.getFirstChildOfType(ASTArgumentList.class);
        // Only direct children are taken, and each of them is one whole argument expression. The
        // result is a new list, so callers may change it.
        return list == null ? new ArrayList<ASTExpression>() : list.findChildrenOfType(ASTExpression.class);
    }

    private static VariableNameDeclaration findDeclaration(String name, String typeImage, Scope scope) {
        // A null name skips the loop and gives null. Within one scope, the first matching key in
        // map order wins.
        for (Scope current = scope; current != null && name != null; current = current.getParent()) {
            for (VariableNameDeclaration declaration : current.getDeclarations(VariableNameDeclaration.class).keySet()) {
                if (name.equals(declaration.getImage())
                        && (typeImage == null || typeImage.equals(declaration.getTypeImage()))) {
                    return declaration;
                }
            }
        }
        return null;
    }

    private static boolean isSubtypeOf(Class<?> clazz, String className) {
        if (clazz == null) {
            return false;
        }
        // The recursion visits the superclass chain and the interfaces of every class along it,
        // including superinterfaces.
        if (clazz.getName().equals(className) || isSubtypeOf(clazz.getSuperclass(), className)) {
            return true;
        }
        for (Class<?> type : clazz.getInterfaces()) {
            if (isSubtypeOf(type, className)) {
                return true;
            }
        }
        return false;
    }

    private static Node getSibling(Node node, int offset) {
        if (node == null || node.getParent() == null) {
            return null;
        }
        int index = node.getIndexInParent() + offset;
        // An offset that leaves the parent's child range gives null, e.g. -1 on the first child.
        return index >= 0 && index < node.getParent().getNumChildren() ? node.getParent().getChild(index) : null;
    }

    private static boolean isAfter(Node node, Node other) {
        // The comparison is strict, so at equal positions the earlier-found node stays the latest.
        return node.getBeginLine() > other.getBeginLine()
                || node.getBeginLine() == other.getBeginLine() && node.getBeginColumn() > other.getBeginColumn();
    }
}
