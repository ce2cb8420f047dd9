/*
 * Builds and sends the e-mails of trap actions. createEmailMessageFromTemplate reads a UTF-8
 * template, fills its <@name@> placeholders from params and returns an EmailMessage. send turns
 * such a message into a MIME mail and delivers it with a jakarta.mail Session made from the
 * constructor's settings. Failures in either step reach the caller as RemoteException.
 */
package com.welnomex.trapdispatcher.emailengine;

import com.welnomex.common.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Fills the e-mail templates of the trap actions and sends the mails through the SMTP server of the settings.
 */
public class EmailEngine implements EmailEngineIntf
{
	private static Log log = new Log(EmailEngine.class);

	private Properties settings;

	public EmailEngine(Properties settings)
	{
		this.settings = settings;
	}

	public EmailMessage createEmailMessageFromTemplate(String from, String to, String cc, String bcc,
		String templateName, Properties params, Locale locale) throws RemoteException
	{
		InputStream in = EmailEngine.class.getResourceAsStream(templateName + ".txt");
		if (in == null)
			throw new RemoteException("no template " + templateName);
		StringBuffer body = new StringBuffer();
		String subject = "";
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = r.readLine();
			// A first line counts as the subject only if it starts with "Subject:". The rest of
			// that line is trimmed and filled, so "Subject: Trap <@NAME@>" with <@NAME@>=T1 gives
			// "Trap T1". Any other first line stays in the body.
			if (line != null && line.startsWith("Subject:"))
				subject = fill(line.substring(8).trim(), params);
			else if (line != null)
				body.append(fill(line, params)).append('\n');
			while ((line = r.readLine()) != null)
				body.append(fill(line, params)).append('\n');
			r.close();
		}
		catch (IOException e)
		{
			throw new RemoteException("template not read", e);
		}
		EmailMessage m = new EmailMessage();
		m.setFrom(from);
		m.setTo(to);
		m.setCc(cc);
		m.setBcc(bcc);
		m.setSubject(subject);
		m.setBody(body.toString());
		m.setContentType("text");
		return m;
	}

	private static String fill(String text, Properties params)
	{
		StringBuffer sb = new StringBuffer();
		int i = 0;
		int s;
		int e;
		while ((s = text.indexOf("<@", i)) >= 0 && (e = text.indexOf("@>", s + 2)) >= 0)
		{
			sb.append(text.substring(i, s)).append(params.getProperty(text.substring(s, e + 2), ""));
			i = e + 2;
		}
		return sb.append(text.substring(i)).toString();
	}

	public void send(EmailMessage message) throws RemoteException
	{
		try
		{
			MimeMessage mm = new MimeMessage(Session.getInstance(settings));
			mm.setFrom(new InternetAddress(message.getFrom()));
			// Semicolon separators become commas for InternetAddress.parse, so "a;b" yields two
			// recipients. Cc and bcc are set only when they are non-empty.
			mm.setRecipients(Message.RecipientType.TO, InternetAddress.parse(message.getTo().replace(';', ',')));
			if (message.getCc() != null && message.getCc().length() > 0)
				mm.setRecipients(Message.RecipientType.CC, InternetAddress.parse(message.getCc().replace(';', ',')));
			if (message.getBcc() != null && message.getBcc().length() > 0)
				mm.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(message.getBcc().replace(';', ',')));
			mm.setSubject(message.getSubject(), "UTF-8");
			// Any content type other than html, in any case, is sent as plain text. This includes
			// "text", the type every template message gets.
			String type = "html".equalsIgnoreCase(message.getContentType()) ? "html" : "plain";
			mm.setText(message.getBody(), "UTF-8", type);
			Transport.send(mm);
			log.info("EMAIL_SENT", new Object[] { message.getSubject(), message.getTo() });
		}
		catch (MessagingException e)
		{
			throw new RemoteException("mail not sent", e);
		}
	}
}
