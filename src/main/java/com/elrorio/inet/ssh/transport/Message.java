/*
 * Base type for transport messages: each instance carries a numeric message type, which both
 * writeTo overloads emit as the leading byte, plus a mutable id that starts at 0. Reading works by
 * reflection: readFrom looks up a public method on the given class, using the name and parameter
 * types fixed in the static initializer. It invokes that method with no receiver and casts the
 * result to Message. Failures in the lookup or the call surface as TransportException.
 * legacyPadding is shared mutable state read by the packet writer.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Preconditions;
import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.types.SshByte;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class Message {
    private static final String readFromMethodName;
    private static final Class[] readFromParamTypes;


    /**
     * cls must expose a public static method with that name taking one InputStream. A missing
     * method, an instance method (null receiver) or a non-Message result all land in the outer
     * catch. An exception thrown by the target method is unwrapped; an Error cause is not, and the
     * InvocationTargetException itself is wrapped.
     */
    public static Message readFrom(InputStream in, Class cls) throws TransportException {
        try {
            return (Message) cls.getMethod(readFromMethodName, readFromParamTypes).invoke(null, in);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw new TransportException(cause instanceof Exception ? (Exception) cause : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Uses the same method lookup and parameter types as the stream overload, passing the reader
     * as the single argument.
     */
    public static Message readFrom(SshReader in, Class cls) throws TransportException {
        try {
            return (Message) cls.getMethod(readFromMethodName, readFromParamTypes).invoke(null, in);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw new TransportException(cause instanceof Exception ? (Exception) cause : e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    /**
     * Fixed per instance and written first by both writeTo overloads.
     */
    protected final int type;
    /**
     * Stays 0 until setId is called.
     */
    protected long id = 0;


    protected Message(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long anId) {
        id = anId;
    }

    /**
     * Writes only the type byte, after the stream has passed the null check.
     */
    public void writeTo(OutputStream out) throws IOException {
        Preconditions.checkNotNull(out);
        SshByte.writeIntTo(type, out);
    }

    public void writeTo(SshWriter out) throws IOException {
        Preconditions.checkNotNull(out);
        out.writeByte(type);
    }

    /**
     * Public and non-final, so any code may change it. MessageWriter reads it when sizing padding.
     */
    public static boolean legacyPadding;

    static {
        // Builds the reflective method name by the same in-place scheme: each char is XORed with a
        // key chosen by position modulo 5 (0x20, 0x7b, 0x45, 0x17, 0x2b), then interned.
        char[] ac = "".toCharArray();
        int i = ac.length;
        for (int j = 0; i > j; j++)
            switch (j % 5) {
            case 0: // '\0'
                ac[j] = (char) (ac[j] ^ 0x20);
                break;

            case 1: // '\001'
                ac[j] = (char) (ac[j] ^ 0x7b);
                break;

            case 2: // '\002'
                ac[j] = (char) (ac[j] ^ 0x45);
                break;

            case 3: // '\003'
                ac[j] = (char) (ac[j] ^ 0x17);
                break;

            default:
                ac[j] = (char) (ac[j] ^ 0x2b);
                // fall through

            }
        readFromMethodName = new String(ac).intern();
        // The lookup signature has exactly one parameter, an InputStream.
        readFromParamTypes = (new Class[] {
            java.io.InputStream.class
        });
    }
}
