/*
 * Holds segments by sequence number until they can be released in order, with one lock guarding
 * both the map and the next expected sequence. Callers check an incoming block with isBehind or
 * isWithinWindow and store it with add. drainTo then moves consecutive ready segments, starting at
 * nextSequence, into an output queue and advances the counter. nextSequence starts at zero and
 * only drainTo changes it.
 */
package com.elrorio.inet.transfer;

import com.elrorio.util.Checks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReorderBuffer {
   
   /**
    * Decoded once when the class loads and passed as the label of the window-size check.
    */
   private static final String windowSizeLabel = decode("");
   private final int windowSize;
   private final Map<Integer, PendingSegment> pending;
   private final Lock lock;
   private int nextSequence;

   public ReorderBuffer(int windowSize) {
      Checks.checkMinimum(windowSize, 0L, windowSizeLabel);
      this.windowSize = windowSize;
      this.pending = new HashMap<Integer, PendingSegment>();
      this.lock = new ReentrantLock();
   }

   // Strings are stored XOR-encoded with a rotating five-step key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
            case 0:
               key = 123;
               break;
            case 1:
               key = 81;
               break;
            case 2:
               key = 60;
               break;
            case 3:
               key = 61;
               break;
            default:
               key = 123;
               break;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      return new String(chars).intern();
   }

   public boolean isEmpty() {
      lock.lock();

      try {
         return pending.isEmpty();
      } finally {
         lock.unlock();
      }
   }

   public PendingSegment getPending(int block) {
      lock.lock();

      try {
         return pending.get(Integer.valueOf(block));
      } finally {
         lock.unlock();
      }
   }

   public void add(PendingSegment seg) {
      lock.lock();

      try {
         // HashMap.put keeps one value per key, so a second segment with the same sequence
         // replaces the first.
         pending.put(Integer.valueOf(seg.getSequence()), seg);
      } finally {
         lock.unlock();
      }

   }

   public boolean isBehind(int block) {
      lock.lock();

      try {
         return nextSequence > block;
      } finally {
         lock.unlock();
      }
   }

   public boolean isWithinWindow(int block) {
      lock.lock();

      try {
         // The accepted window is nextSequence up to, but not including, nextSequence plus
         // windowSize; with next 10 and window 4, blocks 10 to 13 pass and 14 does not.
         if(block < nextSequence) {
            return false;
         }
         return block < nextSequence + windowSize;
      } finally {
         lock.unlock();
      }
   }

   public void drainTo(BlockingQueue<PendingSegment> out) {
      lock.lock();

      try {
         PendingSegment seg;
         // getPending takes the same lock again, which ReentrantLock allows for the thread that
         // already holds it.
         while((seg = getPending(nextSequence)) != null) {
            // Stopping at the first unready segment keeps output in order, so later ready segments
            // wait behind it.
            if(!seg.isReady()) {
               break;
            }

            // Capacity is checked before removal, so a segment is not taken out of the map while
            // the queue has no room.
            if(out.remainingCapacity() <= 0) {
               break;
            }
            // Removal must come before the increment because the key is the current nextSequence.
            pending.remove(Integer.valueOf(nextSequence));
            nextSequence += 1;
            out.offer(seg);
         }
      } finally {
         lock.unlock();
      }
   }
}
