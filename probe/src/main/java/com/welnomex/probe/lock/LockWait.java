/*
 * An empty public class that declares no fields or methods.
 */
package com.welnomex.probe.lock;

public class LockWait {
}
