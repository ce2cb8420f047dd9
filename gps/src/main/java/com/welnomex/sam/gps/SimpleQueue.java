/*
 * Unbounded FIFO queue shared between threads: enqueue appends and wakes any waiters, dequeue
 * blocks until an item is there, and the counters feed the status string.
 */
package com.welnomex.sam.gps;

import java.util.LinkedList;

public class SimpleQueue
{
  private String name;
  private LinkedList list = new LinkedList();
  private long enqueued;
  private long dequeued;

  public SimpleQueue( String name )
    {
      this.name = name;
    }

  public synchronized void enqueue( Object o )
    {
      list.addLast( o );
      enqueued++;
      notifyAll();
    }

  public synchronized Object dequeue() throws InterruptedException
    {
      // The loop re-checks after each wake, since another consumer may have taken the item first.
      while ( list.isEmpty() )
	wait();
      dequeued++;
      return list.removeFirst();
    }

  public synchronized String getStateInStringFormat()
    {
      return name + ": size=" + list.size() + " enqueued=" + enqueued + " dequeued=" + dequeued;
    }
}
