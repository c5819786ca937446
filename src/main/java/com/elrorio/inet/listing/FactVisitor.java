package com.elrorio.inet.listing;

/**
 * Listener for the events of a session, one method per kind of {@link Node}.
 */
public interface FactVisitor {

    /**
     * One overload per event type and one named method per node type; Node.accept picks which one
     * is called.
     */
    void visit(EntryListEvent event);

    void visit(FactLine line);

    void visit(FileEntry entry);

    void visit(ItemInfo info);

    void visitFromToNode(FromToNode node);

    void visitLabelNode(LabelNode node);

    void visitToFromNode(ToFromNode node);

    void visitValueNode(ValueNode node);
}
