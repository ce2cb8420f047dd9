/*
 * Deletes aged rows from configured parent tables and their related child tables over JDBC, with
 * table settings read from an XML file. main fills a TableInfo from that file, opens a connection
 * and calls execute. execute turns off auto-commit and calls getRelatedIdsAndDelete for each
 * parent table and each of its related tables. Each delete routine works out a date cutoff from
 * daystokeep or from start and end dates, then counts the matching rows. It then deletes them in
 * one transaction, or walks the sorted timestamps to delete and commit in batches of about
 * commitCount rows. The single connection is shared by every call, and each routine commits or
 * rolls back its own work on it.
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

public class MarkDeletingDataManager
{
	private static final String copyright = "(c) 2004 Example Software Ltd.\n" +
											"All Rights Reserved\n";

	private static final int RECORD_TO_BE_DELETED = 1;

	public MarkDeletingDataManager()
	{
	}

	/**
	 * Auto-commit is switched off first because the delete routines commit or roll back
	 * themselves. The commit count stays 2000 when the configured string is null or not an
	 * integer, since the parse exception is swallowed. Each related table is trimmed with its
	 * parent's date settings, so a parent with no related tables causes no deletes here.
	 */
	public static void execute(Connection conn, TableInfo tableInfo) throws Exception
	{
		conn.setAutoCommit(false);
	    //	commit count
		String maxRowCountStr = tableInfo.getCommitcount();
		int maxRowCount = 2000;
		try
		{
			maxRowCount = Integer.parseInt(maxRowCountStr);
		}
		catch (Exception ee){}


		//look for all parent tables
		Table[] tables = tableInfo.getTable();
		for (int i=0; i<tables.length; i++)
		{
			Table[] relatedTables = tables[i].getRelatedTables();
			for (int j=0; j<relatedTables.length; j++)
			{
				getRelatedIdsAndDelete(conn, relatedTables[j], tables[i], maxRowCount);
			}
		}
	}


	/**
	 * Deletes rows of one table whose date column falls at or before the cutoff, and after the
	 * start date when one is given, optionally limited to one admin/app server pair. It counts the
	 * rows first. It then deletes them with one statement when the count fits in commitCount, or
	 * in timestamp-bounded batches otherwise. Every error is printed and swallowed, so the caller
	 * never sees a failure.
	 */
	private static void getIdsAndDelete(Connection conn, Table table, int commitCount)
	{
		ArrayList idlist = new ArrayList();

		int rowcount = 0;
		int maxid = 0;
		int minid = 0;
        PreparedStatement pstmt = null;

		try
		{
			String tableName = table.getName();
			String columnName = table.getColumnname();
			String daystokeep = table.getDaystokeep();
			String startDateStr = table.getStartdate();
			String endDateStr = table.getEnddate();
			String idColumnName = table.getIdColumn();
			String delayinterval = table.getDelayinterval();
			int delay = 0;

			// Dates in the XML settings must parse in this pattern: two-digit month, day and year,
			// then 24-hour time; a string that fails to parse ends up in the catch below.
			String formatString = "MM/dd/yy HH:mm:ss";
			DateFormat dateFormat = new SimpleDateFormat(formatString);

			Calendar startDate = null;
			Calendar endDate = Calendar.getInstance();

			try
			{
				// delayinterval is a number of seconds to pause between batch commits; blank or
				// null means no pause.
				if(delayinterval != null && !delayinterval.equals(""))
				{
					delay = Integer.parseInt(delayinterval);
				}
				// When daystokeep is blank the window comes from startdate and enddate. A missing
				// startdate only prints a warning and leaves startDate null, which drops the lower
				// bound from every query. A missing enddate ends the method.
				if (daystokeep == null || daystokeep.equals(""))
				{
					if (startDateStr == null || startDateStr.equals(""))
						System.err.println("Please either provide start date information or daystokeep for table "+
											tableName+" in datatrim.xml. Valid format is mm/dd/yy hh:mm:ss");
					else
					{
						startDate = Calendar.getInstance();
						startDate.setTime(dateFormat.parse(startDateStr));
					}
					if (endDateStr == null || endDateStr.equals(""))
					{
						System.err.println("Please provide end date information in datatrim.properties. Valid format is mm/dd/yy hh:mm:ss");
						return;
					}
					else
					{
						endDate.setTime(dateFormat.parse(endDateStr));
					}
				}
				else
				{
					// With daystokeep, the cutoff becomes the current time minus that many days
					// and startDate stays null. For example, daystokeep 30 deletes everything
					// dated at or before the moment 30 days ago, keeping the last 30 days.
					int days = Integer.parseInt(daystokeep); //daystokeep is in days
					days = 0 - days;
					endDate.add(Calendar.DATE, days);
				}
			}
			catch (Exception e)
			{
				// Any parse failure of delayinterval, daystokeep or the dates lands here and skips
				// this table without touching the database.
				System.err.println("Please provide either daystokeep or startDate/endDate information for table "+
									tableName+" in datatrim.xml.");
				System.err.println(e.getMessage());
				return;
			}

			//for managing server
			int serverId = 0;
			String adminServer = table.getAdminserver();
			String appServer = table.getAppserver();
			// Server filtering is switched on only by a non-empty admin server name; the app
			// server value is used as given, even when null.
			if ((adminServer != null) && (!adminServer.equals("")))
			{
				System.out.println("Archiving records from table: "+tableName+" by server "+
				"(adminServerName---"+adminServer+"; appServerName---"+appServer+")");
			}

	        pstmt = null;
			PreparedStatement tpstmt = null;
			// The four queries share one filter: selectSql supplies the ids for the delete,
			// selectcountSql sizes the work, and selecttimeSql lists the timestamps used to cut
			// batches.
			String selectSql = "select t." + idColumnName + " id \n" + "from " + tableName + " t";
			String selectidSql = selectSql;
			String selectcountSql = "select count(*)  from " + tableName + " t";
			String selecttimeSql = "select  t." + columnName + " from "+ tableName +" t";
			// With an admin server, queries join t.probeid to probes.id and probes.probeid to
			// servers.probeid, and end with two server-name parameters. For selectSql,
			// selectcountSql and selecttimeSql the placeholder order is the end cutoff, then the
			// start date if present, then the admin server and app server. The binding blocks
			// below depend on that order.
			if ((adminServer != null) && (!adminServer.equals("")))
			{
				// The cutoff is inclusive and the start date exclusive, so the window is
				// everything after startDate up to and including endDate.
				selectSql += ", servers s, probes p \n" +
						"where t.probeid = p.id \n"+
						"  and p.probeid = s.probeid \n"+
						"  and t." + columnName + " <= ? \n";
				selectidSql += ", servers s, probes p \n"+
							"where t."+idColumnName+"<? and t."+idColumnName+">?" +
						" and  t.probeid = p.id \n"+
						"  and p.probeid = s.probeid \n"+
						"  and t." + columnName + " < ? \n";
				selectcountSql += ", servers s, probes p \n" +
						"where t.probeid = p.id \n"+
						"  and p.probeid = s.probeid \n"+
						"  and t." + columnName + " <= ? \n";
				selecttimeSql += ", servers s, probes p \n" +
						"where t.probeid = p.id \n"+
						"  and p.probeid = s.probeid \n"+
						"  and t." + columnName + " <= ? \n";
				if (startDate != null)
				{
					selectSql += " and t." + columnName + " > ? \n";
					selectidSql += " and t." + columnName + " > ? \n";
					selectcountSql += " and t." + columnName + " > ? \n";
					selecttimeSql += " and t." + columnName + " > ? \n";
				}
				selectSql += "and s.admin_server = ? \n"+
							"and s.app_server = ?";
				selectidSql += "and s.admin_server = ? \n"+
							"and s.app_server = ?";
				selectcountSql += "and s.admin_server = ? \n"+
							"and s.app_server = ?";
				selecttimeSql += "and s.admin_server = ? \n"+
							"and s.app_server = ?";
			}
			else
			{
				selectSql += "\nwhere t." + columnName + " <= ? \n";
				selectidSql += " where t."+idColumnName+"<? and t."+idColumnName+">?" +
							"\n and  t." + columnName + " < ? \n";
				selectcountSql += "\nwhere t." + columnName + " <= ?  \n";
				selecttimeSql += "\nwhere t." + columnName + " <= ?  \n";
				if (startDate != null)
				{
					selectSql += " and t." + columnName + " > ?";
					selectidSql += " and t." + columnName + " > ?";
					selectcountSql += " and t." + columnName + " > ?";
					selecttimeSql += " and t." + columnName + " > ?";
				}
			}

			// Ascending order lets the batch loop below take every commitCount-th row's timestamp
			// as the next cutoff.
			selecttimeSql += " order by t." + columnName;

			// The delete is keyed on the ids that selectSql returns, so its parameters are bound
			// exactly as selectSql's: end, optional start, optional server pair.
			String updateSql = "delete from  "+tableName+" t  \n" +
								"where "+ idColumnName +" in  (" + selectSql+")";

			String updateidSql = "delete from  "+tableName+" t  \n" +
								"where "+ idColumnName +" in  (" + selectidSql+")";

			//update process starts

			  //get count
			ResultSet rs = null;

			try
			{
				System.out.println("selectcountSql: "+selectcountSql);
				pstmt = conn.prepareStatement(selectcountSql);
				// The index of the server parameters depends on whether a start date was bound: 3
				// and 4 with one, 2 and 3 without.
				pstmt.setTimestamp(1,new Timestamp(endDate.getTime().getTime()));
				if (startDate != null)
				{
					pstmt.setTimestamp(2, new Timestamp(startDate.getTime().getTime()));
					if ((adminServer != null) && (!adminServer.equals("")))
					{
						pstmt.setString(3,adminServer);
						pstmt.setString(4,appServer);
					}
				}
				else if ((adminServer != null) && (!adminServer.equals("")))
				{
					pstmt.setString(2,adminServer);
					pstmt.setString(3,appServer);
				}

				rs = pstmt.executeQuery();
				int i = 0;
				if (rs.next())
				{
					rowcount = rs.getInt(1);
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception happens in finding data in table: "+tableName+".\nContinue with next table.");
				System.out.println(e.getMessage());
			}
			finally
			{
				if(rs != null)
				{
					rs.close();
				}
				rs = null;

				if(pstmt != null)
               	{
                  	pstmt.close();
                }
        		pstmt = null;
			}

			System.out.println("rowCount"+rowcount+"\n");
            //if the selection fails or finds nothing, don't continue.
			if (rowcount == 0)
			{
				return;
			}

			// A count at or below commitCount is removed by one statement and one commit. For
			// example, 1500 rows with commitCount 2000 take this path.
			if (rowcount <= commitCount)
			{
				try
				{

					System.out.println("updateSql: "+updateSql);
                	pstmt = conn.prepareStatement(updateSql);
                	pstmt.setTimestamp(1,new Timestamp(endDate.getTime().getTime()));
                	if (startDate != null)
					{
						pstmt.setTimestamp(2, new Timestamp(startDate.getTime().getTime()));
						if ((adminServer != null) && (!adminServer.equals("")))
						{
							pstmt.setString(3,adminServer);
							pstmt.setString(4,appServer);
						}
					}
					else if ((adminServer != null) && (!adminServer.equals("")))
					{
						pstmt.setString(2,adminServer);
						pstmt.setString(3,appServer);
					}

					System.out.println(new Date()+"Start Deleting data for "+tableName);

					pstmt.executeUpdate();

                    System.out.println(new Date()+"End Deleting data for "+tableName);

					conn.commit();
				}
				catch (Exception e)
				{
					try
					{
						conn.rollback();
						//if roll back also fails, just let it be
					}
					catch (Exception e1){}
				}

               	finally
               	{
               	    if(pstmt != null)
               	    {
               	        try	{pstmt.close();}catch(Exception e){}
                   	}
              		pstmt = null;
		       	}

			}
			else
			{
				//continue with delete records in increments of commitCount
				System.out.println(new Date()+"Start Deleting data for "+tableName);
				ArrayList timestamps = new ArrayList();

				try
				{
					System.out.println("selecttimeSql: "+selecttimeSql);
					tpstmt = conn.prepareStatement(selecttimeSql);
					tpstmt.setTimestamp(1,new Timestamp(endDate.getTime().getTime()));
					if (startDate != null)
					{
						tpstmt.setTimestamp(2, new Timestamp(startDate.getTime().getTime()));
						if ((adminServer != null) && (!adminServer.equals("")))
						{
							tpstmt.setString(3,adminServer);
							tpstmt.setString(4,appServer);
						}
					}
					else if ((adminServer != null) && (!adminServer.equals("")))
					{
						tpstmt.setString(2,adminServer);
						tpstmt.setString(3,appServer);
					}

					rs = tpstmt.executeQuery();
					int i = 0;
					Timestamp etime = null;
					Timestamp pts = null;
					// Records the timestamp of each commitCount-th row as a batch cutoff. For
					// example, 4500 rows with commitCount 2000 give cutoffs at row 2000, row 4000
					// and the last row, so three deletes remove about 2000, 2000 and 500 rows.
					// Rows that share a cutoff timestamp all fall into the same inclusive delete,
					// so a batch can exceed commitCount.
					while (rs.next())
					{
						etime = rs.getTimestamp(1);
						i++;
						if ((i % commitCount) == 0)
						{
							if (pts != etime)
							{
								timestamps.add(etime);
								pts = etime;
							}
							i = 0;
						}
					}
					// A final partial group adds the last row's timestamp, so the newest rows in
					// the window are covered too.
					if (i > 0)
						timestamps.add(etime);

					try	{if (rs != null) rs.close();}catch(Exception e){}
					try	{if (tpstmt != null) tpstmt.close();}catch(Exception e){}
					rs = null;
					tpstmt = null;

					System.out.println("updateSql:"+updateSql);
					// Only the end bound changes from one pass to the next. Each delete therefore
					// takes whatever earlier passes left at or before the new cutoff, with the
					// same start date and server values.
					for (int j = 0; j < timestamps.size(); j++)
					{
						long s = System.currentTimeMillis();
						// pstmt is closed and nulled at the end of each pass, so in practice a new
						// statement is prepared for every cutoff.
						if(pstmt == null)
	                    	pstmt = conn.prepareStatement(updateSql);
	                    else
	                    	pstmt.clearParameters();

						Timestamp t = (Timestamp)timestamps.get(j);
						pstmt.setTimestamp(1, t);
						if (startDate != null)
						{
							pstmt.setTimestamp(2, new Timestamp(startDate.getTime().getTime()));
							if ((adminServer != null) && (!adminServer.equals("")))
							{
								pstmt.setString(3,adminServer);
								pstmt.setString(4,appServer);
							}
						}
						else if ((adminServer != null) && (!adminServer.equals("")))
						{
							pstmt.setString(2,adminServer);
							pstmt.setString(3,appServer);
						}
						pstmt.executeUpdate();
						// Each batch commits on its own, so rows removed by earlier passes stay
						// deleted even if a later pass fails.
						conn.commit();

			           if(pstmt != null)
	        	        {
	           				try	{pstmt.close();}catch(Exception e){}
	                    }
	                    pstmt = null;
	                    long end = System.currentTimeMillis();
	                    // Only the first batch is timed, to help size commitcount so that one
	                    // batch stays under the suggested 60 seconds.
	                    if ( j == 0){
	                    	System.out.println("Time taken to delete records  from "+ tableName + " with commitcount = " + commitCount + " is " + (end -s) + " milliseconds " + " If Managing server is processing requests , Please change commitcount such that time taken  to delete records is less than 60 seconds ");
	                    }
	                    if (delay > 0)
	                    {
							try
							{
								// delay is in seconds; for example, delayinterval 5 sleeps 5000 ms
								// after each committed batch.
								Thread.currentThread().sleep(delay * 1000);
							}
							catch(Exception e){}
						}
					}

					System.out.println(new Date()+"end Deleting data for"+tableName);
				}
				catch(Exception e)
				{
					// A failure here rolls back only the current uncommitted batch; batches
					// committed earlier remain deleted.
					try
					{
						conn.rollback();
						//if roll back also fails, just let it be
					}
					catch (Exception e1){}
					e.printStackTrace();
				}
				finally
				{
					if(pstmt != null)
					{
						try	{pstmt.close();}catch(Exception e){}
					}
					pstmt = null;
					if (rs != null)
					{
						try	{rs.close();}catch(Exception e){}
					}
					if (tpstmt != null)
					{
						try	{tpstmt.close();}catch(Exception e){}
					}
					tpstmt = null;
					rs = null;
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception happens: "+e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	 * Deletes parent rows inside the date window that have at least one related child row, then
	 * deletes child rows whose parent no longer exists, and commits both together. The window, id
	 * column and date column come from the parent table. The server filter and delay come from the
	 * child table. Above commitCount, the work is split by parent timestamps just as in the
	 * single-table routine.
	 */
	private static void getRelatedIdsAndDelete(Connection conn, Table table, Table parentTable, int commitCount)
	{
		ArrayList idlist = new ArrayList();


		String tableName = table.getName();
		String columnName = table.getColumnname();
		String ridColumnName = "";
		String pcolumnName = parentTable.getColumnname();
		String daystokeep = parentTable.getDaystokeep();
		String startDateStr = parentTable.getStartdate();
		String endDateStr = parentTable.getEnddate();
		String idColumnName = parentTable.getIdColumn();
		String parentTableName = parentTable.getName();

		int rowcount = 0;
		int maxid = 0;
		int minid = 0;
        // For the table named imsevents joined on request_id, the child's key column is requestid;
        // otherwise the child column has the same name as the parent id column.
        if ((tableName.equalsIgnoreCase("imsevents"))&&(idColumnName.equalsIgnoreCase("request_id")))
			ridColumnName = "requestid";
		else
			ridColumnName = idColumnName;
		String formatString = "MM/dd/yy HH:mm:ss";
		DateFormat dateFormat = new SimpleDateFormat(formatString);
		String delayinterval = table.getDelayinterval();
		int delay = 0;

		Calendar startDate = null;
		Calendar endDate = Calendar.getInstance();

		try
		{
			if(delayinterval != null && !delayinterval.equals(""))
			{
				delay = Integer.parseInt(delayinterval);
			}
			if (daystokeep == null || daystokeep.equals(""))
			{
				if (startDateStr == null || startDateStr.equals(""))
					System.err.println("Please either provide start date information or daystokeep for table "+
										tableName+" in datatrim.xml. Valid format is mm/dd/yy hh:mm:ss");
				else
				{
					startDate = Calendar.getInstance();
					startDate.setTime(dateFormat.parse(startDateStr));
				}
				if (endDateStr == null || endDateStr.equals(""))
				{
					System.err.println("Please provide end date information in datatrim.properties. Valid format is mm/dd/yy hh:mm:ss");
					return;
				}
				else
				{
					endDate.setTime(dateFormat.parse(endDateStr));
				}
			}
			else
			{
				int days = Integer.parseInt(daystokeep); //daystokeep is in days
				days = 0 - days;
				endDate.add(Calendar.DATE, days);
			}
		}
		catch (Exception e)
		{
			System.err.println("Please provide either daystokeep or startDate/endDate information for table "+
								tableName+" in datatrim.xml.");
			System.err.println(e.getMessage());
			return;
		}

		//for managing server
		int serverId = 0;
		String adminServer = table.getAdminserver();
		String appServer = table.getAppserver();
		if ((adminServer != null) && (!adminServer.equals("")))
		{
			System.out.println("Archiving records from table: "+tableName+" by server "+
			"(adminServerName---"+adminServer+"; appServerName---"+appServer+")");
		}


		PreparedStatement pstmt = null;
		PreparedStatement pstmtparent = null;
		PreparedStatement tpstmt = null;
		PreparedStatement tpstmtparent = null;
		// The count is of child rows joined to parent rows in the window, not of parent rows, so
		// batch sizes are measured in child rows.
		String selectcountSql = "select count(*)  from " + tableName + " t";
		String selecttimeSql = "select pt." + pcolumnName + " from "+ parentTableName +" pt";
                if ((adminServer != null) && (!adminServer.equals("")))
                {
                        selectcountSql += ", "+parentTableName + " pt, servers s, probes p \n" +
                                        "where t.probeid = p.id \n"+
                                        "  and p.probeid = s.probeid \n"+
                                        "  and t." + ridColumnName + " = pt." + idColumnName + "\n" +
                                        "  and pt." + pcolumnName + " <= ? \n";
                        // selecttimeSql returns one parent timestamp per joined child row, so a
                        // parent with several children appears several times in the ordered list.
                        selecttimeSql += ", "+tableName + " t, servers s, probes p \n" +
                                        "where t.probeid = p.id \n"+
                                        "  and p.probeid = s.probeid \n"+
                                        "  and t." + ridColumnName + " = pt." + idColumnName + "\n" +
                                        "  and pt." + pcolumnName + " <= ? \n";
                        if (startDate != null)
                        {
                                selectcountSql += " and pt." + pcolumnName + " > ? \n";
                                selecttimeSql += " and pt." + pcolumnName + " > ? \n";
                        }
                        selectcountSql += "and s.admin_server = ? \n"+
                                        "and s.app_server = ?";
                        selecttimeSql += "and s.admin_server = ? \n"+
                                        "and s.app_server = ?";
                }
                else
                {
                	selectcountSql += ", "+parentTableName + " pt \n" +
                			"where t."+ridColumnName+" = pt."+idColumnName+"\n"+
						"  and pt." + pcolumnName + " <= ? \n";
                        selecttimeSql += ", "+tableName + " t \n" +
                			"where t."+ridColumnName+" = pt."+idColumnName+"\n"+
						"  and pt." + pcolumnName + " <= ? \n";
                        if (startDate != null)
                        {
                                selectcountSql += " and pt." + pcolumnName + " > ?";
                                selecttimeSql += " and pt." + pcolumnName + " > ?";
                        }
                }

		String deleteSql = "delete from  "+tableName+" t  ";
		String selectSql = "select pt." + idColumnName + " from " + parentTableName + " pt ";

		String parentdeleteSql = "delete from  "+parentTableName+" pt  \n";
		if ((adminServer != null) && (!adminServer.equals("")))
		{
			// The parent delete binds the end cutoff first. The start date and server names follow
			// in the same order as in the count and time queries, so one binding pattern serves
			// all three.
			parentdeleteSql += " where pt." +pcolumnName+ " <=? ";
			selectSql += ",  servers s, probes p \n" +
					"where pt.probeid = p.id \n" +
					"  and p.probeid = s.probeid \n" +
					" and pt."+pcolumnName+"<=?";
		}
		else
		{
			parentdeleteSql += " where pt."+pcolumnName+" <= ? \n";
			selectSql += "where  pt."+pcolumnName+"<=?";
		}

		if (startDate != null)
		{
			parentdeleteSql += " and pt." + pcolumnName + " > ? \n";
			selectSql += " and pt." + pcolumnName + " > ? \n";
		}
		if ((adminServer != null) && (!adminServer.equals("")))
		{
			// The server restriction is an exists subquery rather than a join because the delete
			// can target only the parent table.
			parentdeleteSql += " and exists (select p.id from servers s, probes p \n" +
					"where pt.probeid = p.id \n" +
					"  and p.probeid = s.probeid \n" +
						" and s.admin_server = ? \n"+
						" and s.app_server = ?)";
			selectSql += " and s.admin_server = ? \n"+
						" and s.app_server = ?";
		}

		//parent rows are deleted only when they have related rows; related rows are deleted once their parent is gone
		parentdeleteSql += " and exists (select t."+ridColumnName+" from "+tableName+" t where t."+ridColumnName+" = pt."+idColumnName+" )";
		// deleteSql has no parameters. It removes every child row in the table that has no
		// matching parent, whatever its date or server.
		deleteSql += " where not exists (" + "select t."+ridColumnName+" from " + parentTableName + " pt where pt."+idColumnName+" = t."+ridColumnName+")";

		selecttimeSql += "\norder by pt." + pcolumnName ;

		ResultSet rs = null;
		try
		{
			//select sql
			System.out.println("selectcountSql:"+selectcountSql);
			pstmt = conn.prepareStatement(selectcountSql);
			// Parameters are bound end, optional start, then the server pair, matching the
			// placeholder order built above.
			pstmt.setTimestamp(1,new Timestamp(endDate.getTime().getTime()));
			if (startDate != null)
			{
				pstmt.setTimestamp(2, new Timestamp(startDate.getTime().getTime()));
				if ((adminServer != null) && (!adminServer.equals("")))
				{
					pstmt.setString(3,adminServer);
					pstmt.setString(4,appServer);
				}
			}
			else if ((adminServer != null) && (!adminServer.equals("")))
			{
				pstmt.setString(2,adminServer);
				pstmt.setString(3,appServer);
			}
			rs = pstmt.executeQuery();

			if (rs.next())
			{
				rowcount = rs.getInt(1);
			}
		}
		catch (Exception e)
		{
        	e.printStackTrace();
        	// A failed count is rolled back and leaves rowcount at 0, so the method stops below.
        	try { conn.rollback(); } catch (Exception e1) {}
		}
		finally
		{
			if(rs != null)
				try
				{

	                rs.close();
	            }catch(Exception e){}
			if(pstmt != null)
				{
                try{
                	pstmt.close();
                   }catch(Exception e){}
               }

			rs = null;
			pstmt = null;
		}

        System.out.println("Number of Rows to be deleted : "+rowcount+"\n");
            //if the selection fails or finds nothing, don't continue.
			if (rowcount == 0)
			{
				if(rs != null)
					try
					{

		                rs.close();
		            }catch(Exception e){}
				if(pstmt != null)
					{
	                try{
	                	pstmt.close();
	                   }catch(Exception e){}
	               }
				rs = null;
				pstmt = null;
				return;
			}
		System.out.println("deleteSql : "+deleteSql+"\n");
		System.out.println("parentdeleteSql : "+parentdeleteSql+"\n");
		//delete records in one go
		if (rowcount <= commitCount)
		{
			try
			{
				pstmt = conn.prepareStatement(deleteSql);
				pstmtparent = conn.prepareStatement(parentdeleteSql);
                pstmtparent.setTimestamp(1,new Timestamp(endDate.getTime().getTime()));
                if (startDate != null)
				{
					pstmtparent.setTimestamp(2, new Timestamp(startDate.getTime().getTime()));
						if ((adminServer != null) && (!adminServer.equals("")))
					{
						pstmtparent.setString(3,adminServer);
						pstmtparent.setString(4,appServer);
					}
				}
				else if ((adminServer != null) && (!adminServer.equals("")))
				{
					pstmtparent.setString(2,adminServer);
					pstmtparent.setString(3,appServer);
				}
				try
				{
					System.out.println(new Date()+"Start Deleting records in  table"+tableName);
					// Parents go first because the child delete selects rows whose parent is gone.
					// Run the other way round, this window's children would survive, since their
					// parents would still exist.
					pstmtparent.executeUpdate();
					pstmt.executeUpdate();
					conn.commit();
					System.out.println(new Date()+"end Deleting records in  table"+tableName);
				}
				catch (Exception e)
				{
					try
					{
						conn.rollback();
					}
					catch(Exception e1)
					{
                   		System.out.println(new Date()+"Error Deleting records in  table "
						   +tableName+e1.getMessage());
                   	}
				}

			}
			catch (Exception e)
			{
            	e.printStackTrace();
			}

               finally
               {
               	if(pstmt != null)
                    try	{pstmt.close();}catch(Exception e){}
              	pstmt = null;
               if(pstmtparent != null)
                   try	{pstmtparent.close();}catch(Exception e){}
              	pstmtparent = null;
              }
		}

		else
		{
			//continue with deletion in batches of commitCount
			ArrayList timestamps = new ArrayList();

			try
			{
				System.out.println("selecttimeSql : "+selecttimeSql+"\n");
				tpstmt = conn.prepareStatement(selecttimeSql);
				tpstmt.setTimestamp(1,new Timestamp(endDate.getTime().getTime()));
				if (startDate != null)
				{
					tpstmt.setTimestamp(2, new Timestamp(startDate.getTime().getTime()));
					if ((adminServer != null) && (!adminServer.equals("")))
					{
						tpstmt.setString(3,adminServer);
						tpstmt.setString(4,appServer);
					}
				}
				else if ((adminServer != null) && (!adminServer.equals("")))
				{
					tpstmt.setString(2,adminServer);
					tpstmt.setString(3,appServer);
				}
				rs = tpstmt.executeQuery();
				int i = 0;
				Timestamp etime = null;
				Timestamp pts = null;
				// Same cutoff selection as in getIdsAndDelete. Here each step counts joined child
				// rows, so a cutoff bounds about commitCount child rows per batch.
				while (rs.next())
				{
					etime = rs.getTimestamp(1);
					i++;
					if ((i % commitCount) == 0)
					{
						if (pts != etime)
						{
							timestamps.add(etime);
							pts = etime;
						}
						i = 0;
					}
				}
				if (i > 0)
					timestamps.add(etime);

				try	{ if (rs != null) rs.close(); }catch(Exception e){}
				try	{ if (tpstmt != null) tpstmt.close(); }catch(Exception e){}
				rs = null;
				tpstmt = null;

				try
				{
					System.out.println(new Date()+"Start Deleting data for "+tableName);
					boolean success = true;

					System.out.println("deleteSql:"+deleteSql);
					System.out.println("parentdeleteSql:"+parentdeleteSql);

					// For each cutoff, parents up to that timestamp are deleted, then their
					// now-orphaned children, and both are committed. Only the parent statement
					// needs parameters.
					for (int j = 0; j < timestamps.size(); j++)
					{
						if(pstmt == null)
	                    	pstmt = conn.prepareStatement(deleteSql);
	                    else
	                    	pstmt.clearParameters();
	                    	
	                    if(pstmtparent == null)
	                    	pstmtparent = conn.prepareStatement(parentdeleteSql);
	                    else
	                    	pstmtparent.clearParameters();

						pstmtparent.setTimestamp(1, (Timestamp) timestamps.get(j));
						if (startDate != null)
						{
							pstmtparent.setTimestamp(2, new Timestamp(startDate.getTime().getTime()));
							if ((adminServer != null) && (!adminServer.equals("")))
							{
								pstmtparent.setString(3,adminServer);
								pstmtparent.setString(4,appServer);
							}
						}
						else if ((adminServer != null) && (!adminServer.equals("")))
						{
							pstmtparent.setString(2,adminServer);
							pstmtparent.setString(3,appServer);
						}
						try
						{
						long s = System.currentTimeMillis();
						// If a batch fails it is rolled back and the loop moves on. The next
						// cutoff is later and inclusive, so it also covers the rows of the failed
						// batch.
						pstmtparent.executeUpdate();
						pstmt.executeUpdate();
						conn.commit();
						long end = System.currentTimeMillis();
							if ( j == 0) {
			                    	System.out.println("Time taken to delete records  from "+ tableName + " and " + parentTableName + " with commitcount = " + commitCount + " is " + (end -s) + " milliseconds " + " If Managing server is processing requests , Please change commitcount such that time taken  to delete records is less than 60 seconds ");
			                }
						success = true;
						}
						catch (Exception e)
						{
					 		System.out.println("Unable to delete data from  "+tableName+e+" retrying... ");
							success = false;
							e.printStackTrace();
							try
							{
								conn.rollback();
							}
							catch (Exception e1){}
						}

						// Both statements are closed after every pass, so the next pass prepares
						// them again.
						if(pstmt != null)
	                    	try	{pstmt.close();}catch(Exception e){}
	                    pstmt = null;
	                    if(pstmtparent != null)
	                    	try	{pstmtparent.close();}catch(Exception e){}
	                    pstmtparent = null;
	                    // The pause comes from the child table's delayinterval and follows every
	                    // pass, whether it succeeded or failed.
	                    if (delay > 0)
	                    {
							try
							{
								Thread.currentThread().sleep(delay * 1000);
							}
							catch(Exception e){}
						}
					}

					System.out.println(new Date()+"End Deleting data for "+tableName);


				}
				catch (Exception e)
				{
	        		e.printStackTrace();

				}
	        	finally
	        	{

	        		if(pstmt != null)
	                   	try	{pstmt.close();}catch(Exception e){}
	                pstmt = null;
	                if(pstmtparent != null)
	                    try	{pstmtparent.close();}catch(Exception e){}
	                pstmtparent = null;
	            }
			}
			catch(Exception e)
			{

				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			finally
			{

				if (rs != null) try	{ rs.close(); }catch(Exception e){}
				rs = null;
				if (tpstmt != null) try	{ tpstmt.close(); }catch(Exception e){}
				tpstmt = null;
			}
		}
	}


	//not called; the update statement has no SET clause
	private static void updateStatus(Connection conn, ArrayList ids, String tableName, String idColumn, int commitCount){
		// Each id is bound to the single placeholder and queued in a JDBC batch.
		String updateSql = "update "+tableName+" \n"+
                                          "where " +idColumn+" = ?";
        PreparedStatement pstmt = null;
        try
        {
        	pstmt = conn.prepareStatement(updateSql);
    		for (int i=0; i<ids.size();i++){
    			// The list is expected to hold numeric strings; a non-numeric entry throws and
    			// goes to the rollback below.
    			pstmt.setInt(1,Integer.parseInt((String)ids.get(i)) );
    			pstmt.addBatch();
    			// The flush test is true at i == 0, so the first id is sent alone. For example,
    			// commitCount 3 flushes after indexes 0, 3 and 6, and the call after the loop
    			// sends whatever is left.
    			if ((i%commitCount) == 0)
                 {
                      pstmt.executeBatch();
                      conn.commit();
                      pstmt.clearBatch();
                 }
    		}
            pstmt.executeBatch(); //the last part
            conn.commit();
        }
        catch(Exception e)
        {
        	try
        	{
            	conn.rollback(); //if roll back also fails, just let it be
            }
            catch(Exception ee)
           	{
        	}
            System.out.println("Exception happens in finding data in table: "+
                                tableName+".\nContinue with next table.");
            System.out.println(e.getMessage());
        }
		finally
		   {
            //close the statement
            if(pstmt!=null)
                try{pstmt.close();}catch(Exception ex){}
            pstmt = null;
        }

	}

	//not called; the update statement has no SET clause
	private static void updateRelatedStatus(Connection conn, ArrayList ids, String tableName, String idColumn, int commitCount){
		String updateSql = "update "+tableName+" \n"+
                                          "where " +idColumn+" = ?";
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement(updateSql);
			for (int i=0; i<ids.size();i++){
				// This variant expects Timestamps in the list and binds each one to the single
				// placeholder.
				pstmt.setTimestamp(1,(Timestamp)ids.get(i));
				pstmt.addBatch();
				if ((i%commitCount) == 0)
				{
				    pstmt.executeBatch();
				    conn.commit();
				    pstmt.clearBatch();
				}
			}
			pstmt.executeBatch(); //the last part
			conn.commit();
		}
		catch(Exception e)
		{
			try
			{
		    	conn.rollback(); //if roll back also fails, just let it be
			}
			catch(Exception ee)
		   	{
		   	}
		    System.out.println("Exception happens in finding data in table: "+
		                        tableName+".\nContinue with next table.");
		    System.out.println(e.getMessage());
		}
		finally
		{
		    //close the statement
			if(pstmt != null)
				try{pstmt.close();}catch(Exception ex){}
		    pstmt = null;
		}
	}

	public static void main(String[] args)
	{
		// Five arguments are required in order: driver class, JDBC URL, user, password and the
		// path of the XML settings file.
		if (args.length < 5)
		{
			System.err.println( "Usage: java DataTrimManager"+
								" jdbcDriverName dbUrl dbUser dbUserPassword datatrimxmlfile");
			System.err.println( "Sample:\n");
			System.err.println( "  java DataTrimManager" +
		" COM.ibm.db2.jdbc.app.DB2Driver jdbc:db2:sampledb dbuser dbpassword /opt/exampleapp/etc/datatrim.xml");
			System.exit(1);
   		}

		String jdbcDriverName = args[0];
		String dbUrl = args[1];
		String user = args[2];
		String password = args[3];
		String xmlFileName = args[4];
        TableInfo tableInfo = new TableInfo();
        try
        {
        	// Fills tableInfo from the XML file. A parse failure is only printed, and processing
        	// continues with whatever tableInfo then holds.
        	XML2Object.convert(xmlFileName, tableInfo);
        }
        catch(Exception e)
        {
        	System.out.println("Got exception in xml parsing.");
        	System.out.println(e.getMessage());
        	e.printStackTrace();
        }

		boolean useOracle = true;

		Connection conn = null;
		try
		{
			// Loading the driver class by name lets it register with DriverManager before the
			// connection is opened.
			Class.forName(jdbcDriverName).newInstance();
        	conn = DriverManager.getConnection(dbUrl,user,password);
			String dbname = conn.getMetaData().getDatabaseProductName();

			// The isolation level is lowered to read-uncommitted only when the reported product
			// name fails this check; otherwise the driver's default is kept.
			if(dbname.equalsIgnoreCase("oracle"))
				useOracle = true;
			else
				useOracle = false;

			if(!useOracle)
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

			System.out.println(new Date()+": DataTrim process for Related tables starts.");
			execute(conn, tableInfo);
			System.out.println(new Date()+": DataTrim process for Related tables is done.");

		}
		catch(Exception e)
		{
			System.err.println("SQL exception: "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Closing a null connection, after a failed driver load or connect, throws, and that
			// exception is swallowed here.
			try{conn.close();}catch(Exception e){}
		}
	}
}
