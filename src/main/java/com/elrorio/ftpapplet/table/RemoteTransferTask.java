/*
 * A download transfer described by a remote file entry: size, name and path come from that entry,
 * and enqueue and start hand the task to the remote queue. The suspended argument is stored in
 * finished, and the task id is the queue's id.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.filetransfer.FileTransferEntry;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.RemoteTransferQueue;

public class RemoteTransferTask extends Transfer {

	private RemoteTransferQueue remoteQueue = null;

	public RemoteTransferTask(FileTransferEntry cs, TextAreaPrintStream console, FtpController host,
			RemoteTransferQueue remoteQueue, boolean suspended) {
		super(host, remoteQueue.getId());
		remote = cs;
		this.console = console;
		this.remoteQueue = remoteQueue;
		finished = suspended;
		this.state = TransferMode.DOWNLOAD;
		
	}
	
	public long getSize() {
		return remote.getSize();
	}
	
	public String getName() {
		return remote.getName();
	}
	
	public String getPath() {
		return remote.getPath();
	}

	public void enqueue() {
		remoteQueue.addTransfer(this);
	}

	public void start() {
		running = true;
		remoteQueue.processQueue();
	}
}
