/*
 * Leaf matcher holding one match string, which it stores and returns without matching anything.
 */
package com.welnomex.publish.trap;

public class StringMatcher implements IMatcher {
   private String mMatchString;

   public StringMatcher(String matchString) {
      mMatchString = matchString;
   }

   public String getMatchString() {
      return mMatchString;
   }
}
