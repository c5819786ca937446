/*
 * Models the key exchange init message. readFrom builds one from a stream, reading its fields in
 * wire order. The public constructor makes a fresh message with a random 16-byte cookie and ten
 * empty name-lists, which callers fill through the setters. writeTo emits Message's part, then the
 * cookie, the ten lists in index order, the flag and the reserved uint32. getPayload captures that
 * same encoding as bytes. The list indexes fix the wire order, so readFrom, writeTo and the
 * accessors must agree on them.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Implements the SSH_MSG_KEXINIT message (RFC 4253, section 7.1): a random
 * cookie, the ten algorithm name-lists and the first-packet-follows flag.
 */
public class SshMsgKexInit extends Message {

    public static final int TYPE = 20;

    private final byte[] cookie;
    /**
     * The indexes run in pairs: 0 key exchange, 1 host key, 2 and 3 encryption client-to-server
     * then server-to-client, 4 and 5 MAC, 6 and 7 compression, 8 and 9 languages.
     */
    private final SshNameList[] lists = new SshNameList[10];
    private boolean firstKexPacketFollows;
    /**
     * Held as a long so the uint32 read from the peer stays unsigned; a locally built message
     * leaves it 0.
     */
    private long reserved;

    public static SshMsgKexInit readFrom(InputStream in) throws IOException {
        // Reading starts at the cookie, so the stream must already be past the message type.
        SshMsgKexInit message = new SshMsgKexInit(Flags.readFully(new byte[16], in));
        for (int i = 0; i < message.lists.length; i++) {
            message.lists[i] = SshNameList.readFrom(in);
        }
        message.firstKexPacketFollows = SshBoolean.readBooleanFrom(in);
        message.reserved = SshUint32.readLongFrom(in);
        return message;
    }

    public SshMsgKexInit() {
        this(new byte[16]);
        // The private constructor only stores the array, so the cookie field and this new array
        // are one object and nextBytes fills the cookie in place.
        new SecureRandom().nextBytes(cookie);
        for (int i = 0; i < lists.length; i++) {
            // Empty lists rather than null let writeTo encode a message whose setters were not all
            // called; each one goes out as a zero-length string.
            lists[i] = new SshNameList(new String[0]);
        }
    }

    private SshMsgKexInit(byte[] cookie) {
        super(TYPE);
        this.cookie = cookie;
    }

    public byte[] getCookie() {
        // A copy, so callers cannot change the cookie that writeTo sends later.
        return cookie.clone();
    }

    public SshNameList getKexAlgorithms() {
        return lists[0];
    }

    public void setKexAlgorithms(SshNameList list) {
        lists[0] = list;
    }

    public SshNameList getServerHostKeyAlgorithms() {
        return lists[1];
    }

    public void setServerHostKeyAlgorithms(SshNameList list) {
        lists[1] = list;
    }

    public SshNameList getClientServerEncryptionAlgorithms() {
        return lists[2];
    }

    public void setClientServerEncryptionAlgorithms(SshNameList list) {
        lists[2] = list;
    }

    public SshNameList getServerClientEncryptionAlgorithms() {
        return lists[3];
    }

    public void setServerClientEncryptionAlgorithms(SshNameList list) {
        lists[3] = list;
    }

    public SshNameList getClientServerMacAlgorithms() {
        return lists[4];
    }

    public void setClientServerMacAlgorithms(SshNameList list) {
        lists[4] = list;
    }

    public SshNameList getServerClientMacAlgorithms() {
        return lists[5];
    }

    public void setServerClientMacAlgorithms(SshNameList list) {
        lists[5] = list;
    }

    public SshNameList getClientServerCompressionAlgorithms() {
        return lists[6];
    }

    public void setClientServerCompressionAlgorithms(SshNameList list) {
        lists[6] = list;
    }

    public SshNameList getServerClientCompressionAlgorithms() {
        return lists[7];
    }

    public void setServerClientCompressionAlgorithms(SshNameList list) {
        lists[7] = list;
    }

    public SshNameList getClientServerLnguages() {
        return lists[8];
    }

    public void setClientServerLnguages(SshNameList list) {
        lists[8] = list;
    }

    public SshNameList getServerClientLanguages() {
        return lists[9];
    }

    public void setServerClientLanguages(SshNameList list) {
        lists[9] = list;
    }

    public boolean isFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    /**
     * The message as sent, type byte first: I_C or I_S of the exchange hash.
     */
    public byte[] getPayload() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return out.toByteArray();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Must come before the body fields so the encoding starts as getPayload documents.
        super.writeTo(out);
        out.write(cookie);
        for (int i = 0; i < lists.length; i++) {
            // A list set to null through a setter makes this throw NullPointerException.
            lists[i].writeTo(out);
        }
        SshBoolean.writeBooleanTo(firstKexPacketFollows, out);
        SshUint32.writeLongTo(reserved, out);
    }

    @Override
    public String toString() {
        // Only the name-lists appear; the cookie and flags are left out.
        return Arrays.asList(lists).toString();
    }
}
