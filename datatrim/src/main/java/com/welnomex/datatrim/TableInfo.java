/*
 * Holds the commit count as text plus the table entries. The array starts empty rather than null,
 * so a file without table elements gives zero entries.
 */
package com.welnomex.datatrim;

/**
 * The contents of datatrim.xml, filled by XML2Object.
 */
public class TableInfo {
    private String commitcount;
    private Table[] table = new Table[0];

    public String getCommitcount() { return commitcount; }
    public void setCommitcount(String commitcount) { this.commitcount = commitcount; }
    public Table[] getTable() { return table; }
    public void setTable(Table[] table) { this.table = table; }
}
