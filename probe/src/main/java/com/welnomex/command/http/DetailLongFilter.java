/*
 * Base for filters on Long detail values: apply reads the criterion under filterName, converts it
 * to a Long and hands both values to the subclass's compare.
 */
package com.welnomex.command.http;

import java.util.Map;

abstract class DetailLongFilter implements DetailFilter {
  
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)10 1.2 itcam.dc/ppe.probe/java/com/welnomex/command/http/DetailLongFilter.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 6/9/06 08:10:19\n\n";
	
  DetailLongFilter(String filterName) {
    this.filterName = filterName;
  }
  
  public abstract boolean compare( Long data, Long filter );
  
  public boolean apply(Object data, Map inputs) {
    Object filter = inputs.get(filterName);
    // A missing criterion accepts every value, but a null value fails once a criterion exists.
    if (filter == null) return true;
    if (data == null) return false;
    Long filterLongValue = convertToLong(filter);
    // An empty or "*" criterion string converts to null and means no filtering.
    if (filterLongValue == null) {
      return true;
    }
    return compare( (Long) data, filterLongValue );
  }
  
  private Long convertToLong(Object obj) {
    if (obj instanceof Long) {
      return (Long) obj;
    } else if (obj instanceof Number) {
      return new Long( ((Number) obj).longValue());
    } else if (obj instanceof String) {
      String str = (String) obj;
      if (str.length() == 0 || str.equals("*")) {
        return null;
      } else {
        // Other strings are parsed as decimal, so text such as "abc" throws NumberFormatException
        // out of apply.
        return new Long(str);
      }
    } else {
      // should not happen!
      throw new ClassCastException();
    }
  }
  
  String filterName;
}
