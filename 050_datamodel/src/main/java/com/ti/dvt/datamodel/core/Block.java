/*
 * Holds a variable-length array of longs as a data field, shared rather than copied by copy and
 * clone. Its external form is a 4-byte length followed by 8 bytes per element, written and read by
 * three matching pairs: stream, relative ByteBuffer, and absolute ByteBuffer at an offset.
 */
package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Block implements IDataField.IBlock {

    private static final long serialVersionUID = 1L;
    private long[] storage = null;

    public Block() {

    }

    public Block(long[] buffer) {
        storage = buffer;
    }

    public void setBlock(long[] newData) {
        storage = newData;
    }

    public long[] getBlock() {
        return storage;
    }

    @Override
    public Object getStorage() {
        return storage;
    }

    @Override
    public String toString() {
        if (storage == null || storage.length == 0)
            return "";

        StringBuffer result = new StringBuffer();
        for (int i = 0; i < Math.min(16, storage.length); i++) {
            // Each long is printed in hex with at least two digits; at most the first 16 are
            // shown, with "..." marking more.
            result.append(String.format("%02X", storage[i])).append(' ');
        }

        if (storage.length > 16) {
            result.append("...");
        }

        return result.toString();
    }

    public void copy(IDataField src) {
        // just copy the reference
        storage = ((Block)src).storage;
    }

    public Object clone() {
        return new Block(storage);
    }

    /**
     * Example: {1, 2} against {1, 2, 3} matches on the common prefix, so the result is 2 - 3 = -1.
     * Elements compare unsigned, so -1 sorts above 1.
     */
    public int compareTo(Object o) {
        Block o2 = (Block)o;

        // blocks without storage compare as equal
        if (o2.storage == null || storage == null)
            return 0;

        int len = o2.storage.length;

        if (len > storage.length)
            len = storage.length;

        // compare each element starting at the beginning, then the lengths
        for (int i = 0; i < len; i++)
            if (storage[i] != o2.storage[i]) {
                return Long.compareUnsigned(storage[i], o2.storage[i]);
            }

        return storage.length - o2.storage.length;
    }

    public void readExternal(DataInputStream s) throws ClassNotFoundException,
            IOException {
        int len = 0;
        len = s.readInt();
        storage = new long[len];

        for (int i = 0; i < len; i++)
            storage[i] = s.readLong();
    }

    public void writeExternal(DataOutputStream s) throws IOException {
        s.writeInt(storage.length);

        for (int i = 0; i < storage.length; i++)
            s.writeLong(storage[i]);
    }

    public void readExternal(ByteBuffer s) {
        int len = 0;
        len = s.getInt();
        storage = new long[len];

        for (int i = 0; i < len; i++)
            storage[i] = s.getLong();
    }

    public void writeExternal(ByteBuffer s) {
        s.putInt(storage.length);

        for (int i = 0; i < storage.length; i++)
            s.putLong(storage[i]);
    }

    public void readExternal(ByteBuffer s, int offset) {
        int len = 0;

        len = s.getInt(offset);
        // Absolute access leaves the buffer position unchanged; the offset walks 4 bytes past the
        // length, then 8 per element.
        offset += 4;
        storage = new long[len];

        for (int i = 0; i < len; i++) {
            storage[i] = s.getLong(offset);
            offset += 8;
        }
    }

    public void writeExternal(ByteBuffer s, int offset) {
        s.putInt(offset, storage.length);
        offset += 4;

        for (int i = 0; i < storage.length; i++) {
            s.putLong(offset, storage[i]);
            offset += 8;
        }
    }

    public int getStorageSize() {
        // For three elements this is 4 + 3 * 8 = 28 bytes.
        return 4 + storage.length * 8;
    }

    public int getStorageSizeExternal(ByteBuffer s, int offset) {
        // Reads the stored length at offset without moving the position, giving the size of a
        // serialized block without decoding it.
        return 4 + s.getInt(offset) * 8;
    }
}
