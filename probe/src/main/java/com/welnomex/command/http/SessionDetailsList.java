/*
 * Builds a fixed, ordered list of six session details. Each pairs a name, a provider that pulls
 * the value from an HttpSession and a filter keyed by an input name. The constructor fills the
 * list by adding SessionDetail objects to the inherited ArrayList in a fixed order.
 */
package com.welnomex.command.http;

import java.util.ArrayList;

import javax.servlet.http.HttpSession;

class SessionDetailsList extends ArrayList {

  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp.\n\n5724-L62\n\n(C) Copyright Example Corp. 2006 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n@(#)14 1.1 itcam.dc/ppe.probe/java/com/welnomex/command/http/SessionDetailsList.java, itcam.dc-ppe.probe, itcam_wr_7101, 20100827_FP1IF1 5/30/06 00:59:42\n\n";
	
  SessionDetailsList() {
    // The id and user name are string details filtered by pattern; the id filter reads the input
    // key id, not an sf.* key.
    add(new SessionDetail("id", 
                          new DetailDataProvider() {
                            public Object getData(HttpSession session) {
                              return session.getId();
                            }}, 
                          new DetailStringFilter("id")));
    add(new SessionDetail("user.name", 
                          new DetailDataProvider() {
                            public Object getData(HttpSession session) {
                             return SessionDetail.getSessionUserName(session);
                            }}, 
                          new DetailStringFilter("sf.username")));
    // Both timestamps are wrapped in Long so DetailHoursFilter can cast them: sf.lastaccessed=2
    // keeps sessions idle for over two hours, and sf.age=2 keeps sessions created over two hours
    // ago.
    add(new SessionDetail("last.access.time", 
                          new DetailDataProvider() {
                            public Object getData(HttpSession session) {
                              return new Long(session.getLastAccessedTime());
                            }}, 
                          new DetailHoursFilter("sf.lastaccessed")));
    add(new SessionDetail("creation.time", 
                          new DetailDataProvider() {
                            public Object getData(HttpSession session) {
                              return new Long(session.getCreationTime());
                            }}, 
                          new DetailHoursFilter("sf.age")));
    // Size passes only when strictly greater than sf.sessionsize, e.g. 2048 against a filter of
    // 1024.
    add(new SessionDetail("size", 
                          new DetailDataProvider() {
                            public Object getData(HttpSession session) {
                              return new Long(SessionDetail.getSessionSize(session));
                            }}, 
                          new DetailGreaterFilter("sf.sessionsize")));
    // The attribute map feeds DetailHashEntryFilter, which needs a HashMap of String names and
    // values; a session matches if any one attribute fits both patterns.
    add(new SessionDetail("name.value", 
                          new DetailDataProvider() {
                            public Object getData(HttpSession session) {
                              return SessionDetail.getSessionAttributes(session);
                            }}, 
                          new DetailHashEntryFilter("sf.attributename", 
                            "sf.attributevalue")));
  }
}
