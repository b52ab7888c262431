/*
 * Defines the contract for a field in a record. A field is comparable, cloneable and serializable,
 * and can copy another field's value. It can read and write itself through data streams or
 * ByteBuffers, either at the buffer's position or at a given byte offset, and can report its
 * storage size.
 */
package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * IDataField is the base type for all data fields appearing in records.
 */
public interface IDataField extends Comparable, Cloneable, Serializable
{
	public interface IBlock extends IDataField
	{
		/**
		 * Exposes the object that holds a block field's underlying storage.
		 */
		public Object getStorage();
	}


	void copy(IDataField data);

	Object clone();

	void readExternal(DataInputStream in) throws ClassNotFoundException, IOException;

	void writeExternal(DataOutputStream out) throws IOException;

	public void readExternal(ByteBuffer in);
	public void writeExternal(ByteBuffer out);
	public void readExternal(ByteBuffer byteBuffer, int byteOffset);
	public void writeExternal(ByteBuffer byteBuffer, int byteOffset);
	
	public int getStorageSize();
	public int getStorageSizeExternal(ByteBuffer byteBuffer, int byteOffset);

}
