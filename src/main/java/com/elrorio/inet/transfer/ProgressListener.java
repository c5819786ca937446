/*
 * Callback that receives a channel together with a long offset value.
 */
package com.elrorio.inet.transfer;

public interface ProgressListener {

    public void onProgress(Channel2 channel, long offset);
}
