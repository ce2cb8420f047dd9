package com.welnomex.command.http;

import com.welnomex.probe.ProbeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * One session detail: its label, the provider that reads it from a session and the filter that
 * judges it.
 */
class SessionDetail {

  SessionDetail(String label, DetailDataProvider provider, DetailFilter filter) {
    this.label = label;
    this.provider = provider;
    this.filter = filter;
  }

  static Object getSessionUserName(HttpSession session) {
    IHttpHelper helper = ProbeUtils.getHttpHelper();
    return helper == null ? null : helper.getUserId(session);
  }

  // sum of the serialized sizes of the attribute values; a value that cannot be serialized counts 0
  static long getSessionSize(HttpSession session) {
    long size = 0;
    Enumeration names = session.getAttributeNames();
    while (names.hasMoreElements()) {
      Object value = session.getAttribute((String) names.nextElement());
      if (value instanceof Serializable) {
        try {
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          ObjectOutputStream out = new ObjectOutputStream(bytes);
          out.writeObject(value);
          out.close();
          size += bytes.size();
        } catch (IOException e) {
        }
      }
    }
    return size;
  }

  static HashMap getSessionAttributes(HttpSession session) {
    HashMap attributes = new HashMap();
    Enumeration names = session.getAttributeNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      attributes.put(name, String.valueOf(session.getAttribute(name)));
    }
    return attributes;
  }

  String label;
  DetailDataProvider provider;
  DetailFilter filter;
}
