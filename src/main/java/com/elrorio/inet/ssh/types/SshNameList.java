package com.elrorio.inet.ssh.types;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * The SSH <code>name-list</code> type (RFC 4251, section 5): names joined by
 * commas in a string, the preferred first.
 */
public final class SshNameList {

    private final String[] names;

    public SshNameList(String[] names) {
        Preconditions.checkNotNull(names);
        // The array is cloned here and in getNames, so callers cannot change the list.
        this.names = names.clone();
    }

    public String[] getNames() {
        return names.clone();
    }

    /**
     * Returns the first name of this list that the other list holds too.
     *
     * @throws NoSuchElementException if the lists have no name in common
     */
    public String getFirstCommonNameFrom(SshNameList other) {
        // This list's order decides the result: the first of its names found in other wins,
        // whatever order other has.
        for (int i = 0; i < names.length; i++) {
            if (Arrays.asList(other.names).contains(names[i])) {
                return names[i];
            }
        }
        throw new NoSuchElementException(toString());
    }

    public static SshNameList readFrom(InputStream in) throws IOException {
        // The names are decoded as US-ASCII.
        String value = SshString.readValue(in, StandardCharsets.US_ASCII.name());
        // An empty string gives the empty list, not one empty name. The -1 limit keeps trailing
        // empty names, so "a," gives two names.
        return new SshNameList(value.length() == 0 ? new String[0] : value.split(",", -1));
    }

    public void writeTo(OutputStream out) throws IOException {
        SshString.writeValue(toString().getBytes(StandardCharsets.US_ASCII), out);
    }

    @Override
    public String toString() {
        return String.join(",", names);
    }
}
