/*
 * Sends a templated email about a fired trap to a fixed recipient list, then queues the alert
 * entry for archiving. doAction first marks the entry suppressed. Only when the inherited
 * suppressionQualified check returns false does it clear the flag, find the message dispatcher
 * through the lookup agent, fill the Traps template's placeholders through createResourceProps,
 * and send through the dispatcher's email engine. Placeholder values come from the entry, from
 * Configurator properties and from the shared resource bundle via i18n and GetUnitsForResource.
 * Both the suppressed path and the sent path end by enqueueing the entry and calling logMessage,
 * and every throwable raised inside doAction is caught and logged.
 */
package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;
import com.welnomex.common.util.FileUtil;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;
import com.welnomex.publish.Configurator;
import com.welnomex.trapdispatcher.TrapDispatcherIntf;
import com.welnomex.trapdispatcher.emailengine.EmailEngineIntf;
import com.welnomex.trapdispatcher.emailengine.EmailMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

public class TemplateEmailAction
    extends TrapAction
{
    public static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo\n" +
        "5724-L62\n" +
        "\n" +
        "(C) Copyright ExampleCo 2005 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with ExampleCo.\n" +
        "\n" +
        "@(#)56   1.3   ppe.publish/src/java/com/welnomex/publish/trap/TemplateEmailAction.java, am_ppe.publish, claret 12/30/04 20:39:10\n";
    

    public static final Log cLog = new Log(TemplateEmailAction.class);

    /**
     * Shared by every instance and thread. NumberFormat is not synchronized, so it is used only
     * while holding its own lock.
     */
    public static final NumberFormat cFormat = NumberFormat.getInstance();

    /**
     * Fallback text for absent values. Most uses pass it through i18n, which looks up the key
     * trap.i18n.N/A. TrapCondition, OffendingContent and an unknown Severity use it untranslated.
     */
    public static final String NA                    = "N/A";
    /**
     * Prefix for unit lookups: GetUnitsForResource reads trap.units.<resource>.
     */
    public static final String UNITS_RESOURCE_PREFIX = "trap.units";
    /**
     * Prefix for display translations: i18n reads trap.i18n.<value>.
     */
    public static final String RESOURCE_I18N_PREFIX  = "trap.i18n";


    // Template Constants
    public static final String TEMPLATE_NAME = "Traps";

    /**
     * Placeholder tokens, used as the keys of the Properties that createResourceProps builds for
     * the Traps template.
     */
    public static final String TRAP_NAME_TPT            = "<@TrapName@>";
    public static final String TRAP_INST_ID_TPT         = "<@TrapInstanceId@>";
    public static final String TRAP_DEFN_ID_TPT         = "<@TrapDefnId@>";
    public static final String TRAP_DATE_TPT            = "<@TrapDate@>";
    public static final String APP_SERVER_TPT           = "<@AppServer@>";
    public static final String REQUEST_TPT              = "<@Request@>";
    public static final String METHOD_TPT               = "<@Method@>";
    public static final String SQL_TPT                  = "<@SQL@>";
    public static final String RESOURCE_TPT             = "<@Resource@>";
    public static final String RESOURCE_UNITS_TPT       = "<@Units@>";
    public static final String TRAP_CONDITION_TPT       = "<@TrapCondition@>";
    public static final String OFFENDING_CONTENT_TPT    = "<@OffendingContent@>";
    public static final String THRESHOLD_TPT            = "<@Threshold@>";
    public static final String MAX_MIN_TPT              = "<@MaxMin@>";
    public static final String HITS_TPT                 = "<@Hits@>";
    public static final String OFFENDING_VALUE_TPT      = "<@OffendingValue@>";
    public static final String SEVERITY_TPT             = "<@Severity@>";
    public static final String VE_HOST_TPT              = "<@VeHost@>";
    public static final String VE_PORT_TPT              = "<@VePort@>";
    public static final String PROBE_ID                 = "<@ProbeId@>";
    public static final String GROUP_ID                 = "<@GroupId@>";

    // Configuration Props
    public static final String USER_PROP                = "user.name";
    /**
     * Keys read through Configurator. ve.port falls back to 80 and the content key falls back to
     * text.
     */
    public static final String VE_HOST_PROP             = "ve.host";
    public static final String VE_PORT_PROP             = "ve.port";
    public static final String EMAIL_CONTENT_PROP       = "welnomex.trap.email.content";
    public static final String EMAIL_CONTENT_DEFAULT    = "text";
    

    /**
     * Recipient addresses, joined with semicolons into a single To field on every send. The array
     * is kept as passed, not copied.
     */
    private String[] mRecipients;

    private ArchiveQueueHandle mQueueHandle =
                                 new ArchiveQueueHandle();
    

    public TemplateEmailAction(String[] recipientStrs)
    {
        mRecipients = recipientStrs;
    }

    /**
     * Perform the doAction.
     */
    public void doAction(AlertLogEntry logEntry)
    {
        try {
	    // The entry is marked suppressed before the check so that the suppressed path queues it
	    // with the flag set. The flag is cleared only when suppressionQualified returns false.
	    logEntry.setSuppressed(true);

	    if (!suppressionQualified())
		{
		    logEntry.setSuppressed(false);

		    // Get our factory
		    LookupAgent lookupAgent = LookupAgentFactory.getInstance().
			getLookupAgent();
	    
		    // Get the MessageDispatcher
		    ServiceProxy proxy = lookupAgent.lookup(new ServiceAttribute
							    ("MESSAGEDISPATCHER"));
	    
		    // A null proxy means no dispatcher is registered. The entry is then neither emailed
		    // nor queued, and only a warning is logged.
		    if (proxy != null) {
			TrapDispatcherIntf trapDispatcher = (TrapDispatcherIntf) proxy.getService();
			EmailEngineIntf eEngine = trapDispatcher.getEmailEngine();
		
			// create properties for the email template parameters
			Properties resourceProps = createResourceProps(logEntry);
		    
			String emailFrom = getEmailFrom();
            
			StringBuffer emailTo = new StringBuffer();
                
			// Example: recipients a and b give a;b. An empty array gives an empty To string.
			for (int i = 0; i < mRecipients.length; i++) {
			    emailTo.append(mRecipients[i]);
			    if (i  < mRecipients.length - 1)
				emailTo.append(";");
			}
        
			if (cLog.isDebugEnabled())
			    cLog.debugMessage("Sending email to " + emailTo.toString());
                
			Object[] strArgs = { logEntry.getTrapName(), emailTo.toString() };
			cLog.info("SEND_EMAIL", strArgs);
        
			// No CC or BCC recipients are used, and the final template argument is also null.
			String emailCC = null;
			String emailBcc = null;
            
			EmailMessage message = eEngine.createEmailMessageFromTemplate(emailFrom,
										      emailTo.toString(),
										      emailCC, emailBcc,
										      TEMPLATE_NAME,
										      resourceProps,
										      null);
            
			// The content type is read from configuration on every send and defaults to text.
			message.setContentType(getContentType());
			eEngine.send(message);
			// The entry is queued only after send returns. If send throws, a catch block logs the
			// error and nothing is queued.
			mQueueHandle.enqueueAlertLog(logEntry, null, (short) 0);
			logMessage(logEntry);
		    }
		    else {
			cLog.warn("WARN"," Email Engine not available .");
		    }
		}
	    else
		{
		    // Suppressed entries skip the lookup and the email but are still queued and logged,
		    // with the suppressed flag left true.
		    mQueueHandle.enqueueAlertLog(logEntry, null, (short) 0);
		    logMessage(logEntry);
		}
        } 
        catch (KernelException kernelExc) {
            cLog.error("ERROR", kernelExc);
        }
        catch (RemoteException remoteExc) {
            cLog.error("ERROR", remoteExc);
        }
	catch (Throwable unexpected)
	    {
		// Any other throwable, including runtime errors from building the template properties, is
		// logged here instead of reaching the caller.
		cLog.error("ERROR", unexpected);
	    }
    }
    
    
    
    protected String getEmailFrom()
    {
        // The sender address is the user.name property from Configurator, with no default applied.
        return Configurator.getInstance().getProperty(USER_PROP);
    }

    protected String getContentType()
    {
	String contentType = Configurator.getInstance().getProperty(EMAIL_CONTENT_PROP,
								    EMAIL_CONTENT_DEFAULT);
	if (cLog.isDebugEnabled())
	    cLog.debugMessage(" Email content type is " + contentType);
	return contentType;
    }

    /* 
     * Create the parameters for the email template.
     */
    
    protected Properties createResourceProps(AlertLogEntry logEntry)
    {
        // Properties extends Hashtable, which rejects null values. Each put below therefore
        // substitutes N/A or an empty string for a missing field, or leaves the key out.
        Properties resProps = new Properties();

         if (logEntry.getTrapName() != null) {
            resProps.put(TRAP_NAME_TPT, logEntry.getTrapName());
        }
        else {
            resProps.put(TRAP_NAME_TPT, i18n(NA));
        }

        if (logEntry.getTrapDate() != null) {
            // The date is rendered through its toString by string concatenation.
            resProps.put(TRAP_DATE_TPT, logEntry.getTrapDate() + "");
        }
        else {
            resProps.put(TRAP_DATE_TPT, i18n(NA));
        }

        if (logEntry.getAppServer() != null) {
            resProps.put(APP_SERVER_TPT, logEntry.getAppServer());
        }
        else {
            resProps.put(APP_SERVER_TPT, i18n(NA));
        }

        if (logEntry.getRequest() != null) {
            resProps.put(REQUEST_TPT, logEntry.getRequest());
        }
        else {
            resProps.put(REQUEST_TPT, i18n(NA));
        }

        if (logEntry.getMethod() != null) {
            resProps.put(METHOD_TPT, logEntry.getMethod());
        }
        else {
            resProps.put(METHOD_TPT, i18n(NA));
        }

        if (logEntry.getSqlMatch() != null) {
            resProps.put(SQL_TPT, logEntry.getSqlMatch());
        }
        else {
            resProps.put(SQL_TPT, i18n(NA));
        }

        if (logEntry.getResource() != null) {
            // The resource name is translated for display, while units are looked up with the raw
            // name. When the resource is null, the Units key is left out entirely.
            resProps.put(RESOURCE_TPT, i18n(logEntry.getResource()));
            resProps.put(RESOURCE_UNITS_TPT, GetUnitsForResource(logEntry.getResource()));
        }
        else {
            resProps.put(RESOURCE_TPT, i18n(NA));
        }

        if (logEntry.getTrapCondition() != null) {
            resProps.put(TRAP_CONDITION_TPT, logEntry.getTrapCondition());
        }
        else {
            resProps.put(TRAP_CONDITION_TPT, NA);
        }

        if (logEntry.getOffendingContent() != null) {
            resProps.put(OFFENDING_CONTENT_TPT, logEntry.getOffendingContent());
        }
        else {
            resProps.put(OFFENDING_CONTENT_TPT, NA);
        }

        // Severity is compared against the three TrapConstants levels; any other value shows
        // untranslated N/A.
        if (logEntry.getSeverity() == TrapConstants.SEVERITY_LOW) {
            resProps.put(SEVERITY_TPT, i18n("LOW"));
        }
        else if (logEntry.getSeverity() == TrapConstants.SEVERITY_MEDIUM) {
            resProps.put(SEVERITY_TPT, i18n("MEDIUM"));
        }
        else if (logEntry.getSeverity() == TrapConstants.SEVERITY_HIGH) {
            resProps.put(SEVERITY_TPT, i18n("HIGH"));
        }
        else {
            resProps.put(SEVERITY_TPT, NA);
        }

        // A threshold of exactly 0.0 is treated as unset and shown as N/A.
        if (logEntry.getThreshold() != 0.0) {
	    
	    // A fresh DecimalFormat is created on each call, so it needs no lock, unlike cFormat.
	    // Values under 1 in magnitude get padded fraction digits: 0.25 becomes 0.25000000 with 8
	    // digits, and 0.00000005 becomes 0.000000050000000 with 15. Larger values keep the default
	    // of at most three fraction digits, so 1234.5678 becomes 1,234.568 in an English locale.
	    NumberFormat threshFormat = new DecimalFormat();
	    
	    if (Math.abs(logEntry.getThreshold()) < 1.0) {
		if (Math.abs(logEntry.getThreshold()) > 1e-7)
		    threshFormat.setMinimumFractionDigits(8);
		else 
		    threshFormat.setMinimumFractionDigits(15);
	    }
	
            resProps.put(THRESHOLD_TPT, threshFormat.format(logEntry.getThreshold()));
        }
        else {
            resProps.put(THRESHOLD_TPT, i18n(NA));
        }

        if (logEntry.getMaxMin() != null) {
            resProps.put(MAX_MIN_TPT, i18n(logEntry.getMaxMin()));
        }
        else {
            resProps.put(MAX_MIN_TPT, i18n(NA));
        }

        synchronized (cFormat) {
            // The default number format adds grouping and keeps at most three fraction digits; for
            // example 12345 hits become 12,345 in an English locale.
            resProps.put(HITS_TPT, cFormat.format(logEntry.getNumberOfHits()));
        }

        // Conditions beginning with Resource show N/A instead of the offending number.
        if (logEntry.getTrapCondition() != null
            && logEntry.getTrapCondition().startsWith("Resource")) {
            resProps.put(OFFENDING_VALUE_TPT, i18n(NA));
        } else {
            synchronized (cFormat) {
                resProps.put(OFFENDING_VALUE_TPT, cFormat.format(logEntry.getOffendingValue()));
            }
        }
        
        // The VeHost key is omitted when neither configuration nor the local host lookup yields a
        // name.
        String veHost = getVeHost();
        if (veHost != null)
            resProps.put(VE_HOST_TPT, veHost);
        
        String vePort = getVePort();
        if (vePort != null)
            resProps.put(VE_PORT_TPT, vePort);
        
        // TrapInstanceId is left out when null, while ProbeId and GroupId fall back to an empty
        // string.
        if (logEntry.getTrapInstanceId() != null)
            resProps.put(TRAP_INST_ID_TPT, logEntry.getTrapInstanceId());
        
        // The definition ID is turned into a string by concatenation, so this key is always
        // present.
        resProps.put(TRAP_DEFN_ID_TPT, logEntry.getTrapDefnId() + "");
        
        if (logEntry.getProbeId() != null) {
            resProps.put(PROBE_ID, logEntry.getProbeId());
	    
        }
        else {
            resProps.put(PROBE_ID,"");
        }
        if (logEntry.getGroupId() != null)
            resProps.put(GROUP_ID, logEntry.getGroupId());
	else {
            resProps.put(GROUP_ID,"");
        }
        return resProps;
    }
    
    public String getVeHost()
    {
       // Uses ve.host when it is configured. Otherwise it falls back to this machine's host name,
       // and returns null if the name cannot be resolved or a security manager forbids the lookup.
       String veHost = Configurator.getInstance().getProperty(VE_HOST_PROP);
       
        if (veHost == null) {
            try {   
            
                return InetAddress.getLocalHost().getHostName();
            }
            catch(UnknownHostException unknown){
                
            }
            catch(SecurityException insecure){                
            }
            return null;
        }
        else
            return veHost;
    }
    
    
    public String getVePort()
    {
        // Defaults to port 80 when ve.port is not configured.
        return Configurator.getInstance().getProperty(VE_PORT_PROP, "80");
    }
    
    public String i18n(String value)
    {
        try {
            if (value == null)
                return "";
            
            ResourceBundle bundle = FileUtil.getResourceBundle();
            // Looks up trap.i18n.<value>; for example HIGH reads trap.i18n.HIGH. A lookup that
            // raises MissingResourceException logs a warning and returns the value unchanged. A
            // null value yields an empty string.
            String i18nVal = bundle.getString(RESOURCE_I18N_PREFIX + '.' + value);
            
            if (i18nVal == null)
                return value;
            else
		return i18nVal;
        }
        catch (MissingResourceException missExc) {
            cLog.warn("WARN", "MISSING_RESOURCE_BUNDLE");
            return value;
        }
    }
    
    
    public static String GetUnitsForResource(String resourceName) 
    {
        try {
            if (resourceName == null)
                return "";
            
            ResourceBundle bundle = FileUtil.getResourceBundle();
            // Reads trap.units.<resourceName>. A missing entry gives an empty string rather than
            // the name. The method is static, unlike i18n, so it needs no instance.
            String unit = bundle.getString(UNITS_RESOURCE_PREFIX + '.' + resourceName);
            
            if (unit == null)
                return "";
            else
                return unit;

        }
        catch (MissingResourceException missExc) {
            cLog.warn("WARN", "MISSING_RESOURCE_BUNDLE");
            return "";
        }
       
    }


}
