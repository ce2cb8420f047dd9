/*
 * Holds TempHeapReferenceObject, a mutable record whose package-visible fields are assigned
 * directly and then read back through getters. The getters have the same names and types as
 * HeapReference's, but the class does not implement that interface and has no
 * incrementNumberOfObjects. The heap test shows HeapReferenceImpl's constructor taking one of
 * these and producing a record equal to one built from the same values.
 */
package com.welnomex.probe.heap;

public class ObjectReferenceFinder {

	/**
	 * Filled field by field while the heap is walked, then copied into a HeapReferenceImpl.
	 */
	public static class TempHeapReferenceObject {
		/**
		 * Package access lets code in this package assign the fields without setters; fields never
		 * assigned stay null for strings and 0 for numbers.
		 */
		String className;
		short allocatingRequestType;
		String allocatingRequestName;
		String allocatingApplicationName;
		String allocatingClassName;
		String allocatingMethodName;
		int allocatingLineNumber;
		/**
		 * The heap test never sets this field, and the resulting HeapReferenceImpl still equals a
		 * record with count 6, because the count is not part of equality.
		 */
		int currentNumOfObjects;
		/**
		 * The referenceObject fields repeat the allocation-site layout for the second object, so
		 * one record pairs two classes and their two sites.
		 */
		String referenceObjectClassName;
		short referenceObjectAllocatingRequestType;
		String referenceObjectAllocatingRequestName;
		String referenceObjectAllocatingApplicationName;
		String referenceObjectAllocatingClassName;
		String referenceObjectAllocatingMethodName;
		int referenceObjectAllocatingLineNumber;
		int referenceType;

		/**
		 * Each getter returns its field exactly as stored, with no null-to-empty mapping; the test
		 * shows that mapping being done by HeapReferenceImpl.
		 */
		public String getClassName() { return className; }
		public short getAllocatingRequestType() { return allocatingRequestType; }
		public String getAllocatingRequestName() { return allocatingRequestName; }
		public String getAllocatingApplicationName() { return allocatingApplicationName; }
		public String getAllocatingClassName() { return allocatingClassName; }
		public String getAllocatingMethodName() { return allocatingMethodName; }
		public int getAllocatingLineNumber() { return allocatingLineNumber; }
		public int getCurrentNumOfObjects() { return currentNumOfObjects; }
		public String getReferenceObjectClassName() { return referenceObjectClassName; }
		public short getReferenceObjectAllocatingRequestType() { return referenceObjectAllocatingRequestType; }
		public String getReferenceObjectAllocatingRequestName() { return referenceObjectAllocatingRequestName; }
		public String getReferenceObjectAllocatingApplicationName() { return referenceObjectAllocatingApplicationName; }
		public String getReferenceObjectAllocatingClassName() { return referenceObjectAllocatingClassName; }
		public String getReferenceObjectAllocatingMethodName() { return referenceObjectAllocatingMethodName; }
		public int getReferenceObjectAllocatingLineNumber() { return referenceObjectAllocatingLineNumber; }
		public int getReferenceType() { return referenceType; }
	}
}
