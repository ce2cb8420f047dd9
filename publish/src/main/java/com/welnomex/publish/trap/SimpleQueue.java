/*
 * Names the inherited queue "QueuedAction Queue"; all behavior comes from the superclass.
 */
package com.welnomex.publish.trap;

public class SimpleQueue extends com.welnomex.sam.gps.SimpleQueue {
   public SimpleQueue() {
      super("QueuedAction Queue");
   }
}
