package com.elrorio.inet.transfer;

public interface ChannelListener {

    public void onProgress(Channel2 channel, long offset);
}
