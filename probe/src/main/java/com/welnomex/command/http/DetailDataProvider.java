/*
 * Supplies one value per HTTP session for a session detail; the providers in SessionDetailsList
 * return the id, user name, two timestamps, the size or the attribute map.
 */
package com.welnomex.command.http;

import javax.servlet.http.HttpSession;

interface DetailDataProvider {
	  
	String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)07 1.1 itcam.dc/ppe.probe/java/com/welnomex/command/http/DetailDataProvider.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/30/06 00:59:30\n\n";
		
	/**
	 * Time and size providers return a Long, because the Long-based filters cast the data to Long.
	 */
	public Object getData(HttpSession session);
}
