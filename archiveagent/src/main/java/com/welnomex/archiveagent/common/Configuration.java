package com.welnomex.archiveagent.common;

import com.welnomex.common.database.ConnectionCache;
import com.welnomex.common.database.DbAccess;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Holds the archive agent settings as public fields, filled once in the constructor. No method
 * here rereads the file afterwards.
 */
public class Configuration {

	private static final String copyright = "(c) 2002 Northwind Example Ltd.\n"
			+ "All Rights Reserved\n";

	// config properties file
	final static String AA_PROP_RESOURCE_PROP = "archiveagent.propResource";
	final static String AA_PROP_RESOURCE_DEFAULT = "archiveagent.properties";

	// database tables used to store the data
	public static final String SERVERSTAT = "SERVERSTAT";
	public static final String VOLUMESTAT = "VOLUMESTAT";
	public static final String MEMORY_DATA = "MEMORY_DATA";
	/**
	 * Instance fields read from required keys, unlike the table-name constants around them.
	 */
	public int REQUEST_CONN_RESET_COUNT;
	public int METHOD_CONN_RESET_COUNT;
	public static final String GC_DATA = "GC_DATA";
	public static final String HEAP_DATA = "HEAP_DATA";
	public static final String HEAP_COMP = "HEAP_COMP";
	public static final String PMISTATS = "PMISTATS";
	public static final String MQI_QUEUEMGR_SR_OVERVIEW = "MQI_QUEUEMGR_SR_OVERVIEW";
	public static final String CTG_SR_OVERVIEW = "CTG_SR_OVERVIEW";
	public static final String PORTALSTATS = "PORTALSTATS";
	public static final String PORTALOVERVIEW = "PORTALOVERVIEW";
	public static final String WBI_REQUEST_OVERVIEW = "WBI_REQUEST_OVERVIEW";
	public static final String WEBSERVERCHARTDATA = "WEBSERVERCHARTDATA";
	public static final String REQUEST = "REQUEST";
	public static final String IMSTHREADS = "IMSTHREADS";
	public static final String TRAP_HISTORY = "TRAP_HISTORY";
	public static final String TRAP_THREAD_DUMP = "TRAP_THREAD_DUMP";
	public static final String TRAP_STACK_TRACE = "TRAP_STACK_TRACE";
	public static final String TRAP_METHOD_DETAIL = "TRAP_METHOD_DETAIL";

	// JDBC driver that is used
	public String JDBC_DRIVER_NAME;

	// JDBC driver url
	public String DB_URL;

	// user name to connect to the database
	public String DB_USER;

	// password to connect to the database
	public String DB_PASSWORD;

	// the number of connections from the client
	public int DB_MAX_USE_CONNECTION;

	// maximum number of active connections
	public int DB_MAX_CONNECTIONS;

	// whether a connection pool is used
	public boolean DB_USE_CONNECTION_POOL;

	// maximum length of column that store the request data
	public String CLOB_BLOCK_SIZE;

	// sequence block size for texstring field
	public int TEXTSTRING_SEQ_BLOCK;

	// sequence block size for probes data
	public int PROBES_SEQ_BLOCK;

	// sequence block size for request data
	public int REQUEST_SEQ_BLOCK;

	// sequence block size for trap detail data
	public int TRAP_SEQ_BLOCK;

	// sequence block size for ims transaction data
	public int IMSTHREADS_SEQ_BLOCK;

	// text string length, defaults to 60 when not positive
	public int TEXTSTRING_LENGTH;

	// sleep time for the request data agent
	public int REQUESTDATA_READER_SLEEPTIME;

	// sleep time for the request data writer
	public int REQUESTDATA_WRITER_SLEEPTIME;

	// maximum threshold of the entries in the buffer so that the insert should
	// take place
	public int REQUESTDATA_BUFFER_THRESHOLD;

	// batch insert threshold
	public int BATCH_THRESHOLD;

	// sleep time for the availability data
	public int AVAILABILITY_READER_SLEEPTIME;

	// scheduling time for the PMI agent
	public int PMI_READER_SLEEPTIME;

	// scheduling time for the memory agent
	public int MEMORY_READER_SLEEPTIME;

	// polling reader sleeptime
	public int POLLING_READER_SLEEPTIME;

	// datatrimmer enable/disabled
	public boolean ENABLE_DATATRIMMER = true;
	
	// count of PMI agents
	public int PMI_AGENT_COUNT;
	
	// count of SMF agents
	public int SMF_AGENT_COUNT;
	
	// count of Memory agents
	public int MEMORY_AGENT_COUNT;
	
	// count of Polling agents
	public int POLLING_AGENT_COUNT;

	// count of Trap agents
	public int TRAP_AGENT_COUNT;
	
	// count of Availability agents
	public int AVAILABILITY_AGENT_COUNT;
	
	// count of Request agents
	public int REQUEST_AGENT_COUNT;

	/**
	 * Reads the resource named by system property archiveagent.propResource, or
	 * archiveagent.properties when unset, from the system class path. The resource must exist
	 * there or construction fails.
	 */
	public Configuration() throws Exception {
		
		ClassLoader classLoader = Configuration.class.getClassLoader();
		
		// determine the name of the configuration resource
		String propResource = System.getProperty(Configuration.AA_PROP_RESOURCE_PROP,	Configuration.AA_PROP_RESOURCE_DEFAULT);
		Properties systemProp = System.getProperties();

		// locate the configuration resource on the system class path
		URL propertiesURL = 
		    ClassLoader.getSystemResource(propResource);
		
		// system properties first, then the configuration file on top
		Properties properties = new Properties();
		// Order matters: system properties go in first and the file is loaded over them, so a key
		// in the file wins over a -D setting of the same name.
		properties.putAll(systemProp);
					
		InputStream inputStream = propertiesURL.openStream();
		try {
			properties.load(inputStream);
		} finally {
			inputStream.close();
		}
		
		// getting the JDBC driver configuration 
		JDBC_DRIVER_NAME = properties.getProperty("JDBC_DRIVER_NAME");
		DB_URL = properties.getProperty("DB_URL");
		DB_USER = properties.getProperty("DB_USER");
		DB_PASSWORD = properties.getProperty("DB_PASSWORD");
		// Every numeric key is required: a missing key yields null and Integer.parseInt throws
		// NumberFormatException, as it does for non-numeric text, so construction aborts.
		DB_MAX_USE_CONNECTION = Integer.parseInt(properties.getProperty("DB_MAX_USE_CONNECTION"));
		DB_MAX_CONNECTIONS = Integer.parseInt(properties.getProperty("DB_MAX_CONNECTIONS"));
		REQUEST_CONN_RESET_COUNT = Integer.parseInt(properties.getProperty("REQUEST_CONN_RESET_COUNT"));
		METHOD_CONN_RESET_COUNT = Integer.parseInt(properties.getProperty("METHOD_CONN_RESET_COUNT"));
		
		// Also required. Only the exact lowercase "true" enables the pool, so "TRUE" or "yes"
		// leaves it off.
		if (properties.getProperty("DB_USE_CONNECTION_POOL").equals("true"))
			DB_USE_CONNECTION_POOL = true;
		else 
			DB_USE_CONNECTION_POOL = false;
			
		
		// getting the information about block size of different data tables.
		CLOB_BLOCK_SIZE = properties.getProperty("CLOB_BLOCK_SIZE");
		// CLOB_BLOCK_SIZE above is kept as text and may be null. The keys from here on are parsed
		// and required.
		TEXTSTRING_SEQ_BLOCK = Integer.parseInt(properties.getProperty("TEXTSTRING_SEQ_BLOCK"));
		PMI_AGENT_COUNT = Integer.parseInt(properties.getProperty("PMI_AGENT_COUNT"));
		REQUEST_AGENT_COUNT = Integer.parseInt(properties.getProperty("REQUEST_AGENT_COUNT"));
		MEMORY_AGENT_COUNT = Integer.parseInt(properties.getProperty("MEMORY_AGENT_COUNT"));
		TRAP_AGENT_COUNT = Integer.parseInt(properties.getProperty("TRAP_AGENT_COUNT"));
		SMF_AGENT_COUNT = Integer.parseInt(properties.getProperty("SMF_AGENT_COUNT"));
		AVAILABILITY_AGENT_COUNT = Integer.parseInt(properties.getProperty("AVAILABILITY_AGENT_COUNT"));
		POLLING_AGENT_COUNT = Integer.parseInt(properties.getProperty("POLLING_AGENT_COUNT"));
		// The value is parsed strictly first, so a missing key still fails. Only afterwards is a
		// zero or negative value, e.g. -5, replaced by 60.
		TEXTSTRING_LENGTH = Integer.parseInt(properties.getProperty("TEXTSTRING_LENGTH"));
		
		// setting the default value
		if (TEXTSTRING_LENGTH <= 0 )
					TEXTSTRING_LENGTH = 60;
		
		PROBES_SEQ_BLOCK = Integer.parseInt(properties.getProperty("PROBES_SEQ_BLOCK"));
		REQUEST_SEQ_BLOCK = Integer.parseInt(properties.getProperty("REQUEST_SEQ_BLOCK"));
		TRAP_SEQ_BLOCK = Integer.parseInt(properties.getProperty("TRAP_SEQ_BLOCK"));
		IMSTHREADS_SEQ_BLOCK = Integer.parseInt(properties.getProperty("IMSTHREADS_SEQ_BLOCK"));
		
		// setting the sleep time and thread thresholds
		REQUESTDATA_READER_SLEEPTIME = 
			Integer.parseInt(properties.getProperty("REQUESTDATA_READER_SLEEPTIME"));
		REQUESTDATA_WRITER_SLEEPTIME = 
			Integer.parseInt(properties.getProperty("REQUESTDATA_WRITER_SLEEPTIME"));
		REQUESTDATA_BUFFER_THRESHOLD = 
			Integer.parseInt(properties.getProperty("REQUESTDATA_BUFFER_THRESHOLD"));
		BATCH_THRESHOLD = 
			Integer.parseInt(properties.getProperty("BATCH_THRESHOLD"));
		AVAILABILITY_READER_SLEEPTIME = 
			Integer.parseInt(properties.getProperty("AVAILABILITY_READER_SLEEPTIME"));
		PMI_READER_SLEEPTIME = 
			Integer.parseInt(properties.getProperty("PMI_READER_SLEEPTIME"));
		MEMORY_READER_SLEEPTIME = 
			Integer.parseInt(properties.getProperty("MEMORY_READER_SLEEPTIME"));
		
		POLLING_READER_SLEEPTIME = 
			Integer.parseInt(properties.getProperty("POLLING_READER_SLEEPTIME"));
		
		// Optional, unlike the keys above. When absent the default true stays. When present,
		// Boolean.valueOf gives true only for "true" in any letter case, so any other text
		// disables the trimmer.
		if (properties.getProperty("ENABLE_DATATRIMMER") != null)
			this.ENABLE_DATATRIMMER = Boolean.valueOf(properties.getProperty("ENABLE_DATATRIMMER")).booleanValue();
	}

	/**
	 * gets the DbAccess object to be used for data retrieval.
	 * 
	 * @return DbAccess object.
	 */
	public DbAccess getDbAccess() {
		// The two pool limits are passed only when pooling is on, though both keys are required
		// and parsed either way.
		if (!DB_USE_CONNECTION_POOL)
		    return new DbAccess(JDBC_DRIVER_NAME, DB_URL, DB_USER, DB_PASSWORD);
		else
			return new DbAccess(JDBC_DRIVER_NAME, DB_URL, DB_USER, DB_PASSWORD, 
				    DB_MAX_USE_CONNECTION, DB_MAX_CONNECTIONS);
	}
	
	/**
	 * gets the ConnectionCache object to be used for getting connections
	 * 
	 * @return ConnectionCache object
	 */
	public ConnectionCache getConnectionCache() {
		// Uses only driver and credentials, whatever DB_USE_CONNECTION_POOL and the pool limits
		// say.
		return ConnectionCache.getInstance(JDBC_DRIVER_NAME, DB_URL, DB_USER, DB_PASSWORD);
	}
}
