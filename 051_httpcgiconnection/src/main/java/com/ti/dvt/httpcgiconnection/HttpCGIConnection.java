package com.ti.dvt.httpcgiconnection;

import com.ti.dvt.datamodel.ui.Logger;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One HttpURLConnection is held at a time, so calls on one instance must run one after another:
 * openConnection refuses to open while m_httpURLConnection is set, and every public call must end
 * by closing it.
 */
public class HttpCGIConnection {

	/*
	 *  This class is used to facilitate communications with the Interface Panel CGI server.
	 *  
	 *  !!!!!!! IMPORTANT
	 *  Every HttpCGIConnection registers itself with the HttpCGIConnectionManager.
	 *  Calling HttpCGIConnectionManager.setHTTPConnectionAddress() overrides the
	 *  HTTPConnectionAddress of all registered connections.
	 */

	
	public static final String	MEMORY_EMIF = "/proc/emif";
	public static final String	MEMORY_CLOCK = "/proc/clock";
	
	
	
	//CGI Commands that can be called upon the Interface Panel server
	private static final String CGI_EXECUTE =   "execute.pl";     
	private static final String CGI_RUNNING = "running.pl";
	private static final String CGI_KILL =      "kill.pl";        
	private static final String CGI_KILLALL =   "killall.pl";     
	private static final String CGI_READMEMORY = "readmem.pl";
	private static final String CGI_WRITEMEMORY = "writemem.pl";
	private static final String CGI_WRITEWORD = "writefile.pl";
	private static final String CGI_READFILE = "readfile.pl";
	
	//POST commands to be used in executing CGI commands
	private static final String POST_COMMAND =  "command=";       
	private static final String POST_KILL =     "kill=";          
	private static final String POST_DATA =     "data=";          
	private static final String POST_FILENAME = "filename=";      
	private static final String POST_SEEKSIZE = "seeksize=";
	private static final String POST_WAIT = "wait=";

	private static final String	UTF_8 =	"UTF-8";
	
	//http address which the CGI will connect to
	private String m_sHTTPConnectionAddress = new String("");
	
	/**
	 * Set by openConnection and cleared only by closeConnection; a non-null value makes every
	 * later openConnection return false.
	 */
	private HttpURLConnection m_httpURLConnection = null;			// active http_urlconnection
	
	private DataInputStream m_dataInputStream = null;
	private FileOutputStream m_fileOutputStream = null;
	private BufferedReader m_stringInputStream = null;
	
	/**
	 * Total expected size is the Content-Size header plus the resume offset; -1 means unknown, and
	 * then transferFile's loop ends at the first empty read.
	 */
	private long m_nFileSize = -1;					// File size of the resulting file transfer.
	private long m_nTotalRead = -1;					// Current number of bytes read.
	private String m_sSourcePathname = null;		// The Source Pathname
	private String m_sDestPathname = null;			// The destination Pathname

	/**
	 * True while getFileData is still waiting for more data; once the stream has nothing available
	 * it turns false, and the next empty read may restart the CGI with a resume.
	 */
	private boolean	m_bWaitBeforeCGIRestart = true;
	
	public HttpCGIConnection() {
		HttpCGIConnectionManager.get().addHTTPCGIConnection(this);
		// Takes the manager's current address, which is the state's address when a state has been
		// set.
		m_sHTTPConnectionAddress = HttpCGIConnectionManager.get().getHTTPConnectionAddress();			//connect to default address
	}
	public HttpCGIConnection(String sConnectionAddress) {
		HttpCGIConnectionManager.get().addHTTPCGIConnection(this);
		// Registration is still needed here, so a later manager-wide address change overrides this
		// alternate address too.
		setHTTPConnectionAddress(sConnectionAddress);							//connect to an alternate address 
	}
	
	public String getHTTPConnectionAddress() {
		return m_sHTTPConnectionAddress;	
	}
	
	public void setHTTPConnectionAddress(String sHTTPConnectionAddress) {
		m_sHTTPConnectionAddress = sHTTPConnectionAddress;
	}
	
	public void testConnection(){
		transferFile("trace.trace");
		transferFile("/trace.trace");
		transferFile("/codec/Bruce/out.dat");
	}
	
	
	
//===================COMMAND===========================
		
	
	/**
	 * Command will execute a command and log each line of the response.
	 * 
	 * This is basically a convenience function that will open a connection to read the
	 * string response of the command and then closes the connection.
	 * 
	 * This function is best suited to calling an executable and not worrying about a busy connection
	 * 
	 * NOTE: Don't force a command line execute if there is no return message. You won't KNOW
	 * if the command was issued correctly!!!!
	 * 
	 * @param sCommandLine = command line to be executed on the Interface Panel server
	 * 
	 * @return true if the command was started
	 */
	public boolean executeCommand(String sCommandLine) {									
		boolean b_connection_ok = false;
		// The output is drained and closed only when the request was sent; if sending fails,
		// startCommand has already closed the connection.
		if((b_connection_ok = startCommand(sCommandLine) ) != false){
			String[] sReturnString = null;
			// getStringData returns null once nothing is available, so output that arrives after a
			// pause is not logged.
			while ((sReturnString = getStringData()) != null) {
				for (int n = 0; n < sReturnString.length; n++) {
					Logger.log(sReturnString[n]);
				}
			}
			endStringData();
			endCommand();
		}
		return b_connection_ok;
	}
	
	/**
	 * This method is to initiate a command.  It is recommended that this 
	 * method be used in conjunction with getStringData(), getIntData() or 
	 * getByteData();
	 * 
	 * @param sCommandLine = command line to be executed on the Interface Panel server
	 * 
	 * @return returns true if it was able to start the command
	 */
	public boolean startCommand(String sCommandLine) {
		boolean b_connection_ok = false;
		if(openConnection(CGI_EXECUTE)){
			try{
				// The command is URL-encoded as a single form field; an encoding failure leaves
				// b_connection_ok false, and the connection is then closed.
				b_connection_ok = sendRequest(POST_COMMAND + URLEncoder.encode(sCommandLine, UTF_8));
			} catch (UnsupportedEncodingException e) {	}
			if (!b_connection_ok) {
				closeConnection();
			}
		}
		return b_connection_ok;
	}
	/**
	 * This method should be used in conjunction to that of <code>startCommand()</code>
	 * This method will close the connection after use to ensure that the connection is not open
	 * after comuncation.
	 */
	public void endCommand() {
		closeConnection();
	}
//===================COMMAND=END=======================	
	
	public int[] processRunning(String sCommandLine) {
		
		int[] nProcessID = null;
		boolean b_connection_ok = false;
		if (openConnection(CGI_RUNNING)) {

			try {
				b_connection_ok = sendRequest(POST_COMMAND + URLEncoder.encode(sCommandLine, UTF_8));
			} catch (UnsupportedEncodingException e) {
			}
			if(b_connection_ok != false){

				String[] sValue = getStringData();
				endStringData();
				// Only the first line is parsed, as space-separated IDs; an empty token becomes
				// -1, and a token that is not a number throws NumberFormatException.
				if(sValue != null && sValue.length > 0 && sValue[0].length() > 0){
					String[] sIDs = sValue[0].split(" ");
					nProcessID = new int[sIDs.length];
					for(int n = 0; n < sIDs.length;n++){
						if(sIDs[n].length() > 0){
							nProcessID[n] = Integer.parseInt(sIDs[n]);
						}
						else{
							nProcessID[n] = -1;
						}
					}
				}
			}
			closeConnection();
		}
		// Null when the connection or request fails or the reply is empty, so callers must check
		// for null before indexing.
		return nProcessID;
	}
	public boolean killProcessID(int nProcessID) {
		boolean b_connection_ok = false;
		if(openConnection(CGI_KILL)){
			
	        try {
				b_connection_ok = sendRequest(POST_KILL + URLEncoder.encode(Integer.toString(nProcessID), UTF_8));
	        } catch (UnsupportedEncodingException e) { }

			// Read any generated output
			if(b_connection_ok != false){
				String[] sReturnString = null;
				while((sReturnString = getStringData()) != null) {
					for (int n = 0; n < sReturnString.length; ++n) {
						Logger.error(sReturnString[n]);
					}
				}
				endStringData();
			}
			closeConnection();
		}
		return b_connection_ok;
	}
	public boolean killAllCommand(String sCommandLine) {
		boolean b_connection_ok = false;
		if(openConnection(CGI_KILLALL)){
			
	        try {
				b_connection_ok = sendRequest(POST_KILL + URLEncoder.encode(sCommandLine, UTF_8));
	        } catch (UnsupportedEncodingException e) { }
	        
			// Read any generated output
			if(b_connection_ok != false){
				String[] sReturnString = null;
				while((sReturnString = getStringData()) != null) {
					for (int n = 0; n < sReturnString.length; ++n) {
						Logger.error(sReturnString[n]);
					}
				}
				endStringData();
			}
			closeConnection();
		}
		return b_connection_ok;
	}
	

	public Integer readWord(String sFileName,long nSeek) { 
		boolean b_connection_ok = false;
        Integer nVal = null;
	
        
        if(openConnection(CGI_READFILE)){
	        try {
	            String sCommandLine = POST_FILENAME + URLEncoder.encode(sFileName, UTF_8) + "&" +
	                                  POST_SEEKSIZE + URLEncoder.encode(Long.toString(nSeek), UTF_8);
                b_connection_ok = sendRequest(sCommandLine);
	        }catch (UnsupportedEncodingException e) {
	        	Logger.error("UnsupportedEncodingException while reading from " + m_httpURLConnection.getURL(), e);
	        } 

			if(b_connection_ok != false){
                // Read any generated output
                int[] nValData = getIntData();
                if(nValData != null){
                	// Only the first little-endian word is used; a reply shorter than 4 bytes
                	// gives null.
                	nVal = nValData[0];
                }
                endIntData();
			}
	        closeConnection();
        }
		return nVal;
	}
	
	
	public boolean writeWord(String sFileName,long nSeek, Integer nData){

		boolean b_connection_ok = false;
        DataOutputStream wr = null;
	
        if(openConnection(CGI_WRITEWORD)){
        	
	        try {
                String sCommandLine = POST_FILENAME + URLEncoder.encode(sFileName, UTF_8) + "&" +
				                      POST_SEEKSIZE + URLEncoder.encode(Long.toString(nSeek), UTF_8) + "&" +
				                      POST_DATA;
        	
	            // Set before the write; an IOException while writing clears it again.
	            b_connection_ok = true;
	            wr = new DataOutputStream(m_httpURLConnection.getOutputStream());
	            wr.writeBytes(sCommandLine);

	            // The word goes out as 4 raw little-endian bytes after the form fields and is not
	            // URL-encoded; a null nData throws NullPointerException on unboxing.
	            wr.write(intToByteArray(nData));

	            // Flush the buffer and close it
	            wr.flush();
	            wr.close();
	            wr = null;
	        } catch (UnsupportedEncodingException e) {
	        	Logger.error("UnsupportedEncodingException while writing to " + m_httpURLConnection.getURL(), e);
	        } catch (IOException e) {
	        	Logger.error("IOException while writing to " + m_httpURLConnection.getURL(), e);
	        	b_connection_ok = false;
	        } 

			if(b_connection_ok != false){
                // Read any generated output
				String[] sReturnString = null;
				while((sReturnString = getStringData()) != null) {
					for (int n = 0; n < sReturnString.length; ++n) {
						Logger.error(sReturnString[n]);
					}
				}
				endStringData();
			}
	        closeConnection();
        }
		return b_connection_ok;
	}
	
	/**
	 * TODO Reads from the main memory of the board.
	 * Currently only opens and closes the readmem connection and returns null.
	 * 
	 * @param nMemoryAddress = offset from main memory address
	 * @param nMemSize = number of bytes to return to you
	 * 
	 * @return byte[] of memory data, currently always null
	 */
	
	public byte[] readMemory(long nMemoryAddress, long nMemSize) {			 	
		byte[] memData = null;
		if (openConnection(CGI_READMEMORY)) {
			closeConnection();
		}
		return memData;
	}
	
	/**
	 * TODO This method will write to the main memory which has an interface 
	 * to the /proc/emif
	 * 
	 * @param page_offset -
	 * @param sData - 
	 */
	public void writeMemory(long page_offset, byte[]sData) {
		if (openConnection(CGI_WRITEMEMORY)) {
			closeConnection();
			
		}
	}
	
	/**
	 * Causes the file be transfered from sSourceFilePath on the server into the 
	 * default location given by the file location of the connection state.
	 * 
	 * @param sSourceFilePath - the path of the file on the server to transfer
	 *                   to the default location. 
	 *                   
	 * @return returns the string location and name of the transfered file                  
	 */
	public String transferFile(String sSourceFilePath) {
		return transferFile(sSourceFilePath, "");
	}
	/**
	 * Causes the file be transfered from sSourcePathname on the server into 
	 * sDestPathname on your local host.
	 * 
	 * @param sSourcePathname - the path of the file on the server which you wish to
	 *                   have transfered to your local host. 
	 * 
	 * @param sDestPathname - The location of where you wish to put the file that comes
	 *                          from the server.  If sDestPathname is empty, the file is
	 *                          written into the file location of the connection state,
	 *                          using the file name sent by the server.
	 *                   
	 * @return returns the string location and name of the transfered file                  
	 */

	public String transferFile(String sSourcePathname, String sDestPathname) {
		return transferFile(sSourcePathname, sDestPathname, false);
	}
	public String transferFile(String sSourcePathname, String sDestPathname, boolean bResume) {
		String sFileError = null;
		
		if(startReadFile(sSourcePathname,sDestPathname,bResume)){
			while(getFileData() > 0 || m_nTotalRead < m_nFileSize){};
			sFileError = m_sDestPathname;
			endReadFile();
		}
		return sFileError;
	}
	public boolean startReadFile(String sSourcePathname) {
		return startReadFile(sSourcePathname, "", false);
	}
	public boolean startReadFile(String sSourcePathname, String sDestPathname, boolean bResume) {
		boolean b_connection_ok = false;
		
		m_bWaitBeforeCGIRestart = true;
		
		m_nTotalRead = -1;
		m_nFileSize = -1;
		m_sSourcePathname = sSourcePathname;
		m_sDestPathname = sDestPathname;
		long nSeekSize = 0;
		
		if (bResume == true) {
			// A resume needs an existing destination file, since its length becomes the seek
			// offset; an empty name only turns off the wait flag, and a null name makes new File
			// throw.
			if (sDestPathname == null || sDestPathname.length() == 0) {					// resume is only allowed for previously created files!
				bResume = false;														// we are not ready to check if this is a directory structure update!
			}
			File fleResume = new File(sDestPathname);
			nSeekSize = fleResume.length();
			// Example: a 1000-byte partial file resumes at seek 1000 with m_nTotalRead 1000, and a
			// Content-Size of 500 then gives m_nFileSize 1500.
			m_nTotalRead = nSeekSize;
		}else{
			m_nTotalRead = 0;
		}
		
		// Open connection to readfile.pl
		if ((b_connection_ok = openConnection(CGI_READFILE)) == true) {
			try {
				String sCommandLine = POST_FILENAME + URLEncoder.encode(m_sSourcePathname, UTF_8) + "&" +
                                      POST_SEEKSIZE + URLEncoder.encode(Long.toString(nSeekSize), UTF_8) +
                                      (bResume == true ? "&" + POST_WAIT + URLEncoder.encode("true", UTF_8) : "");
				b_connection_ok = sendRequest(sCommandLine);

		        // A failed send closes the connection and returns false.
		        if (b_connection_ok == false) {
		        	closeConnection();
		        	return false;
		        }
		        
				// Read file size from "Content-Size"
				String sFileSize = m_httpURLConnection.getHeaderField("Content-Size");
				
				m_nFileSize = -1;
				if (sFileSize != null && sFileSize.length() > 0) {
					// Content-Size counts only the bytes after the seek, so the offset is added
					// back to give the full file size.
					m_nFileSize = Integer.parseInt(sFileSize) + nSeekSize;
				}
		        // An output stream that is already open is kept, so its file is not opened a
		        // second time.
		        if (m_fileOutputStream != null) {
		        	return true;
		        }
		        

				String sFileName = m_httpURLConnection.getHeaderField("Content-Disposition");
				if (sFileName == null) {
					endReadFile();
					return false;
				}

				int nFileIdx = sFileName.indexOf("filename");
				// The header is assumed to contain "filename"; when it does not, indexOf gives -1
				// and substring throws.
				sFileName = sFileName.substring(nFileIdx);
				nFileIdx = sFileName.indexOf("=");
				sFileName = sFileName.substring(nFileIdx + 1);
				
				if (m_sDestPathname.length() == 0 && HttpCGIConnectionManager.get().getState() != null)
				{
					// Only the last path part of the server's file name is kept, so the file stays
					// inside the state's file location.
					sFileName = baseFileName(sFileName);
					if (sFileName == null) {
						endReadFile();
						return false;
					}
					sFileName = HttpCGIConnectionManager.get().getState().getFileLocation() + File.separator + sFileName;
					m_sDestPathname = m_sDestPathname + sFileName;
				}
				
				if(m_sDestPathname.length() == 0){
					// There was a problem with returning the destination path name
					endReadFile();
					return false;
				}
				try {
					// bResume appends to the partial file instead of truncating it.
					m_fileOutputStream = new FileOutputStream(m_sDestPathname, bResume);
					m_fileOutputStream.flush();
				}catch (FileNotFoundException e) {
		        	Logger.error("FileNotFoundException while reading from" + m_httpURLConnection.getURL(), e);
		        	endReadFile();
		        	return false;
				}catch (IOException e) {
		        	Logger.error("IOException while reading from" + m_httpURLConnection.getURL(), e);
		        	endReadFile();
		        	return false;
				}
			} catch (UnsupportedEncodingException e) {
	        	Logger.error("UnsupportedEncodingException while reading from" + m_httpURLConnection.getURL(), e);
	        	return false;
			}
		}
		
		return b_connection_ok;
	}
	private static String baseFileName(String sName) {
		// Both separators are checked, since the server name may use either style; example:
		// "a/b\\c.dat" gives "c.dat".
		int nSep = Math.max(sName.lastIndexOf('/'), sName.lastIndexOf('\\'));
		String sBase = sName.substring(nSep + 1);
		String sTrimmed = sBase.trim();
		// Empty, "." and ".." names are refused; the untrimmed base is returned, so surrounding
		// spaces are kept.
		if (sTrimmed.length() == 0 || sTrimmed.equals(".") || sTrimmed.equals("..")) {
			return null;
		}
		return sBase;
	}
	public void endReadFile() {
		int nPID = 0;
		endByteData();

		if (m_fileOutputStream != null) {
			try {
				m_fileOutputStream.close();
				m_fileOutputStream = null;
			} catch (IOException e) {
	        	Logger.error("IOException while reading from" + m_httpURLConnection.getURL(), e);
			}
		}
		
		if (m_httpURLConnection != null) {
			// Content-Description is read as the server-side process ID; it must be read before
			// closeConnection, and that process is then killed once this connection is closed.
			String httpReturn = m_httpURLConnection.getHeaderField("Content-Description");

			if (httpReturn != null && httpReturn.length() > 0) {
				// A header that is not a number throws NumberFormatException before the connection
				// is closed.
				nPID = Integer.parseInt(httpReturn);
			}
		}
		
		closeConnection();
		if(nPID > 0){
			// killProcessID opens its own connection, which is why it must come after
			// closeConnection.
			killProcessID(nPID);
		}
		m_nFileSize = -1;
		m_nTotalRead = -1;
		m_sSourcePathname = null;
		m_sDestPathname = null;
	}

	public int getFileData() {
		if (m_httpURLConnection == null)
			return 0;
		
		byte[] byteData = null;
		
        if (m_fileOutputStream != null) {
			try {
				byteData = getByteData();
				if(byteData != null){
					m_fileOutputStream.write(byteData);
					m_fileOutputStream.flush();
				}
			} catch (IOException e) {
	        	Logger.error("IOException while reading from" + m_httpURLConnection.getURL(), e);
	        	return 0;
			}
        }
        
        if(byteData != null){
        	m_nTotalRead += byteData.length;
        	return byteData.length;
        }else if (m_bWaitBeforeCGIRestart == true) {
        	synchronized (this) {
				try {
					this.wait(10);
				} catch (InterruptedException e) {
		        	Logger.error("InterruptedException while reading from" + m_httpURLConnection.getURL(), e);
				}
        	}
        	
        	// Check if we have exhausted the request
        	try {
				// No bytes after the 10 ms wait is taken as the end of this reply, which arms the
				// restart branch on the next call.
				if (m_httpURLConnection.getInputStream().available() == 0) {
					m_bWaitBeforeCGIRestart = false;
				}
			} catch (IOException e) {
	        	Logger.error("IOException while reading from" + m_httpURLConnection.getURL(), e);
			}
        	
        	return 0;
        }else if (m_bWaitBeforeCGIRestart == false) {
        	// The restart happens only when the size is known and not yet reached; otherwise it
        	// returns 0 and the caller's loop stops.
        	if (m_nTotalRead < m_nFileSize) {
        		// We need to restart the CGI!
        	
        		// Retain the source and destination path names
        		String sSourcePathname = m_sSourcePathname;
        		String sDestPathname = m_sDestPathname;
        		
     			// endReadFile clears the path fields, so local copies are taken first.
     			endReadFile();
     			
     			// Sleep so we wont hammer the server with CGI requests
        		synchronized (this) {
					try {
						this.wait(100);
					} catch (InterruptedException e) {
			        	Logger.error("InterruptedException while reading from" + m_httpURLConnection.getURL(), e);
					}
        		}
     			
        		// Call start read to continue reading at correct location
     			startReadFile(sSourcePathname, sDestPathname, true);
        	}
        }

        return 0;
	}
	
	public String[] getStringData() {
		if (m_httpURLConnection == null)
			return null;
		
        String[] stringArray = null;
        try {
  			InputStream inputStream = m_httpURLConnection.getInputStream();
  			
            // available() is only what can be read without blocking, so a reply that arrives
            // slowly can come back as null or as part of the lines.
            int available = inputStream.available();
            if (available > 0) {
        		if(m_stringInputStream == null){
            		m_stringInputStream = new BufferedReader(new InputStreamReader(inputStream));
                }
            	
                ArrayList<String> sArrayList = new ArrayList<String>();
                String line; 
                while((available > 0 && (m_stringInputStream.ready()) && (null != (line = m_stringInputStream.readLine())))){
                	System.out.println(line);
                	sArrayList.add(line);
                	// The count goes down by the characters plus one newline, which is only an
                	// estimate for multibyte text or CRLF line ends.
                	available -= line.length() + 1;
                	if(available <= 0){
                		available = inputStream.available();
                	}
                }
                stringArray = sArrayList.toArray(new String[0]);
        	}
        }catch (IOException e) {
        	Logger.error("IOException while reading from" + m_httpURLConnection.getURL(), e);
        }
		return stringArray;
	}
	/**
	 * This method is used in conjunction with the startCommand  
	 */
	public void endStringData() {
		if (m_stringInputStream != null) {
			try {
				m_stringInputStream.close();
				m_stringInputStream = null;
			} catch (IOException e) {
	        	Logger.error("IOException while reading from" + m_httpURLConnection.getURL(), e);
			}
		}
	}
	
	/**
	 * Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
	 */
	public static byte[] intToByteArray(int nValue)
	{
	    byte[] b = new byte[4];
	    for (int i = 0; i < 4; i++) {
	        int offset = i * 8;
	        b[i] = (byte) ((nValue >>> offset) & 0xFF);
	    }
	    return b;
	}
	public static int byteArrayToInt(byte[] bAddress) {
		return byteArrayToInt(bAddress, 0);
	}
	public static int byteArrayToInt(byte[] bAddress,int nOffset) {
		int nAddress = 0;
		for(int n = 0; n < 4; n++){
			// Reverses intToByteArray; it needs 4 bytes from nOffset, or it throws
			// ArrayIndexOutOfBoundsException.
			nAddress += (bAddress[n + nOffset] & 0xff) << (n * 8);	
		}
		return nAddress;
	}
	
	public int[] getIntData() {
		if (m_httpURLConnection == null)
			return null;
		
        int[] address = null;
        byte[] nData =  getByteData();
        if(nData != null && nData.length >= 4){
        	// Only whole words are converted; bytes after the last whole word are dropped.
        	address = new int[nData.length / 4];
        	for(int n = 0; n + 4 <= nData.length ;n += 4){
        		address[n/4] = byteArrayToInt(nData,n);
        	}
        }           
        return address;
	}
	public void endIntData() {
		endByteData();
	}
	
	public byte[] getByteData() {
		if (m_httpURLConnection == null)
			return null;
		
		byte[] returnData = null;
        try {
  			InputStream inputStream = m_httpURLConnection.getInputStream();
            int available = inputStream.available();
            if (available <= 0) {
            	return null;
            }
            if(m_dataInputStream == null){
            	m_dataInputStream = new DataInputStream(inputStream); 
            }
            returnData = new byte[available];
            // A single read may fill less than the whole buffer; only the bytes read are kept.
            int nRead = m_dataInputStream.read(returnData);
            if (nRead <= 0) {
            	return null;
            }
            if (nRead < available) {
            	returnData = Arrays.copyOf(returnData, nRead);
            }
            String stringData = new String(returnData);
            // A reply starting with "CGI Abort" is logged and turned into null, so callers treat
            // it as no data.
            if(stringData.startsWith("CGI Abort")){
            	stringData.trim();
            	// Remove trailing newline
            	int len = stringData.length();
            	if (stringData.charAt(len - 1) == '\n')
            	{
            		stringData = stringData.substring(0,len - 1);
            	}
            	Logger.error(stringData);
            	returnData = null;
            }
            
        	
        } catch (IOException e) {
        	Logger.error("IOException while reading from" + m_httpURLConnection.getURL(), e);
        }  
		return returnData;
	}
	
	public void endByteData() {
		if (m_dataInputStream != null) {
			try {
				m_dataInputStream.close();
				m_dataInputStream = null;
			} catch (IOException e) {
	        	Logger.error("IOException while reading from" + m_httpURLConnection.getURL(), e);
			}
		}
	}
	

	protected boolean openConnection(String CGI_COMMAND ){
		// Returns false when a connection is still open; callers take this as a failure and do not
		// touch the open connection.
		if(m_httpURLConnection != null){
			return false;
		}
        // Create connection
		URL url;
		try {
			// build the URL of the CGI script to call
			url = new URL(getHTTPConnectionAddress().toString() + CGI_COMMAND );	    	
			m_httpURLConnection = (HttpURLConnection) url.openConnection(); 

			m_httpURLConnection.setDoInput(true);
		    m_httpURLConnection.setDoOutput(true);
		    m_httpURLConnection.setUseCaches (false);		
			m_httpURLConnection.setRequestProperty ("Content-Type", 
				"application/x-www-form-urlencoded");
		    
			// With doOutput set, the body is written in sendRequest after this call, which is
			// allowed because the request is sent only once the response is read.
			m_httpURLConnection.connect();
			return true;
		} catch (MalformedURLException e) {
        	Logger.error("MalformedURLException while opening " + getHTTPConnectionAddress() + CGI_COMMAND, e);
        	
		} catch (IOException e) {
        	Logger.error("IOException while opening " + getHTTPConnectionAddress() + CGI_COMMAND, e);
        	closeConnection();
		}
		return false;
	}
	
	protected boolean sendRequest(String sCommandLine){
    	DataOutputStream wr = null;
		try {
			// Write out the parameters in POST format
            wr = new DataOutputStream(m_httpURLConnection.getOutputStream());
            wr.writeBytes(sCommandLine);

            // Flush the buffer and close it
            wr.flush();
            // Closing the output stream ends the POST body; the response can only be read after
            // that.
            wr.close();
            wr = null;
 
            return true;
        } catch (IOException e) {
        	Logger.error("IOException while opening " + m_httpURLConnection.getURL(), e);
		}
		return false;
	}
	
	protected void closeConnection(){
		if(m_httpURLConnection != null){
			m_httpURLConnection.disconnect();
			m_httpURLConnection = null;
		}
	}
	
	public void testConnectionOLD() {			//TODO:: remove test code
		try {
			m_httpURLConnection = (HttpURLConnection) new URL(getHTTPConnectionAddress().toString() + CGI_EXECUTE).openConnection(); 

	        // Let the run-time system (RTS) know that we want input.
			m_httpURLConnection.setDoInput(true);

	        // Let the RTS know that we want to do output.
	        m_httpURLConnection.setDoOutput(true);

	        // No caching, we want the real thing.
	        m_httpURLConnection.setUseCaches (false);
			
			// Set the content type to urlencoded, because that is the content type
	        // used by HTML forms
			m_httpURLConnection.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded");
			
		    String sRequest = "command=" + URLEncoder.encode("./MapProc proc.txt", "UTF-8");

	        // Send POST output.
	        DataOutputStream printout = new DataOutputStream(m_httpURLConnection.getOutputStream());
            printout.writeBytes(sRequest);

            printout.flush();
            printout.close();
            
            // Get response data.
            BufferedReader input = new BufferedReader(new InputStreamReader(m_httpURLConnection.getInputStream()));             

            String str; 
            while(null != (str = input.readLine()) ){
            	System.out.println(str);
            }
            input.close(); 
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
	}
}
