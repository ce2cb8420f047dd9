/*
 * Requests a full thread dump from the probe named in a trap's execution context, and queues the
 * dump with the alert entry as a TrapThreadDump. doAction resolves the server name to a cai
 * through getCommandAgent, which looks up the PPEPROBE service with that name as value. It then
 * wraps the returned bytes in a SerializableInputStream over a ByteArrayInputStream before
 * enqueueing. When no probe is found, or a KernelException or RemoteException occurs, it logs an
 * error and queues nothing.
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
import com.welnomex.model.SerializableInputStream;
import com.welnomex.model.TrapThreadDump;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;

public class ThreadDumpAction
    extends TrapAction
{
    static final String COPYRIGHT =
        "(c) 2002 Acme Widgets Inc.\n" +
        "All Rights Reserved\n";
    
    
    private ArchiveQueueHandle mQueueHandle      =
                                 new ArchiveQueueHandle();
    
    
    private static Log cLog = 
        new Log(ThreadDumpAction.class);
    
    
    /**
     * Get the command agent for the application monitored
     * by the Probe with ID <tt>probeId</tt>.
     *
     * @param probeId  ID of Probe instance to be contacted.
     */
    cai getCommandAgent(String probeId)
        throws KernelException
    {
        LookupAgent lookup = LookupAgentFactory.getInstance().getLookupAgent();
        ServiceAttribute probeAttr = new ServiceAttribute("PPEPROBE", probeId);
        // A null proxy means no probe with that ID is registered; the method then returns null
        // instead of throwing.
        ServiceProxy probeProxy = lookup.lookup(probeAttr);
        
        if (probeProxy != null) {
            return (cai) probeProxy.getService();
        }
        
        return null;
    }
    
    
    /**
     * Grab a full thread dump from the JVM that caused the Trap
     * to fire and queue for publishing.
     */
    public void doAction(AlertLogEntry logEntry)
    {
        try {
            cLog.debugMessage("ThreadDumpAction.doAction() -- Enter ");
            ExecutionContext execCtx = logEntry.getExecutionContext();
            
            String probeId = execCtx.getServerName();
            cai commandAgent = getCommandAgent(execCtx.getServerName());
            
            if (commandAgent != null) {
                // The whole dump arrives as one byte array. With debug enabled, it is also logged
                // as text decoded in the platform default charset.
                byte[] dumpBytes = commandAgent.getFullThreadDump();
                
                if (cLog.isDebugEnabled()) {
                    cLog.debugMessage(" Got Full Dump with " + dumpBytes.length + " bytes");
                    cLog.debugMessage(new String(dumpBytes));
                }
                ByteArrayInputStream dumpBuffer = new ByteArrayInputStream(dumpBytes);
                SerializableInputStream dumpStream = new SerializableInputStream(dumpBuffer);
                TrapThreadDump dump = new TrapThreadDump();
                dump.setDumpStream(dumpStream);
                // The dump stream travels with the entry into the archive queue, and the entry is
                // logged only after it has been queued.
                mQueueHandle.enqueueAlertLog(logEntry, dump, (short) 4);
                logMessage(logEntry);
            }
            else {
                cLog.error("UNABLE_TO_CONTACT_PROBE", probeId);
            }
        }
        catch(KernelException kernExc) {
            cLog.error("ERROR", kernExc);
        }
        catch(RemoteException remExc) {
            cLog.error("ERROR", remExc);
        }
        finally {
            cLog.debugMessage("ThreadDumpAction.doAction() -- Exit ");
        }
    }
    
}
