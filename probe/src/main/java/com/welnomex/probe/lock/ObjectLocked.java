/*
 * An empty public class, with no fields or methods of its own.
 */
package com.welnomex.probe.lock;

public class ObjectLocked {
}
