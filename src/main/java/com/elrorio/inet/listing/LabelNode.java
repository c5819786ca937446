package com.elrorio.inet.listing;

public class LabelNode extends Node {
  private String label;

  public LabelNode(Object value, String label) {
    super(value);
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
