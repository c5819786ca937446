/*
 * Something that can write itself to a MessageChannel when send is called.
 */
package com.elrorio.inet.transport;

import java.io.IOException;

public interface Sendable {
    void send(MessageChannel ch) throws IOException;
}
