/*
 * Wraps a thread dump held in a SerializableInputStream; that stream read all its bytes when it
 * was built, so the dump serializes with this object.
 */
package com.welnomex.model;

import java.io.Serializable;

public class TrapThreadDump implements Serializable
{
    private SerializableInputStream mDumpStream;

    public SerializableInputStream getDumpStream() { return mDumpStream; }
    public void setDumpStream(SerializableInputStream dumpStream) { mDumpStream = dumpStream; }
}
