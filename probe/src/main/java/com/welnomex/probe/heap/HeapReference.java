/*
 * Serializable read view of one heap reference record. It carries an object's class and allocation
 * site (request type and name, application, class, method, line), the same site fields for a
 * second, reference object, a reference type and a live-object count. incrementNumberOfObjects is
 * the only mutator, and the heap tests show it raising the count by one.
 */
package com.welnomex.probe.heap;

import java.io.Serializable;

public interface HeapReference extends Serializable {
	public String getClassName();
	public short getAllocatingRequestType();
	public String getAllocatingRequestName();
	public String getAllocatingApplicationName();
	public String getAllocatingClassName();
	public String getAllocatingMethodName();
	public int getAllocatingLineNumber();
	public int getCurrentNumOfObjects();
	public String getReferenceObjectClassName();
	public short getReferenceObjectAllocatingRequestType();
	public String getReferenceObjectAllocatingRequestName();
	public String getReferenceObjectAllocatingApplicationName();
	public String getReferenceObjectAllocatingClassName();
	public String getReferenceObjectAllocatingMethodName();
	public int getReferenceObjectAllocatingLineNumber();
	public int getReferenceType();
	public void incrementNumberOfObjects();
}
