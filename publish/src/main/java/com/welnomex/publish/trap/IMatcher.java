/*
 * Empty marker type shared by StringMatcher, AndMatcher and OrMatcher.
 */
package com.welnomex.publish.trap;

public interface IMatcher {
}
