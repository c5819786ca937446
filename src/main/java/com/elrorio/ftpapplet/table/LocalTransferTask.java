/*
 * An upload transfer fed by a local file: size, name and path are read from the source's File, and
 * enqueue and start hand the task to the local queue, which runs it. The constructor's suspended
 * argument is stored in finished, and the task id is the queue's id.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.LocalTransferQueue;
import com.elrorio.ftpapplet.RemoteLocation;

public class LocalTransferTask extends Transfer {
	
	private LocalTransferQueue localQueue = null;

	public LocalTransferTask(RemoteLocation remote, boolean suspended,
			TextAreaPrintStream console, FtpController host, LocalTransferQueue localQueue) {
		super(host, localQueue.getId());
		finished = suspended;
		source = remote;
		this.console = console;
		this.state = TransferMode.UPLOAD;
		this.localQueue = localQueue;
	}
	
	public RemoteLocation getSource() {
		return source;
	}
	
	public String getName() {
		return source.getFile().getName();
	}
	
	public String getPath() {
		return source.getFile().getAbsolutePath();
	}

	public long getSize() {
		// File.length returns 0 for a missing file, so a vanished source reports size zero.
		return source.getFile().length();
	}

	public void enqueue() {
		localQueue.addTransfer(this);
	}
	
	public void start() {
		running = true;
		localQueue.processQueue();
	}

}
