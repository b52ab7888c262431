/*
 * Receives UIA event records from a target over a serial port through the RXTX library and passes
 * each batch to registered output streams. A factory builds a transport from the session or
 * endpoint configuration, and the address string is parsed into port parameters. connect() checks
 * that the port can be found and starts a reader thread. That thread opens the port, first
 * synchronizes on a record boundary, then reads blocks of whole records and prefixes each batch
 * with a packed event record header carrying a running sequence count. Batches go, under the
 * receivers lock, to streams registered for the source address and to those under -1; stopTX()
 * pauses the thread, startTX() resumes or replaces it, and terminateTX() ends it, after which it
 * closes the port.
 */
package com.ti.uia.host.transport;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EvtRecHeader;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.ITransportAdaptorFactory;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.util.UIATrace;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to manage a serial port transport over a UART, anything from an
 * on-board PC UART/COM port to a non-standard serial port implemented over USB.
 * 
 *
 */
public class UARTTransport implements ITransportAdaptor {

    /**
     * Created lazily by getFactory() and then reused for all later calls.
     */
    static TransportFactory transportFactory = null;
    String name;
    /**
     * Output streams keyed by destination id. The reader thread delivers to the list under srcAddr
     * and to the list under -1, holding this map's lock while it does, so registration changes
     * from other threads wait for a delivery pass to finish.
     */
    TreeMap<Integer, ArrayList<TransportOutputStream>> receivers = new TreeMap<Integer, ArrayList<TransportOutputStream>>();
    /**
     * The factory fills this with one entry; the reader thread only ever opens the first element.
     */
    ArrayList<PortParam> portParams = new ArrayList<PortParam>();
    /**
     * Source address stamped into every forwarded header and used as the receivers key. It stays 0
     * for session-wide transports and is set to the endpoint's destination id by the factory.
     */
    int srcAddr = 0;
    TargetDecoder dec = null;
    TargetEncoder enc = null;
    ReaderThread readerThread = null;
    /**
     * Bytes of record data delivered since the reader thread last started, header bytes excluded;
     * reset to 0 at the start of each run.
     */
    public long totalReceived = 0;
    
    public static TransportFactory getFactory(){
        if (transportFactory == null){
            transportFactory = new TransportFactory();
        }
        return transportFactory;
    }

    public UARTTransport(String name) {
        this.name = name;
    }

    @Override
    public void registerReceiver(int destId, TransportOutputStream stream) {
        // Adding the same stream twice for one id has no effect, so it receives each batch only
        // once per id.
        synchronized (receivers) {
        ArrayList<TransportOutputStream> list = receivers.get(destId);

        if (list == null) {
            list = new ArrayList<TransportOutputStream>();
            receivers.put(destId, list);
        }

        if (!list.contains(stream)) {
            list.add(stream);
        }
        }
    }

    @Override
    public void unregisterReceiver(int destId, TransportOutputStream stream) {
        synchronized (receivers) {
        ArrayList<TransportOutputStream> list = receivers.get(destId);
        // Unknown ids are ignored; removing the last stream leaves an empty list in the map, which
        // delivery simply walks past.
        if (list == null) {
            return;
        }
        list.remove(stream);
        }
    }

    public void write(byte[] data) throws IOException {
        return;
    }

    @Override
    public void setTargetCodec(TargetDecoder dec, TargetEncoder enc) {
        this.dec = dec;
        this.enc = enc;
    }

    @Override
    public void connect() {
        try {
            // A port that cannot be detected surfaces here as an unchecked exception carrying only
            // the original message.
            startTX();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void disconnect() {
        // Only signals the reader thread, waking it if paused; the thread closes the port itself
        // on exit, so this can return before the port is closed.
        terminateTX();
    }

    @Override
    public void startTransfer() {
    }

    @Override
    public void stopTransfer() {
    }

    @Override
    public void close() throws IOException {
    }

    /**
     * Start a receiver thread to handle Event or Module Output packets from the
     * target.
     * 
     * @throws IOException
     */
    public void startTX() throws IOException {

        // A paused thread is resumed as-is, keeping its open port and sequence count. A running
        // one is only flagged to stop, and a fresh thread is created that opens its own port.
        if (readerThread != null) {
            if (readerThread.pause) {
                readerThread.unpause();
                return;
            }

            if (!readerThread.isStopped()) {
                readerThread.cancel();
            }
        }

        readerThread = new ReaderThread(name, portParams);
        // Detection runs on the caller's thread, so a missing port makes startTX() throw before
        // any thread is started.
        readerThread.testConnection(0);
        readerThread.start();
    }
    
    /**
     * Stops a running receiver thread. A running receiver thread can be stopped
     * and restarted for fast stop and restart behavior. Use this method instead
     * of terminateTX() for fast stop/restart. To resume the receiver thread, call
     * either startTX() or terminateTX()/connect(). If a thread is not running,
     * this method is a NOOP.
     */
    public void stopTX() {
        // Only sets the flag; the reader notices it at the top of its next loop pass, so a batch
        // already being read may still be delivered.
        if (readerThread != null) {
            if (!readerThread.isStopped()) {
                if (!readerThread.pause) {
                    readerThread.pause = true;
                }
            }
        }
    }

    /**
     * Terminate a running receiver thread.
     */
    public void terminateTX() {
        if (readerThread != null) {
            // stopped must be set before unpause(): a paused reader wakes from wait, sees the flag
            // and leaves its loop, while a non-paused one stops at its next check.
            readerThread.stopped = true;
            readerThread.unpause();
        }
    }

    /**
     * Check to see if a receiver thread is currently running.
     * 
     * @return true if a receiver thread exists and has not been stopped
     */
    public boolean isThreadRunning() {

        // False when startTX() never ran, and also once the reader has stopped, for example
        // because the port failed to open.
        if (readerThread == null) {
            return false;
        }

        if (readerThread.isStopped()) {
            return false;
        }
        return true;
    }

    static boolean isOsWindows() {
        // Case-insensitive substring test of the os.name system property, so any Windows variant
        // matches.
        String os = System.getProperty("os.name");

        return (os.toLowerCase().contains("windows"));
    }

    static boolean isOsLinux() {

        String os = System.getProperty("os.name");

        return (os.toLowerCase().contains("linux"));
    }

    public static Vector<String> getPortList() {

        // Collects the name of every port RXTX reports as serial, skipping other port types.
        Vector<String> listPorts = new Vector<String>();

        @SuppressWarnings("unchecked")
        Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier portId;
        while (portList.hasMoreElements()) {
            portId = portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                listPorts.add(portId.getName());
            }
        }
        return listPorts;
    }

    /**
     * Worker that owns the open UIACommPort; the outer transport steers it through the stopped and
     * pause flags.
     */
    public class ReaderThread extends Thread {
        ArrayList<PortParam> portParams;
        UIACommPort port;
        private boolean stopped = false;
        private volatile boolean disposed = false;
        /**
         * Set by stopTX(); while true, the run loop blocks in pause() until unpause() clears it.
         */
        public boolean pause = false;

        /**
         * Reader thread constructor
         * 
         * @param name
         *            The name of this thread.
         * @param portParams
         *            The port configurations; the first one is opened.
         */
        public ReaderThread(String name, ArrayList<PortParam> portParams) {
            super(name);
            this.portParams = portParams; 
        }
        
        /**
         * Checks that the configured serial port can be detected. On Linux
         * the port is added to the RXTX port list and looked up again.
         * 
         * @param index
         * @throws IOException
         */
        public void testConnection(int index) throws IOException {

            // Only the configuration at the given index is checked; the port is not opened here.
            String name = portParams.get(index).constructPortName();

            try {
                CommPortIdentifier.getPortIdentifier(name);
            } catch (NoSuchPortException e) {
                if (isOsLinux()) {
                    // When the first lookup fails on Linux, the name is put into the RXTX
                    // SerialPorts system property and the identifiers are re-enumerated before
                    // looking it up a second time; other systems fail at once.
                    System.setProperty("gnu.io.rxtx.SerialPorts", name);
                    CommPortIdentifier.getPortIdentifiers();
                    try {
                        CommPortIdentifier.getPortIdentifier(name);
                    } catch (NoSuchPortException e1) {
                        throw new IOException("Cannot detect serial port :" + name);
                    }
                } else {
                    throw new IOException("Cannot detect serial port :" + name);
                }
            }
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        /**
         * Opens the port, then loops: honour pause and stop, read either one synchronizing record
         * (first pass or after corruption) or a block of whole records, and deliver them. bufBegin
         * stays 0, so each pass overwrites the buffer from its start.
         */
        @Override
        public void run() {
            final int BUFF_SIZE = 1048704;

            byte[] buff = new byte[BUFF_SIZE];
            int bufBegin = 0;
            int dataLen = 0;
            int seqNo = 0;
            int logId = 0, destId = -1;
            int loggerId = 0;

            stopped = false;

            totalReceived = 0;

            boolean bCorrupt = false;
            try {

                // One header object is reused for every batch; sender, logger id and destination
                // are set once here, and only sequence count and length change per pass.
                EvtRecHeader evtRecHeader = new EvtRecHeader();
                evtRecHeader.setSenderAdrs(srcAddr);
                evtRecHeader.setLoggerId(loggerId << 16 & logId);
                evtRecHeader.setDestAdrs(destId);

                try {
                    port = new UIACommPort(portParams.get(0).constructPortName());
                    port.setPortParam(portParams.get(0));
                    port.open();
                } catch (IOException e) {
                    // An open failure means the loop is never entered; the cleanup below still
                    // closes whatever part of the port was set up.
                    stopped = true;
                    UIATrace.logString(e.getMessage());
                }

                while (!stopped) {

                    // handle pausing
                    if (pause) {
                        // Blocks until unpause(); terminateTX() also wakes the thread through
                        // unpause(), hence the stop check right after.
                        pause();
                    }

                    // check for shut down
                    if (stopped) {
                        break;
                    }

                    // seqNo is 0 before the first delivery, so the reader always synchronizes on a
                    // record boundary first; bCorrupt forces the same resynchronization after a
                    // corrupt header.
                    if (seqNo == 0 || bCorrupt) {
                        // synchronize on the first valid record
                        dataLen = port.readFirstEventRecord(buff, bufBegin);
                        // Loops straight back without sleeping; the read has already dropped one
                        // byte if the bytes seen did not form a valid pair of headers.
                        if (dataLen <= 0) {
                            continue;
                        }
                        bCorrupt = false;
                    } else {
                        try {
                            dataLen = port.readEventRecordBlock(buff, bufBegin);
                            bCorrupt = false;
                        } catch (UARTTransport.DataCorruptionException e) {
                            bCorrupt = true;
                            dataLen = e.len;
                        }
                    }
                    
                    if (dataLen <= 0) {
                        // sleep till we have data. prevents picking up partial record
                        sleep(100);
                        // 100 ms back-off when no complete record is available, instead of
                        // spinning on the port.
                        continue;
                    }

                    evtRecHeader.setEventSequenceCount(seqNo);
                    // The length covers the packed header plus the record bytes, e.g. a raw header
                    // size H and a 60-byte batch give H + 60.
                    evtRecHeader.setEventLength(evtRecHeader.getRawSize() + dataLen);
                    evtRecHeader.pack();

                    // forward to sender specific receivers
                    synchronized (UARTTransport.this.receivers) {
                    // Sender-specific list first, then the -1 list. Each receiver gets the same
                    // header bytes followed by buff[bufBegin .. bufBegin + dataLen).
                    ArrayList<TransportOutputStream> receivers = UARTTransport.this.receivers
                            .get(srcAddr);
                    if (receivers != null) {
                        for (TransportOutputStream receiver : receivers) {
                            receiver.write(evtRecHeader.getRaw(), buff, bufBegin, dataLen);
                        }
                    }

                    // forward events to broadcast receivers
                    receivers = UARTTransport.this.receivers
                            .get(-1);
                    if (receivers != null) {
                        for (TransportOutputStream receiver : receivers) {
                            receiver.write(evtRecHeader.getRaw(), buff, bufBegin, dataLen);
                        }
                    }
                    }

                    // Counts batches, not records: a block of three records raises the sequence
                    // count by one.
                    seqNo++;
                    totalReceived += dataLen;

                }

            } catch (IOException e) {

                // Any exception, including a failed write by a receiver, ends the loop like a stop
                // request and is only logged.
                stopped = true;
                UIATrace.logString(e.getMessage());

            } catch (Exception e) {
                stopped = true;
                UIATrace.logString(e.getMessage());
            }

            // clean up
            try {
                // Reached after a normal stop and after any caught exception, so the port this
                // thread opened is closed by this thread before it ends.
                if (port != null) {
                    port.close();
                }
            } catch (IOException e) {
                UIATrace.logString(e.getMessage());
            }
        }

        public void cancel() {
            // Only sets the flag; the thread ends at its next loop check, and this does not wait
            // for it.
            stopped = true;
        }

        public boolean isStopped() {
            return stopped;
        }

        public synchronized void dispose() {
            disposed = true;
        }

        public boolean isDisposed() {
            return this.disposed;
        }

        /**
         * Waits on this thread object's monitor while pause is true. An interrupt also ends the
         * wait, and pause is cleared either way so the loop carries on.
         */
        private synchronized void pause() {

            try {
                while (this.pause) {
                    wait();
                }
            } catch (InterruptedException e) {
            }

            this.pause = false;
        }

        public synchronized void unpause() {

            // Both steps run under the same monitor, so the waiter cannot re-check the flag until
            // it is already false, whatever the order of these two lines.
            this.notifyAll();
            this.pause = false;
        }

    }

    /**
     * Public Error class so clients can find and handle data corruption errors.
     * The UART communication port can encounter data corruption errors if the
     * data rate is too high or the host machine can't keep up with processing
     * the incoming data. The is a critical error so the client the should log
     * the error and stop the current reception session.
     * 
     * 
     */
    public static class DataCorruptionException extends IOException {
        private static final long serialVersionUID = 1L;

        /**
         * Bytes of complete records read before the corrupt header, as set by
         * readEventRecordBlock; the run loop forwards that many bytes.
         */
        int len = 0;

        public DataCorruptionException() {
        }

        public DataCorruptionException(String message, int len) {
            super(message);
            this.len = len;
        }
    }

    /**
     * Private helper class to describe and configure a com port.
     * 
     * 
     */
    static class PortParam {

        /**
         * Keys read by getProperties() from a Properties object.
         */
        public static String PARM_PORT = "Port";
        public static String PARM_BAUD = "Baud";
        public static String PARM_DATABITS = "DataBits";
        public static String PARM_PARITY = "Parity";
        public static String PARM_STOPBITS = "StopBits";

        /**
         * Defaults give the port name "COM0", 115200 baud, 8 data bits, no parity, 1 stop bit and
         * a 2000 ms open timeout until an address or properties override them.
         */
        public String type = "COM";
        public int port = 0;
        public int baud = 115200;
        public int dataBits = SerialPort.DATABITS_8;
        public int stopBits = SerialPort.STOPBITS_1;
        public int parity = SerialPort.PARITY_NONE;
        public int flowControl = SerialPort.FLOWCONTROL_NONE;
        public int timeout = 2000;

        public PortParam() {

        }

        /**
         * Updates fields in place from the address. A failed parse leaves them as they were,
         * except that an empty or null address clears type.
         */
        public void getConfig(Session.Config.Transport portConfig) {
            String addr = portConfig.getAddress();
            int i = 0;

            if (parseAddrRegEx(addr)) {
                return;
            }

        }

        public boolean parseAddrRegEx(String addr) {
            boolean bResult = false;

            // On Linux the prefix is an alternation, which the parentheses turn into one capture
            // group, so group 1 is always the device prefix and group 2 the number.
            String portNum = "(" + getCommPrefix() + ")" + "(\\d+)";
            String fullCfg = "(" + getCommPrefix() + ")" + "(\\d+):" + "(\\d+)[/\\-\\.]"
                    + "([78])" + "([NEOMS])" + "([12])";

            // type becomes "", so constructPortName() yields just the number, e.g. "0".
            if (addr == null || addr.length() == 0) {
                // host address not specified for device Host entity.
                type = "";
                return false;
            }

            // add for Windows. linux seems to be case sensitive
            if (isOsWindows()) {
                // Upper-casing lets "com3" match; elsewhere the address is matched as typed.
                addr = addr.toUpperCase();
            }

            // test for full config string "COM\d:dddddd/d[NOSME]d"

            Pattern pat = Pattern.compile(fullCfg);
            // Full form, e.g. "COM3:115200/8N1": groups "COM", "3", "115200", "8", "N", "1" give
            // port 3, 115200 baud, 8 data bits, no parity and 1 stop bit. '-' or '.' may stand in
            // place of '/'.
            Matcher m = pat.matcher(addr);
            if (m.matches()) {
                type = m.group(1).trim();
                port = Integer.parseInt(m.group(2).trim());
                baud = Integer.parseInt(m.group(3).trim());
                dataBits = Integer.parseInt(m.group(4).trim());
                // Sets this.parity as a side effect; the return value is not needed here.
                toParityId(m.group(5).trim());
                stopBits = Integer.parseInt(m.group(6).trim());

                bResult = true;
            } else {
                // test for Simple ComPort number string "COM\d"
                pat = Pattern.compile(portNum);
                m = pat.matcher(addr);
                // Short form, e.g. "/dev/ttyUSB0" on Linux, sets only type "/dev/ttyUSB" and port
                // 0, keeping the current line settings.
                if (m.matches()) {
                    type = m.group(1).trim();
                    port = Integer.parseInt(m.group(2).trim());

                    bResult = true;
                }
            }

            // False if neither pattern matched; the fields are then unchanged.
            return bResult;
        }

        /**
         * Unrecognized letters map to 0; the regex above already limits callers to N, E, O, M or
         * S.
         */
        int toParityId(String s) {
            int parity = 0;

            if (s.compareToIgnoreCase("N") == 0) {
                parity = SerialPort.PARITY_NONE;
            } else if (s.compareToIgnoreCase("O") == 0) {
                parity = SerialPort.PARITY_ODD;
            } else if (s.compareToIgnoreCase("E") == 0) {
                parity = SerialPort.PARITY_EVEN;
            } else if (s.compareToIgnoreCase("M") == 0) {
                parity = SerialPort.PARITY_MARK;
            } else if (s.compareToIgnoreCase("S") == 0) {
                parity = SerialPort.PARITY_SPACE;
            }

            this.parity = parity;

            return parity;
        }

        /**
         * Each key is applied on its own. A missing or non-numeric value becomes -1, which fails
         * every range check, so that setting keeps its current value. Returns true only when a
         * port from 1 to 32 was given.
         */
        public boolean getProperties(Properties props) {

            boolean bResult = false;
            int val = 0;

            val = stringToInt(props.getProperty(PARM_PORT));

            // E.g. Port "40" is ignored, and the result stays false even if Baud and the rest were
            // accepted.
            if (val >= 1 && val <= 32) {
                port = val;
                bResult = true;
            }

            val = stringToInt(props.getProperty(PARM_BAUD));

            if (val > 0) {
                baud = val;
            }

            val = stringToInt(props.getProperty(PARM_DATABITS));

            if (val >= 5 && val <= 8) {
                dataBits = val;
            }

            val = stringToInt(props.getProperty(PARM_PARITY));

            if (val >= 0 && val <= 4) {
                parity = val;
            }

            val = stringToInt(props.getProperty(PARM_STOPBITS));

            if (val >= 1 && val <= 3) {
                stopBits = val;
            }

            return bResult;
        }

        int stringToInt(String s) {
            // -1 is the "no value" result; it lies outside every range getProperties() accepts.
            int val = -1;

            if (s == null) {
                return val;
            }

            try {
                val = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                val = -1;
                /* okay to come here, just not a number */
            }

            return val;
        }

        static String getCommPrefix() {
            // Systems other than Windows and Linux fall back to "COM".
            String commPrefix = "COM";

            if (isOsWindows()) {
                commPrefix = "COM";
            } else { 
                if (isOsLinux()) {
                    commPrefix = "/dev/ttyUSB|/dev/ttyS|/dev/ttyACM";
                }
            }

            return commPrefix;
        }

        public String constructPortName() {
            // E.g. "COM" and 3 give "COM3", and "/dev/ttyS" and 1 give "/dev/ttyS1".
            return type + port;
        }
        
    }

    /**
     * Single Com Port connection. Opens one UART com port at a time.
     * 
     * 
     */
    public static class UIACommPort {

        /**
         * Wraps one RXTX serial port and a pushback stream over it, reading records framed by
         * 4-byte headers. The read methods look ahead and return bytes to the stream when a record
         * is incomplete or suspect.
         */
        String portName = "COM0";
        CommPortIdentifier portID = null;
        SerialPort port = null;
        PushbackInputStream inputStream = null;
        String name = "UIA UART";

        /**
         * During synchronization, a header claiming more than this many bytes is treated as
         * corrupt.
         */
        int maxSingleEventSize = 1024;
        /**
         * 1040 bytes, enough to push back a header plus a maximum-size record (4 + 1024 = 1028),
         * which readFirstEventRecord may unread in one call.
         */
        int pushBackBuffSize = maxSingleEventSize + 16;

        PortParam portParam = new PortParam();

        public PortParam getPortParam() {
            return portParam;
        }

        public void setPortParam(PortParam portParam) {
            this.portParam = portParam;
        }

        public UIACommPort(String portName) {

            this.portName = portName;
        }

        /**
         * Open the port received from the constructor,
         * 
         * @throws IOException
         */
        public void open() throws IOException {
            // Opens the portName given to the constructor; the parameter supplies only the timeout
            // and line settings.
            open(portParam);
        }

        /**
         * Open any port
         * 
         * @param param
         * @throws IOException
         */
        public void open(PortParam param) throws IOException {
            try {

                UIATrace.logString("Openning port: " + getPortName());
                portID = CommPortIdentifier.getPortIdentifier(getPortName());
                // RXTX records "UIA UART" as the owning application and waits up to param.timeout
                // milliseconds if the port is busy.
                port = (SerialPort) portID.open(name, param.timeout);
                port.setSerialPortParams(param.baud, param.dataBits, param.stopBits, param.parity);

                BufferedInputStream stm = new BufferedInputStream(port.getInputStream());
                if (stm != null) {
                    inputStream = new PushbackInputStream(stm, pushBackBuffSize);
                }
                UIATrace.logString("Port opened: " + getPortName());

            } catch (NoSuchPortException e) {
                // Each RXTX exception is rewrapped as an IOException with its type in the message,
                // so callers handle one exception type.
                throw new IOException("NoSuchPortException: " + e.getMessage());
            } catch (IOException e) {
                throw new IOException(e.getMessage());
            } catch (PortInUseException e) {
                throw new IOException("PortInUseException: " + e.getMessage());
            } catch (UnsupportedCommOperationException e) {
                throw new IOException("UnsupportedCommOperationException: " + e.getMessage());
            }

        }

        /**
         * Close the current port.
         * 
         * @throws IOException
         */
        public void close() throws IOException {

            // Closes the stream first, then the port; both fields are cleared afterwards, so a
            // second close() does nothing.
            if (inputStream != null) {
                inputStream.close();
            }

            if (port != null) {
                UIATrace.logString("Closing port: " + port.getName());
                port.close();
                UIATrace.logString("Port closed: " + port.getName());
            }

            port = null;
            inputStream = null;
        }

        /**
         * Read an event record block from the serial port. The block may hold
         * any number of event records.
         * 
         * @param buff
         * @param bufBegin
         * @return Number of bytes read. If 0 is returned, no event records were
         *         found.
         * @throws IOException
         */
        public int readEventRecordBlock(byte buff[], int bufBegin) throws IOException {

            // Reads records back to back into buff until one is incomplete or room runs out,
            // returning the total; a block of 20- and 32-byte records returns 52.
            int dataLen = 0;
            int result = 0;

            while (true) {
                try {
                    result = readEventRecord(buff, bufBegin);
                    if (result != 0) {
                        dataLen += result;
                        bufBegin += result;
                    }
                } catch (DataCorruptionException e) {
                    // Replaces the exception's length with the bytes of whole records already
                    // read, so the caller can still deliver them. The corrupt header's bytes after
                    // that point are not counted.
                    e.len = dataLen;
                    throw e;
                }

                if (result <= 0) {
                    break;
                }
            }

            return dataLen;
        }

        // reads one record only if the header following it looks valid, so
        // the stream can be synchronized on a record boundary
    	public int readFirstEventRecord(byte[] buff, int bufBegin) throws IOException {

            // Synchronizing read: returns one record only when the header after it also looks
            // valid. Otherwise it either puts the bytes back and drops one byte, so the next call
            // tries the following offset, or just waits for more data.
            if (inputStream == null) {
                throw new IOException("Null input stream.");
            }

            // 4 bytes per header.
            int hdrSize = ERHeader.getByteSize();  

            if (buff.length - bufBegin < hdrSize) {
                return 0;
            }

            int available = inputStream.available();

            // we need room for header in buffer
            if (available < hdrSize) {
                return 0;
            }

            int hdrLen = inputStream.read(buff, bufBegin, hdrSize);
            assert hdrLen == hdrSize;

            available = available - hdrSize;

            // test for data corruption
            ERHeader erHdr = ERHeader.readHeader(buff, bufBegin);
            int recordLen = erHdr.getLen();
            // Too long to be a single record: the header goes back, then one byte is skipped to
            // shift the search window by one.
            if (recordLen > maxSingleEventSize) {
                inputStream.unread(buff, bufBegin, hdrLen);
                inputStream.skip(1);
                return 0;
            }

            // if any of the checks fail put back header and return 0

            // avaiable must be >= record len
            if (available < recordLen) {
                // Needs the body plus the next header, i.e. recordLen more bytes. Only the header
                // goes back, with no skip, so the same offset is retried once more data arrives.
                inputStream.unread(buff, bufBegin, hdrSize);
                return 0;
            }

            // buffer must be >= record len
            if (buff.length - bufBegin < recordLen) {
                inputStream.unread(buff, bufBegin, hdrSize);
                return 0;
            }

            // read recordLen bytes plus one hdr
            int len = inputStream.read(buff, bufBegin + hdrSize, recordLen);

            // Trace for a header length of 20: the read puts the 16 body bytes and the next 4-byte
            // header into buff[bufBegin+4 .. bufBegin+24), so the next header starts at bufBegin +
            // 20.
            int totalRead = hdrLen + len;

            // read next header
            ERHeader erHdr2 = ERHeader.readHeader(buff, bufBegin + recordLen);
            if (erHdr2.getLen() > maxSingleEventSize) {
                inputStream.unread(buff, bufBegin, totalRead);
                inputStream.skip(1);
                return 0;
            }

            // test for data corruption
            if ((erHdr2.getSeq() != erHdr.getSeq() + 1)
                    || (erHdr.hasTimestamp() != erHdr2.hasTimestamp())) {
                // The sequence must advance by exactly one, and both headers must agree on the
                // timestamp bit; otherwise the whole read goes back and one byte is dropped.
                inputStream.unread(buff, bufBegin, totalRead);
                inputStream.skip(1);
                return 0;
            }

            // ifwe make it here then we have a record rady to be delivered
            recordLen = totalRead - hdrSize;

            // put back header for next record to be read
            inputStream.unread(buff, bufBegin + recordLen, hdrSize);

            // Returns the record length (20 in the example) after pushing back the next header, so
            // the following read starts on that header.
            return recordLen;
        }

        public int readEventRecord(byte buff[], int bufBegin) throws IOException {

            // Reads one whole record from a stream already aligned on a header. It returns 0 and
            // puts the header back when the body has not fully arrived or buff lacks room; e.g. a
            // length of 20 needs 16 more bytes available.
            if (inputStream == null) {
                throw new IOException("Null input stream.");
            }

            int hdrSize = ERHeader.getByteSize();

            if (buff.length - bufBegin < hdrSize) {
                return 0;
            }

            int available = inputStream.available();

            // we need room for header in buffer
            if (available < hdrSize) {
                return 0;
            }

            int hdrLen = inputStream.read(buff, bufBegin, hdrSize);
            assert hdrLen == hdrSize;

            available = available - hdrSize;

            
            ERHeader erHdr = ERHeader.readHeader(buff, bufBegin);
            int recordLen = erHdr.getLen();

            // The length counts the 4 header bytes, so a smaller value cannot be a record; the 4
            // bytes stay consumed.
            if (recordLen < hdrSize) {

                // we read an invalid header
                throw new DataCorruptionException("Record length = " + recordLen, hdrLen);
            }

            // if any of the checks fail put back header and return 0

            // avaiable must be >= record len
            if (available < recordLen - hdrSize) {
                inputStream.unread(buff, bufBegin, hdrSize);
                return 0;
            }

            // buffer must be >= record len
            if (buff.length - bufBegin < recordLen) {
                inputStream.unread(buff, bufBegin, hdrSize);
                return 0;
            }

            // read record
            int len = inputStream.read(buff, bufBegin + hdrSize, recordLen - hdrSize);
            
            // The full record length including its header, e.g. 20, so the caller advances by that
            // much.
            int totalRead = hdrLen + len;
            assert totalRead == recordLen;

            return totalRead;
        }

        public int readBlock(byte buff[], int bufBegin) throws IOException {

            // Copies whatever is currently available, up to the room left in buff, with no record
            // framing; 0 means nothing was waiting.
            int dataLen = 0;

            if (inputStream == null) {
                throw new IOException("Null input stream.");
            }

            int available = inputStream.available();
            if (available == 0) {
                return 0;
            }

            int len = Math.min(buff.length - bufBegin, available);
            dataLen = inputStream.read(buff, bufBegin, len);

            return dataLen;
        }

        String getPortName() {
            return this.portName;
        }

        public static class ERHeader {

            int type;
            int len;
            int seq;

            public static ERHeader readHeader(byte buff[], int bufBegin) {
                ERHeader recHdr = new ERHeader();
                recHdr.read(buff, bufBegin);
                return recHdr;
            }

            public static int getByteSize() {
                return 4;
            }

            public void read(byte[] buff, int bufBegin) {
                // Bytes 0 and 1 are a little-endian 16-bit sequence number, byte 2 plus the low 3
                // bits of byte 3 form an 11-bit length, and the top 5 bits of byte 3 are the type.
                // E.g. bytes 05 00 14 08 give seq 5, len 20, type 1.
                type = ((buff[bufBegin + 3] >> 3) & 31);

                len = ((int) (buff[bufBegin + 2]) & 255);
                len |= ((buff[bufBegin + 3] << 8) & 0x700);

                seq = ((int) (buff[bufBegin + 0]) & 255);
                seq |= ((buff[bufBegin + 1] << 8) & 0xff00);
            }

            public int getType() {
                return type;
            }

            public int getLen() {
                return len;
            }

            public int getSeq() {
                return seq;
            }

            public boolean hasTimestamp() {
                // Bit 0 of the type field; in the example above, type 1 has a timestamp.
                return (type & 0x01) != 0 ? true : false;
            }
        }

    }

    /**
     * Factory for the UartTransport
     *
     */
	public static class TransportFactory implements ITransportAdaptorFactory {

        /**
         * Checks the session and port type, then builds one transport holding a single PortParam
         * parsed from either the session's event transport or the named endpoint's.
         */
        @Override
        public ITransportAdaptor createInstance(Session session, Endpoint target, PortType portType)
                throws IFactory.FactoryException {

            if (session == null) {
                throw new IFactory.FactoryException(
                        "Cannot create com.ti.uia.host.transport.UARTTransport with NULL session.");
            }

            // only Default and DataOnly port types are supported
            if (portType != PortType.Default && portType != PortType.DataOnly) {
                throw new IFactory.UnsupportedTypeException(
                        "Cannot create com.ti.uia.host.transport.UARTTransport for portType = "
                                + portType.toString());
            }

			// srcAddr stays 0, so delivery goes to receivers registered for 0 and for -1.
			if (target == null) {
			    /* Create a single instance of a UartTransport for the session */
			    UARTTransport transport = new UARTTransport(Session.TRANSPORT_UART);
			    UARTTransport.PortParam portParam = new UARTTransport.PortParam();
			    Session.Config.Transport config = session.getConfig().getEventTransport();

			    portParam.getConfig(config);
			    transport.portParams.add(portParam);

			    return transport;
			} else {
				/* Create a transport instance bound to only this Endpoint */
				UARTTransport transport = new UARTTransport(Session.TRANSPORT_UART);
				// The endpoint's destination id becomes srcAddr, which selects the receivers that
				// get its records.
				transport.srcAddr = target.getDestID();
				UARTTransport.PortParam portParam = new UARTTransport.PortParam();
				Session.Config.Transport config = session.getConfig().getEndpoint(target.getName()).getEventTransport();

	            // A missing endpoint event transport configuration is rejected before any parsing.
	            if (config == null) {
	                throw new IFactory.FactoryException(
	                        "Cannot create Endpoint based com.ti.uia.host.transport.UARTTransport with invalid configuration.");
	            }
				portParam.getConfig(config);
			    transport.portParams.add(portParam);

			    return transport;
			}
        }
    }
}
