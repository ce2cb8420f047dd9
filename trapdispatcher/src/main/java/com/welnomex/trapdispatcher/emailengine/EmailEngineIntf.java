/*
 * Remote interface for building an e-mail from a named template and then sending it. Both calls
 * can fail with RemoteException.
 */
package com.welnomex.trapdispatcher.emailengine;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

public interface EmailEngineIntf extends Remote
{
	public EmailMessage createEmailMessageFromTemplate(String from, String to, String cc, String bcc,
		String templateName, Properties params, Locale locale) throws RemoteException;

	public void send(EmailMessage message) throws RemoteException;
}
