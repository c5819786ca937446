package com.elrorio.inet.transfer;

public class NoOpListener implements ChannelListener {

    @Override
    public void onProgress(Channel2 channel, long offset) {
    }
}
