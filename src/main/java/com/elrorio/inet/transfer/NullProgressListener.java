/*
 * Progress listener that ignores every update, for callers needing no reporting.
 */
package com.elrorio.inet.transfer;

public class NullProgressListener implements ProgressListener {

    @Override
    public void onProgress(Channel2 channel, long offset) {
    }
}
