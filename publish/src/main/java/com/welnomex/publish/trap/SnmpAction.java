/*
 * Turns an alert entry into an SNMP trap, sends it through the SNMP agent of the message
 * dispatcher service, then archives and logs the entry. doAction checks suppression first: an
 * unsuppressed entry is looked up, converted by createSnmpTrap and sent, while a suppressed one is
 * only queued and logged. createSnmpTrap calls setTrapTypes, which maps the resource name to a
 * type, a subtype and a units text, and then fills the device, filter, threshold, offending value,
 * content and severity fields. The units text is instance state that setTrapTypes writes and
 * createSnmpTrap reads, so the mapping must run before the values are formatted.
 */
package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.pmi.PmiConstants;
import com.welnomex.trapdispatcher.TrapDispatcherIntf;
import com.welnomex.trapdispatcher.snmp.WelnomexSnmpTrap;
import com.welnomex.trapdispatcher.snmp.SnmpAgentIntf;

import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SnmpAction extends TrapAction
implements TrapConstants, PmiConstants 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Globex\n" +
                                            "5724-L62\n" +
                                            "\n" +
                                            "(C) Copyright Globex Inc. 2004 All Rights Reserved.\n" +
                                            "\n" +
                                            "US Government Users Restricted Rights - Use, duplication or\n" +
                                            "disclosure restricted by GSA ADP Schedule Contract with Globex Inc.\n" +
                                            "\n" +
                                            "@(#)53  1.3  ppe.publish/src/java/com/welnomex/publish/trap/SnmpAction.java, am_ppe.publish, claret, 20050305010009 2/28/05 13:13:59\n"; 
                                            
    public static final Log cLog = new Log(SnmpAction.class);
    /**
     * Set by setTrapTypes and appended to the threshold and offending value texts. Resources that
     * assign no units leave it empty.
     */
    private String units = "";
    /**
     * Archive queue used by both branches of doAction; entries go in with the short code 1 and no
     * method trace.
     */
    private ArchiveQueueHandle mQueueHandle = new ArchiveQueueHandle();

    /**
     * looks up the SNMP agent and sends the trap, unless it is suppressed.
     * 
     * @see com.welnomex.publish.trap.TrapAction#doAction(com.welnomex.publish.trap.AlertLogEntry)
     */
    public void doAction(AlertLogEntry logEntry) {
        // Failures from the lookup, the remote send or building the trap are all caught and logged
        // as ERROR, so no exception leaves doAction. Because queueing follows the send, a failed
        // send leaves the entry neither queued nor logged.
        try {
            // 1. mark the entry suppressed until it qualifies for sending
            logEntry.setSuppressed(true);  
            // The flag is set to true before the check and cleared only when the entry does not
            // qualify for suppression, so it is false only on the path that goes on to send.
            if(!super.suppressionQualified())
            {
                logEntry.setSuppressed(false);
                LookupAgent lookupAgent = LookupAgentFactory.getInstance().getLookupAgent();
                // look up the message dispatcher
                ServiceProxy proxy = lookupAgent.lookup( new ServiceAttribute( "MESSAGEDISPATCHER" ) );   
                // With no dispatcher found, only a warning is written: the entry is not sent,
                // queued or logged, and its suppressed flag stays false.
                if (proxy != null) {
                    TrapDispatcherIntf trpdSvc = (TrapDispatcherIntf)proxy.getService();
        
                    SnmpAgentIntf snmpAgent = trpdSvc.getSnmpAgent(); 
        
                    WelnomexSnmpTrap welnomexTrap = createSnmpTrap(logEntry);
                    cLog.info("SENDING_SNMP_TRAP");
                    // Sent before queueing, so an archived unsuppressed entry is one whose trap
                    // reached the agent without an exception.
                    snmpAgent.sendSnmpTrap(welnomexTrap);
                    
                    mQueueHandle.enqueueAlertLog(
                        logEntry, 
                        null,
                        (short) 1); 
                    // log the trap after the queueing
                    logMessage(logEntry);
                } else {
                     cLog.warn("WARN"," Snmp Agent not available .");
                }  
            } else {
                // suppressed, only enqueue and log the trap
                mQueueHandle.enqueueAlertLog(
                    logEntry, 
                    null,
                    (short) 1); 
                // Suppressed entries skip the lookup and the send but are still archived and
                // logged.
                logMessage(logEntry);
            }
        }  catch(KernelException kernelExc){
            cLog.error("ERROR",kernelExc);
        }         
        catch(RemoteException remoteExc)  {
            cLog.error("ERROR",remoteExc);
        } catch (Throwable t) {
            cLog.error("ERROR",t);
        }
    }
    /**
     * sets the trap type, subtype and units from the entry's resource.
     *
     * @param logEntry
     */
    private void setTrapTypes(AlertLogEntry logEntry, WelnomexSnmpTrap welnomexTrap) {
        // Both numbers start at 0 and units is reset to empty, so a resource matching none of the
        // names below yields type 0, subtype 0 and no units, and a units value from the previous
        // entry is never reused.
        int trapType = 0;
        int trapSubType = 0;
        units = "";
        
        // Names are matched with equals, so the match is exact and case-sensitive; a null resource
        // throws NullPointerException, which doAction catches. The first seven names use type 80
        // with units of occurrence or milliseconds; the rest use type 90.
        if( logEntry.getResource().equals( "OCCURRENCE" ) ) {
            trapType = 80;
            trapSubType = 1;
            units = "occurrence";
        } 
        else if( logEntry.getResource().equals( "CPU_TIME" ) ) {
            trapType = 80;
            trapSubType = 2;
            units = "milliseconds";
        } 
        else if( logEntry.getResource().equals( "RESIDENT_TIME" ) ) {
            trapType = 80;
            trapSubType = 5;
            units = "milliseconds";
        } 
        else if( logEntry.getResource().equals( "WAIT_TIME" ) ) {
            trapType = 80;
            trapSubType = 3;
            units = "milliseconds";
        } 
        else if( logEntry.getResource().equals( "RESIDENT_TIME_INFLIGHT" ) ) {
            trapType = 80;
            trapSubType = 4;
            units = "milliseconds";
        } 
        else if( logEntry.getResource().equals( "LOCK_ACQUISITION_INFLIGHT" ) ) {
            trapType = 80;
            trapSubType = 6;
            units = "milliseconds";
        } 
        else if( logEntry.getResource().equals( "LOCK_ACQUISITION" ) ) {
            trapType = 80;
            trapSubType = 7;
            units = "milliseconds";
        } 
        else if( logEntry.getResource().equals( "UNAVAILABLE" ) ) {
            // UNAVAILABLE, pmi.percentHeapUsed and threadPool.percentUsed set no units, so their
            // threshold and offending value texts end in a bare space.
            trapType = 90;
            trapSubType = 31;
        } 
        else if( logEntry.getResource().equals( "cpu.usage.avgPlatform" ) ) {
            trapType = 90;
            trapSubType = 20;
            units = "percent";
        } 
        else if( logEntry.getResource().equals( "cpu.usage.avgJvm" ) ) {
            trapType = 90;
            trapSubType = 21;
            units = "percent";
        } 
        else if( logEntry.getResource().equals( "garbage.percentHeapUsed" ) ) {
            trapType = 90;
            trapSubType = 22;
            units = "percent";
        } 
        else if( logEntry.getResource().equals( "garbage.avgPercentHeapUsed" ) ) {
            trapType = 90;
            trapSubType = 23;
            units = "percent";
        } 
        else if( logEntry.getResource().equals( "garbage.gcRate" ) ) {
            trapType = 90;
            trapSubType = 24;
            units = "collections per minute";
        } 
        else if( logEntry.getResource().equals( "garbage.collectionTime" ) ) {
            trapType = 90;
            trapSubType = 25;
            units = "milliseconds per minute";
        } 
        else if( logEntry.getResource().equals( "connectionPoolModule.percentUsed" ) ) {
            trapType = 90;
            trapSubType = 26;
            units = "percent";
        } 
        else if( logEntry.getResource().equals( "connectionPoolModule.concurrentWaiters" ) ) {
            trapType = 90;
            trapSubType = 34;
            units = "concurrent waiters";
        } 
        else if( logEntry.getResource().equals( "j2cModule.percentUsed" ) ) {
            trapType = 90;
            trapSubType = 28;
            units = "percent";
        } 
        else if( logEntry.getResource().equals( "request.requestRate" ) ) {
            trapType = 90;
            trapSubType = 29;
            units = "requests per minute";
        } 
        else if( logEntry.getResource().equals( "capacity.userSessions" ) ) {
            trapType = 90;
            trapSubType = 30;
            units = "number of user sessions";
        } 
        else if( logEntry.getResource().equals( "request.avgResponseTime" ) ) {
            trapType = 90;
            trapSubType = 32;
            units = "milliseconds";
        } 
        else if( logEntry.getResource().equals( "request.errorRate" ) ) {
            trapType = 90;
            trapSubType = 33;
            units = "errors per minute";
        } 
        else if( logEntry.getResource().equals( "pmi.percentHeapUsed" ) ) {
            // Shares subtype 22 with garbage.percentHeapUsed, so both resources reach the receiver
            // with the same type and subtype.
            trapType = 90;
            trapSubType = 22;
        } 
        else if( logEntry.getResource().equals( "threadPool.percentUsed" ) ) {
            trapType = 90;
            trapSubType = 27;
        } 

        welnomexTrap.setTrapType(trapType);
        welnomexTrap.setTrapSubType(trapSubType);
    }
    // creates the welnomex snmp trap
    public WelnomexSnmpTrap createSnmpTrap(AlertLogEntry logEntry) 
    {
        WelnomexSnmpTrap welnomexTrap = new WelnomexSnmpTrap();

        // set the Trap type, subtype
        setTrapTypes(logEntry, welnomexTrap);
        // The trap date's toString() becomes the timestamp; a null date throws here and ends in
        // doAction's error log.
        welnomexTrap.setTrapTimeStamp( logEntry.getTrapDate().toString() ); 
        welnomexTrap.setTrapName(logEntry.getTrapName());
        // A nonzero platform type passes the app server name through unchanged; for type 0 the
        // part after the last dot is read as a decimal process id and rewritten in hex.
        if (logEntry.getPlatformType() != 0){
            welnomexTrap.setTrapDevice(logEntry.getAppServer());
        } else {
            // convert the process id after the last dot to hex
            String app = logEntry.getAppServer();
            // Example: "node1.server.4660" gives pid "4660", rewritten as "node1.server.1234".
            // With no dot, i is -1 and the whole name is parsed. A "--" or empty tail is kept as
            // is; any other non-numeric tail throws NumberFormatException, which doAction catches.
            int i = app.lastIndexOf(".");
            String pid = app.substring(i+1);
            if (!(pid.equals("--") || pid.equals("")) ) {
                String newapp  = app.substring(0,i+1) + 
                            Integer.toHexString(Integer.parseInt(pid));
                welnomexTrap.setTrapDevice(newapp);
            } else {
                welnomexTrap.setTrapDevice(app);
            }
        }
        
        // A null request, method, SQL match, operator or offending content is sent as "N/A", the
        // same placeholder LogAction prints.
        if( logEntry.getRequest() == null )
            welnomexTrap.setTrapFilterRequest("N/A");
        else
            welnomexTrap.setTrapFilterRequest(logEntry.getRequest());
        
        if( logEntry.getMethod() == null )
            welnomexTrap.setTrapFilterMethod("N/A");
        else
            welnomexTrap.setTrapFilterMethod(logEntry.getMethod());
            
        if( logEntry.getSqlMatch() == null )
            welnomexTrap.setTrapFilterSQL("N/A");
        else
            welnomexTrap.setTrapFilterSQL(logEntry.getSqlMatch()); 
        
        if( logEntry.getMaxMin() == null )
            welnomexTrap.setTrapThresholdOperator("N/A");
        else
            welnomexTrap.setTrapThresholdOperator(logEntry.getMaxMin());               
            
        // format small thresholds with enough fraction digits
        String thresh = logEntry.getThreshold() + "";
        // A zero threshold keeps the plain double text "0.0". Otherwise DecimalFormat uses the
        // default locale's pattern, so in an English locale 1234.5678 becomes "1,234.568". Values
        // below 1 in magnitude get extra fraction digits so they do not round to 0.
        if (logEntry.getThreshold() != 0) {
            NumberFormat threshFormat = new DecimalFormat();
            if (Math.abs(logEntry.getThreshold()) < 1) {
                // Above 1e-7 the format uses 8 digits, so 0.25 gives "0.25000000"; at or below it,
                // 15 digits, so 1e-9 gives "0.000000001000000".
                if (Math.abs(logEntry.getThreshold()) > 0.0000001)
                    threshFormat.setMinimumFractionDigits(8);
                else
                    threshFormat.setMinimumFractionDigits(15);  // you're going to need this many digits for 1/10^15
            }
            thresh = threshFormat.format(logEntry.getThreshold());
        }
        // units comes from setTrapTypes, called at the start of this method; 500 with CPU_TIME
        // gives "500 milliseconds".
        welnomexTrap.setTrapThresholdValue(thresh + " " + units);
        
        welnomexTrap.setTrapNumOfOccurences( logEntry.getNumberOfHits() );

        // offending counter is integer, not double
        if( logEntry.getResource().equals( "OCCURRENCE" ) )
        {
            // The cast drops any fraction, so 3.0 gives "3 occurrence", while other resources
            // print the double as is, e.g. "3.0 milliseconds".
            long offValue = (long) logEntry.getOffendingValue();
            welnomexTrap.setTrapOffendingValue( offValue + " " + units );
        }
        else
            welnomexTrap.setTrapOffendingValue( logEntry.getOffendingValue() + " " + units);

        if( logEntry.getOffendingContent() == null )
        welnomexTrap.setTrapOffendingContent("N/A");
       else
        welnomexTrap.setTrapOffendingContent(logEntry.getOffendingContent());

        // Severity splits at the inherited SEVERITY_LOW and SEVERITY_HIGH: at or below low is
        // HARMLESS, strictly between the two is MINOR, and at or above high is CRITICAL.
        if (logEntry.getSeverity() <= SEVERITY_LOW)
            welnomexTrap.setSeverity("HARMLESS");
        else if (logEntry.getSeverity() > SEVERITY_LOW && logEntry.getSeverity() < SEVERITY_HIGH)
            welnomexTrap.setSeverity("MINOR");
        else if (logEntry.getSeverity() >= SEVERITY_HIGH)
            welnomexTrap.setSeverity("CRITICAL");
        
        return welnomexTrap;
    }
}
