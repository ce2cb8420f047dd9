// Stands in for a data collector hosted in a monitored application server: starts its command
// agent under the probe id of the input's first init record (an init line, or the first s field
// of rec 102, 106 or 107), sends the input to a publish server and keeps both open until the
// process is stopped, when the agent leaves the kernel.
package com.welnomex.stubs.collector;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataCollector
{
	public static void main(String[] args) throws Exception
	{
		if (args.length != 2)
		{
			System.out.println("Usage: DataCollector <input file> <ps host:port>");
			System.exit(1);
		}
		String text = new String(Files.readAllBytes(Paths.get(args[0])));
		Matcher init = Pattern.compile("(?m)^\\s*(?:init\\s+|rec\\s+10[267]\\s+(?:[bhil]\\S*\\s+)*s)(\\S+)").matcher(text);
		if (init.find())
		{
			final CommandAgent agent = CommandAgent.start(init.group(1));
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run()
				{
					try
					{
						agent.stop();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		int colon = args[1].lastIndexOf(':');
		CollectorSender sender = new CollectorSender(args[1].substring(0, colon), Integer.parseInt(args[1].substring(colon + 1)));
		sender.send(text);
		System.out.println("Input sent to " + args[1]);
		Thread.sleep(Long.MAX_VALUE);
	}
}
