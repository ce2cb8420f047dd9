/*
 * An empty public interface that declares no constants and no methods.
 */
package com.welnomex.pmi;

public interface PmiConstants
{
}
