/*
 * Gives Java code access to native STI port, circular-buffer, properties, reader and decoder
 * routines, plus numeric constants that are read from the native side when the class is
 * initialized. The static block loads the libraries first and then fills every constant, so no
 * field is usable before both steps finish. Native objects are represented as long handles: a
 * *_Create call returns one, later calls take it back, and *_Destroy releases it. The signatures
 * let one handle feed another call, for example a properties handle into
 * STIReader_CreateWithProperties or a reader buffer handle into STIDecoder_SetInputBuffer.
 * getErrorCode and getErrorMessage take no handle, so they report state held natively rather than
 * tied to one object.
 */
package com.ti.dvt.sti;

import com.ti.dvt.util.install.Install;

import java.io.File;
import java.nio.ByteBuffer;

public class JSTI
{
	/**
	 * These are blank finals assigned only in the static block from native getters, so their
	 * numbers are whatever the loaded libraries report; compare results against these fields,
	 * never against literal values.
	 */
	public static final int FD_STI_EMU0;
	public static final int FD_STI_EMU1;
	public static final int MAX_STIBUF_WRDCNT;
	public static final int STI_PORT_CONNECTED;
	public static final int STI_PORT_DISCONNECTED;
	public static final int STI_DISCONNECTED_ALIVE;
	public static final int STI_PORT_LOOPBACK;
	public static final int STI_SUCCESS;
	public static final int STI_DISCON_ALIVE;
	public static final int STI_DISCON_DEAD;
	public static final int STI_LOOPBACK;
	
	// Error Manifests
	public static final int STI_INVALID_PORTHDL;
	/**
	 * Status and error codes; their values come from the native getters like the others above.
	 */
	public static final int STI_INVALID_PORTTYPE;
	public static final int STI_NOT_CONNECTED;
	public static final int STI_INVALID_BUFSIZE;
	public static final int STI_INVALID_NOTIFYFP;
	public static final int STI_INVALID_DISCONTYPE;
	public static final int STI_NULL_HANDLE;
	public static final int STI_BUFFER_ALLOCATION;
	public static final int STI_BUFFER_FILE_OPEN;
	public static final int STI_NOTHING_TOREAD;
	public static final int HSRTDX_OVERFLOW;
	public static final int STI_DECODER_OVERFLOW;
	public static final int STI_READER_OVERFLOW;
	public static final int STI_UNKNOWN_HEADER;
	public static final int STI_TRACE_ERROR;
	public static final int STI_EMUSTATE_ERR;
	
	public static final int TRACE_FIFO_FULL;
	public static final int TRACE_DISCONTINUITY;
	/**
	 * Not read natively: it is derived as TRACE_DISCONTINUITY + 1, so if the library reports 7 for
	 * TRACE_DISCONTINUITY this field holds 8.
	 */
	public static final int DISCONTINUITY;
	
	/**
	 * Record type codes, also supplied by the native library.
	 */
	public static final int LOGTYPE;
	public static final int TRACETYPE;
	public static final int MEMORYDUMPTYPE;
	public static final int OSMOTYPE;


	/**
	 * Each private getter is called once, in the static block, to fill the matching public
	 * constant.
	 */
	private static final native int get_MAX_STIBUF_WRDCNT();
	private static final native int get_STI_PORT_CONNECTED();
	private static final native int get_STI_DISCONNECTED_ALIVE();
	private static final native int get_STI_PORT_LOOPBACK();
	private static final native int get_FD_STI_EMU0();
	private static final native int get_FD_STI_EMU1();
	private static final native int get_STI_LOOPBACK();
	private static final native int get_STI_DISCON_ALIVE();
	private static final native int get_STI_DISCON_DEAD();
	private static final native int get_STI_SUCCESS();
	private static final native int get_STI_INVALID_PORTHDL();
	private static final native int get_STI_INVALID_PORTTYPE();
	private static final native int get_STI_NOT_CONNECTED();
	private static final native int get_STI_INVALID_BUFSIZE();
	private static final native int get_STI_INVALID_NOTIFYFP();
	private static final native int get_STI_INVALID_DISCONTYPE();
	private static final native int get_STI_NULL_HANDLE();
	private static final native int get_STI_BUFFER_ALLOCATION();
	private static final native int get_STI_BUFFER_FILE_OPEN();
	private static final native int get_STI_NOTHING_TOREAD();
	private static final native int get_HSRTDX_OVERFLOW();
	private static final native int get_STI_PORT_DISCONNECTED();
	private static final native int get_STI_DECODER_OVERFLOW();
	private static final native int get_STI_READER_OVERFLOW();
	private static final native int get_STI_UNKNOWN_HEADER();
	private static final native int get_STI_TRACE_ERROR();
	private static final native int get_TRACE_FIFO_FULL();
	private static final native int get_TRACE_DISCONTINUITY();
	private static final native int get_LOGTYPE();
	private static final native int get_TRACETYPE();
	private static final native int get_MEMORYDUMPTYPE();
	private static final native int get_OSMOTYPE();
	private static final native int get_STI_EMUSTATE_ERR();
	
	/**
	 * Creates a port object from two path strings and returns its handle; Destroy, Connect and
	 * Disconnect take that handle and return an int result.
	 */
	public static final native long STIComm_Create(String CCS_Path, String licensePath);
	public static final native int STIComm_Destroy(long portHandle);
	public static final native int STIComm_Connect(long portHandle, int portNumber);
	public static final native int STIComm_Disconnect(long portHandle, int disconnectMode);
	
	/**
	 * Package-private pair that stores and reads back a native value as a long.
	 */
	static final native void set_xmtNotifyFlag(long fp);
	static final native long get_xmtNotifyFlag();
	
	public static final native void STI_XmtNotify();
	public static final native int LoopBackData(long portHandle, byte[] data, int dataCnt);
	
	/**
	 * Circular buffer handles come from either create call and are passed to every read, peek,
	 * write and reset call until CircularBuffer_Destroy.
	 */
	public static final native long CircularBuffer_Create();
	public static final native long CircularBuffer_CreateWithProperties(long properties);
	public static final native void CircularBuffer_Destroy(long circularBufferHandle);
	public static final native int CircularBuffer_ReadCount(long circularBufferHandle);
	public static final native byte[] CircularBuffer_Read(long circularBufferHandle, int dataCnt);
	public static final native byte CircularBuffer_ReadByte(long circularBufferHandle);
	public static final native short CircularBuffer_ReadWord16(long circularBufferHandle);
	public static final native int CircularBuffer_ReadWord32(long circularBufferHandle);
	public static final native long CircularBuffer_ReadWord64(long circularBufferHandle);
	public static final native byte[] CircularBuffer_Peek(long circularBufferHandle, int dataCnt);
	public static final native int CircularBuffer_WriteCount(long circularBufferHandle);
	public static final native int CircularBuffer_Write(long circularBufferHandle, byte[] data);
	/**
	 * Overload that writes from a ByteBuffer, taking an extra int count argument instead of a byte
	 * array.
	 */
	public static final native int CircularBuffer_Write(long circularBufferHandle, ByteBuffer byteBuffer, int data);
	public static final native void CircularBuffer_Reset(long circularBufferHandle);
	
	/**
	 * Properties handles, made empty or from a file, are read and written by name and can be
	 * passed to the reader and decoder create calls.
	 */
	public static final native long Properties_CreateWithFileName(String fileName);
	public static final native long Properties_Create();
	public static final native void Properties_Destroy(long propertiesHandle);
	public static final native String Properties_Get(long propertiesHandle, String propertyName);
	public static final native void Properties_Set(long propertiesHandle, String propertyName, String propertyValue);
	
	public static final native long STIReader_Create();
	public static final native long STIReader_CreateWithProperties(long propertiesHandle);
	/**
	 * Reader variant that also takes a port handle such as the one STIComm_Create returns.
	 */
	public static final native long STIReader_CreateWithPropertiesPortHandle(long propertiesHandle, long emuPortHandle);
	public static final native void STIReader_Destroy(long reader);
	public static final native int STIReader_Capture(long reader);
	public static final native long STIReader_GetBuffer(long reader);
	public static final native void STIReader_Reset(long reader);
	public static final native void STIReader_Stop(long reader);	
	
	/**
	 * Decoder create variants take an existing properties handle, input buffer handle or port
	 * handle; the plain form takes none.
	 */
	public static final native long STIDecoder_CreateWithPropertiesInputBuffer(long properties, long inputBuffer);
	public static final native long STIDecoder_CreateWithPropertiesPortHandle(long properties, long emuPortHandle);
	public static final native long STIDecoder_CreateWithProperties(long properties);
	public static final native long STIDecoder_Create();
	public static final native void STIDecoder_Destroy(long decoder);
	public static final native int  STIDecoder_Decode(long decoder);
	public static final native void STIDecoder_Reset(long decoder);
	public static final native void STIDecoder_Stop(long decoder);
	public static final native void STIDecoder_SetInputBuffer(long decoder, long inputBuffer);
	public static final native long STIDecoder_GetOutputBuffer(long decoder);
	
	/**
	 * Error queries take no handle, so call them right after the failing native call.
	 */
	public static final native int getErrorCode();
	public static final native String getErrorMessage();
	
	/**
	 * Runs once, on the first use of the class. Libraries must load before the getters below run,
	 * because each getter is native and needs its library present.
	 */
	static 
	{
		try 
		{
	    	// The DVT directory string is joined straight to "bin" with no separator added in
	    	// between, so its exact form decides the final path.
	    	String sBinDir = Install.getDVTDirectory() + "bin" + File.separator;
            
            // System.load needs a full file path, and these names carry the ".dll" suffix.
            System.load(sBinDir + "rtdx.dll");
            System.load(sBinDir + "XDS560_ecom.dll");
            System.load(sBinDir + "STI_Clientlib.dll");
            System.load(sBinDir + "STIDecoder.dll");
        } catch (Throwable e) {
            System.loadLibrary("rtdx");
            System.loadLibrary("XDS560_ecom");
            System.loadLibrary("STI_Clientlib");
            System.loadLibrary("STIDecoder");
        }
		
		// Every blank final must be assigned exactly once here, or the class will not compile.
		MAX_STIBUF_WRDCNT = get_MAX_STIBUF_WRDCNT();
		STI_PORT_CONNECTED = get_STI_PORT_CONNECTED();
		STI_DISCONNECTED_ALIVE = get_STI_DISCONNECTED_ALIVE();
		STI_PORT_LOOPBACK = get_STI_PORT_LOOPBACK();
		FD_STI_EMU0 = get_FD_STI_EMU0();
		FD_STI_EMU1 = get_FD_STI_EMU1();
		STI_LOOPBACK = get_STI_LOOPBACK();
		STI_DISCON_ALIVE = get_STI_DISCON_ALIVE();
		STI_DISCON_DEAD = get_STI_DISCON_DEAD();
		STI_SUCCESS = get_STI_SUCCESS();
		STI_INVALID_PORTHDL = get_STI_INVALID_PORTHDL();
		STI_INVALID_PORTTYPE = get_STI_INVALID_PORTTYPE();
		STI_NOT_CONNECTED = get_STI_NOT_CONNECTED();
		STI_INVALID_BUFSIZE = get_STI_INVALID_BUFSIZE();
		STI_INVALID_NOTIFYFP = get_STI_INVALID_NOTIFYFP();
		STI_INVALID_DISCONTYPE = get_STI_INVALID_DISCONTYPE();
		STI_NULL_HANDLE = get_STI_NULL_HANDLE();
		STI_BUFFER_ALLOCATION = get_STI_BUFFER_ALLOCATION();
		STI_BUFFER_FILE_OPEN = get_STI_BUFFER_FILE_OPEN();
		STI_NOTHING_TOREAD = get_STI_NOTHING_TOREAD();
		HSRTDX_OVERFLOW = get_HSRTDX_OVERFLOW();
		STI_DECODER_OVERFLOW = get_STI_DECODER_OVERFLOW();
		STI_READER_OVERFLOW = get_STI_READER_OVERFLOW();
		STI_UNKNOWN_HEADER = get_STI_UNKNOWN_HEADER();
		STI_PORT_DISCONNECTED = get_STI_PORT_DISCONNECTED();
		STI_TRACE_ERROR = get_STI_TRACE_ERROR();
		TRACE_FIFO_FULL = get_TRACE_FIFO_FULL();
		TRACE_DISCONTINUITY = get_TRACE_DISCONTINUITY();
		// Computed locally, so it depends on TRACE_DISCONTINUITY being assigned on the line above.
		DISCONTINUITY = TRACE_DISCONTINUITY+1;
		LOGTYPE = get_LOGTYPE();
		TRACETYPE = get_TRACETYPE();
		MEMORYDUMPTYPE = get_MEMORYDUMPTYPE();
		OSMOTYPE = get_OSMOTYPE();
		STI_EMUSTATE_ERR = get_STI_EMUSTATE_ERR();
	}
}
