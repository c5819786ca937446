/*
 * Decodes a keyboard-interactive prompt request: a name, an instruction, a language tag that is
 * read and dropped, then a count and that many prompt and echo pairs. The prompts and echo flags
 * are held in parallel arrays of the same length, so index i of each array describes one prompt. A
 * count of zero gives two empty arrays.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Implements the SSH_MSG_USERAUTH_INFO_REQUEST message of keyboard-interactive
 * authentication (RFC 4256): a name, an instruction and the prompts, each
 * with whether the answer may be echoed.
 */
public class SshMsgUserauthInfoRequest extends Message {

    public static final int TYPE = 60;

    private final String name;
    private final String instruction;
    private final String[] prompts;
    private final boolean[] echoes;

    public static SshMsgUserauthInfoRequest readFrom(InputStream in) throws IOException {
        String utf8 = StandardCharsets.UTF_8.name();
        String name = SshString.readValue(in, utf8);
        String instruction = SshString.readValue(in, utf8);
        // Reads the language tag only to keep the stream aligned; its value is not kept.
        SshString.readValue(in);
        int count = SshUint32.readIntFrom(in);
        String[] prompts = new String[count];
        boolean[] echoes = new boolean[count];
        // Each prompt is followed by its own echo flag, so both arrays are filled at the same
        // index.
        for (int i = 0; i < count; i++) {
            prompts[i] = SshString.readValue(in, utf8);
            echoes[i] = SshBoolean.readBooleanFrom(in);
        }
        return new SshMsgUserauthInfoRequest(name, instruction, prompts, echoes);
    }

    public SshMsgUserauthInfoRequest(String name, String instruction, String[] prompts, boolean[] echoes) {
        super(TYPE);
        this.name = name;
        this.instruction = instruction;
        this.prompts = prompts;
        this.echoes = echoes;
    }

    public String getName() {
        return name;
    }

    public String getInstruction() {
        return instruction;
    }

    public String[] getPrompts() {
        return prompts;
    }

    public boolean[] getEchoes() {
        return echoes;
    }
}
