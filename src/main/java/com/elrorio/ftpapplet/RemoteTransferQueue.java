package com.elrorio.ftpapplet;

/**
 * Runs queued downloads one after another, each on its own transfer thread.
 */
public class RemoteTransferQueue extends LocalTransferQueue {
}
