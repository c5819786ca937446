/*
 * Identifies a transfer channel by id and offset, accepting progress listeners and closing.
 */
package com.elrorio.inet.transfer;

import java.io.IOException;

public interface Channel2 extends Lifecycle {

    public int getId();

    public void addListener(ProgressListener listener) throws IOException;

    public void close();

    public long getOffset();
}
