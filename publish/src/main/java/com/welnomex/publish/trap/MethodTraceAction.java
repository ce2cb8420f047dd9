/*
 * Archives an alert together with the method trace that was in flight when it fired. doAction
 * takes the entry's execution context and asks psHelper for the in-flight trace records. It wraps
 * them with the context in a TrapMethodTrace, hands both to the archive queue, and then logs the
 * trap and the record count. A missing context or trace skips the queueing and logging and is
 * reported as an error or a warning instead. With debug logging on, each queued record is also
 * described by its kind and enter/exit direction.
 */
package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.TrapMethodTrace;
import com.welnomex.publish.psHelper;

import java.util.ArrayList;

public class MethodTraceAction extends TrapAction {
    
    static final String COPYRIGHT = "(c) 2002 Acme Widgets Ltd.\n" + 
                                    "All Rights Reserved\n";
        
    private static Log cLog = new Log(MethodTraceAction.class);

    /**
     * Per-instance handle; every entry this action queues goes through it with the short code 2,
     * where SnmpAction uses 1.
     */
    private ArchiveQueueHandle mQueueHandle = new ArchiveQueueHandle();
    
    /**
     * enqueue the log entry with its in-flight method trace and log the trap.
     * 
     * @see com.welnomex.publish.trap.TrapAction#doAction(com.welnomex.publish.trap.AlertLogEntry)
     */
    public void doAction(AlertLogEntry logEntry) {
        
        cLog.debugMessage("MethodTraceAction.doAction() -- Enter ");
        ExecutionContext execCtxt = logEntry.getExecutionContext();
        // Without a context no trace can be looked up, so the trap is neither queued nor logged
        // here; only MISSING_THREAD_ID is reported.
        if( execCtxt !=null ){
            ArrayList methodTraceArr = psHelper.getInflightMethodTrace(execCtxt);
            // A null array means no trace was found for this context; that case ends in the
            // warning below, which names the trap, the server and the thread id.
            if( methodTraceArr != null ){
                // first, create a TrapMethodTrace 
                TrapMethodTrace methodTrace = new TrapMethodTrace();
                // The array is stored together with the entry's context. The entry is then queued
                // before logMessage runs, so the trap is logged only after its trace has been
                // handed to the queue.
                methodTrace.setMethodTrace( methodTraceArr );
                methodTrace.setExecutionContext(logEntry.getExecutionContext());
                // enqueue the log entry together with the trap method trace
                mQueueHandle.enqueueAlertLog( 
                        logEntry, 
                        methodTrace,
                        (short) 2); 
                // 1. log the trap first.
                logMessage(logEntry);
                
                // 2. now log the queueing of the method trace.
                cLog.info("QUEUEING_METHOD_TRACE", methodTraceArr.size()+"");
                
                // debug method trace
                if(cLog.isDebugEnabled() ) {
                    // Built only when debug is on, since it walks every record and builds a string
                    // for each one.
                    cLog.debugMessage(" Queueing Method trace with " 
                            + methodTraceArr.size()
                            + " records ");
                    for (int i = 0; i < methodTraceArr.size(); i++) {
                        Object traceObj = methodTraceArr.get(i);
                        // The null check must come first: a null record fails every instanceof
                        // test and would reach the last branch, where getClass() would throw.
                        if(traceObj == null ) {
                            cLog.debugMessage(" Method trace # " +  i 
                             + " is NULL !!!" );
                        } else if(traceObj instanceof RequestLevelRecord ){
                            // An enter/exit value of 1 prints ENTER and any other value prints
                            // EXIT; method records below apply the same rule to getMethodType.
                            RequestLevelRecord rlr = (RequestLevelRecord)traceObj; 
                            cLog.debugMessage(" Method trace # "+i+" is a REQUEST " 
                                    + (rlr.getEnterExit() == 1 ? " ENTER " : " EXIT ")
                                    + " :: "
                                    + rlr.getRequestName()                            
                                );
                        } else if (traceObj instanceof MethodRecord ) {
                            MethodRecord mlr = (MethodRecord)traceObj;
                            cLog.debugMessage(" Method trace # "+i+" is a METHOD "
                                    + (mlr.getMethodType() == 1 ? " ENTER " : " EXIT ")
                                    + " :: "
                                    + mlr.getClassName()
                                    + "."
                                    + mlr.getMethodName());
                        }else {
                            // Records of any other type are still listed by class name, so the
                            // dump covers every index.
                            cLog.debugMessage(" Method trace # "+i+" is UNKNOWN ??? " 
                                    + traceObj.getClass().getName());
                        }
                    }
                }
            } else {
                // couldn't find matching methodTraceArr !!!
                cLog.warn("METHOD_TRACE_NOT_AVAILABLE", 
                        new String[] {
                            logEntry.getTrapName(), 
                            logEntry.getExecutionContext().getServerName(),
                            logEntry.getExecutionContext().getThreadId()+""
                        });
            }        
        } else {
            cLog.error("MISSING_THREAD_ID");
        }
        cLog.debugMessage("MethodTraceAction.doAction() -- Exit ");
    }
}
