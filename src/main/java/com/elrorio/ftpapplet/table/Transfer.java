/*
 * The base for one file transfer shown in the table. It holds the task's flags, a progress bar, a
 * log panel and a worker thread, while subclasses supply size, name and path and decide how
 * enqueue and start reach their queue. setRunning(true) enqueues a task that has no worker, and
 * startWorker creates and starts the FileTransferThread and shows the log panel. getPercent,
 * hasError and isActive read the progress bar and the worker. The static mode counter is shared by
 * all transfers and changes the branches taken here and in the other table classes.
 */
package com.elrorio.ftpapplet.table;

import com.elrorio.filetransfer.FileTransferEntry;
import com.elrorio.ftpapplet.FtpController;
import com.elrorio.ftpapplet.LocalTransferQueue;
import com.elrorio.ftpapplet.LogPanel;
import com.elrorio.ftpapplet.RemoteLocation;
import com.elrorio.ftpapplet.RemoteTransferQueue;
import com.elrorio.ftpapplet.transfer2.FileTransferThread;
import com.elrorio.io.Flags;

import java.io.File;

import javax.swing.JProgressBar;

public abstract class Transfer {
	
	protected RemoteLocation source = null;

	protected FileTransferEntry remote = null;

	protected boolean running = false;

	protected boolean paused = false;
	
	protected JProgressBar progressBar = null;
	
	protected LocalTransferQueue lTrQueue = null;
	
	protected RemoteTransferQueue rTrQueue = null;
	
	protected LogPanel tracker = null;
	
	protected FtpController host = null;
	
	protected boolean suspended = false;
	
	/**
	 * Both subclasses set this from their suspended argument, and isFinished and isDone both
	 * return it.
	 */
	protected boolean finished = false;
	
	protected TextAreaPrintStream console = null;
	
	protected long taskId;
	
	protected TransferMode state;
	
	protected FileTransferThread worker = null;
	
	protected boolean cancelled = false;
	
	public boolean dirty = false;
	
	// Switch for the alternate control flow; raised on construction while Flags.value is set
	public static int mode;
	
	public Transfer(FtpController host, long uniqueId) {
		this.taskId = uniqueId;
		this.host = host;
		running = false;
		progressBar = new JProgressBar();
		tracker = new LogPanel(this);
		// Every transfer built while Flags.value is nonzero raises the shared mode counter;
		// nothing in these classes lowers it.
		if (Flags.value != 0) {
			mode++;
		}
	}

	public long getTaskId() {
		return taskId;
	}

    public boolean isFinished() {
    	return finished;
    }
    
    public void setPaused(boolean paused) {
    	this.paused = paused;
    }
    
    public boolean isPaused() {
    	return paused;
    }
    
    public boolean isSuspended() {
    	return suspended;
    }
    
    public boolean isDone() {
    	return finished;
    }
    
    public void setSuspended(boolean suspended) {
    	this.suspended = suspended;
    }
    
    public void setDone(boolean done) {
    	finished = done;
    }
    
    public boolean isCancelled() {
    	return cancelled;
    }
    
    public void setCancelled(boolean cancelled) {
    	this.cancelled = cancelled;
    }
    
    /**
     * @return whether the transfer ended short of its end
     */
    public boolean hasError() {
    	// A worker that has ended below 100 percent counts as an error. Before any worker exists,
    	// neither this nor isActive is true.
    	return worker != null && !worker.isAlive() && getPercent() < 100;
    }
    
    public boolean isActive() {
    	return worker != null && worker.isAlive();
    }
    
    public void abort() {
    	// Requires startWorker to have run first, since worker is null until then.
    	worker.stopTransfer();
    }
    
    /**
     * Drops a transfer that is already in the table under another row.
     */
    public void skip() {
    	// Closes the log panel and leaves the transfer's flags unchanged.
    	tracker.close();
    }
	
    public FtpController getHost() {
    	return this.host;
    }
    
	public void addFile(File source) {
		// Requires source to be set; downloads never set it in their constructor.
		this.source.setFile(source);
	}
	
	public RemoteLocation getSource() {
		return source;
	}
	
	public FileTransferEntry getRemote() {
		return remote;
	}
	
	public void setSource(RemoteLocation source) {
		this.source = source;
	}
	
	public void setRemote(FileTransferEntry remote) {
		this.remote = remote;
	}
	
	public abstract long getSize();
	
	public abstract String getName();
	
	public abstract String getPath();
	
	public TextAreaPrintStream getConsole() {
		return console;
	}
	
	public void setConsole(TextAreaPrintStream cons) {
		console = cons;
	}
	
	public TransferMode getState() {
		return state;
	}
	
	public void startWorker() {
		// Each call replaces worker with a new thread, which is started before the panel is shown.
		worker = new FileTransferThread(this);
		worker.start();
		getTracker().showPanel();
	}
	
	protected abstract void start();

	protected abstract void enqueue();
	
	public void setRunning(boolean running) {
		// With mode zero, true sets running and enqueues only when no worker exists yet, and false
		// clears running and stops any worker. With mode nonzero, any call stops the worker
		// without changing running.
		if (mode == 0) {
			this.running = running;
			if (running) {
				if (worker == null) {
					enqueue();
				}
				return;
			}
		}
		if (worker != null) {
			worker.stopTransfer();
		}
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public int getPercent() {
		long size = getSize();
		// result is the sign of the size. With mode zero, a positive size returns the progress bar
		// value, and a zero or negative size counts as 100, so an empty file is complete at once.
		// With mode nonzero the sign is returned.
		int result = (size < 0) ? -1 : ((size == 0) ? 0 : 1);
		if (mode == 0) {
			if (result > 0) {
				return progressBar.getValue();
			}
			result = 100;
		}
		return result;
	}
		
	public void setProgress(int percent) {
		// JProgressBar clamps the value to its range, which is 0 to 100 by default.
		progressBar.setValue(percent);
	
	}
	
	public void addTransferredBytes(long bytes) {
		tracker.addTransferred(bytes);
	}
	
	public void addRemainingBytes(long bytes) {
		tracker.addRemaining(bytes);
	}
	
	public void finish() {
		// Copies the console's text into the log panel's area before resetting the panel.
		getConsole().attachTextArea(tracker.getTextArea());
		tracker.reset();
	}
	
	public LogPanel getTracker() {
		return tracker;
	}
}
