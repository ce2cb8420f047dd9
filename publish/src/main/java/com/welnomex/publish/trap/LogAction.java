/*
 * Records each alert entry three ways: as a readable multi-line message on the Log4J TRAPS
 * category logger, as an argument array logged under the "INFO" key of the shared Log, and as the
 * same text at debug level. doAction first sets the entry's suppressed flag from the inherited
 * suppressionQualified check and only then builds the text with createLogMessage, which prints
 * that flag, so this order matters. Missing text fields come out as "N/A" through na. The
 * threshold and offending value carry a units text that TemplateEmailAction supplies for the
 * entry's resource.
 */
package com.welnomex.publish.trap;

import com.welnomex.common.audit.Audit;
import com.welnomex.common.log.Log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogAction extends TrapAction {
    private static final String COPYRIGHT = "(c) 2002 Acme Widgets Ltd.\n" + 
                                         "All Rights Reserved\n";
                                         
    public static final String TRAPS_CATEGORY = "TRAPS"; 
    public static final Level TRAPS_LEVEL     = Level.INFO; 

    /**
     * Log4J logger for the TRAPS category, returned by getLogger and written at info level by
     * doAction.
     */
    private static Logger mLogger  = Logger.getLogger(TRAPS_CATEGORY);

    private static Log cLog = new Log(LogAction.class);
    private static Audit cAudit = new Audit();
    /**
     * Suppression is not enabled for logging.
     *
     * @return boolean false
     */
    public boolean isSuppressionEnabled() {
        return false;
    }
    
    /**
     * Logs the trap as a readable message, as message arguments and as a debug message.
     *
     */
    public void doAction(AlertLogEntry logEntry) {
        // Set to false first so the flag reflects only this call's check, whatever value the entry
        // arrived with; it is raised only when suppressionQualified holds.
        logEntry.setSuppressed( false );
        if (suppressionQualified())
            logEntry.setSuppressed( true );
        // create log message
        String logMessage = createLogMessage( logEntry );
        getLogger().info( logMessage );

        // Positional arguments for the INFO message: text fields go through na, the trap date is
        // passed as is, and the threshold, hit count and offending value are boxed. Unlike
        // createLogMessage, this list has no SQL match and no resource.
        Object[] log_args = new Object[]
                                       {
                                       na(logEntry.getTrapName()),
                                       logEntry.getTrapDate(),
                                       na(logEntry.getAppServer()),
                                       na(logEntry.getRequest()),
                                       na(logEntry.getMethod()),
                                       na(logEntry.getTrapCondition()),
                                       na(logEntry.getOffendingContent()),
                                       new Double(logEntry.getThreshold()),
                                       na(logEntry.getMaxMin()),
                                       new Integer(logEntry.getNumberOfHits()),
                                       new Double(logEntry.getOffendingValue())
                                           };
        
        cLog.info("INFO",log_args);

        cLog.debugMessage( logMessage );
    }
    
    
    /**
     * Maps null to "N/A" and any other object to its toString(), so a null method prints as
     * "Method = N/A".
     */
    String na(Object s ){
        if(s != null )
            return s.toString();
        else
            return "N/A";
    }

    
    /*
     * 
     * creates the message for logging.
     */
    public String createLogMessage (AlertLogEntry logEntry)
    {
        // Builds one "Name = value" line per field, each ending in a newline; the trap date,
        // threshold, hit count and offending value are appended directly and never become N/A.
        StringBuffer buffer = new StringBuffer();
           String NL = "\n";
           
        buffer.append("Trap Name = ");
        buffer.append(na(logEntry.getTrapName()));       
         buffer.append( NL );
        buffer.append("TrapDate = ");
         buffer.append( NL );
        buffer.append(logEntry.getTrapDate());
         buffer.append( NL );
        buffer.append("AppServer = ");
        buffer.append(na(logEntry.getAppServer()));
         buffer.append( NL );
        buffer.append("Request = ");
        buffer.append(na(logEntry.getRequest()));
         buffer.append( NL );
        buffer.append("Method = ");
        buffer.append(na(logEntry.getMethod()));
         buffer.append( NL );
        buffer.append("SQL = ");
        buffer.append(na(logEntry.getSqlMatch()));
         buffer.append( NL );
        buffer.append("Resource = ");
        buffer.append(na(logEntry.getResource()));
        buffer.append( NL );
        buffer.append("TrapCondition = ");
        buffer.append(na(logEntry.getTrapCondition()));
         buffer.append( NL );
        buffer.append("OffendingContent = ");
        buffer.append(na(logEntry.getOffendingContent()));
         buffer.append( NL );
        // The units text follows the number after a space, so a threshold of 500.0 prints as
        // "Threshold = 500.0 " followed by the units for the resource.
        buffer.append("Threshold = ");
        buffer.append(logEntry.getThreshold());
         buffer.append( " " );
        buffer.append(TemplateEmailAction.GetUnitsForResource(logEntry.getResource()));
         buffer.append( NL );
        buffer.append("MAX/MIN = ");
        buffer.append(na(logEntry.getMaxMin()));
         buffer.append( NL );
        buffer.append("Number Of Hits = ");
        buffer.append(logEntry.getNumberOfHits());
         buffer.append( NL );
        buffer.append("OffendingValue = ");
        buffer.append(logEntry.getOffendingValue());       
        buffer.append( " " );
        buffer.append(TemplateEmailAction.GetUnitsForResource(logEntry.getResource()));
         buffer.append( NL );
        // Shows the flag that doAction sets before calling this method; called on its own, it
        // prints whatever value the entry already holds.
        buffer.append("Supprressed = ");
        buffer.append(logEntry.isSuppressed());          
         buffer.append( NL );
        
        return buffer.toString();
        
    }
    
               
        /**
     * accessor to the Log4J TRAPS category logger.
     *
     * @return Logger
     */
    final static Logger getLogger() {
        return mLogger;
    }    
}
