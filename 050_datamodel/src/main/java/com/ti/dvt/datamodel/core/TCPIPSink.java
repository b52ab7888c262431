/*
 * Sends each incoming record over TCP as a small XML-like element holding the value of one chosen
 * field, then pauses for a set number of milliseconds. The connection to domainName and port is
 * opened lazily and kept in a static socket; a send error closes it so the next record reconnects.
 * count numbers the records, and the ids cycle through recordHistory values.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TCPIPSink extends Sink 
{
    IChannelDescriptor fmt;
    
    /**
     * Records handled since construction or reset; its remainder by recordHistory is the record
     * id.
     */
    int count;

    public TCPIPSink(){
        count = 0;
    }
    
    public void processInput(IDataField[] data) { // Render data based on the current output format.

        StringBuffer sb = new StringBuffer();
        // fmt must have been set by configure before the first record arrives.
        int numFields = fmt.fieldCount();
        IDataField[] fields = new IDataField[numFields];

        String tap = fmt.name();
        // Cycles through 0 to recordHistory-1: with the default 5, the sixth record gets id 0
        // again. recordHistory must not be 0, since the remainder would throw ArithmeticException.
        String id = String.valueOf(count%recordHistory);
        
        // Copy data for the current record.
        sb.append("<record type=\"").append(tap).append("\" id=\"").append(id).append("\">\n");
        
        // Go through all of the fields for this record.
        for (int i=0; i < numFields; ++i) { 
            String name = fmt.fieldName(i);
            // Every field named fieldToSend is appended as text; if none matches, the element is
            // empty.
            if(name.equals(getFieldToSend())){
                sb.append(data[i].toString());
            }  
        }
        sb.append("</record>\n");
        count ++;

        try {
            // If the connection failed, socket() returns null and the record is dropped.
            Socket s = socket();
            if (s == null) return;
            OutputStream os = s.getOutputStream();
            PrintWriter p = new PrintWriter(os);
            p.print(sb.toString());
            p.flush();
            os.flush();
            synchronized(this) {
                // Throttles sending by waiting up to wait ms on this sink's monitor; 0 or less
                // sends without pausing.
                try {if (wait > 0) wait(wait);} catch (InterruptedException e) {e.printStackTrace();}
            }


            
        } catch (IOException e) {
            e.printStackTrace();
            // Closing and clearing the shared socket makes socket() connect again for the next
            // record.
            if (socket != null) {
                try {socket.close();} catch (IOException ce) {ce.printStackTrace();}
            }
            socket = null;
        }
        
    }
    /**
     * Shared by every TCPIPSink; once it is connected, other instances reuse it whatever their own
     * host and port.
     */
    static Socket socket = null;

    /**
     * Returns the cached socket or tries to connect; on failure the error is printed and null is
     * returned.
     */
    Socket socket(){
        if(socket == null){
            try {
                InetAddress svrAddr = InetAddress.getByName(getDomainName());
                socket = new Socket(svrAddr, getPort());

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return socket;
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor.IInput#processDiscontinuity(java.lang.String)
     */
    public void processDiscontinuity(String msg) {

    }


    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor.IInput#reset()
     */
    public void reset() {

        count = 0;

    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor.IInput#configure(com.ti.dvt.datamodel.core.IChannelDescriptor)
     */
    @Override
    public void configure(IChannelDescriptor fmt) {
        this.fmt = fmt;
    }

    


    private int port = 1010;
    public void setPort(int port)
    {
        this.port = port;
    }
    public int getPort()
    {
        return port;
    }

    private String domainName;
    public void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }
    public String getDomainName()
    {
        return domainName;
    }

    private int recordHistory = 5;
    public void setRecordHistory(int recordHistory)
    {
        this.recordHistory = recordHistory;
    }
    public int getRecordHistory()
    {
        return recordHistory;
    }
   
    private String fieldToSend = "XML";
    public void setFieldToSend(String fieldToSend)
    {
        this.fieldToSend = fieldToSend;
    }
    public String getFieldToSend()
    {
        return fieldToSend;
    }
 

    public static Object getFieldToSendInfo() {
        PropertyInfo p = new PropertyInfo();
        p.setDescription("Input field Name that we'd like to send");
        return p;
    }
    private int wait = 300;
    public void setWait(int wait)
    {
        this.wait = wait;
    }
    public int getWait()
    {
        return wait;
    }
    public static Object getWaitInfo() {
        PropertyInfo p = new PropertyInfo();
        p.setDescription("Wait(ms) before sending the next record");
        return p;
    }
    
}
