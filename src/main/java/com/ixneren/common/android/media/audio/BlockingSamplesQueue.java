/*
 * Bounded FIFO of SamplesBuffer objects shared by a producer and a consumer thread. addLast blocks
 * while the queue holds maxEntries buffers, 60 by default, and getFirst and clear wake waiters
 * with notifyAll. A buffer with null samples marks the end of the stream, and any later addLast
 * throws. addFirst puts a buffer back at the front without the size limit.
 */
package com.ixneren.common.android.media.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockingSamplesQueue {

  private static final int DEFAULT_MAX_ENTRIES = 60;
  private List<SamplesBuffer> pendingBuffers;
  private boolean wasEndOfStreamAdded;
  private int maxEntries;

  public BlockingSamplesQueue() {
    this(DEFAULT_MAX_ENTRIES);
  }

  public BlockingSamplesQueue(int maxEntries) {
    pendingBuffers = Collections.synchronizedList(new ArrayList<SamplesBuffer>());
    wasEndOfStreamAdded = false;
    this.maxEntries = maxEntries;
  }

  public int size() {
    return pendingBuffers.size();
  }

  public void addLast(SamplesBuffer samplesBuffer) {
    synchronized (this) {
      // Checked before recording the marker, so the end marker itself is accepted.
      if (wasEndOfStreamAdded) {
        throw new IllegalArgumentException("Can not add samples after end of stream");
      }
      if (samplesBuffer.getSamples() == null) {
        wasEndOfStreamAdded = true;
      }
      // Waits on this; getFirst or clear wakes it. Interrupts are ignored and the size is checked
      // again.
      while (pendingBuffers.size() >= maxEntries) {
        try {
          wait();
        } catch (InterruptedException e) {
          // nop
        }
      }

      pendingBuffers.add(samplesBuffer);
    }
  }

  /**
   * Not bounded by maxEntries, so the queue can grow past its limit.
   */
  public void addFirst(SamplesBuffer samplesBuffer) {
    if (samplesBuffer.getSamples() == null) {
      throw new IllegalArgumentException("End of stream can not be added first");
    }
    pendingBuffers.add(0, samplesBuffer);
  }

  public synchronized SamplesBuffer getFirst() {
    // Returns null when empty instead of blocking.
    if (pendingBuffers.size() == 0) {
      return null;
    }

    SamplesBuffer first = pendingBuffers.remove(0);
    notifyAll();
    return first;
  }

  public synchronized boolean hasPendingSamples() {
    if (pendingBuffers.size() == 0) {
      return false;
    }

    SamplesBuffer first = pendingBuffers.get(0);
    // An end marker at the front counts as no pending samples.
    if (first.getSamples() == null) {
      return false;
    }

    return first.getNumberOfRemainingSamples() > 0;
  }

  public synchronized void clear() {
    pendingBuffers.clear();
    notifyAll();
  }

  public int getNumberOfBuffers() {
    return pendingBuffers.size();
  }

  public boolean isEmpty() {
    return pendingBuffers.isEmpty();
  }
}
