/*
 * Static entry points that forward session listing, attribute and invalidation requests, each
 * given as an input map, to the HTTP helper returned by ProbeUtils. Each call is wrapped in
 * DEBUG_MID entry and exit tracing. When no helper is available, the two query methods return an
 * empty set and invalidation returns null. getHttpHelper is called once for the null check and
 * again for the forwarded call.
 */
package com.welnomex.command.http;

import com.welnomex.probe.ProbeUtils;
import com.ibm.tivoli.itcam.toolkit.util.logging.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HttpSessionsAnalizer {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)12 1.3 itcam.dc/ppe.probe/java/com/welnomex/command/http/HttpSessionsAnalizer.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 6/26/06 19:28:48\n\n";

	public static final String CLASS_NAME = "com.welnomex.command.http.HttpSessionsAnalizer";
    
	public static final String TRACE_COMPONENT = "CYN.trc.datacollector"; 

	/**
	 * Shared trace logger; each method checks isLogging first, so entry and exit records are
	 * written only when DEBUG_MID is enabled.
	 */
	public static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger( TRACE_COMPONENT );
	
	public static Set functionGetHttpSession(Map inputs) {
        String METHOD = "functionGetHttpSession(Map inputs)";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, inputs);
        }
        // Starting with an empty set gives callers a non-null result when no helper is set.
        Set result = new HashSet();
		if (ProbeUtils.getHttpHelper() != null) {
			result = ProbeUtils.getHttpHelper().functionGetHttpSession(inputs);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, 
            		result);
        }
		return result; 
	}
    
    public static Set functionGetHttpSessionAttribute(Map inputs) {
        String METHOD = "functionGetHttpSessionAttribute";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, inputs);
        }
        Set result = new HashSet();
        if (ProbeUtils.getHttpHelper() != null) {
            result = ProbeUtils.getHttpHelper().functionGetHttpSessionAttribute(inputs);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, result);
        }
        return result;
    }
    
    public static Set functionInvalidateHttpSession(Map inputs) {
        String METHOD = "functionInvalidateHttpSession";
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            TRC_LOGGER.entry(LogLevel.DEBUG_MID, CLASS_NAME, METHOD, inputs);
        }
        // Unlike the query methods, this returns null when no helper exists, so callers must check
        // for null.
        Set result = null;
        if (ProbeUtils.getHttpHelper() != null) {
            result = ProbeUtils.getHttpHelper().functionInvalidateHttpSession(inputs);
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID)) {
            // Exit is traced without the result, unlike the other two methods.
            TRC_LOGGER.exit(LogLevel.DEBUG_MID, CLASS_NAME, METHOD);
        }
        return result;
    }
}
