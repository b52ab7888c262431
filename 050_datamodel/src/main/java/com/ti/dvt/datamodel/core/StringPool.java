package com.ti.dvt.datamodel.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A pool of string objects, each identified by an integer.
 */
public class StringPool {
	/**
	 * Each field may add new strings until its count goes past this value; 513 entries are
	 * allowed, since the test uses <=.
	 */
	private static final int MAX_STRINGS_PER_FIELD = 512;
    private static final int INITIAL_CAPACITY = 256;

    HashMap<String,Integer> stringHash = new HashMap<String,Integer>(INITIAL_CAPACITY); // Maps string to ID.

    List<String> stringList = new ArrayList<String>(INITIAL_CAPACITY); // Maps ID to string.

    int fieldCount;
    int[] hitsPerField;
    int[] pooledStringsPerField;

    /**
     * The Read-Write lock used to guarantee thread-safety.
     */
    ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);

    public StringPool() {
    }

    /**
     * Sets the format of incoming data for this pool.
     * @param format  Format.
     */
    public synchronized void setFormat(IChannelDescriptor format) {
        fieldCount = format.fieldCount();
        hitsPerField = new int[fieldCount];
        pooledStringsPerField = new int[fieldCount];
    }

    /**
     * Returns the ID of the specified string. If not found in the pool, it is added
     * to the pool.
     * @param string  String to look up.
     * @param fieldIndex Index of the field to which the string belongs.
     * @return ID of the string, or -1 if the string is null or the field's pool is full.
     */
    public synchronized int getId(String string, int fieldIndex) {
        // Once a field's pool is full, even strings already pooled return -1 for that field.
        if (string != null && pooledStringsPerField[fieldIndex] <= MAX_STRINGS_PER_FIELD) {
        Integer stringId = stringHash.get(string);
        if (stringId == null) {
            stringId = stringList.size();
            stringHash.put(string,stringId); 
            rwLock.writeLock().lock();
            try{
            stringList.add(string);
            }
            finally{
               rwLock.writeLock().unlock(); 
            }
            // Counts new strings only; repeats count as hits.
            pooledStringsPerField[fieldIndex]++;

        }
        else{
            hitsPerField[fieldIndex]++;
        }
        return stringId;
    }
        return -1;
    }

    /**
     * Returns the string that corresponds to the specified ID.
     * @param stringId  The string ID.
     * @return The string object, or null if the ID is unknown.
     */
    public String get(int stringId) {
        String string;
        rwLock.readLock().lock();
       try {
  
            // An unknown ID gives null, not an exception.
            string = stringList.get(stringId);
        } catch (IndexOutOfBoundsException e) {
            string = null;
        }
        finally{       
        rwLock.readLock().unlock();
        }
        return string;
    }

    /**
     * Clears this string pool.
     */
    public synchronized void clear() {
        stringHash.clear();
        stringList.clear();
        // The per-field arrays keep their size; setFormat must have been called first, or
        // fieldCount is 0 and nothing is reset.
        for (int i = 0; i < fieldCount; i++){
            hitsPerField[i] = 0;
            pooledStringsPerField[i] = 0;
        }
    }
}
