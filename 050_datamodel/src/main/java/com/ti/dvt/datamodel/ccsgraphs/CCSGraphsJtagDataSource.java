/*
 * Reads blocks of memory from a debug target through an IDECPU and streams each element as a
 * (sample number, value) record into this source's single data-model output. Bean-style properties
 * (data type, graph type, signal type, block sizes, address expressions, index increment, trigger
 * source) decide how many blocks a pass reads and how the raw words are converted.
 * targetEventReceived calls start() on the first refresh event; on later ones it either interrupts
 * fileReaderThread to cut its sleep short or marks a refresh as pending if a pass is running. Each
 * pass of TargetReaderThread evaluates the address expressions, reads memory, converts the words
 * into buffer or buffer_fp, emits one record per element followed by an "End of Data"
 * discontinuity, and then sleeps. A one-shot Swing timer can post a refresh event after a set
 * delay.
 */
package com.ti.dvt.datamodel.ccsgraphs;

import com.ti.dvt.datamodel.core.AbstractDataSource;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.util.debug.ConsolePrinter;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Timer;

public class CCSGraphsJtagDataSource extends AbstractDataSource implements IGraphEnums, DataModel.IDetachEvent {

  
  /* Timer state */
  Timer timer;
  /**
   * Milliseconds; used as the Swing timer delay in scheduleTimer and as the reader thread's sleep
   * between passes while timer_enabled is set.
   */
  int timer_interval = 0;
  /**
   * When false, the reader thread sleeps a full day (86,400,000 ms) between passes, so in practice
   * it refreshes only when interrupted or when a refresh is pending.
   */
  boolean timer_enabled = false;
  
  /**
   * Sizes the per-block arrays below; the read paths fill at most two of the three slots.
   */
  public static final int MAX_SOURCES = 3;

  private int[] block_size = new int[MAX_SOURCES];
  
  /**
   * Settings are stored as display names taken from the IGraphEnums name tables, and every
   * decision in this class compares them with equals() against those same tables.
   */
  private String dsp_data_type = dspdata_name[DspDataType.INT32.ordinal()];
  private String signal_type = signal_name[SignalType.REAL.ordinal()];
  private boolean interleaved_data = false;  
  private String graph_type = graph_name[GraphType.SINGLE_TYPE.ordinal()]; 
  /**
   * Overwritten on each pass with the value of the matching start_address_expr, so a value set
   * directly is replaced at the next read.
   */
  private long[] start_address = new long[MAX_SOURCES];
  private String[] start_address_expr = new String[MAX_SOURCES];
  /**
   * Multiplies the block size to give the element count in the single-block and non-interleaved
   * paths; for example, block size 100 with increment 2 reads and emits 200 elements.
   */
  private int index_increment = 1;
  private boolean trigger_source = false;
  
  private boolean cpuConnected = true;
  /**
   * Running sample number for emitted records; it is only incremented, so numbering continues
   * across refreshes.
   */
  private int nRecords = 0;

  private IDECPU cpu;
  
  private boolean refreshOnHalt = true;
  private boolean realTimeRefreshAction = false;
  
  /**
   * One array per block, reallocated on every pass; buffer_fp is meaningful only for the IEEE
   * float types, and buffer holds the converted integer values.
   */
  private long[][] buffer = new long[MAX_SOURCES][];
  private double[][] buffer_fp = new double[MAX_SOURCES][]; 
  int rw_type;
  /**
   * Number of leading buffer entries that run() emits; the read methods set it to 1 or 2.
   */
  int blocks_read;
  short page;
  
  private IChannelDescriptor opChannelDescriptor;
  /**
   * A single record array reused for every emitted sample; its fields are overwritten before each
   * processInput call.
   */
  IDataField[] oprecord = null;

  public static final String SEQUENCEID = "Sample";
  private static int SEQUENCEID_INDEX;
  public static final String DATAID = "Data";
  private static int DATAID_INDEX;
  
  
  public DataProcessor.Output output = new DataProcessor.Output();

  /**
   * Field initializers run first, so dsp_data_type is already INT32 when changeFormat picks the
   * data field type.
   */
  public CCSGraphsJtagDataSource()
  {
	  for (int i=0; i < MAX_SOURCES; i++)
	  {
	    start_address_expr[i] = "0";
	  }
	  changeFormat();
      // Registered under the mode name "capture", the same name createThread recognizes.
      fileReaderThread = new TargetReaderThread("Target Capture");
      addMode(new ModeInfo("capture", fileReaderThread));
      started = false;
      processing = false;
      pending = false;
  }
  
  
  /**
   * Rebuilds the output format as two fields, sample number and data, and creates the reusable
   * record. The data field is a FloatingPoint for the two IEEE types and a ULong otherwise. run()
   * casts the field according to the current dsp_data_type, so after a switch between a float and
   * an integer type this must run before the next pass, or the cast fails.
   */
  public void changeFormat()
  {
	  opChannelDescriptor = new ChannelDescriptor("CCSGraphDS");
	  
	  try {
		  
		  opChannelDescriptor.addField(SEQUENCEID, ULong.class);
		  SEQUENCEID_INDEX = 0;
		  opChannelDescriptor.addField(DATAID, ULong.class);
		  DATAID_INDEX = 1;
		  
		  output.setFormat(opChannelDescriptor);
		  oprecord = opChannelDescriptor.createRecord();
		  oprecord[SEQUENCEID_INDEX] = new ULong();
		  
		  if (dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP32.ordinal()]) ||
			  dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP64.ordinal()]))
		  {
		  	  oprecord[DATAID_INDEX] = new FloatingPoint();
		  }
		  else
		  {
		  	  oprecord[DATAID_INDEX] = new ULong();
		  }
	  } catch (IllegalAccessException e) {
		e.printStackTrace();
	  } catch (InstantiationException e) {
		e.printStackTrace();
	  }

	  // Configured after setFormat so the connection sees the new descriptor; on failure the
	  // exception is only printed.
	  try {
		output.configureConnection();
	  } catch (DataModel.ConfigurationException e) {
		e.printStackTrace();
	  }
  }
  

  public void setDspDataType(String type)
  {
	  this.dsp_data_type = type;
  }
  

  public String getDspDataType()
  {
	  return dsp_data_type;
  }
  
  public static Object getDspDataTypeInfo()
  {
      return new PropertyInfo(0);
  }  
  

  public void setGraphType(String type)
  {
	  this.graph_type = type;
  }
  
  public String getGraphType()
  {
	  return graph_type;
  }
  
  public static Object getGraphTypeInfo()
  {
      return new PropertyInfo(0);
  }  

  
  public void setInterleavedData(boolean interleaved_data)
  {
	  this.interleaved_data = interleaved_data;
  }
  
  public boolean getInterleavedData()
  {
	  return interleaved_data;
  }
  
  public static Object getInterleavedDataInfo()
  {
      return new PropertyInfo(3);
  }  

  public void setSignalType(String type)
  {
	  this.signal_type = type;
  }
  
  public String getSignalType()
  {
	  return signal_type;
  }
  
  public static Object getSignalTypeInfo()
  {
      return new PropertyInfo(0);
  }  
  
  
  /**
   * Block sizes are read at the start of each pass, so a change takes effect on the next refresh.
   */
  public void setBlockSize1(int size)
  {
	  this.block_size[0] = size;
  }
  
  public int getBlockSize1()
  {
	  return block_size[0];
  }
  
  public static Object getBlockSize1Info()
  {
      return new PropertyInfo(0);
  }  
  
  public void setBlockSize2(int size)
  {
	  this.block_size[1] = size;
  }
  
  public int getBlockSize2()
  {
	  return block_size[1];
  }
  
  public static Object getBlockSize2Info()
  {
      return new PropertyInfo(0);
  } 
  
  public void setBlockSize3(int size)
  {
	  this.block_size[2] = size;
  }
  
  public int getBlockSize3()
  {
	  return block_size[2];
  }
  
  public static Object getBlockSize3Info()
  {
      return new PropertyInfo(0);
  }
  
  public void setIndexIncrement(int index_increment)
  {
	  this.index_increment = index_increment;
  }
  
  public int getIndexIncrement()
  {
	  return index_increment;
  }
  
  public static Object getIndexIncrementInfo()
  {
      return new PropertyInfo(0);
  }  
  
  public void setStartAddress1(long address)
  {
	  this.start_address[0] = address;
  }

  public long getStartAddress1()
  {
	  return start_address[0];
  }
  
  public static Object getStartAddress1Info()
  {
      return new PropertyInfo(0);
  } 
  
  public void setStartAddress2(long address)
  {
	  this.start_address[1] = address;
  }
  
  public long getStartAddress2()
  {
	  return start_address[1];
  }
  
  public static Object getStartAddress2Info()
  {
      return new PropertyInfo(0);
  } 
  
  public void setStartAddress3(long address)
  {
	  this.start_address[2] = address;
  }
  
  public long getStartAddress3()
  {
	  return start_address[2];
  }
  
  public static Object getStartAddress3Info()
  {
      return new PropertyInfo(0);
  } 
  
  /**
   * The expression is evaluated by cpu.evaluate on each pass; the constructor sets every
   * expression to "0".
   */
  public void setStartAddress1Expr(String addr_expr)
  {
	  this.start_address_expr[0] = addr_expr;
  }
 
  public String getStartAddress1Expr()
  {
	  return start_address_expr[0];
  }  
  
  public static Object getStartAddress1ExprInfo()
  {
      return new PropertyInfo(7);
  }  
  
  public void setStartAddress2Expr(String addr_expr)
  {
	  this.start_address_expr[1] = addr_expr;
  }
 
  public String getStartAddress2Expr()
  {
	  return start_address_expr[1];
  }  
  
  public static Object getStartAddress2ExprInfo()
  {
      return new PropertyInfo(7);
  }  
  
  public void setStartAddress3Expr(String addr_expr)
  {
	  this.start_address_expr[2] = addr_expr;
  }
 
  public String getStartAddress3Expr()
  {
	  return start_address_expr[2];
  }  
  
  public static Object getStartAddress3ExprInfo()
  {
      return new PropertyInfo(7);
  }  
  
  /**
   * For the eye-diagram graph, true makes a pass read two blocks instead of one.
   */
  public void setTriggerSource(boolean trig)
  {
	  this.trigger_source = trig;
  }
 
  public boolean getTriggerSource()
  {
	  return trigger_source;
  }  
  
  public static Object getTriggerSourceInfo()
  {
      return new PropertyInfo(3);
  }    
  
// Reacting to the events received from the Target.
  /* Target related states, used for triggered refresh */
  private boolean started;
  private boolean processing;
  private boolean pending;

  /**
   * Refresh requests are coalesced: at most one extra pass is queued while a pass is running,
   * because pending is a flag, not a counter.
   */
  public void targetEventReceived(int event, boolean wasRunning) {
    switch (event) {
      // events 2 and 4 trigger a refresh of the data
      case 2:
      case 4:
      
        // Refresh events are dropped while the CPU is marked disconnected; events 5 and 6 below
        // toggle this flag.
        if (!cpuConnected) return;

        if (!started) {
          started =true;
          this.start();
        } else {
          // processing is true from the start of a read until the records are emitted, so a
          // refresh during that window sets pending and the loop skips its sleep.
          if (processing) {
            pending = true;
          } else {
            fileReaderThread.interrupt();
          }
        }
        
        break;
        
      case 3:
        break;
      case 5:
        cpuConnected = true;
        break;
      case 6:
        cpuConnected = false;
        break;

      
    }
  }

   
  /**
   * Converts raw words read from the target into dst (and dst_fp for floats). The element count is
   * dst.length, so for size 8 src must hold at least twice that many ints.
   */
  private void dataTypeHandling(int[] src, long[] dst, double[] dst_fp, int size)
  {
	  if (size == 8)
	  {
		  // combine low and high 32-bit words into one 64-bit value
		  for (int i=0; i < dst.length; i++)
		  {
		    // The low word is masked to unsigned and the high word is added signed: low 0xFFFFFFFF
		    // with high 1 gives 0x1FFFFFFFF, and low 0xFFFFFFFF with high -1 gives -1.
		    dst[i] = src[i*2] & 0xFFFFFFFFL;
		    dst[i] += 0x100000000L * src[i*2+1];
		  }
	  }
	  else
	  {
		  for (int i=0; i < dst.length; i++)
		  { 
		    // Java int-to-long widening keeps the sign, so a 32-bit word with the top bit set
		    // becomes negative here.
		    dst[i] = src[i];
		  }
	  }
	  
	  if (dsp_data_type.equals(dspdata_name[DspDataType.INT8.ordinal()]) || dsp_data_type.equals(dspdata_name[DspDataType.INT16.ordinal()]))
	  {
		  // sign-extend values read as unsigned
		  for (int i=0; i < dst.length; i++)
		  {
	        // Example for size 2: 65535 exceeds 32767 and becomes -(65536 - 65535) = -1. For size
	        // 1: 200 exceeds 127 and becomes -(256 - 200) = -56.
	        if (dst[i] > ((1 << (size*8-1))-1))  dst[i] = -((1 << (size*8)) - dst[i]);
		  }
	  }
      else if (dsp_data_type.equals(dspdata_name[DspDataType.UINT32.ordinal()]))
      {
		  for (int i=0; i < dst.length; i++)
		  {
		    // Undoes the sign from widening; -1 becomes 4294967295.
		    if (dst[i] < 0)  dst[i] = 0x100000000L + dst[i];
		  }
      }
      else if (dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP32.ordinal()]))
      {
          for (int i=0; i < dst.length; i++)
	      {
	        // Reinterprets the low 32 bits as a float bit pattern; buffer keeps the raw bits.
	        dst_fp[i] = Float.intBitsToFloat((int)dst[i]);
	      }    	 
      }
      else if (dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP64.ordinal()]))
      {
          for (int i=0; i < dst.length; i++)
	      {
	        // Reinterprets the combined 64-bit value from the size-8 step above as a double bit
	        // pattern.
	        dst_fp[i] = Double.longBitsToDouble(dst[i]);
	      }
      }
  }

  /**
   * Reads block 1 only, with blockSize1 * indexIncrement elements. If evaluate fails, no read
   * happens and the zero-filled tmp_buffer is converted, so that many zeros are emitted.
   */
  private void readSingleBlock(IDECPU cpu, int size)
  {
	  int factor64bit = 1;
	  if (size==8)  factor64bit=2;
	  
	  blocks_read = 1;
	  buffer[0] = new long[getBlockSize1()*getIndexIncrement()];
	  buffer_fp[0] = new double[getBlockSize1()*getIndexIncrement()];

	  // For 8-byte types each element takes two ints; for example, block size 10 with increment 1
	  // allocates 20 ints for 10 elements.
	  int[] tmp_buffer = new int[factor64bit*getBlockSize1()*getIndexIncrement()];
	  
      String strAddr = getStartAddress1Expr();
      long[] nResult = new long[1];
      StringBuffer sSymbolResult = new StringBuffer();
      int status = cpu.evaluate(strAddr, nResult, sSymbolResult);
      // A status of 0 from evaluate and readMemory is treated as success; read failures are only
      // logged, and conversion still runs on whatever the buffer holds.
      if (status ==0)
      {
    	  setStartAddress1(nResult[0]);
          status = cpu.readMemory(getStartAddress1(), page, rw_type, tmp_buffer);
          if (status != 0)
          {
      	    System.out.println("CCSGraphs: Target Read Fail for address "+Long.toHexString(nResult[0])+". Error code "+status);
          }
      }

	  dataTypeHandling(tmp_buffer, buffer[0], buffer_fp[0], size);
	  
  }

  /**
   * With interleaved data, one buffer of 2 * blockSize1 elements is read from address 1, and the
   * index increment is not applied. Otherwise two separate blocks are read, from address
   * expressions 1 and 2, each scaled by the index increment.
   */
  private void readTwoBlocks(IDECPU cpu, int size)
  {
	  int factor64bit = 1;
	  if (size==8)  factor64bit=2;
	  
	  if (getInterleavedData())
      {
		  blocks_read = 1;
		  buffer[0] = new long[getBlockSize1()*2];
		  buffer_fp[0] = new double[getBlockSize1()*2];

		  // The conversion uses only the leading dst.length entries of this array (twice that for
		  // 8-byte types).
		  int[] tmp_buffer = new int[factor64bit*getBlockSize1()*size*2];
		  String strAddr = getStartAddress1Expr();
		  long[] nResult = new long[1];
		  StringBuffer sSymbolResult = new StringBuffer();
		  int status = cpu.evaluate(strAddr, nResult, sSymbolResult);
		  if (status ==0)
		  {
			  setStartAddress1(nResult[0]);
		      status = cpu.readMemory(getStartAddress1(), page, rw_type, tmp_buffer);
		      if (status != 0)
		      {
		  	      System.out.println("CCSGraphs: Target Read Fail for address "+Long.toHexString(nResult[0])+". Error code "+status);
		      }
		  }
		  dataTypeHandling(tmp_buffer, buffer[0], buffer_fp[0], size);
      }
	  else
	  {
		  blocks_read = 2;
		  buffer[0] = new long[getBlockSize1()*getIndexIncrement()];
		  buffer_fp[0] = new double[getBlockSize1()*getIndexIncrement()];
		  
		  int[] tmp_buffer = new int[factor64bit*getBlockSize1()*size*getIndexIncrement()];
	      String strAddr = getStartAddress1Expr();
	      
	      long[] nResult = new long[1];
	      StringBuffer sSymbolResult = new StringBuffer();
	      int status = cpu.evaluate(strAddr, nResult, sSymbolResult);
	      if (status ==0)
	      {
	    	  setStartAddress1(nResult[0]);
	          status = cpu.readMemory(getStartAddress1(), page, rw_type, tmp_buffer);
	          if (status != 0)
	          {
	      	    System.out.println("CCSGraphs: Target Read Fail for address "+Long.toHexString(nResult[0])+". Error code "+status);
	          }
	      }
          dataTypeHandling(tmp_buffer, buffer[0], buffer_fp[0], size);	      

          
          // The second block is sized by blockSize2 and kept in slot 1; run() emits it after block
          // 1, with sample numbers continuing from block 1.
          buffer[1] = new long[getBlockSize2()*getIndexIncrement()];
          buffer_fp[1] = new double[getBlockSize2()*getIndexIncrement()];
          
          tmp_buffer = new int[getBlockSize2()*size*getIndexIncrement()];
          strAddr = getStartAddress2Expr();
          nResult[0] = 0;
          sSymbolResult = new StringBuffer();
          status = cpu.evaluate(strAddr, nResult, sSymbolResult);
          if (status ==0)
          {
        	  setStartAddress2(nResult[0]);
              status = cpu.readMemory(getStartAddress2(), page, rw_type, tmp_buffer);
              if (status != 0)
              {
          	    System.out.println("CCSGraphs: Target Read Fail for address "+Long.toHexString(nResult[0])+". Error code "+status);
              }
          }
          dataTypeHandling(tmp_buffer, buffer[1], buffer_fp[1], size);	      
	  }
  }
  
  
int currentSample = 0;

  TargetReaderThread fileReaderThread;

  /**
   * Background reader that repeats one capture pass per wakeup. It shares the buffers, blocks_read
   * and state flags with the outer source.
   */
  class TargetReaderThread extends DataSourceThread {
  	public TargetReaderThread(String name) {
      super(name);
    }

  	/**
  	 * Maps the data type to an element size in bytes and an rw_type: 0 for 1-byte, 1 for 2-byte,
  	 * and 2 for 4- and 8-byte types. A type not listed keeps the defaults of 4 bytes and rw_type
  	 * 2.
  	 */
  	void readMemory()
    {
    	int element_size = 4;
        
        rw_type = 2;
        
        if (dsp_data_type.equals(dspdata_name[DspDataType.UINT32.ordinal()])  || 
        	dsp_data_type.equals(dspdata_name[DspDataType.INT32.ordinal()])   ||
        	dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP32.ordinal()]))
        {
            rw_type = 2;
        }
        else if (dsp_data_type.equals(dspdata_name[DspDataType.UINT16.ordinal()]) || 
                 dsp_data_type.equals(dspdata_name[DspDataType.INT16.ordinal()]))
        {
            rw_type = 1;
            element_size = 2;
        }
        else if (dsp_data_type.equals(dspdata_name[DspDataType.UINT8.ordinal()]) || 
                 dsp_data_type.equals(dspdata_name[DspDataType.INT8.ordinal()]))
        {
            rw_type = 0;
            element_size = 1;
        }
        else if (dsp_data_type.equals(dspdata_name[DspDataType.INT64.ordinal()]) ||
        		 dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP64.ordinal()]))   
        {
          rw_type = 2;
          element_size = 8;
        }

        // Read Data from target
        lock();
        {
        	// page is set to 1 and blocks_read is reset before dispatch; a graph type matching no
        	// branch leaves one block to emit, holding the previous pass's buffer.
        	page = 1;
        	blocks_read =1;

        	if (graph_type.equals(graph_name[GraphType.SINGLE_TYPE.ordinal()]))
        	{
        		readSingleBlock(cpu, element_size);
        	}
            else if (graph_type.equals(graph_name[GraphType.DUAL_TIME.ordinal()]))
        	{
                readTwoBlocks(cpu, element_size);        		
        	}
        	else if (graph_type.equals(graph_name[GraphType.FFT_MAGNITUDE.ordinal()]) ||
        			 graph_type.equals(graph_name[GraphType.FFT_COMPLEX.ordinal()]) ||
        			 graph_type.equals(graph_name[GraphType.FFT_MAGNITUDE_PHASE.ordinal()]) ||
        			 graph_type.equals(graph_name[GraphType.FFT_WATERFALL.ordinal()]))
        	{
        		// Compared with the literal "Real"; complex FFT input reads two blocks (real and
        		// imaginary) through readTwoBlocks.
        		if ("Real".equals(getSignalType()))
        	    	readSingleBlock(cpu, element_size);
        		else
        			readTwoBlocks(cpu, element_size);
        	}
        	else if (graph_type.equals(graph_name[GraphType.EYE_DIAGRAM.ordinal()]))
        	{
               if (getTriggerSource())
                   readTwoBlocks(cpu, element_size);
               else
            	   readSingleBlock(cpu, element_size);
        	}
            else if (graph_type.equals(graph_name[GraphType.CONSTELLATION.ordinal()]))
            {
            	readTwoBlocks(cpu, element_size);
            }
        }
        unlock();
    }
  	
    public void run() {
		for (;;) {
            // Marked before the read so that refresh events arriving during the read are queued as
            // pending rather than interrupting.
            processing = true;
            readMemory();
            int[] bsize = new int[MAX_SOURCES];
            bsize[0] = getBlockSize1();
            bsize[1] = getBlockSize2();
            bsize[2] = getBlockSize3();
            lock();
            for (int b = 0; b < blocks_read; b++)
            {
                // Each element becomes one record; the record's sample number is the current
                // nRecords.
                for (int i = 0; i < buffer[b].length; i++)
                {
              	  ((ULong)oprecord[SEQUENCEID_INDEX]).setLong(nRecords);
                    if (!dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP32.ordinal()]) &&
                  	  !dsp_data_type.equals(dspdata_name[DspDataType.IEEEFP64.ordinal()]))
                    {
                      ((ULong)oprecord[DATAID_INDEX]).setLong(buffer[b][i]);                      
                    }
                    else
                    {
                  	((FloatingPoint)oprecord[DATAID_INDEX]).assign(buffer_fp[b][i]);                  	  
                    }
                   
      		      if (getOutput(0).getInput() != null)
      		      {
      		    	  getOutput(0).getInput().processInput(oprecord);
      		    	  // The sample counter advances only when a consumer is attached, so data read
      		    	  // with no consumer is dropped without using up numbers.
      		    	  nRecords++;
      		      }
      		
                }
            }
            // The finally block clears processing and releases the lock even if a downstream
            // processDiscontinuity or the event fire throws.
            try {
              if (getOutput(0).getInput() != null)
              {
                getOutput(0).getInput().processDiscontinuity("End of Data");
              }
        	  fireDiscontinuityEvent("End of Data");
            } finally
            {
              processing = false;
              unlock();
            }
            // A pending refresh starts the next pass at once; otherwise the thread sleeps, and an
            // interrupt from targetEventReceived ends the sleep early.
            if (!pending) {
              try {
            	if (timer_enabled)
            	{
            		sleep(timer_interval);
            	}
            	else
            	{
            		sleep(24*60*60*1000);
            	}
              }
              catch(InterruptedException e) {}
            } else {
              pending = false;
            }
        }

    }
  }

  
  /**
   * Returns a new thread for the "capture" mode and null for any other mode name.
   */
  public DataSourceThread createThread(ModeInfo mode) {
    if (mode.getName().equals("capture")) {
      return new TargetReaderThread("Target Capture");
    }

    return null;
  }
  
  public int getNumOutputs(){
    return 1;
  }


  /**
   * There is one output, so nOutput is ignored.
   */
  public IDataProcessor.IOutput getOutput(int nOutput) {
      return output;
  }
  
  
  /**
   * The reader calls evaluate and readMemory on this object during every pass, so it must be set
   * before the first refresh event.
   */
  public void setCpu(IDECPU cpu) {
	    this.cpu = cpu;
	  }

	  public IDECPU getCpu() {
	    return cpu;
	  }

	  public void setRefreshOnHalt(boolean refreshOnHalt) {
	    this.refreshOnHalt = refreshOnHalt;
	  }

	  public boolean isRefreshOnHalt() {
	    return refreshOnHalt;
	  }

	  public void setRealTimeRefreshAction(boolean realTimeRefreshAction)
	  {
	    ConsolePrinter.print("setRealTimeRefreshAction <- " + realTimeRefreshAction + " on " + this);
	    this.realTimeRefreshAction = realTimeRefreshAction;

	  }

	  public boolean isRealTimeRefreshAction() {
	    return realTimeRefreshAction;
	  }


/* Timer related functions */
  
  Action timerAction = new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
		targetEventReceived(2, true);
		timer.stop();
	    }
	  };

/**
 * Each call creates and starts a new non-repeating timer and replaces the timer field.
 */
public void scheduleTimer(int timer_interval)
  {
	  this.timer_interval = timer_interval;
	  timer = new Timer(timer_interval, timerAction);
	  timer.setRepeats(false);
	  timer.start();

  }
  /**
   * Updates the reader's sleep length; a timer that is already running keeps the delay it was
   * created with.
   */
  public void timerIntervalChanged(int new_interval)
  {
	  this.timer_interval = new_interval;
  }
  
  public void setTimerEnabled()
  {
	  timer_enabled = true;
  }

  public void setTimerDisabled()
  {
	  timer_enabled = false;  
  }


  
  
 
}
