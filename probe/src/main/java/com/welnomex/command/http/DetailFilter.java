/*
 * Decides whether a collected session value passes the criteria supplied in an input map, and each
 * implementation reads its own criterion by key.
 */
package com.welnomex.command.http;

import java.util.Map;

interface DetailFilter {
	
    String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)08 1.1 itcam.dc/ppe.probe/java/com/welnomex/command/http/DetailFilter.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/30/06 00:59:31\n\n";
	
    /**
     * DetailLongFilter and DetailHashEntryFilter return true when the inputs lack their criterion,
     * so an empty map accepts everything.
     */
    public boolean apply(Object obj, Map map);
}
