/*
 * Sends one input stream to a remote receiver, running the whole transfer inside addListener. It
 * registers with the dispatcher, waits for the receiver to report ready, and starts reading
 * blocks. It then loops, sending data packets for queued blocks and pings, until input is drained
 * and the queue empties, and afterwards repeats complete packets. Packets from the remote host
 * come in through onDispatch, which visits this object's listener methods. Those methods set
 * volatile fields (readiness, failure, cancellation, round trips, acknowledged bytes) that the
 * sending loops read, and any received packet disarms the timeout.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.transfer.engine.core.session.packet.AckListener;
import com.elrorio.inet.transfer.engine.core.session.packet.AckPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.BlockStatusListener;
import com.elrorio.inet.transfer.engine.core.session.packet.BlockStatusPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.CancelPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.CompletePacket;
import com.elrorio.inet.transfer.engine.core.session.packet.DataPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.ErrorListener;
import com.elrorio.inet.transfer.engine.core.session.packet.ErrorPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.FinishListener;
import com.elrorio.inet.transfer.engine.core.session.packet.FinishPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.Packet;
import com.elrorio.inet.transfer.engine.core.session.packet.PacketListener;
import com.elrorio.inet.transfer.engine.core.session.packet.PingPacket;
import com.elrorio.inet.transfer.engine.core.session.packet.TimestampListener;
import com.elrorio.inet.transfer.engine.core.session.packet.TimestampPacket;
import com.elrorio.util.Checks;
import com.elrorio.util.Flags;
import com.elrorio.util.TimeSpan;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransferTask implements Channel2, PacketListener, AckListener, BlockStatusListener, TimestampListener, FinishListener, ErrorListener {
   
   /**
    * Decoded once when the class loads; index 1 names the logger, 0 and 5 become exception
    * messages, and 2 to 4 are log texts.
    */
   private static final String[] messages = {decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};
   /**
    * Pause between readiness checks in awaitConnection.
    */
   private static final TimeSpan pollInterval = TimeSpan.of(5000L);
   /**
    * Seeds roundTrip before any timestamp reply has been measured.
    */
   private static final TimeSpan initialRoundTrip = TimeSpan.of(1000L);
   /**
    * Progress is reported after every hundredth counted data packet, and also when a block becomes
    * complete.
    */
   private static final int batchSize = 100;
   private final int id;
   /**
    * Replaced by each accepted packet's source, so replies follow a port change as long as the
    * host address matches.
    */
   private volatile InetSocketAddress remoteAddress;
   private final PacketDispatcher2 registry;
   private final ChunkReader stream;
   private final EntryQueue queue;
   private final TimeSpan timeout;
   private final PingTimer timer;
   private final Logger logger;
   private volatile boolean receiverReady;
   private volatile boolean cancelled;
   private volatile IOException failure;
   private volatile long roundTrip;
   private volatile long lastRoundTrip;
   private volatile Long timeoutAt;
   private volatile long bytesAcked;
   private ProgressListener progressListener;
   private long packetCount;
   private long byteCount;
   /**
    * current, nextDeadline and draining are used only by the loops that addListener runs.
    */
   private Block current;
   private long nextDeadline;
   private boolean draining;

   public TransferTask(int id, InputStream in, InetSocketAddress remoteAddress, PacketDispatcher2 registry, int segmentSize, int segmentsPerBlock, int readAhead, int queueSize, TimeSpan timeout, PingTimer timer, boolean receiverReady) {
      this.id = id;
      Checks.notNull(remoteAddress);
      this.remoteAddress = remoteAddress;
      Checks.notNull(registry);
      this.registry = registry;
      this.stream = new ChunkReader(this.id, in, segmentSize, segmentsPerBlock, readAhead);
      this.queue = new EntryQueue(queueSize);
      Checks.notNull(timeout);
      this.timeout = timeout;
      Checks.notNull(timer);
      this.timer = timer;
      this.receiverReady = receiverReady;
      this.logger = Logger.getLogger(messages[1]);
   }

   // Strings are stored XOR-encoded with a rotating five-step key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for(int index = 0; index < chars.length; index++) {
         int key;
         switch(index % 5) {
            case 0:
               key = 7;
               break;
            case 1:
               key = 127;
               break;
            case 2:
               key = 82;
               break;
            case 3:
               key = 94;
               break;
            default:
               key = 52;
               break;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      return new String(chars).intern();
   }

   public int getId() {
      return id;
   }

   /**
    * Blocks for the whole transfer. Any Throwable is logged, an error packet is sent, and it is
    * rethrown as an IOException. Unregistering and stopping the stream run on every exit path.
    */
   public void addListener(ProgressListener listener) throws IOException {
      Checks.notNull(listener);
      progressListener = listener;
      registry.register(id, this);

      try {
         awaitConnection();
         initRoundTrips();
         checkIdle();
         startStream();
         transferLoop();
         // transferLoop also exits when an error packet sets failure; rethrowing here makes that
         // end fail instead of entering finishLoop.
         rethrowFailure();
         // Ends only once close, a cancel packet or an error packet makes isDone true, or an armed
         // timeout passes.
         finishLoop();
      } catch (Throwable ex) {
         logWarning(ex);
         sendPacket(new ErrorPacket(id));
         throw Flags.toIOException(ex);
      } finally {
         registry.unregister(id);
         stopStream();
      }

   }

   public void close() {
      cancelled = true;
   }

   public long getOffset() {
      return bytesAcked;
   }

   public void onDispatch(Packet packet) {
      // Packets from another IP address are dropped and do not reset the timeout.
      if(!isSameHost(packet)) {
         return;
      } else {
         remoteAddress = packet.source;
         // Any accepted packet counts as a sign of life, so the timeout is disarmed before the
         // packet is handled.
         clearTimeout();
         dispatch(packet);
         return;
      }
   }

   public void onAck(AckPacket packet) {
      Block entry = queue.acknowledge(packet.block);
      if(entry == null) {
         return;
      } else {
         // Bytes are counted only when the queue returns a block for the acknowledged number.
         bytesAcked += entry.getSize();
         reportProgress();
         return;
      }
   }

   public void onBlockStatus(BlockStatusPacket packet) {
      Block entry = queue.get(packet.block);
      if(entry == null) {
         return;
      } else {
         entry.update(packet.offset, packet.length);
         return;
      }
   }

   public void onTimestamp(TimestampPacket packet) {
      // roundTrip keeps the raw sample, while lastRoundTrip takes the value after the timer has
      // absorbed it; nextPacket receives both.
      roundTrip = Clock.elapsedSince(packet.timestamp);
      timer.setRoundTrip(roundTrip);
      lastRoundTrip = timer.getRoundTrip();
   }

   public void onFinish(FinishPacket packet) {
      receiverReady = true;
   }

   public void onError(ErrorPacket packet) {
      failure = new IOException(messages[0]);
   }

   public void onCancel(CancelPacket packet) {
      close();
   }

   private boolean isSameHost(Packet packet) {
      return remoteAddress.getAddress().equals(packet.source.getAddress());
   }

   private void dispatch(Packet packet) {
      try {
         // The packet selects the listener method for its own type. A handler exception is only
         // logged, so one bad packet does not end the transfer.
         packet.accept(this);
      } catch (Exception ex) {
         logPacket(packet);
      }

   }

   private void awaitConnection() throws IOException {
      // Armed once here; pollSocket throws when it passes, while cancellation leaves quietly and
      // the later loops then end at once.
      armTimeout();

      while(!cancelled) {
         if(receiverReady) {
            return;
         }

         pollSocket();
      }

   }

   private void initRoundTrips() {
      lastRoundTrip = timer.getRoundTrip();
      roundTrip = initialRoundTrip.getValue();
   }

   private void startStream() {
      stream.start();
   }

   private void stopStream() {
      stream.stop();
   }

   private void transferLoop() throws IOException {
      clearTimeout();

      // Each pass adds at most one new block, offers each queued block one send, pings when due,
      // checks the timeout and yields.
      while(!isDone()) {
         if(hasFinished()) {
            return;
         }

         updateCurrent();
         processQueue();
         checkIdle();
         checkTimeout();
         Thread.yield();
      }

   }

   private void finishLoop() throws IOException {
      while(!isDone()) {
         sendPacket(new CompletePacket(id));
         // Pauses for about one measured round trip between complete packets.
         Clock.sleepMicros(roundTrip);
         checkTimeout();
      }

   }

   private boolean isDone() {
      return cancelled || failure != null;
   }

   private boolean hasFinished() {
      return draining && queue.isEmpty();
   }

   private void pollSocket() throws IOException {
      Clock.sleepMicros(pollInterval.getValue());
      Long deadline = timeoutAt;
      if(deadline == null) {
         return;
      }

      if(Clock.isPast(deadline)) {
         throwTimeout();
      }

   }

   /**
    * A block is read only when the current one is complete and the queue has room; a null from the
    * stream marks end of input and stops further reads.
    */
   private void updateCurrent() throws IOException {
      if(!isCurrentComplete()) {
         return;
      }

      current = stream.next();
      if(current != null) {
         queue.add(current);
         return;
      }

      draining = true;
   }

   private void processQueue() throws IOException {
      for(Block entry : queue) {
         processEntry(entry);
      }

   }

   private void checkIdle() {
      if(Clock.isPast(nextDeadline)) {
         sendPacket(new PingPacket(id, Clock.now()));
         scheduleNext();
      }

   }

   private void checkTimeout() throws IOException {
      Long deadline = timeoutAt;
      // Arms only when no deadline is set and the queue reports waiting; the deadline then stays
      // until onDispatch clears it.
      if(deadline == null && queue.isWaiting()) {
         armTimeout();
         return;
      }

      if(deadline == null) {
         return;
      }

      if(Clock.isPast(deadline)) {
         throwTimeout();
      }

   }

   private boolean isCurrentComplete() {
      if(!draining && queue.hasCapacity()) {
         // A null current, before the first read, counts as complete so that the first block gets
         // read.
         return current == null?true:current.isComplete();
      } else {
         return false;
      }
   }

   private void processEntry(Block entry) {
      // Packets from a block that was already complete before this call are not added to
      // packetCount or byteCount.
      boolean wasComplete = entry.isComplete();
      Packet packet = entry.nextPacket(lastRoundTrip, roundTrip);
      if(packet == null) {
         return;
      }

      sendPacket(packet);
      handleSent(entry, packet, wasComplete);
   }

   private void handleSent(Block entry, Packet packet, boolean wasComplete) {
      if(wasComplete) {
         return;
      }

      ++packetCount;
      // Packets counted here come from a block that was not yet complete, and the cast treats them
      // as data packets.
      byteCount += ((DataPacket)packet).data.length;
      // At packetCount 250, 250 % 100 is 50, so progress is reported only if this packet completed
      // its block.
      if(packetCount % batchSize != 0L && !entry.isComplete()) {
         return;
      }

      reportProgress();
   }

   // Reported progress is the mean of bytes sent and bytes acknowledged.
   private void reportProgress() {
      // With 3000 bytes sent and 1000 acknowledged, the reported value is 2000.
      long bytes = (byteCount + bytesAcked) / 2L;
      progressListener.onProgress(this, bytes);
   }

   private void sendPacket(Packet packet) {
      try {
         // The target is set at send time, so each send uses the latest remote address.
         packet.target = remoteAddress;
         // Send failures are logged at FINER and swallowed, so the error packet in addListener's
         // catch block cannot throw again.
         registry.send(packet);
      } catch (Exception ex) {
         logFiner(ex);
      }

   }

   private void scheduleNext() {
      // The next ping falls due after the timer's current interval.
      nextDeadline = Clock.deadlineFrom(timer.getInterval());
   }

   private void armTimeout() {
      timeoutAt = Clock.deadlineFrom(timeout.getValue());
   }

   private void clearTimeout() {
      timeoutAt = null;
   }

   private void throwTimeout() throws IOException {
      throw new InterruptedIOException(messages[5]);
   }

   private void rethrowFailure() throws IOException {
      if(failure == null) {
         return;
      }

      // Rethrows the exact instance that onError stored.
      throw failure;
   }

   private void logPacket(Packet packet) {
      if(logger.isLoggable(Level.FINER)) {
         logger.log(Level.FINER, messages[4] + packet);
      }

   }

   private void logFiner(Throwable t) {
      if(logger.isLoggable(Level.FINER)) {
         logger.log(Level.FINER, messages[2], t);
      }

   }

   private void logWarning(Throwable t) {
      if(logger.isLoggable(Level.WARNING)) {
         logger.log(Level.WARNING, messages[3], t);
      }

   }
}
