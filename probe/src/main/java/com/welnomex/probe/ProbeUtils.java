/*
 * Reflection lookups that walk the class hierarchy, plus one process-wide holder for the HTTP
 * helper. getMethod and getField try the given class and then each superclass in turn, and return
 * the first match after making it accessible. Interfaces are never searched. setHttpHelper
 * replaces the single static helper that getHttpHelper hands out, and that helper is null until
 * something sets it.
 */
package com.welnomex.probe;

import com.welnomex.command.http.IHttpHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ProbeUtils {

	private static IHttpHelper httpHelper;

	// searches the class, then its superclasses; null when no such method is declared
	public static Method getMethod(Class c, String name, Class[] parameterTypes) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, parameterTypes);
				// Making the member accessible lets callers use private or protected members found
				// on any class in the chain.
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}

	/**
	 * This uses the same walk as getMethod: the first class in the chain that declares the name
	 * wins, and the result is null if none does.
	 */
	public static Field getField(Class c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		return null;
	}

	public static IHttpHelper getHttpHelper() {
		return httpHelper;
	}

	public static void setHttpHelper(IHttpHelper helper) {
		httpHelper = helper;
	}
}
