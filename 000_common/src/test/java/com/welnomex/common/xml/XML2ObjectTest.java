package com.welnomex.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class XML2ObjectTest {

  public static class Bean {
    String name;
    Bean[] child;
    public void setName(String name) { this.name = name; }
    public void setChild(Bean[] child) { this.child = child; }
  }

  @Test
  public void fillsBeansSkippingUnknownAndAbsentElements() throws Exception {
    File f = File.createTempFile("x2o", ".xml");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write("<r><NAME> a </NAME><other>x</other><child><name>b</name></child><child><name>c</name></child></r>");
    w.close();
    Bean b = new Bean();
    XML2Object.convert(f.getPath(), b);
    assertEquals("a", b.name);
    assertEquals(2, b.child.length);
    assertEquals("b", b.child[0].name);
    assertEquals("c", b.child[1].name);
    assertNull(b.child[0].child);
  }
}
