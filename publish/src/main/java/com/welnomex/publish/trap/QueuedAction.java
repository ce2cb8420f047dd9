package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;

/**
 * QueuedAction - wraps an existing action and uses a dequeue thread to log individual AlertLogEntry objects.
 *
 */
public class QueuedAction extends TrapAction {
    
    private static final String COPYRIGHT = "(c) 2002 Acme Widgets Ltd.\n" + 
                                         "All Rights Reserved\n";
                                         
                                            
    private static Log cLog = new Log(QueuedAction.class);
    /**
     * One queue and one dequeue thread are shared by every instance. Each tuple carries its own
     * delegate, so entries from different wrapped actions interleave in queue order.
     */
    private static SimpleQueue cQueue = new SimpleQueue();
    private static Thread cDequeueThread = null;

    private IAction mDelegAction;
    
    public QueuedAction(IAction action) {
        
        mDelegAction = action;
        
        // start the dequeue thread if it is not running yet
        
        synchronized (QueuedAction.class) {
        if (cDequeueThread == null) {
            // Created by the first instance constructed; later instances reuse it.
            cDequeueThread = new Thread(new DequeueTask());
            cDequeueThread.setName("QueuedAction.DequeueThread");
            cDequeueThread.start();
        }
        }
    }
    
    /**
     * Enqueues the delegate action with the log entry for the dequeue thread.
     * @param logEntry
     */
    public void doAction(AlertLogEntry logEntry) {
        
        // enqueue the action and the logEntry
        
        if (cLog.isDebugEnabled()) {
            cLog.debugMessage (
                "Enqueue Action " + mDelegAction + " For Trap " + logEntry.getTrapName());
        }
        
        ActionTuple actionTuple = new ActionTuple(mDelegAction, logEntry);
        // Returns once the tuple is queued. The delegate runs later on the dequeue thread.
        cQueue.enqueue(actionTuple);
    }
    
    /**
     * passes the suppression time to the delegate action.
     * 
     * @param suppressionTime
     * @see com.welnomex.publish.trap.IAction#setSuppressionTime(int)
     */
    public void setSuppressionTime(int suppressionTime) {
        // A null delegate makes this a no-op instead of a NullPointerException.
        if (mDelegAction != null)
             mDelegAction.setSuppressionTime(suppressionTime);
    }
    
    /**
     * Loops forever, taking tuples off the shared queue and running each delegate in turn.
     */
    class DequeueTask implements Runnable {
        public void run() {
            
            while (true) {
                try {
                    ActionTuple tuple = (ActionTuple)cQueue.dequeue();
                    
                    if (cLog.isDebugEnabled())
                        cLog.debugMessage(
                            "DequeueTask performing action " + tuple.mAction + 
                            " for trap " + tuple.mLogEntry.getTrapName());
                            
                    tuple.mAction.doAction(tuple.mLogEntry);
                } catch (Throwable t) {
                    // Any throwable from a delegate or dequeue is logged and the loop carries on,
                    // so one failing action does not end the thread.
                    cLog.error("ERROR", t);
                }
            }
        }
    }
    
    /**
     * Pairs a delegate action with the entry it must act on once dequeued.
     */
    class ActionTuple {
        
        IAction mAction;
        AlertLogEntry mLogEntry;
        
        ActionTuple(IAction action, AlertLogEntry logEntry) {
            this.mAction = action;
            this.mLogEntry = logEntry;
        }
    }
}
