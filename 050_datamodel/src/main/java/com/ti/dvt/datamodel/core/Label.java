/*
 * Holds one string as a data field and serializes it in several formats. The formats are modified
 * UTF over data streams, and a 4-byte length followed by one byte per char in a ByteBuffer, at the
 * buffer's position or at an absolute one. A pooled format replaces the text with a StringPool id.
 * A null text is kept apart from "" by the length tag NULL_STRING, but toString reports both as
 * "". For pooled output, call pool() with the same pool and field index right before each pooled
 * writeExternal, and a setText in between undoes the pooling.
 */
package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ConcurrentModificationException;

public class Label implements IDataField
{
    private String text;

    // Enables Label to be pooled for communication and storage.
    private transient Integer pooledStringId;
    /**
     * pooledStringId is null when not pooled, NULL_STRING when the pool chose to write the text
     * inline, and otherwise the pool id; pool() sets all three fields and the pooled writeExternal
     * checks them.
     */
    private transient StringPool currentStringPool;
    private transient int currentFieldIndex;

    /**
     * Length tags: POOLED_STRING is followed by a 4-byte pool id, NULL_STRING has no payload, and
     * any non-negative value is an inline byte count.
     */
    private static final int POOLED_STRING = -2;
    private static final int NULL_STRING = -1;

    public int compareTo(Object rhs)
    {
        if(!(rhs instanceof Label))
            throw new RuntimeException();

        // The comparison ignores case; a null text equals a null or empty other text and sorts
        // below any non-empty one, e.g. null vs "a" gives -1.
        if(text == null)
            return ((Label)rhs).text==null ? 0 : ((Label)rhs).text.length() == 0 ? 0 : -1;

        if(((Label)rhs).text == null)
            return text==null ? 0 : 1;

        return text.compareToIgnoreCase(((Label)rhs).text);
    }

    public String toString()
    {
        return(text == null) ? "" : text;
    }

    public Label()
    {
        setText(null);
    }

    public Label(String label)
    {
        setText(label);
    }

    public void setText(String text)
    {
        // Replacing the text clears all pooling state, so a pool() made before this call no longer
        // allows a pooled write.
        this.text = text;
        this.pooledStringId = null;
        this.currentStringPool = null;
        this.currentFieldIndex = -1;
    }

    public boolean isValid()
    {
        return text != null && text.length() > 0 ? true : false;
    }

    public Object clone()
    {
        return new Label(this.text);
    }

    public void copy(IDataField src)
    {
        setText(((Label)src).text);
    }

    public void readExternal(DataInputStream stream)
            throws ClassNotFoundException, IOException
    {
        setText(stream.readUTF());
    }

    public void writeExternal(DataOutputStream stream)
            throws IOException
    {
        // A null text becomes "" in this Label before writing, so it reads back as "" and not
        // null.
        if (this.text == null)
            setText("");

        stream.writeUTF(this.text);
    }
    public void readExternal(ByteBuffer bb)
    {
        // Reads through the buffer's own position, which advances past the length and the bytes.
        int length = bb.getInt();
        if(length == NULL_STRING)
            setText(null);
        else
        {
            if(length < 0 || length > bb.remaining())
                throw new IllegalArgumentException("Invalid string length: " + length);
            // The bytes are decoded with the platform default charset.
            byte[] ca = new byte[length];
            bb.get(ca, 0, length);
            setText(new String(ca));
        }
    }

    public void writeExternal(ByteBuffer bb)
    {
        if(text==null)
            bb.putInt(NULL_STRING);
        else
        {
            int length = text.length();
            bb.putInt(length);
            // Each char is written as its low byte only, so the payload is exactly text.length()
            // bytes.
            for(int i=0; i<length; i++)
                bb.put((byte)text.charAt(i));
        }
    }
    public void readExternal(ByteBuffer bb, int position)
    {
        // The absolute variants leave the buffer's position unchanged; e.g. "abc" takes bytes
        // position to position+6, a 3 length then 3 bytes.
        int length = bb.getInt(position);
        position += 4;
        if(length == NULL_STRING)
            setText(null);
        else
        {
            if(length < 0 || length > bb.limit() - position)
                throw new IllegalArgumentException("Invalid string length: " + length);
            char[] ca = new char[length];
            for(int i=0; i<length; i++)
                ca[i] = (char)bb.get(position++);
            setText(new String(ca));
        }
    }

    public void writeExternal(ByteBuffer bb, int position)
    {
        if(text==null)
            bb.putInt(position, NULL_STRING);
        else
        {
            int length = text.length();
            bb.putInt(position, length);
            position += 4;
            for(int i=0; i<length; i++)
                bb.put(position++, (byte)text.charAt(i));
        }
    }

    public int readExternal(ByteBuffer buffer, int position, StringPool stringPool)
    {
        // Returns the bytes consumed so the caller can step to the next field: 4 for null, 8 for
        // tag plus pool id, 4 + size for inline.
        int size = buffer.getInt(position);
        position += 4;
        if(size == NULL_STRING)
        {
            setText(null);
            return 4;
        }
        else if(size == POOLED_STRING){
            int id = buffer.getInt(position);
            setText(stringPool.get(id));
            return 8;
        }
        else
        {
            if(size < 0 || size > buffer.limit() - position)
                throw new IllegalArgumentException("Invalid string length: " + size);
            // Inline strings longer than 5120 bytes are refused even when the buffer holds them.
            if(size > 5*1024)
                throw new IllegalArgumentException("String size exceeds 5kB");
            char[] ca = new char[size];
            for(int i=0; i<size; i++)
                ca[i] = (char)buffer.get(position++);
            setText(new String(ca));
            return 4 + size;
        }
    }

    public int writeExternal(ByteBuffer buffer, int position, StringPool stringPool, int fieldIndex)
    {
        if(pooledStringId == null)
            throw new RuntimeException("Label must be pooled using pool() before invoking writeExternal() with string pool.");

        if(stringPool != currentStringPool)
            throw new ConcurrentModificationException("Provided StringPool doesn't match current StringPool!");

        if(fieldIndex != currentFieldIndex)
            throw new ConcurrentModificationException("Provided fieldIndex doesn't match current fieldIndex!");

        int bytesWritten;
        // Inline is chosen when pool() got NULL_STRING back from the pool, meaning the pool chose
        // not to give this text an id.
        if(text==null) // null string
        {
            buffer.putInt(position, NULL_STRING);
            bytesWritten = 4;
        }
        else if (pooledStringId == NULL_STRING) // inline string
        {
            int length = text.length();
            buffer.putInt(position, length);
            position += 4;
            for(int i=0; i<length; i++)
                buffer.put(position++, (byte)text.charAt(i));
            bytesWritten = 4 + length;
        }
        else // pooled string
        {
            buffer.putInt(position, POOLED_STRING);
            position += 4;
            buffer.putInt(position, pooledStringId);
            bytesWritten = 8;
        }

        // Clearing the id makes each pool() good for one pooled write; a second write without
        // pool() throws.
        pooledStringId=null;

        return bytesWritten;
    }

    /**
     * Add this Label's text to the provided pool.
     * The StringPool will decide dynamically whether the string is represented
     * as inline or pooled.
     * pool() must be invoked prior to a writeExternal() call with a string pool,
     * which associates the Label with the appropriate field's pool
     * (to avoid mixing of string variants between fields).
     * @param stringPool the pool to add the text to
     * @param fieldIndex the index of the field this Label belongs to
     * @return
     * The bytes required for this field, for read/write purposes.
     */
    public int pool(StringPool stringPool, int fieldIndex)
    {
        currentStringPool=stringPool;
        currentFieldIndex=fieldIndex;
        // The id the pool returns for this text and field decides between inline (NULL_STRING) and
        // pooled form.
        pooledStringId = stringPool.getId(this.text, fieldIndex);
        int bytes;

        // These sizes match what the pooled writeExternal will write, so buffers can be sized
        // first, e.g. "hello" gives 9 inline, 8 pooled, and null gives 4.
        if(this.text==null)
            bytes = 4;
        else if (pooledStringId == NULL_STRING)
            bytes = 4 + this.text.length();
        else
            bytes=8;

        return bytes;
    }

    @Override
    public int getStorageSize()
    {
        // The unpooled size, 4-byte length plus one byte per char.
        return  text==null ? 4 : (4 + text.length());
    }

    @Override
    public int getStorageSizeExternal(ByteBuffer buffer, int position)
    {
        // Reads the tag at position without moving the buffer and returns the size the pooled
        // readExternal would consume.
        int length = buffer.getInt(position);
        return (length==NULL_STRING) ? 4 : (length==POOLED_STRING) ? 8 : 4 + length;
    }
}
