/*
 * Runs a batch of file transfers on its own thread. It first lists the remote directory, retrying
 * once if the controller allows. It then spreads the files round-robin over as many TransferWorker
 * threads as the controller's parallel-transfer count, starts them and polls until each finishes.
 * Afterwards it may change to a stored directory, drops the cached listing for the current remote
 * path and restarts the remote listing if still connected. setDelay, setResumable and
 * changeDirectory take effect only when called before start.
 */
package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;

import java.util.Enumeration;
import java.util.Vector;

public class FileTransferWorker extends Thread {
  
  private FileTransfer client;
  private FtpController controller;
  private Vector files;
  private long delay = 0;
  private String directory = "";
  private boolean running = false;

  private boolean resumable = false;

  /**
   * Three log texts: start of listing, listing failure and retry notice. They are decoded once at
   * class load with the same position-based XOR over five masks.
   */
  private static final String[] messages;

  static {
    String[] encoded = {"", "", ""};
    messages = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 5) {
          case 0:
            mask = 106;
            break;
          case 1:
            mask = 25;
            break;
          case 2:
            mask = 11;
            break;
          case 3:
            mask = 15;
            break;
          default:
            mask = 14;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
      }
      messages[n] = new String(chars).intern();
    }
  }
  
  public FileTransferWorker(FileTransfer client, 
    FtpController controller, Vector files) {
      this.client = client;
      this.controller = controller;
      this.files = files;
  }
  
  @Override
  public void run() {
    transfer();
  }
  
  protected void transfer() {
    running = true;
    
    try {
      controller.logStatus(controller.localize(messages[0]));
      Enumeration enumeration = null;      
      try {
        // If the retry is declined, enumeration stays null and every worker gets an empty remote
        // list; if the retry itself throws, the outer catch skips all transfers.
        enumeration = client.listDirectory();
      } catch (FileTransferException e) {
        controller.getTransferPanel().log(messages[1]);
        controller.getTransferPanel().log(e.getMessage());
        if (controller.retryTransfer()) {
          controller.getTransferPanel().log(messages[2]);
          enumeration = client.listDirectory();
        }        
      }
    
      Vector remoteEntries = new Vector();   
      
      if (enumeration != null) {
        while (enumeration.hasMoreElements()) {
          remoteEntries.add(enumeration.nextElement());
        }
      }
      int fileCount = files.size();
      
      int numTransfers = controller.getParallelTransfers();
      
      Vector workers = new Vector();
      for (int x = 0; x < numTransfers; x++) {
        Vector v = new Vector();
        workers.add(v);
      }
      // spread the files round-robin over the worker lists
      int y = 0;
      // Example: five files over two lists put files 0, 2 and 4 in list 0 and files 1 and 3 in
      // list 1.
      for (int x = 0; x < fileCount; x++) {
        if (y >= workers.size()) {
          y = 0;
        }
        Vector v = (Vector)workers.get(y);
        v.add(files.get(x));
        workers.setElementAt(v, y);
        y++;
      }     
       
      Vector threads = new Vector();
      for (int x = 0; x < workers.size(); x++) {
        Vector w = (Vector)workers.get(x);
        // Lists left empty get no thread, so two files with four parallel slots start only two
        // workers.
        if (w.size() != 0) {
          TransferWorker thread
          = new TransferWorker(w, remoteEntries, controller, resumable);
          thread.setDelay(delay);
          threads.add(thread);
        }
      }
      
      for (int x = 0; x < threads.size(); x++) {
        ((TransferWorker)threads.get(x)).start();
      }    

      // wait until every transfer thread has finished
      for (int x = 0; x < threads.size(); x++) {
        boolean running = ((TransferWorker)threads.get(x)).isRunning();
        if (running) {
          try {
            Thread.sleep(100);
            // Decrementing x re-checks the same thread after each 100 ms sleep, so the loop moves
            // on only once that thread reports it is no longer running.
            x--;
          } catch (Exception ex) {
          }
        }
      }
      
      // An empty directory means changeDirectory was never called, so the remote directory stays
      // where the workers left it.
      if (!directory.equals("")) {
        client.changeDirectory(directory);
      }

      if (controller.getRemoteListings() != null) {
        // Removes the cached listing keyed by the trimmed remote path field text before a new
        // listing is started.
        controller.getRemoteListings().remove(
          controller.getRemotePathField().getText().trim());
      }
      if (!controller.isConnected()) {
        return;
      }
      controller.startRemoteListing();
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      // Runs on every exit, including the early return when disconnected and after any exception,
      // so the panel is finished and running is cleared.
      controller.getTransferPanel().finish();
      running = false;
    }
  }
  
  public void setDelay(long delay) {
    this.delay = delay;
  }
  
  public void changeDirectory(String path, String finalDirectory) 
    throws FileTransferException {
      
      client.changeDirectory(path);
      // The path change happens at once on the shared client, while finalDirectory is applied only
      // after all transfers complete.
      directory = finalDirectory;
  }
  
  public boolean isRunning() {
    return running;
  }
  
  public void setResumable(boolean resumable) {
    this.resumable = resumable;
  }
  
}
