package com.welnomex.probe.heap;

/**
 * Empty interface; it declares no methods, so implementers take on nothing.
 */
public interface NoHeapCollectionExceptionIntf {
}
