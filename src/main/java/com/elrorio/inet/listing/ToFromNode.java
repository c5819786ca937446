/*
 * A Node holding two strings that passes itself to visitToFromNode and prints them with separators
 * placed around them.
 */
package com.elrorio.inet.listing;

public class ToFromNode extends Node {
  private String first;

  private String second;

  private static final String[] SEPARATORS = new String[] {
    decode("", 36, 17, 120, 19, 125),
    decode("", 36, 17, 120, 19, 125)
  };

  public ToFromNode(Object source, String first, String second) {
    super(source);
    this.first = first;
    this.second = second;
  }

  @Override
  public void accept(FactVisitor visitor) {
    if (visitor == null) {
      // A null visitor is ignored, so a null listener entry is skipped during dispatch.
      return;
    }
    visitor.visitToFromNode(this);
  }

  public String getSecond() {
    return second;
  }

  public String getFirst() {
    return first;
  }

  @Override
  public String toString() {
    // Uses SEPARATORS[0] before first and SEPARATORS[1] between, the reverse index order of
    // FromToNode.
    return SEPARATORS[0] + first + SEPARATORS[1] + second;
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
