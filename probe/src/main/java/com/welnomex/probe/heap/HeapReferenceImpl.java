/*
 * Holds one heap reference record: the class of an object and where it was allocated (request
 * type, request, application, class, method and line), the same details for the object that
 * references it, a reference type code and a running count of objects. An instance is built either
 * from an ObjectReferenceFinder.TempHeapReferenceObject, which forwards to the full constructor,
 * or directly with every field. The constructor fixes a hash over every identifying field, and
 * equals compares those same fields. The count can therefore grow through incrementNumberOfObjects
 * without changing identity, so an instance stays a stable key in hash-based collections while
 * matching records are tallied.
 */
package com.welnomex.probe.heap;

public class HeapReferenceImpl implements HeapReference {
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme\n" +
											"\n" +
											"5724-L62\n" +
											"\n" +
											"(C) Copyright Acme Corp. 2004, 2006 All Rights Reserved.\n" + 
											"\n" +
											"US Government Users Restricted Rights - Use, duplication or\n" +
											"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n";
	public static final String ID = "@(#)53 1.7 itcam.dc/ppe.probe/java/com/welnomex/probe/heap/HeapReferenceImpl.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/25/06 12:14:40";
	public static final String MAINT = "@(#) 154203";
	/**
	 * Identifying fields for the allocated object; together with the referencing fields below they
	 * feed both hashValue and equals, so they must not change after construction.
	 */
	private String className;
	private String allocatingRequestName;
	private String allocatingApplicationName;
	private String allocatingClassName;
	private String allocatingMethodName;
	/**
	 * Fields for the referencing object; the constructor replaces a null string here with an empty
	 * string, so their getters never return null.
	 */
	private String referenceClassName;
	private String referenceAllocatingRequestName;
	private String referenceAllocatingApplicationName;
	private String referenceAllocatingClassName;
	private String referenceAllocatingMethodName;
	private short allocatingRequestType;
	private short referenceAllocatingRequestType;
	private int allocatingLineNumber;
	private int referenceAllocatingLineNumber;
	/**
	 * Running count and the only field left out of hashValue and equals; incrementNumberOfObjects
	 * is its only mutator in this class.
	 */
	private int currentNumberOfObjects;
	/**
	 * Stored as a short; getReferenceType widens it back to int.
	 */
	private short referenceType;
	
	// hash code computed once in the constructor
	private int hashValue;	
	
	/**
	 * Unpacks the temporary record field by field into the full constructor, in that constructor's
	 * positional order.
	 */
	protected HeapReferenceImpl(ObjectReferenceFinder.TempHeapReferenceObject thro) {
		// getReferenceType() is narrowed to short, so a value outside -32768..32767 keeps only its
		// low 16 bits; for example, 65537 becomes 1.
		this(thro.getClassName(), 
			thro.getAllocatingRequestType(), thro.getAllocatingRequestName(), thro.getAllocatingApplicationName(), thro.getAllocatingClassName(), 
			thro.getAllocatingMethodName(), thro.getAllocatingLineNumber(), 
			thro.getCurrentNumOfObjects(), 
			thro.getReferenceObjectClassName(), thro.getReferenceObjectAllocatingRequestType(), thro.getReferenceObjectAllocatingRequestName(), 
			thro.getReferenceObjectAllocatingApplicationName(), thro.getReferenceObjectAllocatingClassName(), thro.getReferenceObjectAllocatingMethodName(), 
			thro.getReferenceObjectAllocatingLineNumber(), (short)thro.getReferenceType());		
	}
	/**
	 * Arguments are positional and many share the type String, so swapping two names still
	 * compiles but produces a different identity. className and the allocating strings must be
	 * non-null because hashCode() is called on them directly, while the referencing strings may be
	 * null.
	 */
	protected HeapReferenceImpl(String className, 
								short allocatingRequestType, String allocatingRequestName, String allocatingApplicationName, String allocatingClassName, 
								String allocatingMethodName, int allocatingLineNumber,
								int currentNumberOfObjects, 
								String referenceClassName, short referenceAllocatingRequestType, String referenceAllocatingRequestName, 
								String referenceAllocatingApplicationName, String referenceAllocatingClassName, String referenceAllocatingMethodName,
								int referenceAllocatingLineNumber, short referenceType) {
		this.className = className;
		this.allocatingRequestType = allocatingRequestType;
		this.allocatingRequestName = allocatingRequestName;
		this.allocatingApplicationName = allocatingApplicationName;
		this.allocatingClassName = allocatingClassName;
		this.allocatingMethodName = allocatingMethodName;
		this.allocatingLineNumber = allocatingLineNumber;
		this.currentNumberOfObjects = currentNumberOfObjects;
		// Null referencing names become empty strings so the hash below and equals can call
		// methods on them; as a result, a record with no referencing names equals one whose
		// referencing names are all empty.
		if (referenceClassName != null)
			this.referenceClassName = referenceClassName;
		else
			this.referenceClassName = "";
			
		this.referenceAllocatingRequestType = referenceAllocatingRequestType;

		if (referenceAllocatingRequestName != null)
			this.referenceAllocatingRequestName = referenceAllocatingRequestName;
		else 
			this.referenceAllocatingRequestName = "";
		
		if (referenceAllocatingApplicationName != null)
			this.referenceAllocatingApplicationName = referenceAllocatingApplicationName;
		else
			this.referenceAllocatingApplicationName = "";
			
		if (referenceAllocatingClassName != null)
			this.referenceAllocatingClassName = referenceAllocatingClassName;
		else
			this.referenceAllocatingClassName = "";
			
		if (referenceAllocatingMethodName != null)
			this.referenceAllocatingMethodName = referenceAllocatingMethodName;
		else
			this.referenceAllocatingMethodName = "";
			
		this.referenceAllocatingLineNumber = referenceAllocatingLineNumber;
		this.referenceType = referenceType;
		
		// XOR of every identifying field, computed once because those fields never change; short
		// codes are widened to int, with sign extension for negatives, before mixing. Equal parts
		// cancel: allocatingLineNumber 12 and referenceAllocatingLineNumber 12 XOR to 0, so equal
		// hashes are common and equals makes the final decision.
		hashValue =  className.hashCode() ^ allocatingRequestType ^ allocatingRequestName.hashCode() ^ allocatingApplicationName.hashCode() ^
					 allocatingClassName.hashCode() ^ allocatingMethodName.hashCode() ^ allocatingLineNumber ^ this.referenceClassName.hashCode() ^
					 this.referenceAllocatingRequestName.hashCode() ^ this.referenceAllocatingApplicationName.hashCode() ^ this.referenceAllocatingClassName.hashCode() ^
					 this.referenceAllocatingMethodName.hashCode() ^ referenceAllocatingRequestType ^ referenceAllocatingLineNumber ^ referenceType;
	}
	/**
	 * Returns a hash code value for this object.
	 * @return  a hash code value for this object.
	 */
	 public int hashCode() {
		 // Returns the cached value, which stays valid because incrementNumberOfObjects changes
		 // only the count, and the hash excludes the count.
		 return hashValue;
	 }	

	/**
	 * Compares this HeapReferenceImpl object to the specified Object
	 * @param obj the Object to compare HeapReferenceImpl to
	 * @return  true if the objects are the same;
	 *          false otherwise.
	 * @see com.welnomex.probe.heap.HeapReferenceImpl#hashCode()
	 */
	public boolean equals(Object obj) {
		boolean bReturn = false;
		// instanceof is false for null, so equals(null) returns false without a separate check;
		// instances of subclasses are also accepted.
		if (obj instanceof HeapReferenceImpl) {
			HeapReferenceImpl heapReferenceObj = (HeapReferenceImpl)obj;
			// Compares exactly the fields that feed hashValue and omits currentNumberOfObjects, so
			// two records for the same allocation and reference pair are equal whatever their
			// counts; && stops at the first mismatch.
			bReturn = className.equals(heapReferenceObj.className) &&
						allocatingRequestType == heapReferenceObj.allocatingRequestType &&
						allocatingRequestName.equals(heapReferenceObj.allocatingRequestName) &&
						allocatingApplicationName.equals(heapReferenceObj.allocatingApplicationName) &&  
						allocatingClassName.equals(heapReferenceObj.allocatingClassName) &&  
						allocatingMethodName.equals(heapReferenceObj.allocatingMethodName) &&
						allocatingLineNumber == heapReferenceObj.allocatingLineNumber && 
						referenceClassName.equals(heapReferenceObj.referenceClassName) &&
						referenceAllocatingRequestType == heapReferenceObj.referenceAllocatingRequestType &&
						referenceAllocatingRequestName.equals(heapReferenceObj.referenceAllocatingRequestName) &&
						referenceAllocatingApplicationName.equals(heapReferenceObj.referenceAllocatingApplicationName) &&
						referenceAllocatingClassName.equals(heapReferenceObj.referenceAllocatingClassName) &&
						referenceAllocatingMethodName.equals(heapReferenceObj.referenceAllocatingMethodName) && 
						referenceAllocatingLineNumber == heapReferenceObj.referenceAllocatingLineNumber &&
						referenceType == heapReferenceObj.referenceType;
		}
		return bReturn;
	}	

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getClassName()
	 */
	public String getClassName() {
		return className;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getAllocatingRequestType()
	 */
	public short  getAllocatingRequestType() {
		return allocatingRequestType;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getAllocatingRequestName()
	 */
	public String getAllocatingRequestName() {
		return allocatingRequestName;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getAllocatingApplicationName()
	 */
	public String getAllocatingApplicationName() {
		return allocatingApplicationName;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getAllocatingClassName()
	 */
	public String getAllocatingClassName() {
		return allocatingClassName;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getAllocatingMethodName()
	 */
	public String getAllocatingMethodName() {
		return allocatingMethodName;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getAllocatingLineNumber()
	 */
	public int getAllocatingLineNumber() {
		return allocatingLineNumber;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getCurrentNumOfObjects()
	 */
	public int getCurrentNumOfObjects() {
		return currentNumberOfObjects;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getReferenceObjectClassName()
	 */
	public String getReferenceObjectClassName() {
		// Never null, since the constructor substituted an empty string.
		return referenceClassName;
	}
	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getReferenceObjectAllocatingRequestType()
	 */
	public short getReferenceObjectAllocatingRequestType() {
		return referenceAllocatingRequestType;
	}
	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getReferenceObjectAllocatingRequestName()
	 */
	public String getReferenceObjectAllocatingRequestName() {
		return referenceAllocatingRequestName;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getReferenceObjectAllocatingApplicationName()
	 */
	public String getReferenceObjectAllocatingApplicationName() {
		return referenceAllocatingApplicationName;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getReferenceObjectAllocatingClassName()
	 */
	public String getReferenceObjectAllocatingClassName() {
		return referenceAllocatingClassName;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getReferenceObjectAllocatingMethodName()
	 */
	public String getReferenceObjectAllocatingMethodName() {
		return referenceAllocatingMethodName;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getReferenceObjectAllocatingLineNumber()
	 */
	public int getReferenceObjectAllocatingLineNumber() {
		return referenceAllocatingLineNumber;
	}


	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#getReferenceType()
	 */
	public int getReferenceType() {
		// Widened from the stored short, so the result always lies within -32768..32767.
		return referenceType;
	}

	/* (non-Javadoc)
	 * @see com.welnomex.probe.heap.HeapReference#incrementNumberOfObjects()
	 */
	public void incrementNumberOfObjects() {
		// Leaves hash and equality unchanged; past Integer.MAX_VALUE the count wraps to a negative
		// number.
		currentNumberOfObjects++;
	}
}
