/*
 * Receiver with one handle method per kind of record or event taken from a probe, such as class
 * loads, request records, GC records and dropped counts. BasePsVisitor implements it, and
 * IProbeDataSource returns the visitor for its source. getID identifies the visitor, and cleanUp
 * is its teardown hook.
 */
package com.welnomex.publish;

import com.welnomex.model.AsyncMessageEvent;
import com.welnomex.model.CTGSRStat;
import com.welnomex.model.MQISRStat;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.PortalAuthAcRecord;
import com.welnomex.model.PortalContentAccessRecord;
import com.welnomex.model.PortalCredentialVaultRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.TraceRecord;

public interface IPsVisitor
{
	void handleHeaderInfo(WasName wasName);
	void handleRestartEvent();
	void handleExitEvent();
	void handleClassLoadEvent(MethodDetail methodDetail);
	void handleClassUnLoadEvent(ClassUnLoadRecord record);
	void handleMethodLevelRecordEvent(MethodRecord record);
	void handleRequestLevelRecordEvent(RequestLevelRecord record);
	void handleRequestErrorEvent(RequestLevelRecord record);
	void handleAsyncMessageEvent(AsyncMessageEvent event);
	void handleGCRecord(GCRecord record);
	void handleTraceRecordEvent(TraceRecord record);
	void handleDroppedRecordEvent(DroppedRecord record);
	void handlePSDroppedRecordEvent(PSDroppedRecord record);
	/**
	 * ProbeSamplingRate turns its stored percentages into fractions when asked for a level.
	 */
	void handleSamplingRateEvent(ProbeSamplingRate rate);
	void handleMQISRStat(MQISRStat stat);
	void handleCTGSRStat(CTGSRStat stat);
	void handlePortalAuthAc(PortalAuthAcRecord record);
	void handlePortalCredentialVault(PortalCredentialVaultRecord record);
	void handlePortalContentAccess(PortalContentAccessRecord record);
	int getID();
	void cleanUp();
}
