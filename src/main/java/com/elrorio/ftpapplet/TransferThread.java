package com.elrorio.ftpapplet;

import com.elrorio.filetransfer.FileTransfer;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The TransferThread class is responsible for performing data transfers.
 */
public class TransferThread extends Thread
{
  private FileTransfer session;
  private FtpController app;
  private Vector files;
  private long delay = 0;
  private File previousDirectory = null;
  private boolean running = true;
  
  /**
   * Constructs the TransferThread.
   *
   * @param session the FileTransfer object to perform the data transfer.
   * @param files   the files to be transferred.
   */
  public TransferThread(FileTransfer session, FtpController app, Vector files)
  {
    this.session = session;
    this.app = app;
    this.files = files;
  }
  
  public void run()
  {
    boolean b = FtpController.controlFlag;
    try
    {
      app.logStatus(app.localize(lookupKey));
      
      Enumeration enumeration = session.listLocalFiles();
      Vector listed = new Vector();
      int count;
      while (true)
      {
        if (enumeration.hasMoreElements())
        {
          count = listed.add(enumeration.nextElement()) ? 1 : 0;
          if (b) break;
          continue;
        }
        count = files.size();
        break;
      }
      
      int chunkCount = app.getParallelTransfers();
      Vector chunks = new Vector();
      int slot = 0;
      while (true)
      {
        if (slot < chunkCount)
        {
          chunks.add(new Vector());
          slot++;
          if (b) break;
          continue;
        }
        slot = 0;
        break;
      }
      
      // Deal the files out to the chunks in turn.
      for (int index = 0; index < count; index++)
      {
        if (!b && slot >= chunks.size())
        {
          slot = 0;
        }
        Vector group = (Vector) chunks.get(slot);
        group.add(files.get(index));
        chunks.setElementAt(group, slot++);
        if (b) break;
      }
      
      Vector workers = new Vector();
      int next = 0;
      int size;
      while (true)
      {
        if (next < chunks.size())
        {
          Vector group = (Vector) chunks.get(next);
          size = group.size();
          if (b) break;
          if (size != 0)
          {
            TransferWorker worker = new TransferWorker(app, group, listed);
            worker.setDelay(delay);
            workers.add(worker);
          }
          next++;
          continue;
        }
        size = 0;
        break;
      }
      
      int current = size;
      while (true)
      {
        if (current < workers.size())
        {
          ((TransferWorker) workers.get(current)).start();
          current++;
          if (b) break;
          continue;
        }
        current = 0;
        break;
      }
      
      // Wait until every worker has finished.
      while (current < workers.size())
      {
        if (((TransferWorker) workers.get(current)).isRunning())
        {
          try
          {
            Thread.sleep(100);
            current--;
          }
          catch (Exception e)
          {
          }
        }
        current++;
        if (b) break;
      }
      
      app.startLocalListing();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (!b)
      {
        if (previousDirectory != null)
        {
          session.setLocalDirectory(previousDirectory);
        }
        app.getTransferPanel().refresh();
      }
      running = false;
    }
  }
  
  public void setDelay(long delay)
  {
    this.delay = delay;
  }
  
  /**
   * Passes <code>directory</code> to the session now as its local folder;
   * <code>previousDirectory</code> is passed to the session once the transfer
   * has finished.
   *
   * @param directory         the local folder handed to the session right away.
   * @param previousDirectory the local folder handed back to the session after the transfer.
   */
  public void setFiles(File directory, File previousDirectory)
  {
    this.session.setLocalDirectory(directory);
    this.previousDirectory = previousDirectory;
  }
  
  public boolean isRunning()
  {
    return running;
  }
  
  private static final String lookupKey = "";
}
