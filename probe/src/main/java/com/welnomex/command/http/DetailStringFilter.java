package com.welnomex.command.http;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Passes a value matching the pattern named in the inputs; "*" in a pattern stands for any run of
 * characters.
 */
class DetailStringFilter implements DetailFilter {

  DetailStringFilter(String filterName) {
    this.filterName = filterName;
  }

  // a null, empty or "*" pattern matches everything, even a null value
  static boolean matches(String value, String pattern) {
    if (pattern == null || pattern.length() == 0 || pattern.equals("*")) {
      return true;
    }
    if (value == null) {
      return false;
    }
    String[] parts = pattern.split("\\*", -1);
    StringBuffer regex = new StringBuffer();
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        regex.append(".*");
      }
      regex.append(Pattern.quote(parts[i]));
    }
    return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
  }

  public boolean apply(Object data, Map inputs) {
    return matches(data == null ? null : data.toString(), (String) inputs.get(filterName));
  }

  String filterName;
}
