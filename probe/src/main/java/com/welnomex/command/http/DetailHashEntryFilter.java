/*
 * Tests a session attribute map against optional key and value patterns read from the inputs. The
 * map passes when at least one entry matches both patterns, and the pattern test is delegated to
 * DetailStringFilter.matches.
 */
package com.welnomex.command.http;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class DetailHashEntryFilter implements DetailFilter {

  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)09 1.1 itcam.dc/ppe.probe/java/com/welnomex/command/http/DetailHashEntryFilter.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/30/06 00:59:33\n\n";

  DetailHashEntryFilter(String keyFilterName, String valueFilterName) {
    this.keyFilterName = keyFilterName;
    this.valueFilterName = valueFilterName;
  }

  public boolean apply(Object data, Map inputs) {
    String keyPattern = (String) inputs.get(keyFilterName);
    String valuePattern = (String) inputs.get(valueFilterName);
    // With neither pattern given, every map passes, even an empty one; if only one is given, the
    // other null pattern goes to matches unchanged.
    if (keyPattern == null && valuePattern == null) {
      return true;
    }
    // Data must be a HashMap with String keys and values, or the casts throw ClassCastException;
    // an empty map fails once any pattern is set.
    HashMap map = (HashMap) data;
    Set mapKeys = map.keySet();
    Iterator mapKeysIter = mapKeys.iterator();
    while (mapKeysIter.hasNext()) {
      String key = (String) mapKeysIter.next();
      String value = (String) map.get(key);
      if (DetailStringFilter.matches(key, keyPattern)
          && DetailStringFilter.matches(value, valuePattern)) {
        return true;
      }
    }
    return false;
  }

  String keyFilterName;
  String valueFilterName;
}
