// Stand-in for the bootstrap class of the outside data-collector toolkit, on log4j.
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap;

import org.apache.log4j.Logger;

public class BcmBootstrap
{
	public static void registerProductClass(Class c)
	{
	}

	public static void exceptionOccurred(Class c, String method, Throwable t)
	{
		Logger.getLogger(c).error(method, t);
	}
}
