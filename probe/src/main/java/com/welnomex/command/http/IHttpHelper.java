/*
 * Contract for the HTTP support used by the probe. It covers request info lookup, session
 * registration and counting, user lookup and request mapping. It also declares the session
 * functions to which HttpSessionsAnalizer forwards its input maps.
 */
package com.welnomex.command.http;

import com.welnomex.command.RequestInfo;
import com.welnomex.mapper.MappedRequest;
import com.ibm.tivoli.itcam.toolkit.ai.requestmapper.config.IRequestMapperContextEngine;

import java.util.Map;
import java.util.Set;

public interface IHttpHelper {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2009 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)92   1.3.1.1   itcam.dc/ppe.probe/java/com/welnomex/command/http/IHttpHelper.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/7/09 16:01:24\n\n";

	public static final String ID = "@(#)92   1.3.1.1   itcam.dc/ppe.probe/java/com/welnomex/command/http/IHttpHelper.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/7/09 16:01:24"; //$NON-NLS-1$

	public static final String MAINT = "@(#) 196276 "; //$NON-NLS-1$

	public RequestInfo getRequestInfo( int keyGroup );
	/**
	 * Sessions are taken as Object here and in getUserId, so the interface itself carries no
	 * servlet API type.
	 */
	public void registerHTTPSession( Object session );

	public Map getActiveSessionsMap();

	public Map getSessionUserNamesMap();
	public int getLiveServletSessionCount();
	public String getUserId( Object httpSession );

	/**
	 * Maps a request using the request mapper.
	 * 
	 * @param path The URL path.
	 * @param context The servlet context.
	 * @param contextEngine The request mapper context engine.
	 * 
	 * @return A <code>MappedRequest</code>.
	 */
	public MappedRequest getMappedRequest( String path, Object context, IRequestMapperContextEngine contextEngine );

    /**
     * Each takes a command's input map and returns a set; HttpSessionsAnalizer calls these only
     * after confirming that ProbeUtils has a helper.
     */
    public Set functionGetHttpSession(Map inputs);
    public Set functionGetHttpSessionAttribute(Map inputs);
    public Set functionInvalidateHttpSession(Map inputs);
    
    public boolean isRequestMapperInUse();
    public void incrementSessionCount();
    public void decrementSessionCount();
}
