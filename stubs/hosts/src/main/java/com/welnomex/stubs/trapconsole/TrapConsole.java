// Stands in for the trap console, the outside program where users define traps: it stores a trap
// configuration in the kernel (TrapConfigAgent) from a properties file holding trap.id and the
// TrapApi keys (trap.name, trap.probeId, trap.enabled, trap.condition.*, trap.action.<i>.*, ...).
package com.welnomex.stubs.trapconsole;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.TrapConfig;
import com.welnomex.kernel.common.TrapConfigAgent;

import java.io.FileInputStream;
import java.util.Properties;

public class TrapConsole
{
	private static Log log = new Log(TrapConsole.class);

	// TrapConsole update|remove <file>
	public static void main(String[] args) throws Exception
	{
		if (args.length != 2 || !("update".equals(args[0]) || "remove".equals(args[0])))
		{
			System.out.println("Usage: TrapConsole update|remove <trap properties file>");
			System.exit(1);
		}
		Properties props = new Properties();
		FileInputStream in = new FileInputStream(args[1]);
		props.load(in);
		in.close();
		TrapConfig config = new TrapConfig((String) props.remove("trap.id"), props);
		TrapConfigAgent agent = new TrapConfigAgent();
		if ("update".equals(args[0]))
			agent.updateTrapConfig(config);
		else
			agent.removeTrapConfig(config);
		log.info("TRAP_CONFIG_SENT", new Object[] { args[0], config.getTrapID(), props.getProperty("trap.name") });
	}
}
