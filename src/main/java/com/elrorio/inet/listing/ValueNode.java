/*
 * A Node holding one name that passes itself to visitValueNode and prints as a fixed prefix
 * followed by that name.
 */
package com.elrorio.inet.listing;

public class ValueNode extends Node {
  private String name;

  private static final String PREFIX = decode("", 120, 15, 40, 70, 47);

  public ValueNode(Object source, String name) {
    super(source);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public void accept(FactVisitor visitor) {
    if (visitor == null) {
      return;
    }
    visitor.visitValueNode(this);
  }

  @Override
  public String toString() {
    // String concatenation turns a null name into the text null after PREFIX.
    return PREFIX + name;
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
