/*
 * Fetches the call stack of the thread recorded in a trap's execution context from the probe that
 * ran it, reduces the stack to class.method() strings, and queues the result for archiving.
 * doAction drives the work. It takes the server name from the entry's ExecutionContext and uses
 * getCommandAgent to turn that name into a cai through the lookup agent. It then asks the cai for
 * up to MAX_STACK_DEPTH frames and hands the resulting TrapStackTrace, with the entry, to the
 * instance's ArchiveQueueHandle before calling the inherited logMessage. Each failure path logs
 * and returns without queueing anything.
 */
package com.welnomex.publish.trap;

import com.welnomex.command.cai;
import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.TrapStackTrace;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class StackTraceAction
    extends TrapAction
{
    static final String COPYRIGHT =
        "(c) 2002 Acme Widgets Inc.\n" +
        "All Rights Reserved\n";

    /**
     * Frame cap sent to the probe on every request. It is public, static and not final, so a
     * change affects every instance from then on.
     */
    public static int MAX_STACK_DEPTH = 60;
            
    
    /**
     * Each action instance owns the queue handle it creates on construction.
     */
    private ArchiveQueueHandle mQueueHandle      =
                                 new ArchiveQueueHandle();
    
    
    private static Log cLog = 
        new Log(StackTraceAction.class);
    
    
    /**
     * Get the command agent for the application monitored
     * by the Probe with ID <tt>probeId</tt>.
     *
     * @param probeId  ID of Probe instance to be contacted.
     */
    cai getCommandAgent(String probeId)
        throws KernelException
    {
        cLog.debugMessage("Getting CommandAgent for probe " + probeId);
        
        LookupAgent lookup = LookupAgentFactory.getInstance().getLookupAgent();
        ServiceAttribute probeAttr = new ServiceAttribute("PPEPROBE", probeId);
        // Looks up the service registered under attribute PPEPROBE with the probe ID as value. A
        // null proxy means no such probe is registered, and the method then returns null instead
        // of throwing.
        ServiceProxy probeProxy = lookup.lookup(probeAttr);
        
        if (probeProxy != null) {
            return (cai) probeProxy.getService();
        }
        
        return null;
    }
    
    
    /**
     * Grab a stack trace from the JVM that caused the Trap to fire
     * and queue for publishing.
     */
    public void doAction(AlertLogEntry logEntry)
    {
        try {
            cLog.debugMessage("StackTraceAction.doAction() -- Enter ");
            ExecutionContext execCtx = logEntry.getExecutionContext();
            
            // Don't bother if we have no execution context
            if (execCtx == null)
                {
                    cLog.warn("SERVER_NOT_SPECIFIED", logEntry.getTrapName());
                    
                    return;
                }
            
            String probeId = execCtx.getServerName();
            cai commandAgent = getCommandAgent(probeId);
            
            // Don't bother if the probe can't be contacted.
            
            if (commandAgent == null)
                {
                    cLog.error("UNABLE_TO_CONTACT_PROBE", probeId);
                    return;
                }
            
            int threadId = execCtx.getThreadId();
            
            if (cLog.isDebugEnabled())
                cLog.debugMessage("STACK TRACE -- Getting trace for thread "
                                  + threadId
                                  + " with max stack of "
                                  + MAX_STACK_DEPTH
                                  + " on server " + probeId );
            
            String[] stackStrArr = commandAgent.getStackTrace(threadId, MAX_STACK_DEPTH);
            
            // A null or empty result is treated as a failed fetch: the warning carries the thread
            // ID and probe ID, and nothing is queued.
            if (stackStrArr == null || stackStrArr.length == 0) {
                cLog.warn("COULD_NOT_RETRIEVE_STACK_TRACE",
                          new Object [] { String.valueOf(threadId), probeId });
                return;
            }
            
            if (cLog.isDebugEnabled()) {
                cLog.debugMessage("STACK TRACE HAS " + stackStrArr.length + " FRAMES");
                // print out stack frames
                for (int i = 0; i < stackStrArr.length; i++) {
                    cLog.debugMessage("STACK FRAME ## " + i + " = " + stackStrArr[i]);
                }
            }
            
            // Each frame takes three entries: class name, method name, file name
            int numFrames = stackStrArr.length/3;
            ArrayList frameList = new ArrayList();
            
            // Integer division drops an incomplete trailing group. With 8 entries numFrames is 2,
            // so entries 6 and 7 are ignored. The file-name entry at 3*i+2 is not read.
            for (int i = 0; i < numFrames; i++) {
                String className = stackStrArr[3*i];
                
                // A null class name ends the trace, and any frames after it are dropped.
                if (className == null)
                    break;
                
  	        String methodName = stackStrArr[3*i + 1];
                
                // Example: entries Foo, bar, Foo.java yield the string Foo.bar().
                frameList.add(className + "." + methodName + "()");
            }
            
            TrapStackTrace stackTrace = new TrapStackTrace();
            
            // Copies the list into an array of exact size, because setStackTrace takes a String
            // array.
            String[] newStrArr = new String[frameList.size()];
            
            for (int i = 0; i < frameList.size(); i++) {
                newStrArr[i] = (String)frameList.get(i);
            }
            
            
            if (cLog.isDebugEnabled()) {
                // print out stack frames
                for (int i = 0; i < newStrArr.length; i++) {
                    cLog.debugMessage("NEW STR ARR ## " + i + " = " + newStrArr[i]);
                }
            }        
            stackTrace.setStackTrace(newStrArr);
            cLog.info("QUEUEING_STACK_TRACE", newStrArr.length + "");
            // The entry and its trace are queued first; the inherited logMessage records the entry
            // afterwards.
            mQueueHandle.enqueueAlertLog(logEntry, stackTrace, (short) 3);
            logMessage(logEntry);
        }
        catch(KernelException kernExc) {
            // Each caught exception ends the action with an error log and nothing queued, and the
            // finally block still logs the exit.
            cLog.error("ERROR", kernExc);
        }
        catch(ArrayIndexOutOfBoundsException outOfBounds) {
            cLog.error("ERROR", outOfBounds);
        }
        catch(RemoteException remExc) {
            cLog.error("ERROR", remExc);
        }
        finally {
            cLog.debugMessage("StackTraceAction.doAction() -- Exit ");
        }
    }
    
}
