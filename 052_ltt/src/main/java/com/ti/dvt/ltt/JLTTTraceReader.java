/*
 * Loads a native trace reader library once, when the class is first initialized, and exposes its
 * entry points as static native methods. LinuxTraceData is the record type passed to
 * GetLinuxTraceData, holding one event's names, ids, timestamp, process and description.
 */
package com.ti.dvt.ltt;

import com.ti.dvt.util.install.Install;

import java.io.File;

public class JLTTTraceReader {

    static {
        String prelimDllName = new String("");

        // The native reader library lives in the "bin" folder of the DVT installation
        String strInstallPath = Install.getDVTDirectory()
                                        + "bin"
                                        + File.separatorChar;

        // The path is built by plain concatenation, so it is only correct if getDVTDirectory
        // returns a path ending in a separator.
        prelimDllName = strInstallPath+"LTTTraceReader.dll";
        // System.load needs an absolute path; if loading fails, class initialization fails and
        // none of the native methods below can be used.
        System.load(prelimDllName);
    }

    /**
     * @brief Initialize the native trace reader
     * @param nReaderType : reader type
     * @param sArgs : reader arguments
     */
    public static final native String Initialize(int nReaderType, String [] sArgs);

    public static final native void DestroyTrace();

    public static final native int TraceReader();

    public static final native int PreProcessTrace();

    public static final native int TraceDump();
    
    public static final native int GetLinuxTraceData(LinuxTraceData sTraceData);

    /**
     * The constructor is package-private, so only code in this package can create instances, while
     * the public fields can be read and changed by anyone.
     */
    public static class LinuxTraceData {
        public String m_sEvent;
        public String m_sSubEvent;
        public int m_nEventID;
        public int m_nSubEventID;
        public long m_nTimeStamp;
        public String m_sProcess;
        public int m_nProcessID;
        public String m_sDescription;

        LinuxTraceData() {
            ClearLinuxTraceData();
        }

        /**
         * Joins all eight fields with ", " in declaration order; a freshly cleared record prints
         * as ", , -1, -1, -1, , -1, ".
         */
        public String toString() {
            StringBuffer toStringBuf = new StringBuffer("");
            String stNull="";
            
            toStringBuf.append(m_sEvent);
            toStringBuf.append(", ");
            toStringBuf.append(m_sSubEvent);
            toStringBuf.append(", ");
            toStringBuf.append(m_nEventID);
            toStringBuf.append(", ");
            toStringBuf.append(m_nSubEventID);
            toStringBuf.append(", ");
            toStringBuf.append(m_nTimeStamp);
            toStringBuf.append(", ");
            toStringBuf.append(m_sProcess);
            toStringBuf.append(", ");
            toStringBuf.append(m_nProcessID);
            toStringBuf.append(", ");
            toStringBuf.append(m_sDescription);
            
            stNull = toStringBuf.toString();

            return stNull;
        }

        /**
         * Overwrites all eight fields at once without checking any value.
         */
        void SetLinuxTraceData( String sEvent,
                String sSubEvent,
                int nEventID,
                int nSubEventID,
                long nTimeStamp,
                String sProcess,
                int nProcessID,
                String sDescription) {
            m_sEvent = sEvent;
            m_sSubEvent = sSubEvent;
            m_nEventID = nEventID;
            m_nSubEventID = nSubEventID;
            m_nTimeStamp = nTimeStamp;
            m_sProcess = sProcess;
            m_nProcessID = nProcessID;
            m_sDescription = sDescription;
        }

        /**
         * Empty strings and -1 mark unset values, and the constructor calls this so each new
         * record starts in that state.
         */
        void ClearLinuxTraceData() {
            m_sEvent = "";
            m_sSubEvent = "";
            m_nEventID = -1;
            m_nSubEventID = -1;
            m_nTimeStamp = -1;
            m_sProcess = "";
            m_nProcessID = -1;
            m_sDescription = "";
        }
    }
}
