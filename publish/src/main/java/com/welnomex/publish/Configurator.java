package com.welnomex.publish;

import com.welnomex.common.log.Log;
import com.welnomex.common.uuid.UUIDGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * The standard properties of an instance take precedence over the system properties. The shared
 * instance from getInstance starts with none and first folds the property resource and the
 * property file into the system properties.
 */
public class Configurator {
	public static final String COPYRIGHT = 
		  "Licensed Materials - Property of Examplesoft\n" +
          "5724-L62\n" +
		  "\n" +
          "(C) Copyright Examplesoft Corp. 2004 All Rights Reserved.\n" +
          "\n" +
		  "US Government Users Restricted Rights - Use, duplication or\n" +
		  "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\n" +
          "\n" +
		  "@(#)27  1.1.1.1  ppe.publish/src/java/com/welnomex/publish/Configurator.java, am_ppe.publish, claret 2/9/05 19:56:07\n";

	private static Configurator cInstance;
	private static Log cLog = null;
	
	// Properties for which the system properties will be checked first :
	
	/** The key for specifying where the PS resource bundle is located */
	public static final String PS_PROP_RESOURCE_PROP = "ps.propResource";
	/** The value to use for the key unless specified */
	public static final String PS_PROP_RESOURCE_DEFAULT = "ps.properties";
	/** The key for specifying a property file to overload the system settings with
	 * This is essentially for the case where we run from a java command line */ 
	public static final String PS_PROP_FILE_PROP = "ps.propFile";
	/** The default value for the same ! */ 
	public static final String PS_PROP_FILE_DEFAULT = "ps.properties";

	public static final String SOCKET_TIMEOUT_PROP = "welnomex.socket.timeout";
	/**
	 * 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours. The product is computed in int and
	 * then widened, and it fits well inside the int range.
	 */
	public static final long SOCKET_TIMEOUT_DEFAULT = 3*60*60*1000;
	public static final String SOCKET_KEEP_ALIVE_PROP = "welnomex.socket.keepAlive";
	public static final boolean SOCKET_KEEP_ALIVE_DEFAULT = true;

	public static final String SOCKET_SEND_BUFFER_PROP = "welnomex.socket.sendBuffer";
    public static final long SOCKET_SEND_BUFFER_DEFAULT = 65356;

    public static final String SOCKET_RECV_BUFFER_PROP = "welnomex.socket.recvBuffer";
    public static final long SOCKET_RECV_BUFFER_DEFAULT = 65356;

    public static final String SOCKET_NODELAY_PROP = "welnomex.socket.noDelay";
    public static final boolean SOCKET_NODELAY_DEFAULT = true;

	/** The key for specifying the PS component ID - uniquely identifies this 
	 * aggregator */ 
	public static final String COMPONENT_ID_PROP = "PS_ID";
	/** The property to use to extract the port PS is listening on */
    public static final String PORT_PS_PROP = "PORT_PS";
    
	// The timeout limit for requests received from the agents
	public static final String REQUEST_TIMEOUT_LIMIT_PROP = 
		"TIMEOUT_LIMIT";
	public static final long REQUEST_TIMEOUT_LIMIT_DEFAULT = 300000;

	// The length of request cache beyond which no new requests are entertained
	public static final String REQUEST_MAX_LEN_PROP = 
		"MAX_METHOD_RECORDS";
	public static final int REQUEST_MAX_LEN_DEFAULT = 10000;
	
    public static final String DATA_SOURCE_QUEUE_FLAG_PROP =
        "welnomex.ps.dataSource.useQueue";
    public static final boolean DATA_SOURCE_QUEUE_FLAG_DEFAULT = true; 
    
    public static final String DATA_SOURCE_QUEUE_MAX_LENGTH_PROP =
      "welnomex.ps.dataSource.maxQueueLength";
    public static final int DATA_SOURCE_QUEUE_MAX_LENGTH_DEFAULT = 1000000;
    
    public static final String USE_LAST_RECORD_RECV_TO_PRUNE_REQ_PROP =
        "welnomex.ps.datasouce.useLastRecordTimeToPrune";
    
    public static final boolean USE_LAST_RECORD_RECV_TO_PRUNE_REQ_DEFAULT = true;
    
    public static final String AA_QUEUE_MAX_LENGTH_PROP =
        "welnomex.ps.aa.maxQueueLength";
    public static final int AA_QUEUE_MAX_LENGTH_DEFAULT = 10000;

    public static final String DAILY_STATS_ARCHIVE_INTERVAL_PROP=
    "DAILY_STATS_ARCHIVE_INTERVAL";
    public static final int DAILY_STATS_ARCHIVE_INTERVAL_DEFAULT=
    15;
    
    /* the property which denotes the timeout for SAM requests */
    public static final String  SAM_REQUEST_TIMEOUT_LIMIT_PROP=
    "com.welnomex.publish.sam.requestTimeOut";
    /*default value for SAM_REQUEST_TIMEOUT_LIMIT*/
    public static final int    SAM_REQUEST_TIMEOUT_LIMIT_DEFAULT = 10;

    /* The property which denotes the max number of recent complete requests
       that is kept */
    public static final String RECENT_ACTIVITY_MAX_REQUESTS =
        "com.welnomex.ps.recent_activity_max_requests";
    /* The default number of recent requests that is kept */
    public static final int RECENT_ACTIVITY_MAX_REQUESTS_DEFAULT = 100;
    
    /* The property which denotes the max number of recent events that is kept */
    public static final String RECENT_ACTIVITY_MAX_EVENTS =
        "com.welnomex.ps.recent_activity_max_events";
    /* The default number of recent events per request that is kept */
    public static final int RECENT_ACTIVITY_MAX_EVENTS_DEFAULT = 50;


    public static final String IMS_STAND_ALONE_REQUEST_TIMEOUT_LIMIT_PROP =
        "com.welnomex.publish.ims.standalone.requestTimeOut";
    public static final int IMS_STAND_ALONE_REQUEST_TIMEOUT_DEFAULT = 3;
    
    public static final String IMS_SAM_REQUEST_TIMEOUT_LIMIT_PROP =
        "com.welnomex.publish.ims.sam.requestTimeOut";
    public static final int IMS_SAM_REQUEST_TIMEOUT_DEFAULT = 5;
    
    public static final String IMS_SAMPLED_REQUEST_CACHE_LIMIT_PROP = 
        "com.welnomex.publish.ims.sampledRequestCacheLimit";
    public static final int    IMS_SAMPLED_REQUEST_CACHE_LIMIT_PROP_DEFAULT = 10000;

    public static final String DATA_SOURCE_THREAD_PRIORITY =
        "com.welnomex.ps.datasource.threadpriority";
    public static final int DATA_SOURCE_THREAD_PRIORITY_DEFAULT =
        Thread.NORM_PRIORITY;
    public static final String PROBE_TIMEDIFF_THRESHOLD =
        "com.welnomex.ps.timediff.threshold";
    public static final long PROBE_TIMEDIFF_THRESHOLD_DEFAULT = 1000;

    /**
     * The property for the timeout of requests waiting for a lock while a
     * connection with an agent is still being established.
     */
    public static final String TIMEOUT_FOR_REQUESTS_WAITING_FOR_LOCKS =
        "TIMEOUT_FOR_REQUESTS_WAITING_FOR_LOCKS";

    /*
     * Load balancing periodically checks for new connections from agents.
     * It is disabled by default.
     */
    public static final String ENABLE_AA_LOADBALANCING = "aa.loadbalancing.enable";
    public static final boolean ENABLE_AA_LOADBALANCING_DEFAULT = false;
    public static final String AA_LOADBALANCING_CONNECTION_DELAY = "aa.loadbalancing.delay";
    public static final long AA_LOADBALANCING_CONNECTION_DELAY_DEFAULT = 90;

    public static final String AA_LOADBALANCING_CONNECTION_START = "aa.loadbalancing.start";
    public static final long AA_LOADBALANCING_CONNECTION_START_DEFAULT = 10;

    /*
     * Enables the logging of trap messages; disabled by default.
     */
    public static final String ENABLE_TRAP_LOGGING = "traps.logging.enable";
    public static final boolean ENABLE_TRAP_LOGGING_DEFAULT = false;

	private Properties mStandardProps = null;
	private WeakHashMap mCbMap = null;
	
	/**
	* The standard instance should have no properties. Other instances can be
	* created by passing different properties
	*/
	Configurator() {
		// Merges the resource and file into the JVM-wide system properties. mStandardProps stays
		// null until setProperty creates it.
		this.overloadSystemProperties();
	}

	/**
	* All source classes inside the app should go through the Configurator
	* class to access properties. That way the properties can be preloaded,
	* fixed and also hardcoded if the need arises.
	*
	* @param aProps The properties to be used while retrieving values
	*/
	Configurator(Properties aProps) {
		// The given object is stored as is, and the system properties are not overloaded for this
		// instance.
		mStandardProps = aProps;
	}
	
	/**
	* 
	* @return The properties used by this configurator to get most of the 
	* configuration information.
	*/ 
	Properties getStandardProperties() {
	   return mStandardProps;	
	}
	
	/**
	* Set the standard properties to be used by the configurator. Only the 
	* standard properties can be changed
	* @param aProps The property object to be set.
	*/ 
	void setStandardProperties(Properties aProps) {
		// The whole set is replaced. Keys missing from aProps now fall through to the system
		// properties, and their callbacks are not told. Every key in aProps fires its callbacks,
		// even if its value did not change. aProps must be non-null once any callback is
		// registered.
		mStandardProps = aProps;
		//check if anyone registered a listener for the changed property
		if (mCbMap != null) {
		//handle all the properties changed/added with the callbacks
		Enumeration keys = aProps.propertyNames();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// propertyNames also lists keys from a defaults chain, and getProperty resolves those
			// too.
			String value = mStandardProps.getProperty(key);
			ArrayList cbVector = (ArrayList)mCbMap.get(key);
			if (cbVector != null) {
				for(int i=0;i < cbVector.size();i++) {
					IConfigCB cb = (IConfigCB)cbVector.get(i);
					cb.updateProperty(key, value);
				}
			}
		}
		}	
	}
		
	/** 
	* Used by the Configurator to load a set of properties as defined on
	* the command line - the actual name of the resource containing these properties
	* could be specified on the command line as ps.propResource and it defaults
	* to ps.properties. A property file named by ps.propFile (default
	* ps.properties) is read as well. All properties found are pushed into
	* the system properties.
	*/
	void overloadSystemProperties() {
		Properties sysProps;
		try {
			sysProps = System.getProperties();
		}
		catch (SecurityException aE) {
			System.err.println(" Security violation while accessing system properties. Unable to complete configuration.");
			return;
		}
		String propResource = System.getProperty(PS_PROP_RESOURCE_PROP,
			PS_PROP_RESOURCE_DEFAULT);
		// Check if we are to read some properties from a specific resource
		if (propResource != null) {
		  try {
		    // The name is resolved against the class loader of this class. A missing resource
		    // gives a null stream and is skipped without a message.
		    InputStream propStream = this.getClass().getClassLoader().getResourceAsStream(
			  propResource);
    	    // The properties are loaded separately and then copied one by one
    	    // into the system properties.
    	    if (propStream != null) {
    	  	  Properties defaultProps = new Properties();
    	  	  try {
    	  	    defaultProps.load(propStream);
    	  	  } finally {
    	  	    propStream.close();
    	  	  }
    	  		
    	  	  Enumeration propNames = defaultProps.propertyNames();
    	  	  while(propNames.hasMoreElements()) {
    	  	  	String propName = (String)propNames.nextElement();
    	  	  	Object propVal = defaultProps.get(propName);
    	  	  	// In case we see an exception while putting a system property
    	  	  	// we carry on along at our pace ...
    	  	  	try {
    	  		  // Each key is copied on its own so that one refused key does not stop the rest.
    	  		  // Values replace existing system properties, including ones given with -D.
    	  		  sysProps.put(propName, propVal);
    	  	  	}
    	  		catch (SecurityException se) {
    	  		  System.err.println(new StringBuffer().append("SecurityException:: Unable to override property ")
    	  			  .append(propName).append(" with value ").append(propVal).toString());
    	  		}	
    	    }
    	    }
  		  }
		  catch(IOException aE) {
		  	System.err.println(" Unable to load system property resource.");
		  	aE.printStackTrace(System.err);
		  }
		}
		// Look for a specific property file and overload the system properties
		// with our specific settings.
		String propFileName = System.getProperty(PS_PROP_FILE_PROP, PS_PROP_FILE_DEFAULT);
		if (propFileName != null) {
		  try {
		  File checkPropFile = new File(propFileName);
		  if (!checkPropFile.exists() || !checkPropFile.canRead()) {
		  	// Since reading the file is the last step, returning here only skips the file.
		  	return;
		  }
		  InputStream propStream = new FileInputStream(propFileName);
       	  if (propStream != null) {
       	  	Properties defaultProps = new Properties();
       	  	try {
       	  	  defaultProps.load(propStream);
       	  	} finally {
       	  	  propStream.close();
       	  	}
       	  	Enumeration propNames = defaultProps.propertyNames();
       	  	while(propNames.hasMoreElements()) {
       	  	  String propName = (String)propNames.nextElement();
       	  	  Object propVal = defaultProps.get(propName);
       	  	  try {
       	  	  	// The file is applied after the resource, so for a key present in both, the file's
       	  	  	// value wins.
       	  	  	sysProps.put(propName, propVal);
       	  	  }
       	  	  catch(SecurityException se) {
       	  	  	System.err.println(new StringBuffer().append("SecurityException:: Unable to override property ")
       	  	  		.append(propName).append(" with value ").append(propVal).toString());
       	  	  }
       	  	}
       	  }
		  }
		  catch (IOException aE) {
		  	// We ignore any error while reading the file. 
		  	System.err.println(" Unable to load system property file.");
		  	aE.printStackTrace(System.err);
		  }
	  	}
	}
	
	/**
	 * The generated id is stored in the standard properties only, so it stays the same for the
	 * rest of this run but is not kept beyond the process. Callbacks registered for PS_ID are
	 * notified when it is set.
	 */
	public String getComponentId() {
		// At the least we will generate a UUID !
		// The method getProperty contains the flow to pick up from the
		// hash table it has with all the standard properties if available
		// or the system properties as a last resort.
		String componentID = this.getProperty(COMPONENT_ID_PROP);
		if (componentID == null) {
			componentID = UUIDGenerator.getInstance().generateHexRep(
				UUIDGenerator.getInstance().generateUUID());
			// And then set it as the property so we can find it later for the
			// duration of a particular run.
			this.setComponentId(componentID);
		}
		return componentID;
	}
	
	public void setComponentId(String aPsId) {
	  this.setProperty(COMPONENT_ID_PROP, aPsId);	
	}
		
	/**
	 * Lookup order: the standard properties (with their defaults chain), then the system
	 * properties, then aDefault. An empty string in the standard properties is non-null and so
	 * wins.
	 */
	public String getProperty(String aKey, String aDefault) {
	  // Pick up the value if available from the standard properties
	  if (mStandardProps != null) {
	  	String checkProp = mStandardProps.getProperty(aKey);
	  	if (checkProp != null) {
	  		return checkProp;
	  	}
	  }
	  // Otherwise fall back to the system properties
	  try {
	  return System.getProperty(aKey, aDefault);
	  }
	  catch (SecurityException aE) {
	  	// When access is denied, a warning is logged and the default is returned.
	  	getLog().warn("WARN", new StringBuffer().append("Security Exception for accessing system property ")
			  .append(aKey).append(" ; defaulting to ").append(aDefault).toString());
		return aDefault;
	  }
	}
	
	/**
	* Registers a callback for a property. Designed to be used by
	* entities willing to be notified of a change in any property.
	* @param aKey The property of interest.
	* @param aCb The callback to be notified of the change.
	*/
	public void registerConfigCB(String aKey, IConfigCB aCb) {
	  if (mCbMap == null) {
	  	// Keys are held weakly, so a key string that nothing else references may be dropped
	  	// together with its callbacks.
	  	mCbMap = new WeakHashMap();
	  }
	  ArrayList cbVector = (ArrayList) mCbMap.get(aKey);
	  if (cbVector == null) {
	  	 cbVector = new ArrayList();
	  	 mCbMap.put(aKey, cbVector);
	  }
	  // There is no duplicate check: adding the same callback twice gets it notified twice.
	  cbVector.add(aCb); 		
	}
	
	/**
	* Used to dynamically unregister listener for property changes.
	* @param aKey The property
	* @param aCb The callback object.
	*/
	public void unRegisterConfigCB(String aKey, IConfigCB aCb) {
		if (mCbMap != null) {
			ArrayList cbVector = (ArrayList)mCbMap.get(aKey);
			if (cbVector != null) {
				// Removes only the first matching entry. An empty list stays in the map.
				cbVector.remove(aCb);
			}	
		}
	}
	
	public void setProperty(String aKey, String aValue) {
	  if (mStandardProps == null) {
	  	mStandardProps = new Properties();
	  }
	  // The put method does its own null parameter checks.
	  mStandardProps.put(aKey, aValue);
	  
	  //check if anyone registered a listener for the changed property
	  if (mCbMap != null) {
	  ArrayList cbVector = (ArrayList)mCbMap.get(aKey);
	  if (cbVector != null) {
	  	for(int i=0;i < cbVector.size();i++) {
	  		IConfigCB cb = (IConfigCB)cbVector.get(i);
	  		// Callbacks run synchronously on the caller's thread, in registration order, and even
	  		// when the value is unchanged. An exception from one callback skips the ones after it.
	  		cb.updateProperty(aKey, aValue);
	  	}
	  }
	  }
	}
	
	/**
	* This returns the property from the local
	* properties if present. Otherwise it uses the system
	* properties.
	* @param key The property key to be looked up.
	* @return The property value
	*/
	public String getProperty(String key) {
	  // Returns null when the key is absent from both sources.
	  return this.getProperty(key, null);
	}

	/** 
	* Used to get a particular property as a long value. Values that are not
	* numeric yield the default.
	*/
	public long getPropertyLong(String aKey, long aDefault) {
	  String checkProp = this.getProperty(aKey);
	  
	  if (checkProp == null) {
	  	return aDefault;
	  }
	  
	  try {
	  	// parseLong accepts an optional sign but no spaces or fraction, so "120000" gives 120000
	  	// while "2m" or "1.5" gives aDefault.
	  	return Long.parseLong(checkProp);
	  }
	  catch (NumberFormatException aE) {
	  	getLog().warn("WARN", new StringBuffer().append("FormatException while parsing property ")
			.append(aKey).append(" ; defaulting to ").append(aDefault).toString());
		return aDefault;	
	  }
	}
	
	/**
	* Used to get a particular property as a double value.
	* @param   aKey The property to be extracted.
	* @param   aDefault The default value to use for the property.
	* @return  The value as a double.
	*/ 
	public double getPropertyDouble(String aKey, double aDefault) {
		String checkProp = this.getProperty(aKey);
		if (checkProp == null) {
		  return aDefault;	
		}
		
		try {
			// parseDouble trims surrounding whitespace and accepts forms such as "1e3" and "NaN".
			return Double.parseDouble(checkProp);
		}
		catch(NumberFormatException aE) {
			getLog().warn("WARN", new StringBuffer().append("FormatException while parsing property ")
                .append(aKey).append(" ; defaulting to ").append(aDefault).toString());
            return aDefault;
		}
	}
	
	/** 
	* Used to get a particular property as int value. Values that are not
	* numeric yield the default.
	*/
	public int getPropertyInt(String aKey, int aDefault) {
	  String checkProp = this.getProperty(aKey);
	
	  if (checkProp == null) {
	  	return aDefault;
	  }
	  
	  try {
	  	// Values outside the int range, such as "3000000000", fail to parse and give aDefault.
	  	return Integer.parseInt(checkProp);
	  }
	  catch (NumberFormatException aE) {
	  	getLog().warn("WARN", new StringBuffer().append("FormatException while parsing property ")
			.append(aKey).append(" ; defaulting to ").append(aDefault).toString());
		return aDefault;	
	  }
	}
	
	/** 
	* Used to get a particular property as a boolean value. 
	* Examples of properties that are interpreted as boolean value 
	* "true" (case insensitive value)
	*/
	public boolean getPropertyBoolean(String aKey, boolean aDefault) {
	  String checkProp = this.getProperty(aKey);
	  
	  if (checkProp == null) {
	  	return aDefault;
	  }
	  
	  // Boolean(String) yields true only for "true" in any letter case. Any other text that is
	  // present, such as "yes" or "1", yields false rather than aDefault.
	  return new Boolean(checkProp).booleanValue();
	}

	/**
	* Used to fetch the default configurator object. 
	*/
	public static Configurator getInstance() {
		if (cInstance == null) {
			// The first call builds the instance, which loads the resource and the file into the
			// system properties.
			cInstance = new Configurator();
		}
        return cInstance;
	}
	
 	private static Log getLog () {
 		if(cLog==null) {
 			cLog = new Log(Configurator.class);
 		}
 		return cLog ;
 	}

}
