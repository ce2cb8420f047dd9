/*
 * Wraps one address string; getName returns that address unchanged.
 */
package com.welnomex.publish.trap;

public class EmailRecipient {
   private String mAddress;

   public EmailRecipient(String address) {
      mAddress = address;
   }

   public String getName() {
      return mAddress;
   }
}
