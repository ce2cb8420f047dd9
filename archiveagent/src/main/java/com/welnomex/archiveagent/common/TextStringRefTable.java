package com.welnomex.archiveagent.common;

import com.welnomex.common.database.ConnectionCache;
import com.welnomex.common.database.DbAccess;
import com.welnomex.common.database.DbPreparedStatement;
import com.welnomex.common.database.SequenceGen;
import com.welnomex.common.log.Log;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

//------------------------------------------------------------------------------
/**
 * TextStringRefTable class is used to look up integer Ids for text string values
 */
public class TextStringRefTable implements RefTable {

    /**
     * Maps text strings to integer ids, backed by a database table, with an in-memory cache of the
     * pairs already seen.
     */
    private static final String copyright =
	"(c) 2004 Sample Vendor Inc.\n"
	+"All Rights Reserved\n";




    private static Log _log = new Log(TextStringRefTable.class);


    private String _tableName;
    private String _idField;
    private String _nameField;
    private int _seqBlock;

    private TextStringProperties _properties;
    private String _insertSql;
    private String _selectSql;
    private SequenceGen _sequenceGen;
    private DbAccess _dba;
    private	com.welnomex.common.database.ConnectionCache connectionCache;
    private Configuration _config;
    //get those ids with string text value in this DB table.
    private int batch_size=50000;
    
    // Logging variables
	public static final String MSGS_COMPONENT = "CYN.msg.archiveagent";
	public static final String TRACE_COMPONENT = "CYN.trc.archiveagent";
	public static final String ARCHIVEAGENT_MSGS =
			"com.ibm.tivoli.archiveagent.resource.LogMessages";

	private static final IExtendedLogger MSG_LOGGER =
			LogUtil.getMessageLogger( MSGS_COMPONENT, ARCHIVEAGENT_MSGS );
	private static final IExtendedLogger TRC_LOGGER =
			LogUtil.getTraceLogger( TRACE_COMPONENT );


    //--------------------------------------------------------------------------
    /**
     * TextStringRefTable constructor

     * @param tableName	name of SQL table
     * @param idField		name of ID field
     * @param nameField	name of name or description field
     * @param seqBlock	sequence counter block size
     */
    public TextStringRefTable(Configuration config,
	    String tableName,
	    String idField,
	    String nameField,
	    int seqBlock) throws SQLException {
	String sql;
	DbPreparedStatement pstmt;
	ResultSet rs;

	_config = config;
	_tableName = tableName;
	_idField = idField;
	_nameField = nameField;
	_seqBlock = seqBlock;
	
	try {
	    _properties = new TextStringProperties();
	} catch (TextStringException e) {
	    throw new SQLException("Fail setting up TextStringProperties " + e.toString());
	}
	
	_dba = _config.getDbAccess();
	connectionCache = _config.getConnectionCache();	 
	sql = null;
	pstmt = null;
	rs = null;
	int maxid =0;
	try {
	    sql = new StringBuffer().append("select max(").append(_idField)
	    	.append(") from ")
	   	.append(_tableName)
	    	.toString();
	    	
	   // An aggregate query with no GROUP BY returns exactly one row, so the single next() call
	   // positions on it.
	   pstmt = _dba.prepareStatement(sql);
	    rs = pstmt.executeQuery();
	    rs.next();
	    // On an empty table MAX is SQL NULL, getInt returns 0, and the range loop below does not
	    // run.
	    maxid = rs.getInt(1);
	} finally {
	    // cleanup
	    try {
		rs.close();
	    } catch (Throwable t) {
	    }
	    try {
		pstmt.close();
	    } catch (Throwable t) {
	    }
	}
	 
	// The range query uses half-open ranges (low, high], so consecutive ranges neither overlap nor
	// skip an id.
	sql = new StringBuffer().append("select ").append(_idField).append(", ")
	   	.append(_nameField)
	    	.append(" from ")
	   	.append(_tableName)
	   	.append(" where ").append(_idField).append(" > ? and ").append(_idField).append(" <= ?")
	    	.toString();
	    	
	    // Ids are covered in steps of batch_size. With maxid = 120000 the ranges are (0,50000],
	    // (50000,100000] and (100000,150000].
	    for(int currentid = 0; currentid <maxid; currentid = currentid + batch_size){	
	    	try {
	   
	   		pstmt = _dba.prepareStatement(sql);
	  		pstmt.setInt(1,currentid);
	  		pstmt.setInt(2,currentid + batch_size);
	   		rs = pstmt.executeQuery();
	   		rs.setFetchSize(5000);
	    while (rs.next())
	    {
	    	try {
		    	
	    		_properties.setProperty(rs.getString(2),rs.getString(1));
		   
	    	} catch (TextStringException tse) {
		    	// problem adding hashtable entry
		    }
	    }
		  
	    	} 
	    	finally {
	    	// cleanup
	    		try {
	    		rs.close();
	    	 	} catch (Throwable t) {
	    		}
	    		try {
	    		pstmt.close();
	    		} catch (Throwable t) {
	    		} 
	    	}
		}
		
	     _insertSql = new StringBuffer()
		 	.append("insert into ")
		 	.append(_tableName)
		 	.append(" (").append(_idField)
		 	.append(", ").append(_nameField)
		 	.append(") values (?, ?)")
		 	.toString();

	    _selectSql = new StringBuffer()
		 	.append("select ").append(_idField)
		 	.append(" from ").append(_tableName)
		 	.append(" where ").append(_nameField)
		 	.append(" = ?")
		 	.toString();
	    
	   // Keys for new strings come from this generator, which is created with the table name and
	   // the block size.
	   _sequenceGen = new SequenceGen(_dba, _tableName, _seqBlock);
	   _sequenceGen.setConnectionCache(connectionCache);
		 	  
    }
    
    
    //--------------------------------------------------------------------------
    /**
     * getId method is used to get the Id associated with a text string argument
     * value.  If the text string argument value is not found one is handed out
     * and stored in the associated reference table.
     *
     * @param textStringArg	text string to be translated into integer Id value
     *
     * @return				integer Id associated with the text string
     */
    public synchronized int getId(String textStringArg) {
	String id;
	DbPreparedStatement selectPstmt;
	DbPreparedStatement insertPstmt;
	Connection insertConn;
	Connection selectConn;
	ResultSet rs;
	String textString;


	String METHOD = "getId";
	if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) {
			TRC_LOGGER.entry(LogLevel.DEBUG_MID,
					this, METHOD, textStringArg);
		}

	// setup locals
	id = null;
	selectPstmt = null;
	insertPstmt = null;
	insertConn = null;
	selectConn = null;
	rs = null;
	textString = null;
	//if textStringArg does not have a value we'll insert " ".
    if ( (textStringArg == null) || (textStringArg.equals(""))){	
    	textStringArg = " ";
    }	
	// Only the first 255 characters are used as both the cache key and the stored value. Two
	// strings that share those 255 characters get the same id.
	if(textStringArg.length()>255)
	textString = textStringArg.substring(0,255);
	else	
	textString = textStringArg;
	 
	// see if this is a duplicate
	id = _properties.getProperty(textString);	
	// A cache miss always tries the insert first. The select is only reached when the insert
	// throws.
	if ( id == null ) {
		// try to insert
		try {
			// The key is taken before the insert. If the insert fails, that key is not used again
			// by this call.
			int pk = _sequenceGen.getNextKey();
			insertConn = connectionCache.getConnection();
			insertPstmt = _dba.prepareStatement(insertConn, _insertSql);
			insertPstmt.setInt(1, pk);
			insertPstmt.setString(2, textString);
			insertPstmt.executeUpdate();
			insertPstmt.close();
			insertPstmt = null;
			//we have a new key. insert it into hashtable
			id = String.valueOf(pk);
				// If the cache cannot be updated, the id is still returned. The next call with
				// this string will try the insert again.
				try {
		    		_properties.setProperty(textString, id);
					} catch (TextStringException tse) {
		    		// problem adding hashtable entry
				}
		
	
		} catch (SQLException x) {
			try {
			selectConn = connectionCache.getConnection();
			selectPstmt = _dba.prepareStatement(selectConn, _selectSql);
			selectPstmt.setString(1, textString);
			rs = selectPstmt.executeQuery();
			if (rs.next()) {
		    	id = rs.getString(1);
		    	try {
		    		_properties.setProperty(textString, id);
					} catch (TextStringException tse) {
		    		// problem adding hashtable entry
				}
			} else {

		    	Object unknownStringArgs[] = {_tableName,textString};
		    	if( MSG_LOGGER.isLogging( LogLevel.ERROR ) ) {
		    		MSG_LOGGER.message( LogLevel.ERROR,
		    				this, METHOD, "CYNAA0029E", x, _tableName);
		    	}
		    	 // 0 is the fallback id when the insert fails and no row with this string is
		    	 // found.
		    	 id = "0";

			}
			rs.close();
			rs = null;
			selectPstmt.close();
			selectPstmt = null;
			} catch (SQLException e) {
				// A failed lookup also yields id 0, so callers always get a number.
				Object selectErrorArgs[] = {_tableName, textString};
				// problem selecting existing db record
				if( MSG_LOGGER.isLogging( LogLevel.ERROR ) ) {
					MSG_LOGGER.message( LogLevel.ERROR,
							this, METHOD, "CYNAA0029E", e, _tableName);
				}
				id = "0";
			} finally {
			// cleanup
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Throwable t) {
			}
			try {
				if (selectPstmt != null) {
				selectPstmt.close();
				}
			} catch (Throwable t) {
				}
			try {
				if (selectConn != null) {
				connectionCache.releaseConnection(selectConn);
				}
				} catch (Throwable t) {
			}
		}
	} finally {
	    // cleanup
	    try {
		if (insertPstmt != null) {
		    insertPstmt.close();
		}
	    } catch (Exception f) {
	    }
		try {
	    	if (insertConn != null) {
		    	connectionCache.releaseConnection(insertConn);
			}
	    } catch (Exception f) {
	    }
	}
	}
	

	if( TRC_LOGGER.isLogging( LogLevel.DEBUG_MID ) ) {
			TRC_LOGGER.exit(LogLevel.DEBUG_MID,
					this, METHOD,id);
		}
	// id is never null here, because every path above sets it to a key, a stored value or "0".
	return ( Integer.parseInt(id) );
    }
}
