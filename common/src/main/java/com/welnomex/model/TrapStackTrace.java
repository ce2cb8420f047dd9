/*
 * Carries a stack trace as an array of strings, which is stored and returned by reference, not
 * copied.
 */
package com.welnomex.model;

import java.io.Serializable;

public class TrapStackTrace implements Serializable
{
    private String[] mStackTrace;

    public String[] getStackTrace() { return mStackTrace; }
    public void setStackTrace(String[] stackTrace) { mStackTrace = stackTrace; }
}
