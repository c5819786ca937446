/*
 * A Node holding two strings that passes itself to visitFromToNode and prints them with separators
 * placed around them.
 */
package com.elrorio.inet.listing;

public class FromToNode extends Node {
  private String first;

  private String second;

  private static final String[] SEPARATORS = new String[] {
    decode("", 93, 102, 61, 123, 114),
    decode("", 93, 102, 61, 123, 114)
  };

  public FromToNode(Object source, String first, String second) {
    super(source);
    this.first = first;
    this.second = second;
  }

  @Override
  public void accept(FactVisitor visitor) {
    // A null visitor is ignored, so a null listener entry is skipped during dispatch.
    if (visitor == null) {
      return;
    }
    visitor.visitFromToNode(this);
  }

  public String getFirst() {
    return first;
  }

  public String getSecond() {
    return second;
  }

  @Override
  public String toString() {
    // Order is SEPARATORS[1], first, SEPARATORS[0], second; a null field appears as the text null.
    return SEPARATORS[1] + first + SEPARATORS[0] + second;
  }

  // XOR-decodes a stored string, cycling through the keys
  private static String decode(String str, int... keys) {
    char[] chars = str.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
    }
    return new String(chars).intern();
  }
}
