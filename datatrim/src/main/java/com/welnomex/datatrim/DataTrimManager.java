/*
 * Reads retention rules from an XML file into a TableInfo, opens a JDBC connection from
 * command-line arguments, and deletes rows older than a cutoff from each configured table. main
 * builds the connection and calls execute. execute turns off auto-commit, reads the commit count
 * and hands every Table to getIdsAndDelete. That method works out a time window from daystokeep or
 * start/end dates and builds count, select and delete SQL for the table. It then deletes either in
 * one transaction or in several separately committed steps, optionally sleeping between them.
 * deleteRecords deletes by exact key values in batches and then restores auto-commit.
 */
package com.welnomex.datatrim;

import com.welnomex.common.xml.XML2Object;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Deletes old records from the database tables configured in datatrim.xml.
 */
public class DataTrimManager {
    private static final String copyright = "(c) 2002-2004 Example Software Corp.\n"
            + "All Rights Reserved\n";

    private static final int RECORD_TO_BE_DELETED = 1;

    /**
     * Delete records of the tables.
     * @param conn database connection
     * @param tableInfo table info object
     * @throws Exception
     */
    public static void execute( Connection conn, TableInfo tableInfo)
            throws Exception {
        // Auto-commit is off so each delete step below is bounded by an explicit conn.commit or
        // conn.rollback in getIdsAndDelete.
        conn.setAutoCommit(false);
        String maxRowCountStr = tableInfo.getCommitcount();

        // commitcount is the target number of rows per commit; a missing or non-numeric value is
        // swallowed and leaves 2000, while "500" gives 500.
        int maxRowCount=2000;
        try {
                     maxRowCount = Integer.parseInt(maxRowCountStr);
        } catch (Exception e) {

        }

        Table tables[] = tableInfo.getTable();
        // Tables are processed in the order TableInfo returns them; SQL failures are caught and
        // printed inside getIdsAndDelete, so they do not stop the loop.
        for ( int i=0; i<tables.length; i++ ) {
          getIdsAndDelete(conn, tables[i], maxRowCount);
	} //for i
    }

    /**
     * Works out the cutoff for one table, builds its SQL, counts the matching rows and deletes
     * them. A table named method or imsevents matches neither branch below, so nothing is deleted
     * from it here.
     */
    private static void getIdsAndDelete( Connection conn, Table table, int maxRowCount) {
        String tableName = table.getName();
        String columnName = table.getColumnname();
	String daystokeep = table.getDaystokeep();
	String startDateStr = table.getStartdate();
	String endDateStr = table.getEnddate();
	String serverid = table.getServerid();
	String delayinterval = table.getDelayinterval();
	int delay=0;

	// Configured dates must match this pattern: two-digit year and 24-hour clock.
	String formatString = "MM/dd/yy HH:mm:ss";
	DateFormat dateFormat = new SimpleDateFormat(formatString);

	Calendar startDate=null;
	int days = 0;
	// endDate starts as now and becomes the cutoff; rows whose columnName value is before it are
	// deleted.
	Calendar endDate = Calendar.getInstance();

	try {
	    if( delayinterval != null && !delayinterval.equals("") ) {
	        delay = Integer.parseInt(delayinterval);
	    }
	    // daystokeep takes priority and start/end dates are then ignored; e.g. 30 moves the cutoff
	    // to 30 days before now and leaves startDate null.
	    if ( daystokeep != null && !daystokeep.equals("") ) {
	      days = Integer.parseInt(daystokeep);
	      days = 0 - days;
	      endDate.add(Calendar.DATE, days);
	    } else {
	      // Without daystokeep a missing start date only prints a warning, leaving startDate null
	      // so no lower bound is applied.
	      if ( startDateStr != null && !startDateStr.equals("") ) {
		  startDate = Calendar.getInstance();
		  startDate.setTime(dateFormat.parse(startDateStr));
	      } else {
	          System.err.println("Please either provide start date information or daystokeep for table "
	      	                      + tableName + " in datatrim.xml. Valid format is mm/dd/yy hh:mm:ss");
	      }

	      // Without an end date the table is skipped.
	      if ( endDateStr != null && !endDateStr.equals("") ) {
		  endDate.setTime(dateFormat.parse(endDateStr));
	      } else {
	          System.err.println("Please provide end date information in datatrim.properties. Valid format is mm/dd/yy hh:mm:ss");
	          return;
	      }
	    }
	} catch (Exception e) {
  	          // A value that does not parse skips the table.
  	          System.err.println("Please provide either daystokeep or startDate/endDate information for table "
		                  + tableName + " in datatrim.xml.");
		  System.err.println(e.getMessage());
		  return;
	}

      int serverId = 0;
      String adminServer = table.getAdminserver();
      String appServer = table.getAppserver();
      // A non-empty adminServer selects the server-filtered SQL variant everywhere below;
      // appServer is bound alongside it even if empty.
      if ( adminServer != null && !adminServer.equals("")) {
	System.out.println("Deleting records from table: " + tableName + " by server (adminServerName---"
			+ adminServer + "; appServerName---" + appServer + ")");
      }
      PreparedStatement pstmt = null;
      PreparedStatement tpstmt = null;
      String selectSql="";
      String deleteprobeSql="";
      String deleteSql="";
      String selectcountSql="";
      String deletetimeSql="";
      // Column name used only in deleteprobeSql; serverstats and pmistats use PROBE_ID instead.
      String probekey ="PROBEID";

     // For generic tables the count query also returns the oldest timestamp, which the sliced
     // delete uses as its starting point when no start date is set.
     if( ! (tableName.equalsIgnoreCase("request") ||  tableName.equalsIgnoreCase("method") ||  tableName.equalsIgnoreCase("imsevents"))){
      selectcountSql= "select count(*) ,min(t."+columnName+")  from "+tableName+" t";
      selectSql = "select t."+columnName+" ct \nfrom "+tableName+" t";
      deleteSql = "delete from "+tableName+" t";

      if(tableName.equalsIgnoreCase("serverstats")){
                        probekey="PROBE_ID";
                } else if(tableName.equalsIgnoreCase("pmistats")){
                        probekey="PROBE_ID";
                }

      // select and count join servers and probes directly, while delete puts the same conditions
      // in an EXISTS subquery. In all three the placeholders come in the order cutoff, optional
      // start date, admin server, app server, and the binding code below repeats that order.
      if ( adminServer != null && !adminServer.equals("")) {
	selectSql += ", servers s, probes p \n"+
                     "where t."+serverid+" = p.id \n"+
		     "  and p.probeid = s.probeid \n"+
		     "and t."+columnName+" < ? \n";
	deleteSql += " \nwhere t."+ columnName+ " < ? \n";

	selectcountSql +=", servers s, probes p \n"+
                     "where t."+serverid+" = p.id \n"+
                     "  and p.probeid = s.probeid \n"+
                      "and t."+ columnName+ " < ? \n";

	// The start date is an exclusive lower bound, so rows exactly at startDate are kept.
	if (startDate != null) {
	    selectSql += " and t."+columnName+" > ? \n";
	    deleteSql += " and t."+columnName+" > ? \n";
	    selectcountSql += " and t."+columnName+" > ? \n";
	}

	selectSql += "and s.admin_server = ? \n" +
                     "and s.app_server = ? \n";
	deleteSql += "and exists (select p.id from servers s, probes p \n"+
                     "where t."+serverid+" = p.id \n"+
		     "  and p.probeid = s.probeid \n"+
                     "and s.admin_server = ? \n" +
                     "and s.app_server = ?) \n";
	selectcountSql += "and s.admin_server = ? \n" +
                     "and s.app_server = ? \n";

      } else {
        // deleteprobeSql is built from deleteSql before deleteSql gets its WHERE clause, so it
        // holds only the base delete plus the probe and time filters.
        deleteprobeSql += deleteSql + " \nwhere t."+probekey+"=? and t."+columnName+" < ? \n";
	selectSql += " \nwhere t."+columnName+" < ? \n";
	deleteSql += "\nwhere t."+ columnName+ " < ? \n";
	selectcountSql += "\nwhere t."+ columnName+ " < ? \n";

	if (startDate != null) {
	    selectSql += " and t."+columnName+" > ? \n";
  	    deleteprobeSql += " and t."+columnName+" > ? \n";
	    deleteSql += " and t."+columnName+" > ? \n";
	    selectcountSql += " and t."+columnName+" > ? \n";
	}
      }

      selectSql += "\norder by t."+columnName;
      System.out.println("deleteprobeSql: "+deleteprobeSql);

    } else if(tableName.equalsIgnoreCase("request")){
    // Request rows are deleted only when older than the cutoff and no method or imsevents row
    // still refers to their request_id, so those rows must be gone first for a request to go.
    // These queries bind only the cutoff: no start date or server filter applies to request.
    selectcountSql= "select count(*) from "+tableName+" pt where not ( exists (select pt.request_id from method t where t.request_id=pt.request_id) or exists (select pt.request_id from imsevents i where i.requestid=pt.request_id) ) and pt."+columnName+" < ?";
     deletetimeSql = "delete from "+tableName+" pt where not ( exists (select pt.request_id from method t where t.request_id=pt.request_id) or exists (select pt.request_id from imsevents i where i.requestid=pt.request_id) ) and pt."+columnName+" < ?";
         selectSql="select pt."+columnName+" ct from "+tableName+" pt where not ( exists (select pt.request_id from method t where t.request_id=pt.request_id) or exists (select pt.request_id from imsevents i where i.requestid=pt.request_id) ) and pt."+columnName+" < ? order by pt."+columnName;

         System.out.println("\ndeletetimeSql: "+deletetimeSql);

    }
      System.out.println("\nselectSql: "+selectSql);
      System.out.println("\ndeleteSql: "+deleteSql);
      System.out.println("\nselectcountSql: "+selectcountSql);
      // rs and pstmt are shared by all the branches below and closed once more in the outer
      // finally.
      ResultSet rs = null;
      try {

       if( !(tableName.equalsIgnoreCase("request") ||  tableName.equalsIgnoreCase("method") ||  tableName.equalsIgnoreCase("imsevents"))){

      /*Logic to see whether the count of records to be deleted is more or less than commitcount
      if the count of records to be deleted is less than commitcount, the whole process happens
      in a single transaction. On the other hand, if the count is more than commitcount & in multiples
      of commitcount, we now take care of it*/
	pstmt = conn.prepareStatement(selectcountSql);

	// Parameter 1 is always the cutoff; later positions shift by one depending on whether a start
	// date exists, matching the clause order built above.
	pstmt.setTimestamp(1, new  Timestamp ((endDate.getTime()).getTime()));

	if (startDate != null)  {
	    pstmt.setTimestamp(2, new  Timestamp ((startDate.getTime()).getTime()));
	    if ( adminServer != null && !adminServer.equals("")) {
	    	pstmt.setString(3, adminServer);
	    	pstmt.setString(4, appServer);
	    }
	} else {
	    if ( adminServer != null && !adminServer.equals("")) {
	    	pstmt.setString(2, adminServer);
	    	pstmt.setString(3, appServer);
	    }
        }
		int rowcount=0;
                Timestamp mintime=null;
            try {
		  rs = pstmt.executeQuery();
		  if (rs.next()) {
			rowcount=rs.getInt(1);
			mintime=rs.getTimestamp(2);
                 }
	    } catch (Exception e) { e.printStackTrace(); try { conn.rollback(); } catch (Exception e1) {} } finally {
		    try { if (rs != null) rs.close(); } catch (Exception e) { }
		    rs = null;
	    	    try { if (pstmt != null) pstmt.close(); } catch (Exception e) { }
	    	    pstmt = null;
		}

	    // Also reached when the count query failed, since rowcount then stays 0.
	    if (rowcount == 0) { // No row to be deleted
	        try { if (rs != null) rs.close(); } catch (Exception e) { }
		rs = null;
	    	try { if (pstmt != null) pstmt.close(); } catch (Exception e) { }
  	    	pstmt = null;
		return;
	    }

//If rowcount is less than maxRowCount
            if(rowcount<=maxRowCount)
            {

	    // At most commitcount rows match, so a single delete statement and one commit remove them.
	    System.out.println(new java.util.Date()+" Start Deleting "+rowcount+" rows from "+tableName );
	     try {
		  if (pstmt != null)  pstmt.clearParameters();

                  pstmt = conn.prepareStatement(deleteSql);
		  pstmt.setTimestamp(1, new  Timestamp ((endDate.getTime()).getTime()));
	    	  if (startDate != null) {
	    	  	pstmt.setTimestamp(2, new  Timestamp ((startDate.getTime()).getTime()));
	    	  	if ( adminServer != null && !adminServer.equals("") ) {
	    	  		pstmt.setString(3, adminServer);
	    	  		pstmt.setString(4, appServer);
	    	  	}
	    	  } else {
	    	  	if ( adminServer != null && !adminServer.equals("") ) {
	    	  		pstmt.setString(2, adminServer);
	    	  		pstmt.setString(3, appServer);
	    	  	}
	    	  }

	    	  pstmt.executeUpdate();
		  conn.commit();

		System.out.println(new java.util.Date() +" End Deleting "+rowcount +" rows from "+tableName );

                 } catch (Exception e) {
                          e.printStackTrace();
			 try { conn.rollback();} catch (Exception e1) {}
                    } finally {
  	            	if (pstmt != null) {
 		    	    		try{ pstmt.close();} catch (Exception e) {}
	        	    		pstmt = null;
	            		}
	                }

            }//if(rowcount<=maxRowCount)
	//If rowcount is more than max rowcount
            else{

            // Slice count from integer division, e.g. 4500 rows with commitcount 2000 gives 2.
            // Rows are not checked per slice, so a slice may hold more or fewer than commitcount
            // rows.
            int numdeletetimes= rowcount/maxRowCount;

	    long mint=0;
	    long maxt=endDate.getTime().getTime();

		// Slices start at the oldest matching timestamp from the count query, or at startDate when
		// one is set.
		if(startDate==null)
                {
		  mint=mintime.getTime();
                 }
                else{
		  mint=startDate.getTime().getTime();
		  }//if(startDate==null)

              System.out.println("Mintime ="+mint);
	          System.out.println("maxt ="+maxt);

		long totalintervalmillis=maxt-mint;
                System.out.println("totalintervalmillis ="+totalintervalmillis);
	     	System.out.println(new java.util.Date()+"  Start Deletingp "+rowcount+" rows from "+tableName );
                  // Delete in equal time slices between mint and maxt, one commit per slice
                  try {
                         // Use at least 2 time slices
                         if(numdeletetimes==1)
                         numdeletetimes=2;

		         // Example: mint 0, maxt 10000 and 3 slices give a width of 3333, so the cutoffs
		         // run 3333, 6666, 9999, then 13332 is clamped to 10000, making four deletes
		         // because of the division remainder.
		         long timebreakup=  (maxt-mint)/(numdeletetimes);
                         long currentt= mint;


		         // Each pass deletes everything older than the moving cutoff currentt, so later
		         // passes cover earlier ranges that are already empty. Each pass commits alone, so
		         // an exception keeps the slices already deleted.
		         while(currentt<maxt)
                         {
                            currentt=currentt+timebreakup;

                            // Clamps the last slice so it ends exactly at the configured cutoff,
                            // never past it.
                            if(currentt>maxt)
                            {
							  currentt=maxt;
			    }

                            if (pstmt != null) pstmt.clearParameters();
                            pstmt = conn.prepareStatement(deleteSql);
                            pstmt.setTimestamp(1, new Timestamp (currentt));

			    if (startDate != null) {
			  	pstmt.setTimestamp(2, new Timestamp (startDate.getTime().getTime()));
			  	if ( adminServer != null && !adminServer.equals("") ) {
			    		pstmt.setString(3, adminServer);
			    		pstmt.setString(4, appServer);
			  	}
		    	    } else {
			  	if ( adminServer != null && !adminServer.equals("") ) {
			    		pstmt.setString(2, adminServer);
			    		pstmt.setString(3, appServer);
			  	}
		    	    }

		            pstmt.executeUpdate();
		            conn.commit();

                            if (pstmt != null) {
                                try{ pstmt.close();} catch (Exception e) {}
                                pstmt = null;
                            }

			    // delay is given in seconds
			    if(delay>0)
			    {
			      // The pause also follows the final slice; e.g. delayinterval 5 sleeps 5000 ms
			      // per slice.
			      Thread.currentThread().sleep(delay*1000);
			    }

                            } //while(currentt<maxt)


                         System.out.println(new java.util.Date()+" End Deleting rows "+rowcount+" from "+tableName );
                           }catch (Exception e) {
                             e.printStackTrace();
			     try { conn.rollback();} catch (Exception e1) {}
                           } finally {
                  		if (pstmt != null) {
 		    			 try{ pstmt.close();} catch (Exception e) {}
	        	    	  	pstmt = null;
	            			}
                          }

     } // else
}else if(tableName.equalsIgnoreCase("request")){
// Delete data in Request Table
	pstmt = conn.prepareStatement(selectcountSql);
	   // The request count query has a single placeholder, the cutoff.
	   pstmt.setTimestamp(1, new  Timestamp ((endDate.getTime()).getTime()));
	int i=0;
        int rowcount=0;
        int maxid=0;
        int minid=0;
            try {
		  rs = pstmt.executeQuery();
		  if(rs.next()) {
			rowcount=rs.getInt(1);
                 }
	    } catch (Exception e) { e.printStackTrace(); try { conn.rollback(); } catch (Exception e1) {} } finally {
		    // These closes are not wrapped in their own try, so a close failure goes to the outer
		    // catch and ends this table.
		    if (rs != null) { rs.close(); }
		    rs = null;
	    	    if (pstmt != null) { pstmt.close(); }
	    	    pstmt = null;
		}

       // A rowcount of zero also lands here and runs a delete that matches nothing.
       if(rowcount<=maxRowCount)
            {

	    System.out.println(new java.util.Date()+" Start Deleting "+rowcount+" rows from "+tableName );
	     try {
		  if (pstmt != null)  pstmt.clearParameters();

                  pstmt = conn.prepareStatement(deletetimeSql);
                pstmt.setTimestamp(1, new  Timestamp ((endDate.getTime()).getTime()));

                pstmt.executeUpdate();
		  conn.commit();
		System.out.println(new java.util.Date() +" End Deleting "+rowcount +" rows from "+tableName );

                 } catch (Exception e) {
                          e.printStackTrace();
			 try { conn.rollback();} catch (Exception e1) {}
                    } finally {
  	            	if (pstmt != null) {
 		    	    		try{ pstmt.close();} catch (Exception e) {}
	        	    		pstmt = null;
	            		}
	                }

            }//rowcount<=maxRowCount
        else{
//If rowcount is more than max rowcount
        ArrayList timestamps = new ArrayList();
	// For a large request backlog, walks the rows in column order and keeps every commitcount-th
	// timestamp as an intermediate cutoff, so each delete below removes about commitcount rows.
	tpstmt = conn.prepareStatement(selectSql);
	tpstmt.setTimestamp(1, new  Timestamp ((endDate.getTime()).getTime()));
         rs = tpstmt.executeQuery();
	Timestamp cts = null;
	Timestamp pts = null;
	try {
  		i = 0;

		// Example: commitcount 2000 and 4500 rows give boundaries at rows 2000 and 4000, and the
		// configured cutoff is appended as a third.
		while (rs.next()) {
		    cts = rs.getTimestamp(1);
	    	    i++;
	    	    if (i%maxRowCount == 0)  {// remember a boundary timestamp every maxRowCount rows
			i = 0;
			 if (pts != cts) {
			    timestamps.add(cts);
			    pts = cts;
			  }
						 }
					    }
				// The cutoff is the final boundary, so rows at or after the last group's
				// boundary go too.
				timestamps.add(new  Timestamp ((endDate.getTime()).getTime()));
			     } catch (Exception e) {
			     } finally {
				if (rs != null)  { try { rs.close(); } catch (Exception e) {} }
			        rs = null;
			        if (tpstmt != null) { try { tpstmt.close(); } catch (Exception e) {} }
			        tpstmt = null;
			     }
			//Deletion
			try {
				    // The cutoffs ascend, so each delete removes rows between the previous cutoff
				    // and this one. Each delete commits alone; an exception rolls back only the
				    // current one and skips the rest.
				    for (int j = 0; j < timestamps.size(); j++) {
					if (pstmt == null) {
				   	pstmt = conn.prepareStatement(deletetimeSql);
					} else pstmt.clearParameters();
					pstmt.setTimestamp(1, (Timestamp) timestamps.get(j));
					pstmt.executeUpdate();
					conn.commit();

		          //Delay, given in seconds
			    if(delay>0)
			    {
			      Thread.currentThread().sleep(delay*1000);
			    }

						}
			  } catch (Exception e) {
					 try { conn.rollback(); } catch (Exception e1) {}
		          	    } finally {
		            	   		 if (pstmt != null) { 
						    try { pstmt.close(); } catch (Exception e) {} 
						 }
		            		  pstmt = null;
			 }
      }
   }

		} catch (Exception e) {
		// After printing, control returns to execute, which goes on with the next table.
		System.out.println("Exception happens in finding data in table: "+tableName+".\nContinue with next table.");
		System.out.println(e.getMessage());
		e.printStackTrace();
		} finally {
			    if (rs != null) { try { rs.close(); } catch (Exception e) {} }
		    rs = null;
	    	    if (pstmt != null) { try { pstmt.close(); } catch (Exception e) {} }
	    	    pstmt = null;
    				   }

    } //End getIdsAndDelete

    /**
     * Deletes rows whose columnName equals each value in cts. For request the values must be
     * strings parsed as int; for other tables they must be Timestamps. The batch runs and commits
     * every maxRowCount values and once more for the remainder, and auto-commit is restored even
     * after a failure.
     */
    public static void deleteRecords( Connection conn, String tableName, String columnName,
                                     ArrayList cts, int maxRowCount ) {
	   String deleteSql = "delete from " + tableName + " where " + tableName + "." + columnName + " = ?";
	   PreparedStatement pstmt = null;
	   try {
		    pstmt = conn.prepareStatement( deleteSql );
		    int count=0;
		    for ( int j=0; j<cts.size(); j++ ) {
			if(tableName.equalsIgnoreCase("request")){
				// The else covers only setTimestamp; addBatch and the counter run for every value.
				pstmt.setInt(1,Integer.parseInt((String)cts.get(j)));
			}else
		        pstmt.setTimestamp( 1, (Timestamp) cts.get(j) );
		        pstmt.addBatch();
		        count++;
		        // Example: 4500 values with maxRowCount 2000 commit after values 2000 and 4000,
		        // then the last 500 after the loop.
		        if ( (count % maxRowCount) == 0 ) {
				pstmt.executeBatch();
			    	conn.commit();
			    	pstmt.clearBatch();
			}
		    } //for j
		    pstmt.executeBatch();
		    conn.commit();
		} catch (Exception e) {
		    System.out.println("Error in deleting " + tableName
				       +": " + e.getMessage());
		    // Only the current uncommitted batch is rolled back; batches already committed remain
		    // deleted.
		    try { conn.rollback(); } catch (Exception e1) {}
		} finally {
		    if (pstmt != null) {
	    		try { pstmt.close(); }
			catch (Exception e) {}
			pstmt = null;
		    }
		    try { conn.setAutoCommit(true); }
		    catch (Exception e) {}
		} //try
    } //deleteRecords

    /**
     * Expects driver class, database URL, user, password and XML path in that order; fewer than
     * five arguments prints usage and exits with status 1, and extra arguments are ignored.
     */
    public static void main( String[] args ) {
	if ( args.length < 5 ) {
	    System.err.println("Usage: java DataTrimManager jdbcDriverName dbUrl "
			       + "dbUser dbUserPassword datatrimxmlfile" );
	    System.err.println("Sample:\n");
	    System.err.println("  java DataTrimManager COM.ibm.db2.jdbc.app.DB2Driver "
			       + "jdbc:db2:sampledb dbuser dbpassword /opt/datatrim/etc/datatrim.xml" );
	    System.exit(1);
	 }

	 String jdbcDriverName = args[0];
	 String dbUrl = args[1];
	 String user = args[2];
	 String password = args[3];

	 String xmlFileName = args[4];

	 TableInfo tableInfo = new TableInfo();
	 try {
	   // A parse failure is only reported; processing continues with whatever the TableInfo holds.
	   XML2Object.convert(xmlFileName, tableInfo);
	 } catch( Exception e ) {
	   System.out.println("Got exception in xml parsing.");
	   System.out.println(e.getMessage());
	 }

	 boolean useOracle = true;

	 Connection conn = null;
 	 try {
	    // Loading the driver class registers it with DriverManager before getConnection looks up a
	    // driver for dbUrl.
	    Class.forName( jdbcDriverName ).newInstance();
	    conn = DriverManager.getConnection( dbUrl, user, password );
            String dbname = conn.getMetaData().getDatabaseProductName();
            // Any database product name other than the one compared here switches the connection
            // to READ_UNCOMMITTED before trimming starts.
            if ( dbname.equalsIgnoreCase("oracle") ) {
                useOracle = true;
            } else useOracle = false;
            if ( !useOracle ) {
                conn.setTransactionIsolation( Connection.TRANSACTION_READ_UNCOMMITTED );
            }
	    System.out.println(new Date() + ": Datatrim process starts.");
	    execute( conn, tableInfo );
	    System.out.println(new Date() + ": Datatrim process is done.");

	  } catch( Exception ex ) {
		System.err.println( "SQL exception: " + ex.getMessage() );
	  } finally {
		// conn is still null if loading the driver or connecting failed; the resulting exception
		// is swallowed here.
		try { conn.close(); } catch( Exception e ) {}
	  } //try

    } //main

} //DataTrimManager
