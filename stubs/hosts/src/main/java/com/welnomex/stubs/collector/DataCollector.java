// Stands in for a data collector hosted in a monitored application server: starts its command
// agent under the probe id of the input's init line, sends the input to a publish server and
// keeps both open until the process is stopped.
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
		Matcher init = Pattern.compile("(?m)^\\s*init\\s+(\\S+)").matcher(text);
		if (init.find())
			CommandAgent.start(init.group(1));
		int colon = args[1].lastIndexOf(':');
		CollectorSender sender = new CollectorSender(args[1].substring(0, colon), Integer.parseInt(args[1].substring(colon + 1)));
		sender.send(text);
		System.out.println("Input sent to " + args[1]);
		Thread.sleep(Long.MAX_VALUE);
	}
}
