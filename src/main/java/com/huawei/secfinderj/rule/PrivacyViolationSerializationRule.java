/*
 * Flags calls to ObjectOutputStream.writeObject(Object) whose argument may carry keyword-matching
 * data. Visiting a compilation unit collects its non-transient field names; an implements list
 * naming java.io.Serializable then stores a copy of that list under the class's full name. Each
 * method is checked against that map: in a recorded Serializable class only its
 * writeObject(ObjectOutputStream) hook is scanned, and anywhere else every method is. The map is
 * not cleared per unit, so entries recorded by one instance persist across later units it visits.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.rule.common.AbstractConfigurableRule;
import com.huawei.secfinderj.util.NodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pmd.lang.java.ast.ASTClassOrInterfaceType;
import net.sourceforge.pmd.lang.java.ast.ASTCompilationUnit;
import net.sourceforge.pmd.lang.java.ast.ASTFieldDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTImplementsList;
import net.sourceforge.pmd.lang.java.ast.ASTMethodDeclaration;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryExpression;
import net.sourceforge.pmd.lang.java.ast.ASTPrimaryPrefix;
import net.sourceforge.pmd.lang.java.ast.AbstractJavaTypeNode;

public class PrivacyViolationSerializationRule extends AbstractConfigurableRule {

    /**
     * Full class name of each Serializable class found, mapped to the non-transient field names
     * collected for its compilation unit.
     */
    private final Map<String, List<String>> serializableObjectFields = new HashMap<>();

    private final List<String> fields = new ArrayList<>();

    private boolean isSerializable;

    private static final String SERIALIZABLE = "java.io.Serializable";

    private static final String OBJECT_OUTPUT_STREAM = "java.io.ObjectOutputStream";

    private static final String WRITE_OBJECT_OPERATION = "writeObject(ObjectOutputStream)";

    private static final String WRITE_OBJECT_SIG = "java.io.ObjectOutputStream.writeObject(java.lang.Object)";

    @Override
    public Object visit(ASTCompilationUnit node, Object data) {
        isSerializable = false;
        fields.clear();
        // Passing true descends into nested type declarations too, so the list holds every
        // non-transient field in the unit, not only the enclosing class's fields.
        List<ASTFieldDeclaration> fieldDeclarations = node.findDescendantsOfType(ASTFieldDeclaration.class, true);
        for (ASTFieldDeclaration fieldDeclaration: fieldDeclarations) {
            if (!fieldDeclaration.isTransient()) {
                fields.add(fieldDeclaration.getVariableName());
            }
        }

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTImplementsList node, Object data) {
        List<ASTClassOrInterfaceType> types = node.findChildrenOfType(ASTClassOrInterfaceType.class);
        for (ASTClassOrInterfaceType classOrInterfaceType: types) {
            // The type is null when it cannot be resolved, and such entries are skipped.
            Class<?> clazz = classOrInterfaceType.getType();
            if (clazz != null && SERIALIZABLE.equals(clazz.getName())) {
                String qualifiedClassName = NodeUtil.getFullName(node);
                // A copy is stored because the shared list is cleared at the start of the next
                // compilation unit.
                serializableObjectFields.put(qualifiedClassName, new ArrayList<>(fields));
                isSerializable = true;
                // One Serializable match is enough to record the class.
                break;
            }
        }

        return super.visit(node, data);
    }

    @Override
    public Object visit(ASTMethodDeclaration node, Object data) {
        // The flag is that of the class declaring the method, whose implements list precedes its body.
        // In a Serializable class only its own writeObject hook is checked. Otherwise every method
        // is.
        isSerializable = serializableObjectFields.containsKey(NodeUtil.getFullName(node));
        if (isSerializable) {
            String operation = node.getQualifiedName().getOperation();
            if (WRITE_OBJECT_OPERATION.equals(operation)) {
                handlePrimaryExpression(node, data);
            }
        } else {
            handlePrimaryExpression(node, data);
        }
        return super.visit(node, data);
    }

    private void handlePrimaryExpression(ASTMethodDeclaration node, Object data) {
        List<ASTPrimaryExpression> primaryExpressions = node.findDescendantsOfType(ASTPrimaryExpression.class);
        for (ASTPrimaryExpression primaryExpression: primaryExpressions) {
            handleWriteObject(primaryExpression, data);
        }
    }

    private void handleWriteObject(ASTPrimaryExpression node, Object data) {
        // Only expressions resolved as ObjectOutputStream.writeObject(Object) go further; any
        // other call is ignored.
        if (NodeUtil.getMethodQualifiedName(node, OBJECT_OUTPUT_STREAM).contains(WRITE_OBJECT_SIG)) {
            // Takes the first call argument; null means none could be resolved, and nothing is
            // reported.
            AbstractJavaTypeNode typeNode = NodeUtil.getParameterAtIndex(node, 0);
            if (typeNode == null) {
                return;
            }
            // Inside the class's own writeObject hook the argument itself is checked, while in
            // other methods the argument's type is looked up in the recorded Serializable classes.
            if (isSerializable) {
                // If the serializable object contains keywords, report directly
                if (hasKeywordReference(typeNode)) {
                    addViolation(data, typeNode);
                }
            } else {
                handleSerializableObject(typeNode, data);
            }
        }
    }

    /*
        Determine whether the writeObject(parameter) parameter is a known serializable object and whether
        any of that object's non-transient fields match a keyword. If yes, violation.
     */
    private void handleSerializableObject(AbstractJavaTypeNode node, Object data) {
        if (node == null || !node.hasDescendantOfType(ASTPrimaryPrefix.class)) {
            return;
        }
        ASTPrimaryPrefix prefix = node.getFirstDescendantOfType(ASTPrimaryPrefix.class);
        // Type names are expected as a Set in the prefix's user data; anything else means the
        // argument's types are unknown, so no check is made.
        Object userData = prefix.getUserData();
        if (!(userData instanceof Set)) {
            return;
        }
        @SuppressWarnings("unchecked")
        Set<String> set = (Set<String>) userData;
        for (String sourceType : set) {
            if (!serializableObjectFields.containsKey(sourceType)) {
                continue;
            }
            for (String field: serializableObjectFields.get(sourceType)) {
                if (hasKeywordMatch(field)) {
                    addViolation(data, node);
                    // Returning after the first match reports each writeObject argument at most
                    // once, even if several types or fields match.
                    return;
                }
            }
        }
    }

}
