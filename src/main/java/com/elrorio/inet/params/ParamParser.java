package com.elrorio.inet.params;

import com.elrorio.inet.mime.HeaderParam;
import com.elrorio.util.ByteStringBuilder;
import com.elrorio.util.ByteTokenizer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Splits a header value such as <code>form-data; name="a"; filename="b"</code>
 * at ';' into its entries. The first entry has no name and holds the leading
 * token as its value; the others are the <code>name=value</code> parameters.
 */
public class ParamParser {

    private static final byte[] delimiter = new byte[] {(byte) ';'};

    private Vector entries = new Vector();

    public ParamParser(String value) {
        // getBytes() uses the platform's default charset.
        ByteTokenizer tokens = new ByteTokenizer(new ByteStringBuilder(value.getBytes()), delimiter);
        // The first token is taken even when the value holds no ';'. Unlike the parameters, it is
        // neither split at '=' nor trimmed here. For example, form-data; name="a" gives (null,
        // "form-data") and then ("name", "\"a\"").
        entries.add(new HeaderParam(null, tokens.nextToken().toString()));
        while (tokens.hasMoreElements()) {
            HeaderParam param = new HeaderParam();
            param.parse(tokens.nextToken());
            entries.add(param);
        }
    }

    /**
     * @return the entries as {@link HeaderParam}s, the leading token first
     */
    public Enumeration getEntries() {
        return entries.elements();
    }
}
