/*
 * Pairs an execution context with a raw list of method-trace entries so they serialize together.
 * Both stay null until set, and the getters return the stored objects themselves.
 */
package com.welnomex.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TrapMethodTrace implements Serializable
{
    private ExecutionContext mExecutionContext;
    private ArrayList mMethodTrace;

    public ExecutionContext getExecutionContext() { return mExecutionContext; }
    public void setExecutionContext(ExecutionContext executionContext) { mExecutionContext = executionContext; }
    public ArrayList getMethodTrace() { return mMethodTrace; }
    public void setMethodTrace(ArrayList methodTrace) { mMethodTrace = methodTrace; }
}
