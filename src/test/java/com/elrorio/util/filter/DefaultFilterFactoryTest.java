/*
 * Checks glob filters built by the factory: * matches any run of characters, even none, ? matches
 * exactly one, and | separates alternatives, each of which must match the whole name.
 */
package com.elrorio.util.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DefaultFilterFactoryTest {

    @Test
    void matchesWildcardsAndAlternatives() {
        FilterFactory factory = new DefaultFilterFactory();
        NameFilter docs = factory.create("*.txt|*.doc");
        assertTrue(docs.accepts("a.txt"));
        assertTrue(docs.accepts("b.doc"));
        // The pattern must cover the whole name, so the trailing x makes it fail.
        assertFalse(docs.accepts("a.txtx"));

        NameFilter logs = factory.create("?.log");
        assertTrue(logs.accepts("a.log"));
        assertFalse(logs.accepts("ab.log"));

        assertTrue(factory.create("data*").accepts("data"));
        assertTrue(factory.create("*").accepts(""));
        // "azb.doc" does not end in x and is not "b.doc", so it fails both alternatives. Parts of
        // different alternatives are never combined.
        assertFalse(factory.create("a*x|b.doc").accepts("azb.doc"));
        assertTrue(new AcceptAllFilter().accepts("anything"));
    }
}
