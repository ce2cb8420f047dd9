// Stand-in for the trace logger callback of the outside data-collector toolkit.
package com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.logging;

public interface ITraceLoggerInitNotifyRecipient
{
	void notifyTraceLoggerInitialized(ITraceLogger logger);
}
