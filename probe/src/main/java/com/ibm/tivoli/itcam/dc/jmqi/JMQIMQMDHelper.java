package com.ibm.tivoli.itcam.dc.jmqi;

import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.BcmBootstrap;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLogger;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ITraceLoggerInitNotifyRecipient;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.LogLevel;
import com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging.ProxyLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The JMQIMQMDHelper reads the correlation ID, message ID, put date and put time
 * out of an MQMD object via reflection. It also reads the integer value of a PINT object.
 */
public class JMQIMQMDHelper {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "5724-L62\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "(C) Copyright IBM Corp. 2010 All Rights Reserved.\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "US Government Users Restricted Rights - Use, duplication or\n" + //$NON-NLS-1$
            "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" + //$NON-NLS-1$
            "\n" + //$NON-NLS-1$
            "@(#)54 1.1 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/jmqi/JMQIMQMDHelper.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 4/8/10 10:43:54\n" + //$NON-NLS-1$
            "\n"; //$NON-NLS-1$

    /**
     * Traditional 'identifier line'
     */
    public static final String ID = "@(#)54 1.1 itcam.dc/ppe.probe/java/com/ibm/tivoli/itcam/dc/jmqi/JMQIMQMDHelper.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 4/8/10 10:43:54"; //$NON-NLS-1$

    /**
     * Fixed point APAR number each change relates to, or "none"
     */
    public static final String MAINT = "205696, 205756, 206627"; //$NON-NLS-1$

    /**
     * Trace logger name
     */
    public static final String TRACE_LOGGER = "CYN.trc.dc.jmqi.JMQIMQMDHelper"; //$NON-NLS-1$

    private static ITraceLogger traceLogger;

    /**
     * Set only from the logger's init callback, so it stays false until that fires; until then
     * entry, exit and error tracing are all skipped.
     */
    private static boolean traceEnabled;

    static {
        try {
            // The callback sets traceEnabled under the class lock, the same lock getInstance uses.
            traceLogger = ProxyLogger.getTraceLogger(TRACE_LOGGER, new ITraceLoggerInitNotifyRecipient() {
                public void notifyTraceLoggerInitialized(ITraceLogger tl) {
                    synchronized (JMQIMQMDHelper.class) {
                        traceEnabled = tl.isLogging(LogLevel.DEBUG_MAX);
                    }
                }
            });
            // The instance is created here, ahead of any call, so getInstance normally skips its
            // lock.
            BcmBootstrap.registerProductClass(JMQIMQMDHelper.class);
            theOneAndOnly = new JMQIMQMDHelper();
        } catch (Throwable t) {
            // Failures are reported but never rethrown, so the class still loads and theOneAndOnly
            // may stay null for getInstance to fill later. The inner catch absorbs anything the
            // reporting itself throws, including a traceLogger left null.
            try {
                final String METHOD = "static initializer"; //$NON-NLS-1$
                BcmBootstrap.exceptionOccurred(JMQIMQMDHelper.class, METHOD, t);
                if (traceLogger.isLogging(LogLevel.ERROR)) {
                    traceLogger.exception(LogLevel.ERROR, JMQIMQMDHelper.class, METHOD, t);
                }
            } catch (Throwable t2) {
                // Ignore everything
            }
        }
    }

    /**
     * Private, so instances come only from the static initializer and getInstance.
     */
    private JMQIMQMDHelper() {
        // Nothing to do
    }

    // This class must have only one single instance
    public static volatile boolean enabled = false;
    private static JMQIMQMDHelper theOneAndOnly;

    // The Reflect objects
    Class clazz_mqmd = null;

    // For the MQMD object:
    Method method_mqmd_getCorrelId = null;

    Method method_mqmd_getMsgId = null;

    Method method_mqmd_getPutDate = null;

    Method method_mqmd_getPutTime = null;

    /**
     * Guards the one-time lookup of the four MQMD getters.
     */
    Object mqmdLock = new Object();

    Object mqi_mqmdLock = new Object();

    // For the PINT object
    Class clazz_jmqi_pint = null;

    Field field_jmqi_pint_x = null;

    Object jmqi_pintLock = new Object();

    /**
     * Get the unique instance of this helper class.
     * 
     */
    public static JMQIMQMDHelper getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (theOneAndOnly == null) {
            // Lock on class, not instance of this object
            synchronized (JMQIMQMDHelper.class) {
                // Check again now in synch state
                if (theOneAndOnly == null) {
                    theOneAndOnly = new JMQIMQMDHelper();
                }
            }
        }
        return theOneAndOnly;
    }

    /**
     * This method is to retrieve the put date, put time, "CorrelId" and "MsgId" from the given MQMD object.
	 */
    public Map retrieveJMQIContext(Object objMQMD) {
        final String METHOD = "retrieveJMQIContext(Object objMQMD)"; //$NON-NLS-1$
        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objMQMD);
        }

        // Now, get the attributes from the objMQMD
        Map attributesMap = new HashMap();

        try {
            // The getters are resolved once, from the class of the first MQMD passed in, and
            // reused for every later call. All callers must therefore pass objects of that same
            // class. The check is made under the lock, so no thread sees the class set before its
            // getters are.
            synchronized (mqmdLock) {
                if (clazz_mqmd == null) {
                    clazz_mqmd = objMQMD.getClass();

                    if (method_mqmd_getCorrelId == null) {
                        method_mqmd_getCorrelId = ProbeUtils.getMethod(clazz_mqmd, "getCorrelId", null); //$NON-NLS-1$
                    }
                    
                    if (method_mqmd_getMsgId == null) {
                        method_mqmd_getMsgId = ProbeUtils.getMethod(clazz_mqmd, "getMsgId", null); //$NON-NLS-1$
                    }

                    if (method_mqmd_getPutDate == null) {
                        method_mqmd_getPutDate = ProbeUtils.getMethod(clazz_mqmd, "getPutDate", null); //$NON-NLS-1$
                    }

                    if (method_mqmd_getPutTime == null) {
                        method_mqmd_getPutTime = ProbeUtils.getMethod(clazz_mqmd, "getPutTime", null); //$NON-NLS-1$
                    }

                }
            }

            // A null objMQMD, a missing getter or an unexpected return type throws here. Because
            // all four reads come before any put, a failure always yields an empty map.
            byte[] corrid = (byte[]) method_mqmd_getCorrelId.invoke(objMQMD, null);
            byte[] msgid = (byte[]) method_mqmd_getMsgId.invoke(objMQMD, null);
            String putdate = (String)method_mqmd_getPutDate.invoke(objMQMD, null);
            String puttime = (String)method_mqmd_getPutTime.invoke(objMQMD, null);
            
            // Values are stored as the getters return them: strings for the date and time, byte
            // arrays for the two IDs. A getter returning null gives a null value under its key.
            attributesMap.put("PutDate", putdate); //$NON-NLS-1$
            attributesMap.put("PutTime", puttime); //$NON-NLS-1$
            attributesMap.put("CorrelId", corrid); //$NON-NLS-1$
            attributesMap.put("MsgId", msgid); //$NON-NLS-1$
         

        } catch (Throwable t) {
            // Errors are only traced, and only when DEBUG_MAX tracing is on; the caller cannot
            // tell a failure from an empty result.
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, attributesMap.toString());
        }

        return attributesMap;
    }

    /**
     * This method is to retrieve the integer value "x" from the given PINT object, or 0 if it cannot be read.
     */
    public int getPintValue(Object objPintCompCode) {
        final String METHOD = "getPintValue(Object objPintCompCode)"; //$NON-NLS-1$
        if (traceEnabled) {
            traceLogger.entry(LogLevel.DEBUG_MAX, this, METHOD, objPintCompCode);
        }

        int value = 0;
        try {
            // As for the MQMD, the field "x" is looked up once from the first object's class and
            // reused for every later object, checked under the lock as for the MQMD.
            synchronized (jmqi_pintLock) {
                if (clazz_jmqi_pint == null) {
                    clazz_jmqi_pint = objPintCompCode.getClass();

                    if (field_jmqi_pint_x == null) {
                        field_jmqi_pint_x = ProbeUtils.getField(clazz_jmqi_pint, "x"); //$NON-NLS-1$
                    }
                }
            }
            // value stays 0 unless the read succeeds, so 0 stands both for a real zero and for a
            // failure.
            if (field_jmqi_pint_x != null) {
                value = field_jmqi_pint_x.getInt(objPintCompCode);
            }

        } catch (Throwable t) {
            if (traceEnabled) {
                traceLogger.exception(LogLevel.ERROR, this, METHOD, t);
            }
        }

        if (traceEnabled) {
            traceLogger.exit(LogLevel.DEBUG_MAX, this, METHOD, value);
        }

        return value;
    }

}
