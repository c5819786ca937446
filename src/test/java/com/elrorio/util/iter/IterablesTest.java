/*
 * Checks static helpers that filter, count, search, map, collect and copy arrays and lists. Each
 * test passes the library's own functional interfaces, written here as anonymous classes.
 */
package com.elrorio.util.iter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elrorio.util.Copyable;
import com.elrorio.util.function.BiPredicate;
import com.elrorio.util.function.ListCollector;
import com.elrorio.util.function.Mapper;
import com.elrorio.util.function.Predicate;
import com.elrorio.util.function.StopCondition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class IterablesTest {

    /**
     * Shared predicate, true for strings longer than three characters: "abcd" and "wxyz1" pass,
     * while "ab" and "xyz" fail.
     */
    private static final Predicate<String> LONG = new Predicate<String>() {
        public boolean test(String s) {
            return s.length() > 3;
        }
    };

    @Test
    void filtersCountsAndFinds() {
        String[] words = {"ab", "abcd", "xyz", "wxyz1"};
        assertEquals(Arrays.asList("abcd", "wxyz1"), Iterables.filterToList(words, LONG));
        assertEquals(Arrays.asList("ab", "xyz"), Iterables.filterToList(words, Predicate.not(LONG)));
        assertEquals(2, Iterables.count(Arrays.asList(words), LONG));
        assertEquals("abcd", Iterables.findFirstOrNull(words, LONG));
        // No element matches, so the supplied default is returned.
        assertEquals("none", Iterables.findFirst(new String[] {"a"}, LONG, "none"));
        assertEquals("wxyz1", Iterables.last(Arrays.asList(words)));
        // An empty list gives null rather than throwing.
        assertNull(Iterables.last(Collections.<String>emptyList()));

        BiPredicate<String, Character> startsWith = new BiPredicate<String, Character>() {
            public boolean test(String s, Character c) {
                return s.charAt(0) == c;
            }
        };
        List<Character> initials = Arrays.asList('a', 'w');
        // A word is kept when its first character equals any listed initial: "ab" and "abcd" by
        // 'a', "wxyz1" by 'w'. rejectMatching returns the remaining "xyz".
        assertEquals(Arrays.asList("ab", "abcd", "wxyz1"), Iterables.selectMatching(Arrays.asList(words), initials, startsWith));
        assertEquals(Arrays.asList("xyz"), Iterables.rejectMatching(Arrays.asList(words), initials, startsWith));
    }

    @Test
    void collectsMapsAndCopies() {
        assertEquals(Arrays.asList("a", "b"), Iterables.<String, Object>toList(new String[] {"a", "b"}));
        // The mapper turns each string into its length, collected into an array of the given
        // class: "abc" becomes 3 and "de" becomes 2.
        Integer[] lengths = Iterables.toArray(Arrays.asList("abc", "de"), Integer.class, new Mapper<String, Integer>() {
            public Integer map(String s) {
                return s.length();
            }
        });
        assertArrayEquals(new Integer[] {3, 2}, lengths);

        // A one-element array lets the anonymous class change the counter, because captured locals
        // must be effectively final.
        final int[] budget = {2};
        ListCollector<String> sink = Iterables.fillWhile(new String[] {"a", "b", "c"}, new ListCollector<String>(), new StopCondition() {
            public boolean canContinue() {
                // The post-decrement gives true at 2 and at 1, then false at 0, so only "a" and
                // "b" are collected.
                return budget[0]-- > 0;
            }
        });
        assertEquals(Arrays.asList("a", "b"), sink);

        Box box = new Box();
        // The result must hold the copy made by copy(), not the original box.
        assertNotSame(box, Iterables.copyAll(new Box[] {box}).get(0));
    }

    /**
     * Minimal Copyable whose copy always returns a fresh instance, so object identity shows
     * whether copy was used.
     */
    private static class Box implements Copyable<Box> {
        public Box copy() {
            return new Box();
        }
    }
}
