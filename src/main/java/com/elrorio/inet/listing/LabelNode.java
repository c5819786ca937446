/*
 * A Node holding a single label string that passes itself to visitLabelNode, ignoring a null
 * visitor.
 */
package com.elrorio.inet.listing;

public class LabelNode extends Node {
  private String label;

  public LabelNode(Object source, String label) {
    super(source);
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  @Override
  public void accept(FactVisitor visitor) {
    if (visitor == null) {
      return;
    }
    visitor.visitLabelNode(this);
  }
}
