package com.welnomex.publish.trap;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.TrapConfig;
import com.welnomex.kernel.common.TrapConfigAgent;
import com.welnomex.kernel.common.TrapConfigList;

import java.util.ArrayList;

//----------------------------------------------------------------------------+
//
//     Source File:    KernelAdaptor.java
//     Description:    Accesses the current/default TrapConfigAgent instance.
//
//----------------------------------------------------------------------------+
// This class provides access to the default/current TrapConfigAgent instance.
// The agent is stored in a thread local variable.

public class KernelAdaptor
{
  private static final String COPYRIGHT =
    "(c) 2002 Bluefin Software\n" +
    "All Rights Reserved\n";

  private static Log cLog = new Log(KernelAdaptor.class);

  /**
   * Each thread gets its own TrapConfigAgent.
   */
  private static ThreadLocal cThreadLocal = new ThreadLocal();

//----------------------------------------------------------------------------+
//     Method Name:    KernelAdaptor.getTrapConfigAgent()
//     Description:    Returns the TrapConfigAgent instance associated with this thread
//----------------------------------------------------------------------------+

  public static TrapConfigAgent getTrapConfigAgent() throws KernelException
  {
    TrapConfigAgent agent = (TrapConfigAgent) cThreadLocal.get();

    // Created on a thread's first call and reused by that thread afterwards.
    if ( agent == null ) {
      agent = new TrapConfigAgent();

      cThreadLocal.set(agent);
    }

    return agent;
  }

//----------------------------------------------------------------------------+
//     Method Name:    KernelAdaptor.updatedTrapConfig(TrapConfig)
//     Description:    Called when the kernel updates a TrapConfig by someone external to this thread
//----------------------------------------------------------------------------+

  public static void updatedTrapConfig(TrapConfig trapConfig)
  {
    if ( cLog.isDebugEnabled() )
      cLog.debugMessage( "updatedTrapConfig() " + trapConfig.getTrapID() +
        " ENABLED = " + trapConfig.getTrapInfo().getProperty( "trap.enabled" ) );
        
    // Configs this class marked internal before writing them are skipped, so its own updates do
    // not trigger activation or inactivation again.
    if ( isMarkedAsInternal(trapConfig) )
    {
	  cLog.debugMessage("Trap is marked changed internally, ignore trap " + trapConfig.getTrapID());
	  return;
    }    

    // first calculate whether the trap is enabled ...
    TrapDescriptor trapDesc = TrapApi.mapTrapConfig(trapConfig);
    
    // the trap desc will map the trap of the general pattern to a specific id
    // need to determine the appropriate listener
    
    String genProbeId = getGeneralizedProbeId(trapDesc.getProbeId());
    if ( cLog.isDebugEnabled() )
    	cLog.debugMessage( " Probe Id = " + trapDesc.getProbeId() + " ; Generalized probe id is " + genProbeId );
    	
    // once the generalized probe id has been extracted, use the following to get the trap managers
    // to handle updated trap, i.e. all trap managers mapped to the gen probe id from the TrapConfig
    ArrayList allTrapMgrs = TrapManager.getInstancesForGenericProbe(genProbeId);     
      
    for ( int i = 0; i < allTrapMgrs.size(); i++ )
    {
    	TrapManager trapManager = (TrapManager) allTrapMgrs.get(i);
    	
	    cLog.debugMessage( "Activating trap for server " + trapManager.getProbeId() );
	    
	    // Enablement is decided once from the first mapping, before the loop changes the
	    // descriptor.
	    if ( trapDesc.isEnabled() )
	    {	
      	// need to re-get trap desc to handle specific probe id
		    trapDesc = TrapApi.mapTrapConfig(trapConfig);
		    // use the specific probe id of this trap manager
		    trapDesc.setProbeId(trapManager.getProbeId());
		    
		    cLog.debugMessage( "Trap is ENABLED" );
		      	      		      
		    // call activateTrap on trapManager
		    synchronized(trapManager)
		    {
		    	// in case the trap is currently running, 
		    	// bypass updating the running trap.
		      // as it is already allocated and running.
		      TrapDescriptor checkActive = trapManager.getActiveTrap(trapDesc.getTrapId()); 
			// Traps that are already active are left as they are, not updated. The lookup and the
			// activation run under the manager's lock as one step.
			if ( checkActive == null )	    
			{  
		      		trapManager.activateTrap( trapDesc ); 
		      	}
			else
			{
				cLog.debugMessage( " Trying to update an already activated trap " + trapDesc.getTrapName() + " ; ignoring ... " );
			}
	      }
	      // Re-mapped after each enabled manager because setProbeId changed the descriptor; the
	      // next manager starts from the unmodified mapping.
	      trapDesc = TrapApi.mapTrapConfig(trapConfig);
	    }
	    else
	    {
	    	// Mark as Inactive
   			cLog.debugMessage( "Trap is DISABLED" );
	      	
		  	ConditionDesc cond = trapDesc.getCondition();

		  	// For an UNAVAILABLE server resource, inactivation is delayed by 5000 ms; otherwise it
		  	// happens now under the manager's lock.
		  	if ( cond.getServerResource() != null && cond.getServerResource().equals("UNAVAILABLE") )
		  	{
		  		// set timer to inactivate the trap after a delay
			  	trapManager.scheduleInactivateTrap(trapDesc.getTrapId(), 5000);
		  	}
		  	else
		  	{
		  		synchronized (trapManager)
		  		{
		  			trapManager.inactivateTrap(trapDesc.getTrapId());
		  		}
		  	}
	 	}
    }
  }
    
//----------------------------------------------------------------------------+
//     Method Name:    KernelAdaptor.removedTrapConfig(TrapConfig)
//     Description:    Called when the kernel removes a TrapConfig
//----------------------------------------------------------------------------+
  public static void removedTrapConfig(TrapConfig trapConfig)
  {
    if ( cLog.isDebugEnabled() )
      cLog.debugMessage("removedTrapConfig() " + trapConfig.getTrapID() +
        " ENABLED = " + trapConfig.getTrapInfo().getProperty( "trap.enabled" ) );
        
    if ( isMarkedAsInternal(trapConfig) )
    {
	  cLog.debugMessage("Trap is marked changed internally, ignore trap " + trapConfig.getTrapID());
	  
	  return;
    }    
    
    TrapDescriptor trapDesc = TrapApi.mapTrapConfig(trapConfig);

    // the trap desc will map the trap of the general pattern to a specific id
    // need to determine the appropriate listener

    // once the generalized probe id has been extracted, use the following to get the trap managers
    // to handle updated trap, i.e. all trap managers mapped to the gen probe id from the TrapConfig
    ArrayList allTrapMgrs = TrapManager.getInstancesForGenericProbe(getGeneralizedProbeId(trapDesc.getProbeId()));     
      
    // Every manager of the generalized probe id inactivates the trap.
    for ( int i = 0; i < allTrapMgrs.size(); i++ )
    {
      TrapManager trapManager = (TrapManager) allTrapMgrs.get(i);
    
	      trapManager.inactivateTrap(trapDesc.getTrapId());
    }
  }
  

  /**
   * Returns the text before the first dot: "abc.def.ghi" gives "abc". An id with no dot is
   * returned unchanged.
   */
  public static String getGeneralizedProbeId( String probeId )
  {  	
  	int index = probeId.indexOf(".");  	
  	
  	if ( index != -1 )  	 
  	{    
	      return probeId.substring(0, index );  	 
  	}
  	
  	return probeId;  	
  }
   
  /**
   * Configs are looked up by the generalized probe id but activated with the specific id on this
   * probe's manager. Disabled traps are skipped; a KernelException is logged and ends the load.
   */
  public static void loadConfiguredTraps( String probeId )
  {
  	try
  	{
	  	cLog.debugMessage( " LoadConfigured Trap for Probe " + probeId );
	  	
	  	TrapConfigAgent trapAgent = KernelAdaptor.getTrapConfigAgent();
	  	// first extract the general probe id of the server id.
	  
	  	String probeIdToUse = getGeneralizedProbeId( probeId );
	       
    	TrapConfigList configList;
    	// The lookup runs under the agent's lock, as do all agent writes in this class.
    	synchronized (trapAgent)
    	{
	      	//getting trapconfiglist using a generalized probe id.
      	    configList = trapAgent.getTrapConfigByProbeID(probeIdToUse);
    	}
	   
      	    // for each trap which is mapped to the generalized id
      	    // create trap mgr associated with trap
      	    // but map to specific probe id
      	    TrapManager trapManager = TrapManager.getInstanceForServer(probeId);
      	    
	      	if (configList.size() > 0)
	      	{
	      	    	// Moves the cursor to the start before iterating.
	      	    	configList.first();   
		      	while(configList.hasNext())
		      	{
		      		TrapConfig config = configList.next();
		      		TrapDescriptor trapDesc = TrapApi.mapTrapConfig(config);
			      	
			      	if ( cLog.isDebugEnabled() )
			      		cLog.debugMessage( " loading trap " + trapDesc.getTrapId() + " " + trapDesc.getTrapName() + " ; enabled = " + trapDesc.getEnabled() ); 

			    	trapDesc.setProbeId(probeId);
			    	
		      		if ( trapDesc.getEnabled() )
		      		{
		      			trapManager.activateTrap( trapDesc );
		      		}
		      	}
	      	}   
      	    	else
      	    	{
      	    		if ( cLog.isDebugEnabled() )
      	    		{
      					cLog.debugMessage( " No Traps for probe " + probeId  );
      				}// debug messg			    
	      	}// else   
	}
	catch( KernelException kernelExc)
	{
		cLog.error("ERROR", kernelExc);
		kernelExc.printStackTrace();
	}
  }

//----------------------------------------------------------------------------+
//     Method Name:    KernelAdaptor.removeTrap(TrapDescriptor)
//     Description:    Removes the currently configured TrapConfig
//----------------------------------------------------------------------------+

  public static void removeTrap(TrapDescriptor desc)
  {
    // Removes without the internal mark, so removedTrapConfig acts on it; a KernelException is
    // only printed to standard error.
    try
    {
	      TrapConfigAgent trapAgent = KernelAdaptor.getTrapConfigAgent();
	
	      TrapConfig config = TrapApi.mapTrapDescriptor(desc);
	
	      cLog.debugMessage("removeTrapConfig() " + config.getTrapID());
	
	      synchronized(trapAgent)
	      {
	        trapAgent.removeTrapConfig(config);
	      }
    }
    catch (KernelException kernelExc)
    {
    	kernelExc.printStackTrace(System.err);
    }
  }

//----------------------------------------------------------------------------+
//     Method Name:    KernelAdaptor.removeInternalTrap(TrapDescriptor)
//     Description:    Removes the currently configured TrapConfig, marked as internal
//----------------------------------------------------------------------------+

  public static void removeInternalTrap(TrapDescriptor desc)
  {
    try
    {
	      TrapConfigAgent trapAgent = KernelAdaptor.getTrapConfigAgent();
	
	      TrapConfig config = TrapApi.mapTrapDescriptor(desc);
	
	      // Marked before removal so removedTrapConfig skips the notification that results.
	      KernelAdaptor.markAsInternal(config);
	         
	      cLog.debugMessage("removeTrapConfig() " + config.getTrapID());
	
	      synchronized(trapAgent)
	      {
	        trapAgent.removeTrapConfig(config);
	      }
    }
    catch (KernelException kernelExc)
    {
    	kernelExc.printStackTrace(System.err);
    }
  }


  /**
   * Lowers the count on the descriptor first so the mapped config carries it, e.g. 3 becomes 2.
   * The config is marked internal so updatedTrapConfig skips it. The descriptor keeps the lowered
   * count even if the update fails.
   */
  public static void decrementTrapCounter(TrapDescriptor desc)
  {
		try {
			
			desc.setDeactivateCount(desc.getDeactivateCount() - 1);					
			TrapConfigAgent trapAgent = KernelAdaptor.getTrapConfigAgent();
			
			TrapConfig config = TrapApi.mapTrapDescriptor( desc ); // convert TrapDescriptor to TrapConfig - the config to be updated
															
			KernelAdaptor.markAsInternal(config);

			synchronized (trapAgent) 
			{
				trapAgent.updateTrapConfig( config); // update the trap config
			}
		} 
		catch ( KernelException kernelExc ) {
			
			cLog.error("ERROR", kernelExc);		
		}  	  
  }
  
  public static void markAsInternal( TrapConfig config ) // utility function
  {
	// Changes the config's own trap info in place.
	config.getTrapInfo().put("trap.markInternal", "true");
  }

  public static boolean isMarkedAsInternal( TrapConfig config ) // utility function
  {
	// Only the exact string "true" counts; a missing flag or any other value means not internal.
	String internalFlag = (String) config.getTrapInfo().get("trap.markInternal");
	
	if ( internalFlag != null )
	{
	    if ( internalFlag.equals("true") )
	    {
		  return true;
	    }
	}   	
	return false;
  }
	
  public static void updateInternalTrap( TrapDescriptor desc ) 
  {				
		try {						
			TrapConfigAgent trapAgent = KernelAdaptor.getTrapConfigAgent();
			
			TrapConfig config = TrapApi.mapTrapDescriptor( desc ); // convert TrapDescriptor to TrapConfig - the config to be updated
															
	    KernelAdaptor.markAsInternal(config);

			cLog.debugMessage( "updateTrapConfig() " + config.getTrapID() );						

			synchronized (trapAgent) 
			{
				trapAgent.updateTrapConfig( config); // update the trap config
			}
		} 
		catch ( KernelException kernelExc ) {
			
			cLog.error("ERROR", kernelExc);
			
			kernelExc.printStackTrace(System.err);
		}  	
  }	
    
  /**
   * Unlike updateInternalTrap, the config is not marked, so updatedTrapConfig acts on it if it
   * receives it.
   */
  public static void updateTrap( TrapDescriptor desc ) 
  {				
		try {						
			TrapConfigAgent trapAgent = KernelAdaptor.getTrapConfigAgent();
			
			TrapConfig config = TrapApi.mapTrapDescriptor( desc ); // convert TrapDescriptor to TrapConfig - the config to be updated
							
			cLog.debugMessage( "updateTrapConfig() " + config.getTrapID() );						

			synchronized (trapAgent) 
			{
				trapAgent.updateTrapConfig( config); // update the trap config
			}
		} 
		catch ( KernelException kernelExc ) {
			
			cLog.error("ERROR", kernelExc);
			
			kernelExc.printStackTrace(System.err);
		}  	
  }	
}
