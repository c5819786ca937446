/*
 * Enumerates the files under a directory one at a time, walking the tree depth-first and working
 * out each element only when a caller asks for it. The constructor resolves the starting path and
 * caches its child names; hasMoreElements and nextElement both go through advance, which keeps its
 * place between calls in currentPath, depth, the per-level indices array and the cached children
 * list. Files are returned only when matchesPattern accepts their name or full path, while
 * directories bypass the pattern and are skipped, entered, returned, or returned and entered,
 * depending on recurse and includeDirs. The static str table supplies the texts for diagnostic
 * output.
 */
package com.elrorio.util;

import java.io.File;
import java.util.Enumeration;

/**
 * This class implements an enumeration over a directory of files.
 *
 */
public class FileLister implements Enumeration {

    /**
     * Fourteen message texts, indexed 0 to 13, used only in verbose traces and in the stderr
     * warning printed when a canonical path cannot be resolved.
     */
    private static final String[] str;

    static {
        // Each of the fourteen blocks below builds one entry the same way and stores it at its own
        // index, so the index used by each print statement must match the block that fills it.
        String[] tmp = new String[14];

        char[] chars = "".toCharArray();
        int charsLength = chars.length;

        // Each character is XORed with a key that repeats every five positions, chosen by iChars %
        // 5; because XOR is its own inverse, applying the same key sequence again restores the
        // input.
        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        // Interning makes every entry share the pooled instance of an equal string.
        String string0 = new String(chars).intern();
        tmp[0] = string0;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string1 = new String(chars).intern();
        tmp[1] = string1;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string2 = new String(chars).intern();
        tmp[2] = string2;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string3 = new String(chars).intern();
        tmp[3] = string3;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string4 = new String(chars).intern();
        tmp[4] = string4;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string5 = new String(chars).intern();
        tmp[5] = string5;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string6 = new String(chars).intern();
        tmp[6] = string6;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string7 = new String(chars).intern();
        tmp[7] = string7;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string8 = new String(chars).intern();
        tmp[8] = string8;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string9 = new String(chars).intern();
        tmp[9] = string9;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string10 = new String(chars).intern();
        tmp[10] = string10;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string11 = new String(chars).intern();
        tmp[11] = string11;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string12 = new String(chars).intern();
        tmp[12] = string12;

        chars = "".toCharArray();
        charsLength = chars.length;

        for (int iChars = 0; iChars < charsLength; iChars++) {
            char theChar = chars[iChars];
            int salt;
            switch (iChars % 5) {
                case 0:
                    salt = 72;
                    break;
                case 1:
                    salt = 100;
                    break;
                case 2:
                    salt = 23;
                    break;
                case 3:
                    salt = 55;
                    break;
                default:
                    salt = 31;
            }
            chars[iChars] = (char) (theChar ^ salt);
        }
        String string13 = new String(chars).intern();
        tmp[13] = string13;

        // The array is assigned to the final field only once all fourteen slots are filled, so no
        // reader can see a partly built table.
        str = tmp;
    }

    /**
     * You may set this to <code>true</code> for debugging output.
     */
    static boolean verbose = false;
    /**
     * This defines the maximum depth of subdirectories that you want the lister to go.
     */
    public static int maxDepth = 100;
    public static int maxEntries = 1000;
    /**
     * The full path of the File that the lister is being asked to list.
     */
    String canonicalPath = null;
    /**
     * The full path of the current File that the lister is listing.
     */
    String currentPath = null;
    /**
     * Current subdirectory depth.
     */
    int depth = 0;
    /**
     * Current entry indices at depth level.
     */
    int[] indices = new int[maxDepth];
    /**
     * Whether the lister descends into subdirectories.
     */
    boolean recurse;
    /**
     * Whether directories are returned as elements of the enumeration.
     */
    boolean includeDirs;
    /**
     * Whether the pattern is matched against the full path instead of the file name.
     */
    boolean matchFullPath;
    /**
     * A string for keeping the pattern to match files by.
     */
    String pattern;
    /**
     * Saves whether this Enumeration has more elements.
     */
    boolean hasNext = false;
    /**
     * The next File in the Enumeration.
     */
    File nextFile = null;
    /**
     * Local lazy loading flag.
     */
    boolean needsAdvance = true;
    /**
     * A cache of the children list.
     */
    String[] children = null;

    /**
     * Returns a new <code>FileLister</code> object listing the given path and filtering files with
     * names matching the given pattern.
     *
     * @param path     the file path to list.
     * @param pattern  the wildcard filter for files ('?' and '*', alternatives separated by '|').
     * @param recurse  whether the utility should recurse the file tree.
     * @param listDirs whether the utility should list the directories in the file tree.
     * @param match    whether the pattern is matched against the full path instead of the name.
     */
    public FileLister(String path, String pattern, boolean recurse, boolean listDirs, boolean match) {
        // The path may name a directory or anything else; if it is not a readable directory, the
        // enumeration turns out empty instead of failing here.
        File file = new File(path);
        try {
            // getCanonicalPath can throw, for example on an I/O error while resolving links; the
            // fallback is the absolute path, which is not resolved but is still usable for
            // listing.
            canonicalPath = file.getCanonicalPath();
        } catch (Exception ex) {

            System.err.println(str[4]);
            canonicalPath = file.getAbsolutePath();
        }
        // currentPath starts at the root of the walk and is later extended on descent and trimmed
        // on ascent, while canonicalPath keeps the starting point.
        currentPath = new String(canonicalPath);

        // Every level starts at its first entry; only indices[0] is used until the walk descends.
        for (int i = 0; i < maxDepth; ++i) {
            indices[i] = 0;
        }

        this.pattern = new String(pattern);
        this.recurse = recurse;
        this.includeDirs = listDirs;
        this.matchFullPath = match;

        // File.list returns null when the path is not a directory or cannot be read; advance
        // treats a null children list as an exhausted level, so a non-directory path makes the
        // enumeration end right away.
        File dir = new File(canonicalPath);
        children = dir.list();
        // Prints the starting directory, the enabled options, the number of children and the
        // pattern in a single trace.
        if (verbose) {

            try {
                System.out.print(str[8] + dir.getCanonicalPath());
            } catch (Exception ex) {

                System.err.println(str[4]);
                System.out.println(str[13] + dir.getAbsolutePath());
            }
            System.out.print(recurse ? str[7] : "");
            System.out.print(listDirs ? str[12] : "");
            System.out.print(match ? str[10] : "");
            System.out.print(str[11]);
            System.out.print(children.length);
            System.out.println(str[9]);

            System.out.println(str[6] + pattern);
        }
    }

    /**
     * Returns the next File in the Enumeration.
     */
    public Object nextElement() {
        // Work is lazy: if hasMoreElements already looked ahead, the stored nextFile is returned
        // without advancing a second time.
        if (needsAdvance)
            advance();
        // Clearing the look-ahead here is what moves the enumeration forward; after the end has
        // been reached this returns null instead of throwing.
        needsAdvance = true;
        return nextFile;
    }

    /**
     * Returns whether the Enumeration has more files to offer
     */
    public boolean hasMoreElements() {
        // Calling this repeatedly without nextElement advances only once, because advance leaves
        // needsAdvance false until nextElement consumes the element.
        if (needsAdvance)
            advance();
        return hasNext;
    }

    /**
     * Advances the enumeration to the next File in the sequence and saves the next File so that it
     * can be returned by nextElement() and hasMoreElements()
     */
    private void advance() {
        // Resumes the walk from the position saved by the previous call and stops as soon as one
        // element is ready (needsAdvance false) or the tree is exhausted (depth -1).
        if (verbose) {
            System.out.println(str[3] + currentPath);
        }

        // Each pass handles exactly one step: popping a finished level, or inspecting the child at
        // indices[depth]; indices[depth] always points at the next unvisited entry of the
        // directory at currentPath.
        while (depth != -1 && needsAdvance) {

            if (verbose) {

                System.out.println(str[5] + currentPath);
                System.out.println(str[2] + Integer.toString(depth));
                System.out.println(str[6] + pattern);
                System.out.println(str[0] + Integer.toString(indices[depth]));
            }

            // A null list comes from an unreadable or vanished directory, so it is handled like a
            // level with no entries left.
            if (children == null || indices[depth] == children.length) // all entries at this level were visited (or it cannot be read)
            {

                // Popping past level 0 means the root's entries are all visited; the end state is
                // recorded so later calls return immediately.
                if (--depth < 0) { // we're done.

                    nextFile = null;
                    hasNext = false;

                    needsAdvance = false;
                    return;
                }

                // go back up to the parent directory
                if (currentPath.endsWith(File.separator)) {
                    // Strips a trailing separator first so that lastIndexOf finds the separator
                    // before the last name, not the one at the very end.
                    currentPath = currentPath.substring(0, currentPath.length() - File.separator.length());
                }
                // Example: "/data/logs" becomes "/data". The parent's indices entry was already
                // incremented before descending, so the walk continues with the next sibling.
                currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
                // The parent listing is fetched again rather than cached per level, so the saved
                // index into it is only meaningful if the directory contents and order have not
                // changed in the meantime.
                children = new File(currentPath).list();
                continue;
            }

            // Only read by the verbose traces below, which print the same entry again.
            String name = children[indices[depth]];
            File child = new File(currentPath + File.separator + children[indices[depth]]);

            if (verbose) {
                System.out.println(str[1] + currentPath + File.separator + children[indices[depth]]);
            }

            // The child is classified once here, and the four directory cases below cover every
            // combination of descend and includeDirs before any file is tested against the
            // pattern.
            boolean isDirectory = (child.isDirectory());
            // The indices array has one slot per level, so its length caps the depth. With
            // maxDepth 100, a directory found at depth 99 is not entered.
            boolean descend = recurse && depth + 1 < indices.length; // no deeper than maxDepth

            // A directory that is neither entered nor listed is simply skipped.
            if (isDirectory && !descend && !includeDirs) {

                ++indices[depth];
                continue;
            }

            // The index at this level is advanced before descending so that, on returning here,
            // the walk resumes at the next sibling instead of entering this directory again.
            if (isDirectory && descend && !includeDirs) {
                // descend without returning the directory itself
                try {
                    currentPath = child.getAbsolutePath();
                } catch (Exception ex) {

                    System.err.println(str[4]);
                    currentPath = child.getAbsolutePath();
                }

                ++indices[depth];
                ++depth;
                indices[depth] = 0;
                // Replaces the cached listing with the child directory's own; the parent listing
                // is read again when this level is popped.
                children = new File(currentPath).list();
                continue;
            }

            // Reached only when includeDirs is true: the directory is returned as an element but
            // its contents are not walked.
            if (isDirectory && !descend) {
                // return the directory without descending into it
                ++indices[depth];
                nextFile = child;
                needsAdvance = false;

                hasNext = true;
                return;
            }

            // Reached when both descend and includeDirs are true: the directory is returned now,
            // and the state is already moved inside it so that the next advance continues with its
            // first child.
            if (isDirectory) {

                try {
                    currentPath = child.getAbsolutePath();
                } catch (Exception ex) {
                    currentPath = child.getAbsolutePath();
                }

                // All position updates happen before returning, because the next call resumes
                // purely from these fields.
                ++indices[depth];
                needsAdvance = false;
                nextFile = child;
                hasNext = true;

                ++depth;
                indices[depth] = 0;
                children = new File(currentPath).list();
                return;
            }

            // Only regular files reach this point. With matchFullPath the pattern sees the whole
            // path, so a pattern like "*.txt" still matches, but one with no wildcard has to spell
            // out the full path.
            boolean doesMatch = matchFullPath ? (matchesPattern(new String(pattern), child.getPath()))
                    : (matchesPattern(new String(pattern), child.getName()));

            // A matching file is the next element; its index is advanced first so it is not
            // returned twice.
            if (doesMatch) {
                ++indices[depth];
                nextFile = child;
                needsAdvance = false;

                hasNext = true;
                return;
            }

            // A file that does not match is skipped, and the loop moves on to the next entry.
            ++indices[depth];
        }

        // Sets the end state when the loop stops because depth is already -1, including when
        // advance is called again after the walk has finished.
        if (depth == -1) {
            nextFile = null;
            hasNext = false;
            needsAdvance = false;
        }
    }

    /**
     * Determines if the string matches the pattern.
     */
    public static boolean matchesPattern(String pattern, String string) {
        // Supports '?' for exactly one character, '*' for any run including none, and '|' between
        // alternatives; the whole string must match one alternative. An empty pattern matches only
        // an empty string.
        int p = 0; // current pattern index.

        // p carries over between alternatives, while s restarts at 0 for each one.
        while (true) { // loop through the alternatives.
            int s = 0; // current string index.

            while (true) { // loop through the string.

                // Both ends must be checked at once: success needs the string and the current
                // alternative to be used up together.
                boolean endOfString = s >= string.length();

                // A '|' marks the end of the current alternative in the same way as the end of the
                // pattern.
                boolean isDone = p >= pattern.length() || pattern.charAt(p) == '|';

                if (endOfString && isDone) {
                    return true;
                }

                // When the string runs out, only a '*' can still match (with an empty run); '?' or
                // a literal cannot, so this alternative fails.
                if (isDone || endOfString && pattern.charAt(p) != '*') {
                    break;
                }

                // '?' consumes exactly one character; running out of string was already ruled out
                // above.
                if (pattern.charAt(p) == '?') {
                    ++p;
                    ++s;
                    continue;
                }

                // A star matches the longest possible run first: it tries every suffix from the
                // empty one back to the current position against the rest of this alternative.
                // Example: "*.log" on "a.log" fails with "", "g", "og" and "log" and succeeds with
                // ".log".
                if (pattern.charAt(p) == '*') {

                    ++p;
                    // The rest is cut at the next '|', so the recursive call only sees the current
                    // alternative's remainder, which may itself contain more stars.
                    int end = pattern.indexOf('|', p);
                    String rest = end == -1 ? pattern.substring(p) : pattern.substring(p, end);
                    // The loop includes i == string.length(), which tests the empty suffix so that
                    // a trailing star can match what is left of the string.
                    for (int i = string.length(); i >= s; --i) {

                        if (matchesPattern(rest, string.substring(i))) {
                            return true;
                        }
                    }
                    break;
                }

                // A literal character must match exactly; the comparison is case-sensitive.
                if (pattern.charAt(p) != string.charAt(s)) {
                    break;
                }

                ++p;
                ++s;
            }

            // try the next alternative
            p = pattern.indexOf('|', p);

            // After a failed alternative, p jumps to the next '|' at or after the point where
            // matching stopped. Example: with "*.txt|*.log" on "a.log", the first alternative
            // fails and matching restarts at "*.log". No further '|' means every alternative has
            // failed.
            if (p == -1) {
                return false;
            }

            // Skips the '|' itself so the next alternative starts at its first character.
            ++p;
        }
    }
}
