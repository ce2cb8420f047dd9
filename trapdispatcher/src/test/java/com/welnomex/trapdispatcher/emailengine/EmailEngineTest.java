package com.welnomex.trapdispatcher.emailengine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

public class EmailEngineTest
{
	@Test
	public void templateMailReachesSmtpServer() throws Exception
	{
		final ServerSocket server = new ServerSocket(25225, 1, InetAddress.getByName("127.0.0.1"));
		// A StringBuffer is used because the server thread writes it while the test thread reads
		// it. Server exceptions are appended to it, so they show in the assertion messages.
		final StringBuffer got = new StringBuffer();
		Thread smtp = new Thread()
		{
			public void run()
			{
				try
				{
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					OutputStream out = s.getOutputStream();
					out.write("220 test\r\n".getBytes());
					boolean data = false;
					String line;
					while ((line = in.readLine()) != null && !line.startsWith("QUIT"))
					{
						got.append(line).append('\n');
						// Outside DATA, each command gets 250 except DATA, which gets 354. Inside
						// DATA, message lines get no reply until the lone dot, which gets 250.
						String reply = data ? (line.equals(".") ? "250 ok" : null) : line.startsWith("DATA") ? "354 go" : "250 ok";
						// Enters data mode after DATA and leaves it once a reply was sent, which
						// is at the dot.
						data = data ? reply == null : line.startsWith("DATA");
						if (reply != null)
							out.write((reply + "\r\n").getBytes());
					}
					out.write("221 bye\r\n".getBytes());
					s.close();
				}
				catch (Exception e)
				{
					got.append(e);
				}
			}
		};
		smtp.start();
		Properties settings = new Properties();
		settings.setProperty("mail.smtp.host", "127.0.0.1");
		settings.setProperty("mail.smtp.port", "25225");
		EmailEngine engine = new EmailEngine(settings);
		Properties params = new Properties();
		params.setProperty("<@TrapName@>", "SlowCheckout");
		params.setProperty("<@Severity@>", "HIGH");
		EmailMessage m = engine.createEmailMessageFromTemplate("ps@host", "a@x;b@x", null, null, "Traps", params, null);
		m.setContentType("text");
		engine.send(m);
		// Waits at most 5 seconds, so a stalled exchange fails the assertions instead of blocking.
		smtp.join(5000);
		server.close();
		String mail = got.toString();
		assertTrue(mail, mail.contains("RCPT TO:<a@x>\nRCPT TO:<b@x>\n"));
		// Placeholders not given in params become empty text, hence the double space after on.
		assertTrue(mail, mail.contains("Subject: Trap SlowCheckout on  (HIGH)\n"));
		assertTrue(mail, mail.contains("Trap SlowCheckout (definition , instance ) fired at ."));
		assertFalse(mail, mail.contains("<@"));
	}
}
