/*
 * Deletes old rows from one database table on each run, keyed by a probe column and a time column
 * that are chosen at construction. run() calls deleteData(), which borrows one connection from the
 * cache and takes one of two paths. For the table IMSTHREADS, getRequestIDS selects probes whose
 * newest row is older than the window, and deleteIMSDataFromTable removes every row of those
 * probes in batches. For any other table, getDistinctProbeIDS collects each probe with its newest
 * time, and deleteDataFromTable removes that probe's rows older than its newest time minus the
 * window. The sql field is shared state that each of these steps rebuilds before it prepares a
 * statement.
 */
package com.welnomex.archiveagent.common;

import com.welnomex.common.database.ConnectionCache;
import com.welnomex.common.database.DbAccess;
import com.welnomex.common.database.DbPreparedStatement;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance is bound to one table and its column names, and these names are concatenated into
 * every SQL statement, so they must be valid identifiers for that table.
 */
public class DeleteData implements Runnable{
    
    
    private DbAccess _dba;
    private ConnectionCache connCache;
	private Configuration _config;
    /**
     * Age window in minutes. It becomes milliseconds as minutes*60*1000L, where the last factor
     * promotes the product to long, so 2 gives 120000 ms.
     */
    private int minutes;
    /**
     * Holds the statement text that was built most recently; every query and delete method
     * overwrites it before preparing a statement.
     */
    private String sql;
    
    private String probefieldName;
    private String currentTimefiledName;
    private String tableName;
    /**
     * When true, probe values are read and bound as strings. When false, they are read as int,
     * kept as decimal strings in ProbeInfo, and parsed back with Integer.parseInt when bound.
     */
    private boolean usingStringColumn;
    
    /**
     * Pairs one probe value with the newest time found for that probe.
     */
    private class ProbeInfo{
        public String probeID;
        public Timestamp maxtime;
    }
    
    private boolean deleteAllData=false;
    
    // Logging variables
	public static final String MSGS_COMPONENT = "CYN.msg.archiveagent";
	public static final String TRACE_COMPONENT = "CYN.trc.archiveagent";
	public static final String ARCHIVEAGENT_MSGS =
			"com.ibm.tivoli.archiveagent.resource.LogMessages";

	private static final IExtendedLogger MSG_LOGGER =
			LogUtil.getMessageLogger( MSGS_COMPONENT, ARCHIVEAGENT_MSGS );
	private static final IExtendedLogger TRC_LOGGER =
			LogUtil.getTraceLogger( TRACE_COMPONENT );
  
    /**
     * Stored only for callers through the delay and period setters and getters; no method here
     * reads them.
     */
    private long delay;
    private long period;

    public DeleteData(Configuration config, String tableName, String probefieldName, boolean usingStringColumn ,String currentTimefiledName, int minutes) {
        super();
        this.tableName = tableName;
        this.probefieldName = probefieldName;
        this.currentTimefiledName = currentTimefiledName;
        this.minutes = minutes;
        this.usingStringColumn = usingStringColumn;
        _config = config;
        
        // The DbAccess and ConnectionCache are taken from config once, and every later query uses
        // them.
        _dba = _config.getDbAccess();
        connCache = _config.getConnectionCache();
	 }
	 /**
	  * deleteData() logs its own failures as a trace and a warning; any other exception is logged
	  * here the same way, so none reaches the caller of run().
	  */
	 public void run() {
	    String METHOD="run";
	    
	    try{
	        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
	        deleteData();
	    }catch(Exception e1){
	        TRC_LOGGER.exception( LogLevel.ERROR, this, "run" ,e1);
	        if( MSG_LOGGER.isLogging( LogLevel.WARN ) ) {
				MSG_LOGGER.message( LogLevel.WARN,
						this, "run", "CYNAA0030W", e1, tableName);
			}
	    }
	    
		if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
	 }

    public void setDelay(long d) {
        delay = d;
    }

    public long getDelay() {
        return delay;
    }

    public void setPeriod(long p) {
        period = p;
    }

    public long getPeriod() {
        return period;
    }
    
    /**
     * The one connection serves both the lookup and the delete, and the finally block hands it
     * back to the cache even after an exception. A null or empty probe list returns before any
     * delete is prepared.
     */
    private void deleteData(){
        String METHOD="deleteData";
	    if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.entry(LogLevel.DEBUG_MID, this, METHOD);
        Connection conn=null;
        try{
            conn = connCache.getConnection();
            ArrayList probeIDS=null;
            // Example with minutes=2 on IMSTHREADS: if a probe's newest row is at 10:00 and the
            // time is now 10:05, then 10:00 is before 10:03, so all of that probe's rows are
            // deleted. On other tables, a probe whose newest row is at 10:00 loses only its rows
            // before 09:58, whatever the current time is.
            if( tableName.equals( "IMSTHREADS" ) ) {
                probeIDS = getRequestIDS(conn);
                if (probeIDS== null || probeIDS.size() == 0){
					
				   
                   	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				    	TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
					return;
                   }
                deleteIMSDataFromTable(probeIDS, conn);
                } else {
                probeIDS = getDistinctProbeIDS(conn);
                if (probeIDS== null || probeIDS.size() == 0){
                    
                    	if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				    		TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
						return;
                    
                }
                deleteDataFromTable(probeIDS,conn);
            }
        }catch(Exception e){
            TRC_LOGGER.exception( LogLevel.ERROR, this, "deleteData" ,e);
            if( MSG_LOGGER.isLogging( LogLevel.WARN ) ) {
				MSG_LOGGER.message( LogLevel.WARN,
						this, "deleteData", "CYNAA0030W", e, tableName);
			}
        } finally {
            try {
                // A failure to release is ignored so that the exit trace below is still written.
                if (conn !=null )
                    connCache.releaseConnection(conn);
            }catch (Exception x){
                
            }
            
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
        }        
    }
    
    /**
     * Returns one ProbeInfo per probe whose newest row is older than the window. A failure part
     * way through is logged as a trace and a warning and the entries gathered so far are returned.
     */
    private ArrayList getRequestIDS(Connection conn) throws SQLException{
        String METHOD="getRequestIDS";
        if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID,
					this, METHOD, conn);
		}
        
        ArrayList list = new ArrayList();
            
           // Grouping by the probe column gives one row per probe, holding the probe value and its
           // maximum time.
           sql = new StringBuffer().append("select distinct A.")
                         .append(probefieldName).append(", ")
                         .append(" MAX(A.").append(currentTimefiledName).append(") from ")
                         .append( tableName ) 
                         .append(" A group by ").append(probefieldName)
                         .toString();
        
        DbPreparedStatement stmt = null;
        ResultSet resultSet =null;
        try {
            stmt = _dba.prepareStatement(conn, sql);
            resultSet = stmt.executeQuery();
            while (resultSet.next())
            {
                String probeID ;
               if (usingStringColumn)
                probeID =resultSet.getString(1);
                else{
                    int pID = resultSet.getInt(1);
                    probeID = "" + pID;
                }
                    
                Timestamp maxtime = resultSet.getTimestamp(2);
                // Keeps a probe only when its newest time is older than now minus the window. A
                // null maximum makes getTime throw, and the catch below then ends the loop.
                if (maxtime.getTime() < (System.currentTimeMillis() - minutes*60*1000L) ){
                    ProbeInfo info = new ProbeInfo();
                    info.probeID=probeID;
                     info.maxtime = maxtime;
                    list.add(info);
                }
            }
            
        } catch (Exception e1){
           
        	TRC_LOGGER.exception( LogLevel.ERROR, this, "requestIDs" ,e1);
        	if( MSG_LOGGER.isLogging( LogLevel.WARN ) ) {
				MSG_LOGGER.message( LogLevel.WARN,
						this, "getRequestIDS", "CYNAA0030W", e1, tableName);
			}
        } finally {
            try {
            // Each close is wrapped on its own, so a failure closing the statement does not stop
            // the result set from being closed.
            if (stmt!= null)
                stmt.close();
            }catch (Exception x){
                
            }
            try {
                if (resultSet!= null)
                    resultSet.close();
            }catch (Exception x){
                
            }
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
				TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,list);
        }
        return list;
    }
    
    /**
     * Runs the same grouped query as getRequestIDS but keeps every probe whatever its age, because
     * the age filter is applied per probe in deleteDataFromTable. A failure is logged and the
     * partial list is returned, so no SQLException leaves the method despite its throws clause.
     */
    private ArrayList getDistinctProbeIDS(Connection conn) throws SQLException{
        String METHOD="getDistinctProbeIDS";
        if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID,
					this, METHOD, conn);
		}
        
        ArrayList list = new ArrayList();
        HashMap map = new HashMap();
        
            
           sql = new StringBuffer().append("select  A.")
                         .append(probefieldName).append(", ")
                         .append(" MAX(A.").append(currentTimefiledName).append(") from ")
                         .append( tableName ) 
                         .append(" A group by ").append(probefieldName)
                         .toString();
        
        DbPreparedStatement stmt = null;
        ResultSet resultSet =null;
        try {
            stmt = _dba.prepareStatement(conn, sql);
            resultSet = stmt.executeQuery();
            while (resultSet.next())
            {
              String probeID ;
              if (usingStringColumn)
                 probeID =resultSet.getString(1);
              else{
                  int pID = resultSet.getInt(1);
                  probeID = "" + pID;
              }
            
             
                // A null maximum time is stored as is, and deleteDataFromTable would then fail on
                // getTime when it reaches that entry.
                Timestamp maxtime = resultSet.getTimestamp(2);
                    ProbeInfo info = new ProbeInfo();
                    info.probeID=probeID;
                    info.maxtime = maxtime;
                    list.add(info);
               
            }
            
        } catch (Exception e1){
           
        	TRC_LOGGER.exception( LogLevel.ERROR, this, "getDistinctProbeIDs" ,e1);
        	if( MSG_LOGGER.isLogging( LogLevel.WARN ) ) {
				MSG_LOGGER.message( LogLevel.WARN,
						this, "getDistinctProbeIDS", "CYNAA0030W", e1, tableName);
			}
        } finally {
            try {
            if (stmt!= null)
                stmt.close();
            }catch (Exception x){
                
            }
            try {
                if (resultSet!= null)
                    resultSet.close();
            }catch (Exception x){
                
            }
        }
        if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
			TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD,list);
        return list;
    }
    
    /**
     * Turns autocommit off and deletes every row of each listed probe, committing after each
     * flushed batch rather than once at the end.
     */
    private void deleteIMSDataFromTable(ArrayList list, Connection conn) throws SQLException{
        String METHOD ="deleteIMSDataFromTable";
        if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID,
					this, METHOD, list);
		}
        DbPreparedStatement pstmt = null;
        try{
            conn.setAutoCommit(false);
            sql = new StringBuffer().append("delete from ")
            .append(tableName)
            .append(" A where A.").append(probefieldName)
            .append(" = ? ")
                    .toString();   
            
            pstmt = _dba.prepareStatement(conn, sql);
            int size = list.size();
            int count = 0;
            for (int i=0; i < size; i++){
                
                ProbeInfo info =(ProbeInfo) list.get(i);
            if( usingStringColumn ) {
					pstmt.setString( 1, info.probeID );
				} else {
					pstmt.setInt( 1, Integer.parseInt( info.probeID ) );
				}
            
            // Flushes when i % 10000 == 1, after adding the current entry. With 3 entries: i=0 is
            // added and count becomes 1; i=1 flushes entries 0 and 1 and resets count; i=2 is
            // added and count becomes 1; the trailing block then flushes entry 2. With 10003
            // entries, flushes happen at i=1, at i=10001, and at the end.
            if (( (i % 10000) ==1)){
                 pstmt.addBatch();
                 pstmt.executeBatch();
                 conn.commit();
                try {
                    pstmt.close();
                    pstmt.clearParameters();
                }catch(Exception x){
                    
                }
                // A fresh statement is prepared from the same sql so that the entries that follow
                // go into a new batch.
                pstmt=_dba.prepareStatement(conn, sql);
                count = 0;
             } else {
                 pstmt.addBatch();
                 count++;
             }
       }
       
       	// count holds the number of entries added since the last flush; zero means nothing is
       	// pending.
       	if( count > 0 ) {
			pstmt.executeBatch();
			conn.commit();
		}
        
       
        
        }catch (Exception e1){
            TRC_LOGGER.exception( LogLevel.ERROR, this, "deleteIMSDataFromTable" ,e1);
            
            try{
                // Rollback undoes only the work since the last commit, so batches that were
                // already committed stay deleted.
                conn.rollback();
            }catch (Exception x){
                
            }
            
            
            
            if( MSG_LOGGER.isLogging( LogLevel.WARN ) ) {
        					MSG_LOGGER.message( LogLevel.WARN,
        							this, "deleteIMSDataFromTable", "CYNAA0030W", e1, tableName);
        				}
            
            
        }finally {
            try{
                if (pstmt !=null)
                    pstmt.close();
            }catch(Exception x){
                
            }
            if (TRC_LOGGER.isLogging(LogLevel.DEBUG_MID))
            					TRC_LOGGER.exit(LogLevel.DEBUG_MID, this, METHOD);
            
        }
    }
    /**
     * Issues one delete per probe and commits after each one, so a failure partway leaves the
     * probes before it deleted and rolls back only the current probe.
     */
    private void deleteDataFromTable(ArrayList list, Connection conn) throws SQLException{
        String METHOD ="deleteDataFromTable";
        if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID,
			this, METHOD, list);
		}
        DbPreparedStatement pstmt = null;
        try{
            conn.setAutoCommit(false);
            sql = new StringBuffer().append("delete from ")
            .append(tableName)
            .append(" A where A.").append(probefieldName).append(" = ? and A.")
            .append(currentTimefiledName).append("< ?")
            .toString();       
            
            pstmt = _dba.prepareStatement(conn, sql);
            int size = list.size();
            for (int i=0; i < size; i++){
                
                ProbeInfo info =(ProbeInfo) list.get(i);
				if( usingStringColumn ) {
					pstmt.setString( 1, info.probeID );
				} else {
					pstmt.setInt( 1, Integer.parseInt( info.probeID ) );
				}
            
            
            // Cutoff is relative to the probe's own newest row: with maxtime 10:00:00 and
            // minutes=2 it is 09:58:00, and only rows strictly earlier match the "< ?" condition.
            Timestamp time = new Timestamp (info.maxtime.getTime()-minutes*60*1000L);
            pstmt.setTimestamp(2,time);
            pstmt.executeUpdate();
            conn.commit();
        }
        }catch (Exception e1){
        	TRC_LOGGER.exception( LogLevel.ERROR, this, "deleteDataFromTable" ,e1);
            
            try{
                conn.rollback();
            }catch (Exception x){
                
            }
            
            
            
            if( MSG_LOGGER.isLogging( LogLevel.WARN ) ) {
        					MSG_LOGGER.message( LogLevel.WARN,
        							this, "deleteDataFromTable", "CYNAA0030W", e1, tableName);
        				}
            
            
        }finally {
            try{
                if (pstmt !=null)
                pstmt.close();
            }catch(Exception x){
                
            }
			if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) {
					TRC_LOGGER.exit(LogLevel.DEBUG_MID,
							this, METHOD);
		}
            
        }
    }
   
    /**
     * Builds a Configuration with no arguments and runs one delete pass directly on the current
     * thread, using a fixed table, a string probe column and a 2-minute window. Any exception is
     * ignored.
     */
    public static void main(String[] args) {
        try{
         Configuration config = new Configuration();
         DeleteData deleteData = 
             new DeleteData(config, "MQI_QUEUE_SR_OVERVIEW", "PROBE_ID",true, "CURRENT_TIME",2);
         deleteData.deleteData();
         }catch (Exception e){
        
        }
    }
}
