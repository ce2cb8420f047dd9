/*
 * Immutable description of one method: numeric ID, class name, method name and signature.
 * MethodDetailRepository stores these by ID and joins the class and method names into a full name.
 */
package com.welnomex.publish;

public class MethodDetail
{
	private int mMethodId;
	private String mClassName;
	private String mMethodName;
	private String mSignature;

	public MethodDetail(int methodId, String className, String methodName, String signature)
	{
		mMethodId = methodId;
		mClassName = className;
		mMethodName = methodName;
		mSignature = signature;
	}

	public int getMethodID() { return mMethodId; }
	public String getClassName() { return mClassName; }
	public String getMethodName() { return mMethodName; }
	public String getMethodSignature() { return mSignature; }
}
