/*
 * Walks a DOM tree and sets bean properties through reflection, recursing into nested elements for
 * any property type other than String. fill matches each child element to a public one-argument
 * method named set plus the tag, ignoring case, and skips elements that match no method. Array
 * setters are not called inside the loop; their values are collected per setter and passed once at
 * the end, so repeated elements become one array in document order.
 */
package com.welnomex.common.xml;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills a bean from an XML file: each child element calls the setter of its name
 * (ignoring case) with its text, a new bean, or an array of all elements of that name.
 */
public class XML2Object {

  public static void convert(String xmlFileName, Object target) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new File(xmlFileName)).getDocumentElement();
    fill(root, target);
  }

  private static void fill(Element parent, Object target) throws Exception {
    // getMethods includes inherited public methods, so setters declared in superclasses are
    // matched too.
    Method[] methods = target.getClass().getMethods();
    HashMap arrays = new HashMap();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element e = (Element) n;
      Method setter = null;
      // When several one-argument methods share the matching name, whichever getMethods lists
      // first is used, and that order is not specified.
      for (int i = 0; i < methods.length && setter == null; i++) {
        if (methods[i].getParameterTypes().length == 1
            && methods[i].getName().equalsIgnoreCase("set" + e.getTagName())) {
          setter = methods[i];
        }
      }
      if (setter == null) {
        // Elements without a matching setter are skipped; text and comment nodes are skipped
        // above, and attributes are never read.
        continue;
      }
      Class type = setter.getParameterTypes()[0];
      if (type.isArray()) {
        ArrayList list = (ArrayList) arrays.get(setter);
        if (list == null) {
          list = new ArrayList();
          arrays.put(setter, list);
        }
        list.add(value(e, type.getComponentType()));
      } else {
        // A repeated tag for a non-array setter calls it again, so the last element's value is the
        // one kept.
        setter.invoke(target, new Object[] { value(e, type) });
      }
    }
    for (Iterator it = arrays.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Method setter = (Method) entry.getKey();
      ArrayList list = (ArrayList) entry.getValue();
      // Only tags that actually occurred have an entry, so an array setter with no elements is
      // never called rather than being given an empty array.
      Object array = Array.newInstance(setter.getParameterTypes()[0].getComponentType(), list.size());
      for (int i = 0; i < list.size(); i++) {
        Array.set(array, i, list.get(i));
      }
      setter.invoke(target, new Object[] { array });
    }
  }

  private static Object value(Element e, Class type) throws Exception {
    // Only String values come from text, trimmed; any other type is created with its no-argument
    // constructor and filled from the element's children.
    if (type == String.class) {
      return e.getTextContent().trim();
    }
    Object bean = type.newInstance();
    fill(e, bean);
    return bean;
  }
}
