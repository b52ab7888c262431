package com.ti.ccstudio.debug.cacheview.ui;

import com.ti.ccstudio.debug.cacheview.enums.EnumTargetStates;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlrList;
import com.ti.ccstudio.debug.cacheview.models.CtrvCoreHdlr;
import com.ti.ccstudio.debug.cacheview.models.CtrvDspTaskItem;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;
import com.ti.ccstudio.debug.memoryserver.util.TimeStamp;

/**
 * <pre>
 *
 * Logger that logs Cache Tag RAM information to the console.
 *
 * </pre>
 */
public class CtrvLogMgr {

    /**
     * c'tor
     */
    public CtrvLogMgr(CtrvDspTaskItem hostDspTaskItem) {
    }

    /**
     * Clear and get default logger ready for logging
     */
    public void open() {
        this.clear();
    }

    /**
     * Clear and get XML-style log ready for logging by writing XML header.
     */
    public void openXML() {
        this.clear();

        // The header is written only by openXML; closeXML writes the matching root end tag, so the
        // two must be called in pairs.
        write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        write("<!-- Example Corp. Cache Tag RAM data -->");
        write("<CacheTagRamLog>");
    }

    /**
     * Logs cache line information in XML format to the console
     */
    public void logXMLToOutputWindow(CtrvCacheLineHdlrList listOfCacheLineHdlrsToLog) {
        CtrvCoreHdlr core = null;

        // Each call writes one log element; cache lines are grouped under a Core element whenever
        // the core changes from the previous line.
        writeXMLStartLogElement();

        for (CtrvCacheLineHdlr cacheLine : listOfCacheLineHdlrsToLog) {
            // Lines that are not displayable or have no changes are skipped; if none remain, an
            // empty log element with only a timestamp is written.
            if (cacheLine.isDisplayable() && !cacheLine.getCacheLineChanges().isEmpty()) {
                // Compared by reference. Lines from one core that are not adjacent in the list
                // produce separate Core elements.
                if (core != cacheLine.getCoreHdlr()) {
                    if (core != null) {
                        writeXMLEndCoreElement();
                    }

                    core = cacheLine.getCoreHdlr();
                    writeXMLStartCoreElement(core);
                }
                write("    " + cacheLine.getXmlAttributeString());
            }
        }

        if (core != null) {
            writeXMLEndCoreElement();
        }

        writeXMLEndLogElement();
    }

    /**
     * Logs cache line information in string format to the console window
     */
    public void logStringToOutputWindow(CtrvCacheLineHdlrList ctrvCacheLineHdlrList, String strCoreId, String currentPC) {
        writeStartLogElement(strCoreId, currentPC);

        for (CtrvCacheLineHdlr cacheLine : ctrvCacheLineHdlrList) {
            if (cacheLine.isDisplayable() && !cacheLine.getCacheLineChanges().isEmpty()) {
                write(cacheLine.getChangeLogString());
            }
        }
    }

    /**
     * Writes a line of text to standard output.
     */
    public void write(String text) {
        System.out.println(text);
    }

    /**
     * Does nothing.
     */
    public void close() {
    }

    /**
     * Finish an XML log by writing out the XML trailer.
     */
    public void closeXML() {
        write("</CacheTagRamLog>");
    }

    /**
     * Does nothing.
     */
    public void clear() {
    }

    /**
     * Writes the header line of a string format log entry.
     */
    private void writeStartLogElement(String strCoreId, String currentPC)
    {
        TimeStamp timeStamp = new TimeStamp();

        write("----- Core " + strCoreId + " " + "PC=" + currentPC + "  " + timeStamp.getWallclockTime() + " ----- "
                + " : ");
    }

    /**
     * Write the XML starting tag
     */
    private void writeXMLStartLogElement() {
        TimeStamp timeStamp = new TimeStamp();

        write("<log>");
        write("  <TimeStamp>" + timeStamp.getWallclockTime() + "</TimeStamp>");
    }

    /**
     * Write the XML close tag
     */
    private void writeXMLEndLogElement() {
        write("</log>");
    }

    /**
     * Writes the XML core start element; the PC is only included when the core is halted.
     */
    private void writeXMLStartCoreElement(CtrvCoreHdlr core) 
    {
        String PCattribute = "PC=\"0x" + CtrvUtils.get0x8HexString(core.getDspTaskItem().getPC()) + "\" ";
    	
    	// The PC is dropped for any state other than HALTED.
    	if (core.getTargetState() != EnumTargetStates.HALTED) {
        	PCattribute = "";
        }
        
        // The start tag is closed with '>' after the attributes; PCattribute, when present, ends with a
        // trailing space.
        String text = "  <Core Id=\"" +
        			  core.getStrCoreId() + 
        			  "\" Status=\"" + 
        			  core.getTargetState().toString() + 
        			  "\" " +
        			  PCattribute + ">";

        write(text);
    }

    /**
     * Write the XML core closing tag
     */
    private void writeXMLEndCoreElement() {
        write("  </Core>\n");
    }
}
