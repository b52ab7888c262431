package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * UnlimitedBuffer - a Buffer that stores its records either in memory or in file buffers on disk.
 * 
 * File buffers are kept per view, together with separate filter/sort file buffers.
 * 
 * You can optionally enable checking of the remaining memory and disk space before records are stored.
 * See method enableResourcesCheck(). In that case a LowResourceException may be thrown when new
 * records are processed.
 */
public class UnlimitedBuffer extends Buffer {
	
	
	private int rwBufSize = 1000;
	private int sortBufferSize = rwBufSize * 100;
	private int recordsLimit =Integer.MAX_VALUE;
	
	private boolean checkResources = false;
	private long memCheckInterval = 10000;
	private long memCheckThreshold = 10000000;
	private long memChkCount = memCheckInterval;
	private long diskCheckInterval = 1000000;
	private long diskCheckThreshold =1000000000;
	private long diskChkCount = diskCheckInterval;
	
	/**
	 * Disable the process of checking if remaining memory will be
	 * lower than the threshold.
	 */
	public void disableResourcesCheck() {
		checkResources = false;
	}
	
	/**
	 * Enable the process of checking if remaining memory will be
	 * lower than the threshold before trying to create a new record.
	 */
	public void enableResourcesCheck() {
		checkResources = true;
		// The flag must be set here as well, because the two-argument overload only changes
		// thresholds and intervals and leaves checking disabled.
		enableResourcesCheck(10, 1000);
	}
	
	/**
	 * Set the thresholds used by the resource checks.
	 * @param memLimitMB Set a MB memory size threshold. Throw exception if the remaining memory will be lower than the threshold.
	 * @param diskLimitMB Set a MB file-system disk space threshold. Throw exception if the remaining disk will be lower than the threshold.
	 */
	public void enableResourcesCheck(long memLimitMB, long diskLimitMB) {
		memCheckThreshold = memLimitMB * 1000000;
		// The interval is the threshold divided by 1000, e.g. 10 MB gives 10000000 bytes and a
		// check every 10000 records.
		memCheckInterval = memCheckThreshold / 1000;
		diskCheckThreshold = diskLimitMB * 1000000;
		diskCheckInterval = diskCheckThreshold / 1000;
	}
	
	private boolean[] fieldEnabled;
	private String dataSourceName;
	private IDataProcessor dp;
		
	private int viewCache;
	private boolean useFileBuffers;
	private boolean useMemoryBuffers;
	private String fileName;
	private String fileFSName;
	
	protected ArrayList<Integer> views;
	protected ArrayList<FileBuffer> fileBuffers;
	private ArrayList<FileBuffer> fileFSBuffers;
	
	private MemoryBuffer storage;	
	public UnlimitedBuffer() {
				
		// build temp file names from the part of toString() after '@' and the buffer name
		String path = DataModel.getAbsoluteTempFileName(null);
		File f = new File(path);
		f.mkdir();
		// The suffix after '@' in the default toString() is the hash code, so each instance gets
		// its own temp file name; a subclass overriding toString() without '@' would make indexOf
		// return -1 and keep the whole string.
		String tmpName = toString().substring(toString().indexOf('@')+1) + "_" + getName() + ".dat";
		fileName = DataModel.getAbsoluteTempFileName(tmpName);

		tmpName = toString().substring(toString().indexOf('@')+1) + "_" + getName() + ".datFS";		
		fileFSName = DataModel.getAbsoluteTempFileName(tmpName);
		
		fileBuffers = new ArrayList<FileBuffer>();
		fileFSBuffers = new ArrayList<FileBuffer>();
		views = new ArrayList<Integer>();	
		FileBuffer bufIO = new FileBuffer();
		bufIO.setFileName(fileName);
		fileBuffers.add(bufIO);
		
		// Counters are copied from the intervals, so after changing intervals they take effect
		// only at the next reset.
		resetChkCount();
	}
	
	private void resetChkCount() {
		resetMemChkCount();
		resetDiskChkCount();
	}
	
	private void resetMemChkCount() {
		memChkCount = memCheckInterval;
	}
	
	private void resetDiskChkCount() {
		diskChkCount = diskCheckInterval;
	}
	
	/**
	 * Check if the remaining memory will be lower than the threshold.
	 * Frequency of checking depends on the memCheckInterval parameter.
	 * Disable the function if you don't need it since it costs CPU.
	 */
	private void checkMem() throws DataModel.LowResourceException {
		if (!checkResources) {
			return;
		}
		// only check every memCheckInterval calls
		memChkCount--;
		if (memChkCount > 0) {
			return;
		}
		resetMemChkCount();
		Runtime runtime = Runtime.getRuntime();
		long maxMemory = runtime.maxMemory();
		long totalMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();
		// Memory the JVM can still obtain: unallocated heap up to the max plus the free part of
		// the heap already allocated.
		long maxFreeMemory = maxMemory - totalMemory + freeMemory;
		if (maxFreeMemory < memCheckThreshold) {
			//not enough memory, throw low-memory exception for further catch 
			throw DataModel.LowResourceException.createLowMemException();
		}
	}
	
	/**
	 * Check if the remaining file-system disk space will be lower than the threshold.
	 * Frequency of checking depends on the diskCheckInterval parameter.
	 * Disable the function if you don't need it since it costs CPU.
	 */
	private void checkDisk() throws DataModel.LowResourceException {
		if (!checkResources) {
			return;
		}
		// only check every diskCheckInterval calls
		diskChkCount--;
		if (diskChkCount > 0) {
			return;
		}
		resetDiskChkCount();
		boolean failed = false;
		// Disk space is probed by growing a scratch file to the threshold size; failing to set
		// that length counts as low disk, and the file is deleted either way.
		File f = new File(fileName + "_chk");
		f.deleteOnExit();
		try {
			RandomAccessFile rf = new RandomAccessFile(f, "rw");
			try {
				rf.setLength(diskCheckThreshold);
			} catch (IOException e) {
				failed = true;
			}
			try {
				rf.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
		}
		f.delete();
		if (failed) {
			//not enough space, throw low-disk exception for further catch 
			throw DataModel.LowResourceException.createLowDiskException();
		}
	}
	
	@Override
	public void onDetached() { 
		super.onDetached();
		detachAllFileBuffers();
		resetChkCount();
	}

	private void detachAllFileBuffers() {
		if (!useFileBuffers) {
			return;
		}
		for (FileBuffer fb : fileBuffers) {
			fb.close();
		}
		for (FileBuffer fb : fileFSBuffers) {
			fb.close();
		}
	}
	
	public void addViewID(int id){
		if (!views.contains(new Integer(id))) {
			views.add(Integer.valueOf(id));
			FileBuffer bufFSIO = new FileBuffer();
			// File names are numbered from 1 by view count, so the first view writes to the "_v1"
			// file.
			bufFSIO.setFileName(fileFSName + "_v"+views.size());
			bufFSIO.setBufferSize(rwBufSize);
			bufFSIO.Initialize();
			bufFSIO.createRandomAccessFile();
			bufFSIO.configure(fmt);
			fileFSBuffers.add(bufFSIO);
			if (views.size() > 1) {
				// Every extra view gets a copy of the first file buffer, so fileBuffers and views
				// stay the same size and viewCache can index either list.
				FileBuffer bufIO = fileBuffers.get(0);
				fileBuffers.add(new FileBuffer(bufIO));
			}
		}

	}

	public synchronized void setViewCache(int id){
		// Yields -1 for an unknown id, which later makes list lookups by viewCache fail.
		viewCache = views.indexOf(id);
	}
	
	// Intentionally does nothing; the file name is generated in the constructor
	public void setFileName(String fName) {
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setBufferSize(int n) {
		rwBufSize = n;
		for (int i = 0; i < fileBuffers.size(); i++) {
			fileBuffers.get(i).setBufferSize(n);
		}
		for (int i = 0; i < fileFSBuffers.size(); i++) {
			fileFSBuffers.get(i).setBufferSize(n);
		}
	}
	
	public int getBufferSize() {
		return rwBufSize;
	}
	
	public void setSortBufferSize(int n) {
		sortBufferSize = n;
	}
	
	public int getSortBufferSize() {
		return sortBufferSize;
	}
	
    public int getRecordsLimit() {
        return recordsLimit;
    }

    public void setRecordsLimit(int recordsLimit) {
		// Any negative limit means no limit.
		if (recordsLimit < 0)
			recordsLimit = Integer.MAX_VALUE;
        this.recordsLimit = recordsLimit;
    }

    public HashMap getKeyClassMap() {
		return fileBuffers.get(0).getKeyClassMap();
	}
	
	public void setUseFileBuffers(boolean b) {
        // XOR is true only when the mode actually changes; switching mode drops all stored
        // records.
        boolean bChanged = ( b ^ useFileBuffers);
		useFileBuffers = b; 
        if( bChanged) {
            clear();
        }
	}
	
	public boolean getUseFileBuffers() {
		return useFileBuffers; 
	}
	
    public Object getBufferSizeInfo() {
    	if(useFileBuffers)
    		return new PropertyInfo(0);
    	else
    		return new PropertyInfo(7);
	}

	public Object getSortBufferSizeInfo() {
		if(useFileBuffers)
			return new PropertyInfo(0);
		else
			return new PropertyInfo(7);
	}
    
    public String getDataSourceName() { return dataSourceName; }
    
    public void setDataSourceName(String s) { dataSourceName = s; }
    
    public Object getFileNameInfo() {
        return new PropertyInfo(7);
    }

    public Object getDataSourceNameInfo() {
        return new PropertyInfo(0);
    }
    
    private void InitializeFS() {
    	// Starts at 1, so the first view's filter/sort buffer is not reinitialized here.
    	for (int i = 1; i<fileFSBuffers.size(); i++)
    		fileFSBuffers.get(i).Initialize();
    }
    
    private void Initialize() {
    	fileBuffers.get(0).Initialize();
    }

    private synchronized void createRandomFSAccessFile() {    	
    	for (int i = 0; i < fileFSBuffers.size(); i++) {
    		fileFSBuffers.get(i).createRandomAccessFile();
    		fileFSBuffers.get(i).configure(fmt);
    	}
    }
    
    private synchronized void createRandomAccessFile() {
   		fileBuffers.get(0).createRandomAccessFile();
   	}
    
    @Override
    public void clear() {
    	super.clear();
        if( useFileBuffers) {
        	for (int i = 0; i < fileFSBuffers.size(); i++) {
        		fileFSBuffers.get(i).createRandomAccessFile();
        		fileFSBuffers.get(i).configure(fmt);
        		fileFSBuffers.get(i).Initialize();        	
        	}
        	for (int i = 0; i < fileBuffers.size(); i++) {
        		fileBuffers.get(i).close();
        	}
        	// All record file buffers are closed and rebuilt from the single base file; one copy
        	// per additional view keeps the list aligned with views.
        	fileBuffers.clear();
        	fileBuffers = new ArrayList<FileBuffer>();
        	FileBuffer bufIO = new FileBuffer();
        	bufIO.setFileName(fileName);
        	bufIO.createRandomAccessFile();
        	bufIO.configure(fmt);
        	bufIO.Initialize();
        	fileBuffers.add(bufIO);
			if (views.size() > 1) {
				for ( int i = 1; i < views.size(); i++) {
					FileBuffer fb = new FileBuffer(bufIO);
					fb.configure(fmt);
					fileBuffers.add(fb);
				}
			}
        } else {
        	// In memory mode the storage is created lazily here, so configure and processInput
        	// need clear to have run first.
        	if (storage == null) {
        		storage = new MemoryBuffer();
        	} else { 
        		storage.clear();
        	}
        }
    	fireUpdateEvent(null, -1, 3);  
    	resetChkCount();
    }
    
    @Override
    public int count() {
        if( !useFileBuffers)
            return (storage != null? storage.size() : 0);
        // Only the first file buffer counts records; the per-view copies receive that count in
        // processInput.
        if (fileBuffers.size() > 0)
        	return fileBuffers.get(0).getNumOfRecordsProcessed();
        else
        	return 0;
    }
    
    @Override
    synchronized public Object getReferenceToRecord(int iRecord) {
    	int i = viewCache;
        if( !useFileBuffers) {
            if( storage == null)
                return null;
            if( iRecord >= storage.size())
                return null;
            return storage.get(iRecord);
        } 
        // The record index is passed twice; the filter/sort variant passes a separate index.
        return fileBuffers.get(i).getReferenceToRecord(iRecord, iRecord);
    }
	
	synchronized public Object getReferenceToFSRecord(int inRecord, int indx) {
		int i = viewCache;
		return fileFSBuffers.get(i).getReferenceToRecord(inRecord, indx);
	}
	
    
	@Override
	public IDataField getField(Object ref,int iField) {
		if (ref == null) return null;

		// A reference is the record's field array as stored, so the field is read without a copy.
		return ((IDataField[])ref)[iField];
	}
    @Override
    public IDataField getField(int iRecord, int iField) {
    	if (!useMemoryBuffers) {
    		return super.getField(iRecord, iField);
    	}
        return (IDataField) storage.get(iRecord,iField);
    }
	
	@Override
	public void getRecord(Object ref, IDataField[] record) {
		if (ref == null) return;
		
		IDataField[] tmp=null;
        tmp = (IDataField[])ref;
    	int i=tmp.length;
        // Copies by the reference's length, so record must have at least that many entries.
        while (i-->0){
        	record[i].copy(tmp[i]);
        }
	}
	
	public void flushData() {
		fileBuffers.get(0).flushBufferedIOData();
	}
    
	@Override
	synchronized public void processInput(IDataField[] data) {
		processInput(data, false);
	}
    
    protected synchronized void processInput(IDataField[] data, boolean skipFireEvent) {
		checkMem();
    	// Records beyond the limit are silently dropped; the warning below is logged on each call
    	// once the buffer is full.
    	if (count() >= recordsLimit)
    		return;

		if (useFileBuffers) {
			checkDisk();
			// Only the first file buffer is written; the other views share its file and only get
			// their record count updated.
			fileBuffers.get(0).processInput(data, 0);
			int nrec = fileBuffers.get(0).getNumOfRecordsProcessed();
			if (!skipFireEvent) {
				fireUpdateEvent(data, nrec - 1, 2);
			}
			for (int i = 1; i < fileBuffers.size(); i++) {
				fileBuffers.get(i).setNumOfRecordsProcessed(nrec);
			}
		} else if (!useMemoryBuffers){
			// Without a configured MemoryBuffer, each record is cloned field by field because the
			// caller may reuse the data array.
			IDataField[] record=new IDataField[fmt.fieldCount()];
			int i=fmt.fieldCount();
			while (i-->0) {
				record[i] = (IDataField)data[i].clone();
			}
			storage.add(record);
			if (!skipFireEvent) {
				fireUpdateEvent(record, storage.size() - 1, 2);
			}
        } else {
            // With a configured MemoryBuffer the caller's array is handed to storage directly,
            // without cloning.
            storage.add(data);
			if (!skipFireEvent) {
				fireUpdateEvent(data, storage.size() - 1, 2);
			}
        }
    	if (count() >= recordsLimit) {
    	   	Logger.warn("Buffer is full, discard new records.", getName());
        }
    }
    
    synchronized public void processFSInput(IDataField[] data, int iRecord) {
    	int i = viewCache;
    	fileFSBuffers.get(i).setFilterAndSort(true);
    	fileFSBuffers.get(i).processInput(data, iRecord);
    }
    
	@Override
	public void processDiscontinuity(String msg) {
        //Handle Flush Buffer separately
        if( "Flush Buffer".equals(msg)) {
            reset();
            return;
        }
		fireDiscontinuityEvent(msg);
	}
	
	@Override
	public void configure (IChannelDescriptor format)throws DataModel.ConfigurationException{
		// The buffer is reset before the format changes so no records of the old format remain.
		reset();
		super.configure(format);
		fmt=format;
		if( useFileBuffers) {
			for (int i = 0; i < fileBuffers.size(); i++) {
				fileBuffers.get(i).configure(format);	        	        	
			}
			for (int i = 0; i < fileFSBuffers.size(); i++) {
				fileFSBuffers.get(i).configure(format);
			}
		} else
        if( storage.getClass().getName().contains("MemoryBuffer")) {
			  useMemoryBuffers = true;
            storage.configure(format);
        }
	}
	
    public int getNumberOfRecords() {
        return count();
    }

    public long getFileLength() {
        if( !useFileBuffers)
            return 0;
        long len = 0;
        for (int i = 0; i < fileBuffers.size(); i++) {
        	len += fileBuffers.get(i).getFileLength();
        }
        for (int i = 0; i < fileFSBuffers.size(); i++) {
        	len += fileFSBuffers.get(i).getFileLength();
        }
        return len;
    }

    public ByteBuffer getRecordAsByteBuffer(int r) {
        if( storage ==  null)
            return null;
        if( r >= storage.size())
            return null;
        // Byte-buffer access depends on storage being a MemoryBuffer; any other storage yields
        // null.
        if( storage.getClass().getName().contains("MemoryBuffer"))
            return storage.getRecordAsByteBuffer(r);
        else
            return null;
    }

}
