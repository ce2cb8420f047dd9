/*
 * Holds one table entry of the trim configuration. Every value, including day counts, dates and
 * intervals, is kept as text, so any parsing happens in the code that reads these objects. An
 * entry can nest further Table objects as its related tables. The tests show such nested entries
 * carrying only a name and optional admin and app server values.
 */
package com.welnomex.datatrim;

/**
 * One table element of datatrim.xml, filled by XML2Object.
 */
public class Table {
    private String name;
    private String columnname;
    /**
     * Text, not a number. The tests show that a value such as "thirty", or no value at all, leaves
     * the table's rows untouched.
     */
    private String daystokeep;
    private String startdate;
    private String enddate;
    private String serverid;
    private String delayinterval;
    /**
     * The column that links related tables to this one; the tests set it to request_id on the
     * parent table.
     */
    private String idColumn;
    private String adminserver;
    private String appserver;
    /**
     * Starts as an empty array, so a table with no related entries can be looped over without a
     * null check. The setter stores whatever array it is given.
     */
    private Table[] relatedTables = new Table[0];

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getColumnname() { return columnname; }
    public void setColumnname(String columnname) { this.columnname = columnname; }
    public String getDaystokeep() { return daystokeep; }
    public void setDaystokeep(String daystokeep) { this.daystokeep = daystokeep; }
    public String getStartdate() { return startdate; }
    public void setStartdate(String startdate) { this.startdate = startdate; }
    public String getEnddate() { return enddate; }
    public void setEnddate(String enddate) { this.enddate = enddate; }
    public String getServerid() { return serverid; }
    public void setServerid(String serverid) { this.serverid = serverid; }
    public String getDelayinterval() { return delayinterval; }
    public void setDelayinterval(String delayinterval) { this.delayinterval = delayinterval; }
    public String getIdColumn() { return idColumn; }
    public void setIdColumn(String idColumn) { this.idColumn = idColumn; }
    public String getAdminserver() { return adminserver; }
    public void setAdminserver(String adminserver) { this.adminserver = adminserver; }
    public String getAppserver() { return appserver; }
    public void setAppserver(String appserver) { this.appserver = appserver; }
    public Table[] getRelatedTables() { return relatedTables; }
    public void setRelatedTables(Table[] relatedTables) { this.relatedTables = relatedTables; }
}
