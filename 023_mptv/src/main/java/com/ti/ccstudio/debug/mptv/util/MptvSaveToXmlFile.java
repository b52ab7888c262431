/*
 * Writes a display list of page table entries to an XML file inside an MMUPageTable root element.
 * The file starts with a comment block describing the MMU and filter settings, then a log element
 * stamped with the wall clock time that holds one line per displayable entry. createXMLFile sets
 * the order: open, header comment, log start, entries, log end, close. The helpers share the
 * single writer field and do nothing when it is null. They print their own write errors and carry
 * on, so a file can be left partly written without createXMLFile seeing any exception.
 */
package com.ti.ccstudio.debug.mptv.util;

import com.ti.ccstudio.debug.memoryserver.util.TimeStamp;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.enums.EnumTargetStates;
import com.ti.ccstudio.debug.mptv.model.MptvCoreHdlr;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlr;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * This class is used to create an xml file containing a virtual to physical memory mapping.
 *
 */

public class MptvSaveToXmlFile
{
    /**
     * Set on each call of createXMLFile and closed in its finally block. Because the method is
     * synchronized, two concurrent calls cannot replace the writer while the other is still
     * writing.
     */
    private FileWriter outputFileWriter = null;

    public synchronized void createXMLFile(String targetName, boolean isShowSummary, boolean isShowPageFaultEntries,
            boolean isShowOnlyMasterPageTable, boolean isMmuEnabled, long adrsRangeMin, long adrsRangeMax,
            int numBaseTableAddresses, long baseTableAdrs0, long baseTableAdrs1, Vector<MptvPteDisplayHdlr> displayList,
            String fileName)
    {
        try
        {
            // FileWriter replaces any existing file. An unusable path throws IOException here,
            // which is the main failure the catch below receives, since the helpers handle their
            // own write errors.
            outputFileWriter = new FileWriter(fileName);
            open();
            writeCommentsAtStart(targetName, isShowSummary, isShowPageFaultEntries, isShowOnlyMasterPageTable, isMmuEnabled,
                    adrsRangeMin, adrsRangeMax, numBaseTableAddresses, baseTableAdrs0, baseTableAdrs1,
                    displayList.size());
            writeStartLogElement();

            // Entries are written in displayList order, each indented four spaces. Entries whose
            // isDisplayable is false are skipped.
            for(int i = 0; i < displayList.size(); i++)
            {
                MptvPteDisplayHdlr pteHdlr = displayList.get(i);
                if(pteHdlr.isDisplayable())
                    write("    " + pteHdlr.getXmlAttributeString());
            }

            writeEndLogElement();
            close();
        }
        catch(IOException ex)
        {
            String nameOfFile = "null";
            if(fileName != null)
            {
                nameOfFile = fileName;
            }
            MptvTrace.logException("Failed trying to write info to file " + nameOfFile, "MptvSaveToXmlFile.createXmlFile",
                    ex, null);
        }
        finally
        {
            try
            {
                // Closing here also covers the IOException path, where close() was never reached.
                // A failure while closing is logged, not thrown.
                if(outputFileWriter != null)
                    outputFileWriter.close();
            }
            catch(Exception ex)
            {
                String nameOfFile = "null";
                if(fileName != null)
                {
                    nameOfFile = fileName;
                }
                MptvTrace.logException("Failed trying to write file " + nameOfFile, "MptvSaveToXmlFile.createXmlFile",
                        ex, null);
            }
        }
    }

    private void writeCommentsAtStart(String targetName, boolean isShowSummary, boolean isShowPageFaultEntries,
            boolean isShowOnlyMasterPageTable, boolean isMmuEnabled, long adrsRangeMin, long adrsRangeMax,
            int numBaseTableAddresses, long baseTableAdrs0, long baseTableAdrs1, int numEntries)
    {
        if(outputFileWriter != null)
        {
            try
            {
                // The header is a single XML comment spanning several lines. targetName is
                // inserted exactly as passed in.
                outputFileWriter.write("<!-- MMU Page Table Data for " + targetName + "\n");
                outputFileWriter.write("    MMU Configuration:\n");
                if(isMmuEnabled)
                    outputFileWriter.write("     - MMU is ON.\n");
                else
                    outputFileWriter.write("     - MMU is OFF.\n");
                outputFileWriter.write("     - MMU Base Table Adrs 0 = 0x" + Long.toHexString(baseTableAdrs0) + "\n");
                // The second base table address is printed only when more than one is configured.
                // For example, numBaseTableAddresses 1 prints only Adrs 0.
                if(numBaseTableAddresses > 1)
                {
                    outputFileWriter.write("     - MMU Base Table Adrs 1 = 0x" + Long.toHexString(baseTableAdrs1) + "\n");
                }
                outputFileWriter.write("    Filter Configuration:\n");
                outputFileWriter.write("     - Page table entry summary view: " + Boolean.toString(isShowSummary) + "\n");
                outputFileWriter.write("     - show page fault entries: " + Boolean.toString(isShowPageFaultEntries) + "\n");
                outputFileWriter.write("     - show only master page table entries: " + Boolean.toString(isShowOnlyMasterPageTable)
                        + "\n");
                outputFileWriter.write("     - address range Min : 0x" + Long.toHexString(adrsRangeMin) + "\n");
                outputFileWriter.write("     - address range Max : 0x" + Long.toHexString(adrsRangeMax) + "\n");
                // numEntries is the full list size, so it can be larger than the number of entry
                // lines written, because non-displayable entries are skipped.
                outputFileWriter.write("    Number of entries: " + Long.toString(numEntries) + "\n");
                outputFileWriter.write("-->\n");
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each call writes one line followed by a newline. A failure is printed to the error stream
     * and ignored, so later writes still run.
     */
    private void write(String text)
    {
        if(outputFileWriter != null)
        {
            try
            {
                outputFileWriter.write(text+"\n");
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void open()
    {
        write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        write("<!-- Texas Instruments Inc. MMU Page Table data -->");
        write("<MMUPageTable>");
    }

    private void close()
    {
        write("</MMUPageTable>");
    }

    private void writeStartLogElement()
    {
        // The timestamp is taken when the log element opens, before any entry is written.
        TimeStamp timeStamp = new TimeStamp();
        write("<log>");
        write("  <TimeStamp>" + timeStamp.getWallclockTime() + "</TimeStamp>");
    }

    private void writeEndLogElement()
    {
        write("</log>");
    }

    private void writeStartCoreElement(MptvCoreHdlr core)
    {
        // The PC attribute is built first and then dropped unless the core is HALTED. A running
        // core therefore gives <Core Id=".." Status=".." /> with no PC attribute.
        String PCattribute = "PC=\"" + MptvUtils.get0x8HexString(core.getDspTaskItem().getPC()) + "\" ";
        if(core.getTargetState() != EnumTargetStates.HALTED)
        {
            PCattribute = "";
        }
        String text = "  <Core Id=\"" + core.getStrCoreId() + "\" Status=\"" + core.getTargetState().toString() + "\" " +
                PCattribute + "/>";
        write(text);
    }

    @SuppressWarnings("unused")
    private void writeEndCoreElement()
    {
        write("  </Core>");
    }
}
