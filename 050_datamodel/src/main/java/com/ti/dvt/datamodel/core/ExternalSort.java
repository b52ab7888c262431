/*
 * Holds the parts of an external merge sort over the records of an IBuffer, ordered by the field
 * at index sortBy. split copies records into chunk files of BUFFER_SIZE records, each ordered in
 * memory by QuickSort. The nested rwRecord class stores records in length-prefixed blocks.
 * nWayMerge, or process with its pairwise merge, reads the chunks back and hands records to the
 * buffer's processFSInput in key order, with a running index collected in indx. The setters must
 * run first, because every stage reads buffer, sortBy, path and keyClass.
 */
package com.ti.dvt.datamodel.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class ExternalSort {

	/**
	 * Records per chunk file in split, and the interval between progress calls during merges; with
	 * the defaults a chunk holds ten merge blocks.
	 */
	private int BUFFER_SIZE = 100000;
	/**
	 * Records per block in rwRecord.writeRecord; setBufferSize keeps it at a tenth of BUFFER_SIZE.
	 */
	private int MERGE_BUFFER_SIZE = 10000;
	
	private IBuffer buffer = null;
	private int sortBy = -1;
	private File lastFile;
	/**
	 * Prefix for every temporary file; names are built by plain concatenation with split_ or
	 * merged_ and a number.
	 */
	private String path = DataModel.getAbsoluteTempFileName(null);
	/**
	 * Sequential record numbers in the order records reach processFSInput; returned by sort and
	 * dumpFile.
	 */
	ArrayList<Integer> indx;
	
	/**
	 * Progress counter raised by block flushes, merge steps and dump steps; progress compares it
	 * with totalNumOfWrite.
	 */
	private long numOfWrite;
	private long totalNumOfWrite;
	
	/**
	 * Record numbers to visit when split runs with filterOn; each entry is cast to Integer.
	 */
	private ArrayList<?> filterMap=null;
	
	/**
	 * Maps the hashCode of a field's class name to a prototype field; readers use it to decode
	 * every stored field.
	 */
	private HashMap<Integer,IDataField> keyClass;
	
	public void setKeyClassMap(HashMap map){
		// Must be set before any file is read back, since each reader is given this map when it is
		// created.
		keyClass = map;
	}
	
	public void setBufferSize(int size){
		// Size must be at least 10, because a smaller value makes MERGE_BUFFER_SIZE 0 and the
		// modulo in writeRecord throws ArithmeticException. For example, 50000 gives blocks of
		// 5000.
		BUFFER_SIZE = size;
		MERGE_BUFFER_SIZE = size/10;
	}
		
	public void setBuffer(IBuffer buffer){
		this.buffer=buffer;
	}
	
	public void setSortByField(int field){
		this.sortBy=field;
	}
	
	public void setFilterMap(ArrayList<?> f){
		this.filterMap=f;
	}
	
	public void setPath(String p){
		this.path=p;
	}
	
	private IProgress monitor;
	public void setMonitor(IProgress m){
		this.monitor=m;
	}
	
	public ArrayList<Integer> sort(boolean filterOn) throws IOException{
		// sorting is disabled; callers always receive null
		boolean bNewFileBuffer = true;
		if (bNewFileBuffer)
			return null;
		
		// Resetting both counters lets progress recompute its total estimate for this run.
		numOfWrite = 0;totalNumOfWrite = 0;
		progress();
		indx = new ArrayList<Integer>();
	    ArrayList<File> files = new ArrayList<File>();
	    // An empty buffer yields no chunk files and so no merge.
	    if (buffer.count()>0){
	    	files=split(filterOn);
	    }
	    if (files.size()>0){
	    	nWayMerge(files);
	    }	    	    	
		return indx;
	}
	
	
	  /**
	   * Merges the files in pairs, round by round, until one is left, and carries an odd file into
	   * the next round. The merge done when exactly two files remain is the final one, which feeds
	   * the buffer and indx instead of writing records. For example, 5 files become 3, then 2,
	   * then the final merge.
	   */
	  private File process(ArrayList<File> list) throws IOException{
		  if (list.size() ==1 ){
			  return list.get(0);
		  }
		  ArrayList<File> inter = new ArrayList<File>();
		  Iterator<File> itr=  list.iterator();
		  while(itr.hasNext()){
			  File one = itr.next();
			  if (itr.hasNext()){
			    File two = itr.next();

			    if(list.size() == 2)
			    {
			    	inter.add(merge(one,two,true)); 
			    }
			    else
			    {
			    	inter.add(merge(one,two,false)); 
			    }
			    	
			  }else {
				  if (list.size()==1){
					  return one;
				  }
				  else{
				      inter.add(one);
				  }
			  }
		  }
		  return process(inter); // recursive call
			  
	  }
	
	  
	 /**
	  * Walks records by index until the source gives null, sorting each run of BUFFER_SIZE records
	  * with QuickSort and writing it to its own file. With filterOn, the i-th entry of filterMap
	  * picks the record, and the buffer must be an UnlimitedBuffer.
	  */
	 private ArrayList<File> split(boolean filterOn) throws IOException{
		  ArrayList<File> files = new ArrayList<File>();
		  ArrayList<IDataField[]> sortMap = new ArrayList<IDataField[]>();
		  int rm;
		  File f = new File(path+"split_"+0);
		  FileOutputStream writer = new FileOutputStream(f);
		  rwRecord wR = new rwRecord();
		  boolean fileComplete = false;
		  IDataField[] df=null;
		  int nRec = 0;
		  while(!fileComplete){
			  if(filterOn){
				     if(filterMap.size()> nRec)
				          df = (IDataField[]) ((UnlimitedBuffer)buffer).getReferenceToFSRecord((Integer)filterMap.get(nRec),nRec);
				     else df=null;
			  }else {
			     df = (IDataField[]) buffer.getReferenceToRecord(nRec);
			  }
			  
			  // Null marks the end: the last partial chunk is sorted and written, then
			  // writeRecord(null) flushes its pending block.
			  if (df == null) {
				  // last step 
          		   fileComplete=true;				  
          		   
        		   Object[] records = sortMap.toArray();
        		   QuickSort.buffer =buffer;
        		   QuickSort.sortBy=sortBy;
        		   QuickSort.quicksort (records);
				   for (int r=0; r<sortMap.size();r++){
					   wR.writeRecord((IDataField[]) records[r],writer);
				   }
				   wR.writeRecord(null, writer);
       		       writer.close();
 				  files.add(f);
				  return files;
			  }if (nRec % BUFFER_SIZE ==0){
				  if (writer!=null && f!=null){
					  // stop writing, 
					  // store to a sub file
					  Object[] records = sortMap.toArray ();
					  QuickSort.buffer =buffer;
					  QuickSort.sortBy=sortBy;
					  QuickSort.quicksort (records);
					   // Chunk files get no writeRecord(null), so every record reaches disk only
					   // if BUFFER_SIZE is a multiple of MERGE_BUFFER_SIZE, as it is with the
					   // defaults 100000 and 10000.
					   for (int r=0; r<sortMap.size();r++){
						   wR.writeRecord((IDataField[]) records[r],writer);
					   }
					   writer.close();
				       files.add(f);
				  }
				  // start a new file
				  rm= new Random().nextInt();
				  rm+=nRec;
				  if(rm<0) rm*=-1;
				  f = new File(path+"split_"+rm);
				  writer = new FileOutputStream(f);
				  sortMap  = new ArrayList<IDataField[]>();
				  wR = new rwRecord();
			  } 
			     // Records stay in arrival order here; ordering happens only when the chunk is
			     // written.
			     sortMap.add(df); // order by qsort during write to files
			     nRec++;
		  }
		  return files;
	  }
	 
	
	  
	  /**
	   * Binary insertion into a list kept ordered by field sortBy. Equal keys go after existing
	   * ones, so ties keep their insertion order. For example, with keys 1,3,3,5 a new 3 ends at
	   * start 3, after both 3s. A negative sortBy appends the record.
	   */
	  private void addRecord(Object ref,ArrayList sortMap){
		  int pos = sortMap.size()   ;
		  if (sortBy >=0){
			  IDataField key = buffer.getField(ref, sortBy);
			  int nCheck, start=0,end=pos-1;
			  while(end >=start){
				nCheck = (start+end)/2 ;
				int result = key.compareTo(buffer.getField(sortMap.get(nCheck),sortBy));
				if (result <0) { // less than 
					end=nCheck-1;
				}else{ // greater or equal ( i do not remove duplicates)
					start=nCheck+1;
				}
			  }
			  pos = start;
		  }
		  sortMap.add(pos, ref);
	   }
	  
	  /**
	   * True only when a's sortBy field is strictly less than b's; equal keys give false.
	   */
	  private boolean compare(IDataField[] a,IDataField[] b){
			IDataField key = buffer.getField(a, sortBy);
		    int result = key.compareTo(buffer.getField(b,sortBy));
		    if (result <0){
		    	return true;
		    }
		    return false;
	  }
	  
	  
	  /**
	   * Returns the slot with the smallest key among non-null records, or -1 when all are null.
	   * The first non-null record seeds the search, and any record not greater than the current
	   * best takes over, so on ties the later slot wins. For example, keys 5,3,3 give slot 2.
	   */
	  private int findMinimum(IDataField[][]records) {
		  int min =0;
		    int r=0;
		    IDataField[] a = records[0];
		    while ( a==null && r<records.length){
		    	a=records[r];	    
		    	r++;
		    }
		    // When records[0] is non-null this is -1, but the loop below sets min at i 0 because
		    // compare(a,a) is false.
		    min = r-1;
		    if (a==null) return -1;
	        for (int i = 0; i < records.length; i++){ 
	                IDataField[]b = records[i];
	                if (b !=null){
		                if (!compare(a,b)){
		                    min=i;
		                    a=records[i];
		                } 
	                }
	        }             
	        return min;
	  }

	/**
	 * Opens every chunk and keeps one current record per chunk. It repeatedly passes the minimum
	 * to processFSInput with the next index until all chunks are exhausted; files are reopened by
	 * name under path.
	 */
	private void nWayMerge(ArrayList<File> list) throws IOException{
		  FileInputStream[] fis = new FileInputStream[list.size()];
		  rwRecord[] rR = new rwRecord[list.size()];
		  IDataField[][] records = new IDataField[list.size()][];
		  for (int i=0; i< list.size();i++){
			  File f = new File (path+(list.get(i)).getName());
			  fis[i] = new FileInputStream(f);
			  rR[i] = new rwRecord();
			  rR[i].keyClass=keyClass;
		      records[i] = rR[i].readRecord(fis[i]);
		  }
		  int pos;
		  boolean finished=false;
		  int nRec=0;
	         ((UnlimitedBuffer)buffer).processFSInput(null,-1); // initial counter
	         
		  while(!finished){
			  if (nRec % BUFFER_SIZE == 0){
				  numOfWrite++;
				  progress();
			  }
			  
			      pos =findMinimum(records);	// find minimum record in the lot              
			      if (pos >=0) {
			    	  ((UnlimitedBuffer)buffer).processFSInput(records[pos],nRec);
			    	  indx.add(nRec);
			    	  	nRec++;
			    	      // Refills the slot from its own file; the slot becomes null once that
			    	      // file is exhausted, which drops it from findMinimum.
			    	      records[pos] = rR[pos].readRecord(fis[pos]); // fill the space
			         
			      }else {
				       finished=true;
			      }
			      
		  }
	  }
	  
	 // true = final file 
	 // false= intermediate file
	  private File merge(File _one,File _two, boolean bindx) throws IOException{
		  // Two-way merge of the named files. Because compare is strict, ties take the record from
		  // the second file. In final mode records go to processFSInput and indx, and the output
		  // file gets only an empty flush; otherwise they are written to a new merged_ file. Both
		  // inputs are deleted afterwards.
		  File one = new File(path+_one.getName());
		  File two = new File(path+_two.getName());
		  FileInputStream fis1 = new FileInputStream(one);
		  FileInputStream fis2 = new FileInputStream(two);
		  int rm= new Random().nextInt();
		  
		  if (rm<0) rm*=-1;
		
		  File output = new File(path+"merged_"+rm);
		  FileOutputStream os = new FileOutputStream(output);

		  rwRecord rR1 = new rwRecord();
		  rwRecord rR2 = new rwRecord();
		  rR1.keyClass=keyClass;
		  rR2.keyClass=keyClass;
		  rwRecord wR = new rwRecord();
	      IDataField[] a = rR1.readRecord(fis1);
		  IDataField[] b = rR2.readRecord(fis2);
		  
		  boolean finished=false;
			 int nRec=0;             
			  System.err.println ("Merge Files:"+one.getName()+" fis:"+fis1.hashCode()+" AND  "+two.getName()+" fis:"+fis2.hashCode());
			  System.err.println ("Merged Output File:"+output.getName()+" os:"+os.hashCode());
		if(bindx)
		{
		   ((UnlimitedBuffer)buffer).processFSInput(null,-1); // initial counter
           }

		  while(!finished){
			  if (bindx && nRec % BUFFER_SIZE == 0){
				  numOfWrite++;
				  progress();
			  }
			  // Once either input is exhausted, the two branches below drain the other one.
			  if (a!=null && b!=null){
			    if (compare(a,b)) {
			    	if(bindx)
			    	{
			    		((UnlimitedBuffer)buffer).processFSInput(a,nRec);
			    		 indx.add(nRec);
			    	}
			    	else
			            wR.writeRecord(a,os);
			    nRec++;
	        	  a = rR1.readRecord(fis1);

			    }
			    else {
				    
			    	if(bindx)
			    	{
			    		((UnlimitedBuffer)buffer).processFSInput(b,nRec);
			    		indx.add(nRec);
			    	}
			    	else
			    	
			             wR.writeRecord(b,os);
			    	  nRec++;
	        	    b = rR2.readRecord(fis2); 
			    }	
			  }else if (a==null && b!=null){
						    
						    	if(bindx)
						    	{
						    		((UnlimitedBuffer)buffer).processFSInput(b,nRec);
						    		indx.add(nRec);
						    	}
						    	else
						    	
						             wR.writeRecord(b,os);
				              nRec++;
						      b = rR2.readRecord(fis2);
			  }else if (b==null && a!=null){
				  
					    
					    	if(bindx)
					    	{
					    		((UnlimitedBuffer)buffer).processFSInput(a,nRec);
					    		indx.add(nRec);
					    	}
					    	else
					    	
					             wR.writeRecord(a,os);
			              nRec++;
			              
					      a = rR1.readRecord(fis1);
			  }else{
				  finished=true;
			  }
		  }
		  
		  // Writes the last partial block; with nothing pending, nothing is written.
		  wR.writeRecord(null,os);
	      os.flush();
	      os.close();
		  one.delete();
		  two.delete();

		  return output;
	  }
	  
	  /**
	   * Computes the total once per run as 1.5 n ln n, where n is the record count divided by
	   * BUFFER_SIZE with integer division, then reports only while numOfWrite is below it. For
	   * example, 1,000,000 records give n 10 and a total of 34. For n 0 or 1 the estimate is 0, so
	   * the monitor is never called.
	   */
	  public void progress(){
		  if (totalNumOfWrite==0){
			  int numOfFiles=buffer.count()/BUFFER_SIZE;
			  int totalWr=0;
			  while(numOfFiles>1){
				  totalWr+=1;
				  if (numOfFiles%2 >0){
					 totalWr+=1;  
				  }
				  numOfFiles=numOfFiles/2;
			  }
			  // Qsort count
			  double n = (double)(buffer.count()/BUFFER_SIZE);
			  double cf = 1.5;
			  totalNumOfWrite=  (long)(cf*n*Math.log(n));
		  }
		  if (numOfWrite < totalNumOfWrite){
			   if(monitor!=null)
			     monitor.canContinue(numOfWrite,totalNumOfWrite);
		  }
	  }
	  
	  /**
	   * Replays one stored file into the buffer, giving each record a running index that is
	   * appended to indx, which must already exist. Progress is reported every BUFFER_SIZE
	   * records, the monitor then gets a full count, and the file is deleted.
	   */
	  public ArrayList<Integer> dumpFile(ExternalSort sort,File f) throws FileNotFoundException, IOException{
		   FileInputStream fis = new FileInputStream(f);
		   rwRecord rR = new rwRecord();
		   rR.keyClass=keyClass;
		   IDataField[] df = rR.readRecord(fis);
		   int nRec=0;
		   System.err.println ("Build Indexes ..."+Calendar.getInstance().getTime ());
		   ((UnlimitedBuffer)buffer).processFSInput(null,-1); // initial counter
		   while (df != null){
			    	 ((UnlimitedBuffer)buffer).processFSInput(df, nRec); // process record
			    	 indx.add(nRec);
				     nRec++;
				     if (nRec % BUFFER_SIZE == 0){
			    	  	numOfWrite++;
			    	  	progress();
				     }
			    	         df = rR.readRecord(fis);
		   }
		   System.err.println ("End Dump ....."+"Number Of Records:"+(nRec-1)+" Time:"+Calendar.getInstance().getTime ());
		   if(monitor!=null)
		        monitor.canContinue(totalNumOfWrite,totalNumOfWrite);
		   f.delete();
		  return indx;
	  }
	  
	  /**
	   * Each instance reads or writes one record stream. A block is an int record count and an int
	   * byte length, followed by the records. Each record is an int field count, then for each
	   * field the hash of its class name and its writeExternal data.
	   */
	  private class rwRecord {
		     private ByteArrayOutputStream baos = new ByteArrayOutputStream();
		     private BufferedOutputStream bos = new BufferedOutputStream( baos );
		     private DataOutputStream os = new DataOutputStream( bos );
		     private byte[] wr_byteArrBuf=null;
		     private int wr_nRec=0;
		     private boolean wr_flush;
		     private ByteArrayInputStream bais;
		     private BufferedInputStream bufis;
		     private   DataInputStream is;
		     private int rd_nRec=0;
		     private byte[] rd_byteArrBuf;
		     private HashMap<Integer,IDataField> keyClass;

		     
		  public rwRecord(){
		  }
		  
		  private void writeRecord(IDataField[] record, FileOutputStream merged) throws IOException
		  {
			  
		    
		    if (record!=null){
		          os.writeInt(record.length);
					for(int i = 0; i < record.length; ++i)
					{
						{
							String str = record[i].getClass().getName();
							// The class name's hash is the type tag and readers resolve it through
							// keyClass, so distinct field classes must not share a hash.
							int key = str.hashCode();
							
	 						os.writeInt(key);

	    					// write field value to map
					  	  record[i].writeExternal(os);
						}
					}// for each ...
					wr_nRec++;
		    }else{
		    	wr_flush=true;
		    }
		    
		    // A block is flushed after every MERGE_BUFFER_SIZE records, and also on a null record.
		    if (wr_nRec % MERGE_BUFFER_SIZE==0){
		    	wr_flush=true;
		    }
		    
		    if (wr_flush){
			    	numOfWrite++;
					progress();				    	
		    	  wr_flush=false;
		    	 // A null record with nothing pending writes nothing, so no empty block lands in
		    	 // the file.
		    	 if (wr_nRec==0){
		    	   return; // end of file 
		    	 }
		        
		    	
		    	os.flush();
		    	bos.flush();
		    	baos.flush();
		    	
		    	// write <int recCount> <int byteLength> header to merged file first
		    	ByteArrayOutputStream tmp_baos = new ByteArrayOutputStream();
		    	BufferedOutputStream tmp_bos = new BufferedOutputStream( tmp_baos );
		    	DataOutputStream tmp_os = new DataOutputStream( tmp_bos );
		    	wr_byteArrBuf = baos.toByteArray();
		        tmp_os.writeInt(wr_nRec);
		        tmp_os.writeInt(wr_byteArrBuf.length);
		        tmp_os.flush();
		        tmp_bos.flush();
		        tmp_baos.flush();
		        byte[] tmp_wr_byteArrBuf = tmp_baos.toByteArray();
		        // The header goes first so the reader knows how many records and bytes follow.
		        merged.write(tmp_wr_byteArrBuf);

		        
		        merged.write(wr_byteArrBuf);
		    	merged.flush();
		    	// Fresh streams start the next block.
		    	baos = new ByteArrayOutputStream();
		        bos = new BufferedOutputStream( baos );
		        os = new DataOutputStream( bos );
		    	wr_byteArrBuf = null;
		    	wr_flush= false;
		    	wr_nRec=0;
		    }
 	
		    
		}
		  
	    /**
	     * Returns the next record, or null at end of file. When the previous block's record count
	     * has run out, a new header is read and the whole block is loaded into memory. Records are
	     * then decoded from it one per call.
	     */
	    private   IDataField[] readRecord(FileInputStream fis) throws IOException{
	    	
	      IDataField[] df =null;
	      int bufSize=0;
	      if (rd_nRec == 0 ){
	    	  // get total size 
	    	  byte[] tmp_rd_byteArrBuf = new byte[8];
	    	  // At end of file nothing is read into the newly allocated, zero-filled array, so
	    	  // bufSize is 0 and null is returned.
	    	  fis.read(tmp_rd_byteArrBuf);
		      ByteArrayInputStream tmp_bais = new ByteArrayInputStream( tmp_rd_byteArrBuf );
		      BufferedInputStream tmp_bufis = new  BufferedInputStream(tmp_bais);
		      DataInputStream tmp_is =new   DataInputStream(tmp_bufis);
		      
	    	  rd_nRec = tmp_is.readInt();
	    	  bufSize = tmp_is.readInt();
	    	  if (bufSize <=0){
	    		 rd_nRec = 0;
	    	     return null;
	    	   }
	    	  rd_byteArrBuf= new byte[bufSize];
	    	  fis.read(rd_byteArrBuf);
			  bais = new ByteArrayInputStream( rd_byteArrBuf );
			  bufis = new  BufferedInputStream(bais);
			  is =new   DataInputStream(bufis);
	      }
		  try{
			  
		    	int numOfFields = is.readInt();
		    	df = new IDataField[numOfFields];
		
				for(int i = 0; i < numOfFields; ++i)
				{
							int key = is.readInt();

							// The prototype from keyClass is filled by readExternal and then
							// cloned into the result; a key missing from the map leaves it null.
							IDataField typeAsObject= keyClass.get(key);
                                                    
							typeAsObject.readExternal(is);
							df[i]= (IDataField) (typeAsObject.clone());
							
                                 if (df[i] instanceof Label){
	                            	 if (((Label)df[i]).toString().equalsIgnoreCase("")){ // if last sequence is empty
	                            		 df[i] =  new Label();
	                            	 }
                                 }

				}// for each ...
	  			// When the block's count reaches 0 its streams are dropped, and the next call
	  			// reads a new header.
	  			rd_nRec--;

	  			if (rd_nRec ==0 ){
	    			   is.close();
	    			   bufis.close();
	    			   bais.close();
	   				   is =null;
	   				   bufis = null;
	   				   bais =null;
	  			}
		  
		  
		  	
	    }catch(IOException e)
	    {
	      // On a decode failure the trace is printed and the partly filled array is returned.
	      e.printStackTrace();
	    }catch(ClassNotFoundException e)
	    {
	      e.printStackTrace();
	    }
	    return df;
	  }
	  
	 }
	  

/**
 * Static sorting helpers that compare record arrays by field sortBy through buffer. Both statics
 * are shared by all callers and must be set before each sort, as split does.
 */
public static class QuickSort
{
    private static long comparisons = 0;
    private static long exchanges = 0;
	public static IBuffer buffer =null;
	public static int sortBy;

    public static void quicksort(Object[] a)
    {
      comparisons = 0;
      exchanges = 0;
      // The entry point sorts the whole array with shellsort, not with the partition code.
      shellsort(a, 0, a.length-1);
    }

    private static final int M = 10;
    /**
     * Median-of-three quicksort that leaves subarrays of at most M+1 items for a later insertion
     * pass, as hybridsort does. After the three compExch calls a[l] <= a[r-1] <= a[r], so a[l] and
     * a[r] bound the scans and a[r-1] is the pivot.
     */
    public static void quicksort(Object[] a, int l, int r)
    {
        if (r-l <= M) return;
       exch(a, (l+r)/2, r-1);
       compExch(a, l, r-1); 
       compExch(a, l, r  );
       compExch(a, r-1, r);
      //Sorting the first, middle, and last items in the subarray,
       //we also decreasing the subarray
       int i = partition(a, l+1, r-1);
       quicksort(a, l  , i-1);
       quicksort(a, i+1,   r);
    }

    // purpose our scheme uses insertionsort on the subfiles,
	// ignores small subfiles, then does a final insertionsort pass
    public static void hybridsort(Object[] a, int l, int r) {
        quicksort(a, l, r);
        insertion(a, l, r);
    }

    // sorting with duplicate keys
    public static void quicksortDuplicates (Object[]a,int l , int r){
        if(r <= l) return;
        Object v = a[r];
        int i = l-1, j=r;
        int p = l-1, q=r;
        while(true){
            while(less(a[++i] , v));
            while(less(v,a[--j]))
               if(j == l)
                   break;
        if( i >=j)
            break;
        exch(a,i,j);
        if(equal(a[i],v)){
            p++;
            exch(a,p,i);
        }
        if(equal(v,a[j])){
            q--;
            exch(a,q,j);
        }

        }
        exch(a,i,r);
        j=i-1;
        i=i+1;
        int k;
        for (k = l; k<=p; k++,j--)
            exch(a,k,j);
        for(k=r-1;k>=q; k--,i++)
            exch(a,k,i);
        quicksortDuplicates(a,l,j);
        quicksortDuplicates(a,i,r);

    }

    /**
     * Insertion sort on a[l..r]; because the test is not-less, equal neighbours are swapped too.
     */
    public static void insertion (Object[] a, int l , int r){
        for (int i=l+1;i<=r; i++)
            for(int j=i; j>l && !less(a[j-1],a[j]); j--)
                exch(a,j-1,j);
        ;
    }
    // purpose H-insertionsort
    public static void shellsort(Object[] a, int l, int r)
    {
        // shellsort implementation in nested loop
        // shell sort can be used as straight insertion if the increment sequence includes 1
        // THE HIGHEST INCREMENT MUST BE CHOSEN CAREFULLY
        int i, j,h;Object v;
        // Steps h through 1, 4, 13, 40 and so on, stopping at the first value above (r-l)/9. For
        // example, r-l of 99 gives a limit of 11, so the passes use 13, then 4, then 1. The final
        // pass with h 1 completes the sort.
        for (h = 1; h <= (r-l)/9; h = 3*h + 1);
        for ( ;h>0; h/= 3)
            for (i=l+h; i<=r; i++){
                j=i; v =a[i];
                while(j >= l+h && less(v, a[j-h])){
                    a[j] = a[j-h];
                    j-= h;
                }
                a[j] = v;
            }
    }
    
    public static void quicksort_basic (Object[] a, int left , int right){
        if(right <= left) return ;
        int i = partition(a,left,right);
        quicksort(a,left, i-1);
        quicksort(a,i+1, right);
    }

    /**
     * Partitions a[left..right] around a[right] and returns the pivot's final index. The left scan
     * stops at the pivot itself, and the right scan stops at left.
     */
    private static int partition (Object[] a, int left , int right){
        int i = left -1 ;
        int j = right;
        while (true){
            while(less(a[++i] , a[right]));
             while (less((a[right]),a[--j])){
                 if (j==left){
                     break;
                 }
             }
            if (i >=j){
                break;
            }
            exch(a,i,j);
        }

        exch(a,i, right);
        return i;

    }
    
    private static boolean compare(IDataField[] a,IDataField[] b){
    	IDataField key = buffer.getField((Object)a, sortBy);
	    int result = key.compareTo(buffer.getField((Object)b,sortBy));
	    if(result <0) return true;
	    return false;
    }
    private static boolean compareEqual(IDataField[] a,IDataField[] b){
    	IDataField key = buffer.getField((Object)a, sortBy);
	    int result = key.compareTo(buffer.getField((Object)b,sortBy));
	    if(result ==0) return true;
	    return false;
    }
    private static boolean less (Object x, Object y){
        comparisons++;
        return compare((IDataField[])x,(IDataField[])y);
    }

    private static boolean equal(Object x, Object y){
        comparisons++;
    	return compareEqual((IDataField[])x, (IDataField[])y);
    }

    private static void exch(Object[] a, int i , int j)
    {
        exchanges++;
        Object swap = a[i];
        a[i]=a[j];
        a[j]= swap;
    }

    private static void compExch(Object[] a, int i , int j)
    {
        // Leaves a[i] not greater than a[j].
        if (less(a[j], a[i])) exch (a, i, j);
    }
}

}
