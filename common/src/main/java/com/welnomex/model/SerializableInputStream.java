/*
 * Copies a whole stream into memory once, at construction, and replays it one byte at a time.
 */
package com.welnomex.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Holds all bytes of the given stream, so that they travel with the object.
 */
public class SerializableInputStream extends InputStream implements Serializable
{
    private byte[] mData;
    /**
     * Not transient, so the read position is serialized too; a copy of a partly read stream
     * resumes where the original stopped.
     */
    private int mPos;

    public SerializableInputStream(InputStream in)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try
        {
            int n;
            // Copying stops at the first read that returns 0 or -1. A read error is swallowed,
            // keeping whatever bytes were copied before it, possibly none.
            while ((n = in.read(buf)) > 0)
            {
                out.write(buf, 0, n);
            }
        }
        catch (IOException e)
        {
        }
        mData = out.toByteArray();
    }

    public int read()
    {
        // The 0xff mask makes byte 0xFF return 255 instead of -1, which would otherwise signal end
        // of stream.
        return mPos < mData.length ? (mData[mPos++] & 0xff) : -1;
    }
}
