/*
 * Runs both trim managers against a PostgreSQL database rebuilt before each test and checks the
 * row counts they leave. fill seeds four tables with rows spaced in time. args hands the managers
 * the connection details and a config path, which a test may redirect to a rewritten copy first.
 * count reads the results back.
 */
package com.welnomex.datatrim;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DataTrimTest {
    private String url;
    private String xml;
    private Connection conn;

    @Before
    public void fill() throws Exception {
        // The base URL can be overridden with the test.db.url system property.
        String base = System.getProperty("test.db.url", "jdbc:postgresql://127.0.0.1:55432/postgres");
        Connection admin = DriverManager.getConnection(base, "postgres", "");
        PreparedStatement ps = admin.prepareStatement("select 1 from pg_database where datname = ?");
        ps.setString(1, "trimtest");
        // The scratch database is created only when pg_database has no row for it, so repeated
        // runs reuse it.
        if (!ps.executeQuery().next()) {
            admin.createStatement().execute("create database trimtest");
        }
        admin.close();
        // Keeps everything up to and including the last slash of the base URL and appends
        // trimtest, so tests run in the scratch database, not the admin one.
        url = base.substring(0, base.lastIndexOf('/') + 1) + "trimtest";
        xml = new File(getClass().getResource("/datatrim.xml").toURI()).getPath();
        conn = DriverManager.getConnection(url, "postgres", "");
        Statement st = conn.createStatement();
        // @Before runs before every test, so dropping and recreating the tables gives each test
        // the same starting rows.
        st.execute("drop table if exists serverstat, request, method, imsevents");
        st.execute("create table serverstat (probeid integer, currenttime timestamp not null)");
        st.execute("create table request (request_id integer primary key, currenttime timestamp not null)");
        st.execute("create table method (request_id integer not null, currenttime timestamp not null)");
        st.execute("create table imsevents (requestid integer not null, currenttime timestamp not null)");
        // 5000 rows an hour apart; 300 requests a day apart; 20 methods on requests 0-6 and 100-299; IMS events on 100-149
        st.execute("insert into serverstat select 1, localtimestamp - (i + 0.5) * interval '1 hour' from generate_series(0, 4999) i");
        st.execute("insert into request select i, localtimestamp - (i + 0.5) * interval '1 day' from generate_series(0, 299) i");
        // In each block of 300, i % 300 falls below 7 or at 100 and above for 207 values. Over
        // 6000 values that is 20 rows for each of 207 requests, or 4140 method rows.
        st.execute("insert into method select i % 300, localtimestamp from generate_series(0, 5999) i where i % 300 < 7 or i % 300 >= 100");
        st.execute("insert into imsevents select i, localtimestamp from generate_series(100, 149) i");
    }

    @After
    public void close() throws Exception {
        conn.close();
    }

    /**
     * The table name is concatenated into the SQL, so this helper is meant only for the fixed
     * names used in this file.
     */
    private int count(String table) throws Exception {
        ResultSet rs = conn.createStatement().executeQuery("select count(*) from " + table);
        rs.next();
        return rs.getInt(1);
    }

    private String[] args() {
        // Driver class, URL, user, password and config path, in the order both managers' main
        // methods read them.
        return new String[] { "org.postgresql.Driver", url, "postgres", "", xml };
    }

    @Test
    public void dataTrimManagerKeepsDaysToKeepAndRequestsWithChildren() throws Exception {
        DataTrimManager.main(args());
        // 720 rows remain, those aged 0.5 to 719.5 hours, so the cutoff fell at 720 hours, which
        // is 30 days.
        assertEquals(720, count("serverstat"));
        // 207 requests remain: the seven newest, 0 to 6, plus 100 to 299, which have method rows.
        // Requests 7 to 99, 93 rows, were old and had no children.
        assertEquals(207, count("request"));
        assertEquals(4140, count("method"));
        assertEquals(50, count("imsevents"));
    }

    @Test
    public void markDeletingDataManagerDeletesExpiredParentsWithChildren() throws Exception {
        MarkDeletingDataManager.main(args());
        // 100 requests remain, so requests 100 to 299, aged 100.5 to 299.5 days, were deleted.
        // Their 4000 method rows and all 50 IMS rows went with them, leaving the 140 method rows
        // of requests 0 to 6. serverstat is left at 5000.
        assertEquals(100, count("request"));
        assertEquals(140, count("method"));
        assertEquals(0, count("imsevents"));
        assertEquals(5000, count("serverstat"));
    }

    @Test
    public void aMisspelledTableDoesNotStopTheNextOne() throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(new File(xml).toPath()), "UTF-8");
        // Adds an entry for a nonexistent table before the first real one and renames imsevents,
        // so a failing entry sits both before and among the working ones.
        text = text.replaceFirst("<table>", "<table><name>serverstatx</name><columnname>currenttime</columnname><daystokeep>30</daystokeep></table><table>");
        // The changed copy is written beside the original config, and xml is pointed at it, so
        // args() passes the copy.
        xml = new File(new File(xml).getParentFile(), "datatrim-misspelled.xml").getPath();
        FileWriter w = new FileWriter(xml);
        w.write(text.replaceFirst("<name>imsevents</name>", "<name>imseventsx</name>"));
        w.close();
        DataTrimManager.main(args());
        // Reaching the same 720 and 140 as with the unchanged file shows that the bad entries were
        // passed over without ending either run.
        assertEquals(720, count("serverstat"));
        MarkDeletingDataManager.main(args());
        assertEquals(140, count("method"));
    }

    /**
     * Writes a minimal config with the given commit count and table elements beside the original
     * file and points xml at it. Each call overwrites the same file.
     */
    private void write(int commitcount, String tables) throws Exception {
        xml = new File(new File(xml).getParentFile(), "datatrim-case.xml").getPath();
        FileWriter w = new FileWriter(xml);
        w.write("<datatrim><commitcount>" + commitcount + "</commitcount>" + tables + "</datatrim>");
        w.close();
    }

    @Test
    public void aTableWithoutAUsableCutoffIsLeftWhole() throws Exception {
        // One entry has a non-numeric daystokeep and the other has none, so neither gives a
        // cutoff.
        write(2000, "<table><name>serverstat</name><columnname>currenttime</columnname><daystokeep>thirty</daystokeep></table>"
                + "<table><name>serverstat</name><columnname>currenttime</columnname></table>");
        DataTrimManager.main(args());
        assertEquals(5000, count("serverstat"));
        write(2000, "<table><name>request</name><columnname>currenttime</columnname><idColumn>request_id</idColumn>"
                + "<daystokeep>seven</daystokeep><relatedTables><name>imsevents</name></relatedTables></table>"
                + "<table><name>request</name><columnname>currenttime</columnname><idColumn>request_id</idColumn>"
                + "<relatedTables><name>method</name></relatedTables></table>");
        MarkDeletingDataManager.main(args());
        // All starting counts, 300, 4140 and 50, remain, so neither request entry deleted
        // anything, even with related tables named.
        assertEquals(300, count("request"));
        assertEquals(4140, count("method"));
        assertEquals(50, count("imsevents"));
    }

    @Test
    public void anAdminServerLimitsTheDeletesToItsRows() throws Exception {
        Statement st = conn.createStatement();
        st.execute("drop table if exists probes, servers");
        // probes maps each numeric ID to a probe name, and servers maps that name to an admin and
        // an app server: probe 1 to adm/app1, probe 2 to adm/app2.
        st.execute("create table probes (id integer primary key, probeid varchar(255) not null unique)");
        st.execute("create table servers (probeid varchar(255), admin_server text, app_server text)");
        st.execute("insert into probes values (1, 'p1'), (2, 'p2')");
        st.execute("insert into servers values ('p1', 'adm', 'app1'), ('p2', 'adm', 'app2')");
        // Ten rows for probe 2, each 100 days old, which would be trimmed if the server limit were
        // ignored.
        st.execute("insert into serverstat select 2, localtimestamp - interval '100 days' from generate_series(1, 10)");
        // The new columns default to 1, so every request, method and IMS row belongs to probe 1,
        // whose server is app1.
        st.execute("alter table request add probeid integer default 1");
        st.execute("alter table method add probeid integer default 1");
        st.execute("alter table imsevents add probeid integer default 1");
        String server = "<adminserver>adm</adminserver><appserver>app1</appserver>";
        write(2000, "<table><name>serverstat</name><columnname>currenttime</columnname><daystokeep>30</daystokeep>"
                + "<serverid>probeid</serverid>" + server + "</table>"
                + "<table><name>request</name><columnname>currenttime</columnname><idColumn>request_id</idColumn><daystokeep>7</daystokeep>"
                + "<relatedTables><name>imsevents</name>" + server + "</relatedTables>"
                + "<relatedTables><name>method</name>" + server + "</relatedTables></table>");
        DataTrimManager.main(args());
        // 720 rows of probe 1 are kept under the 30-day cutoff. The 10 rows of probe 2 survive
        // because its server is app2, not app1, giving 730.
        assertEquals(730, count("serverstat"));
        MarkDeletingDataManager.main(args());
        // Every row here belongs to probe 1, so the server limit spares none of them. All IMS rows
        // and every method row outside requests 0 to 6 are gone, leaving 140.
        assertEquals(0, count("imsevents"));
        assertEquals(140, count("method"));
    }

    @Test
    public void requestsAreDeletedInOrderedBatchesUpToTheCutoff() throws Exception {
        // A commit count of 10 is far below the 93 old childless requests, so reaching the same
        // 207 as with the full config shows that the limit does not stop the deletes short of the
        // cutoff.
        write(10, "<table><name>request</name><columnname>currenttime</columnname><daystokeep>7</daystokeep></table>");
        DataTrimManager.main(args());
        assertEquals(207, count("request"));
    }
}
