/*
 * A string-to-string map stored in a Hashtable. It streams as an int entry count followed by UTF
 * key/value pairs.
 */
package com.oblalor.business.model;

import storage.Streamable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class GJPostData implements Streamable
{
	private Hashtable data = new Hashtable();
    
    public final void put(String key, String value)
    {
        // Hashtable throws NullPointerException on a null key or value.
        this.data.put(key, value);
    }
    
    public final Object get(String key)
    {
        return this.data.get(key);
    }

    public final void readFrom(DataInputStream stream) throws IOException
    {
        // Entries are added to what the map already holds, and a repeated key overwrites the
        // earlier value.
        int count = stream.readInt();
        for (int i = 0; i < count; i++)
        	this.data.put(stream.readUTF(), stream.readUTF());
    }

    public final void writeTo(DataOutputStream stream) throws IOException
    {
        // Entries go out in Hashtable enumeration order, which readFrom does not depend on; each
        // key and value must be a String, or the cast fails.
        Enumeration enu = this.data.keys();
        Object key;
        stream.writeInt(this.data.size());
        while (enu.hasMoreElements())
        {
        	key = enu.nextElement();
            stream.writeUTF((String)key);
            stream.writeUTF((String)this.data.get(key));
        }
    }

    public final int size()
    {
        return this.data.size();
    }
}
