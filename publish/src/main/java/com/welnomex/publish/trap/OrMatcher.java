package com.welnomex.publish.trap;

/**
 * Node pairing a left and a right matcher; it only stores and returns them and evaluates nothing
 * itself.
 */
public class OrMatcher implements IMatcher {
   private IMatcher mLeft;
   private IMatcher mRight;

   public OrMatcher(IMatcher left, IMatcher right) {
      mLeft = left;
      mRight = right;
   }

   public IMatcher getMatcherLeft() {
      return mLeft;
   }

   public IMatcher getMatcherRight() {
      return mRight;
   }
}
