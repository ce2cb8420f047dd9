/*
 * Serializable holder for one e-mail, so it travels by value between RMI callers and EmailEngine.
 * The engine fills it from a template and reads it back when sending. The setters do no checks.
 * Send skips a null or empty cc or bcc and sends HTML only when the content type is html.
 */
package com.welnomex.trapdispatcher.emailengine;

import java.io.Serializable;

/**
 * One e-mail: addresses (to, cc and bcc separated by ';'), subject, body and content type (text or html).
 */
public class EmailMessage implements Serializable
{
	private String from;
	private String to;
	private String cc;
	private String bcc;
	private String subject;
	private String body;
	private String contentType;

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public String getTo()
	{
		return to;
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public String getCc()
	{
		return cc;
	}

	public void setCc(String cc)
	{
		this.cc = cc;
	}

	public String getBcc()
	{
		return bcc;
	}

	public void setBcc(String bcc)
	{
		this.bcc = bcc;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getBody()
	{
		return body;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}
}
