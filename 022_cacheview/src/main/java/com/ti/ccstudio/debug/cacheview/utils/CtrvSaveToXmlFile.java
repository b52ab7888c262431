package com.ti.ccstudio.debug.cacheview.utils;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.enums.EnumTargetStates;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlrList;
import com.ti.ccstudio.debug.cacheview.models.CtrvCoreHdlr;
import com.ti.ccstudio.debug.memoryserver.util.TimeStamp;

import java.io.FileWriter;
import java.io.IOException;

/**
 * This is the class that handles writing the cache data to an XML file.
 *
 */
public class CtrvSaveToXmlFile {
	
	private FileWriter outputFileWriter = null;
	
	/**
	 * This writes all the displayable cache data to a file.
	 * 
	 * @param ctrvCacheLineHdlrList - the list of cache line handlers to write.
	 * @param fileName - the name of the file to use.
	 */
	public void createXMLFile(final CtrvCacheLineHdlrList ctrvCacheLineHdlrList, final String fileName) {
		// The writer is closed in the finally block on both success and failure, so a partially
		// written file is still released.
		try {					
			//Create new FileWriter
			outputFileWriter = new FileWriter(fileName);     
			
			open();
			writeStartLogElement();

			//Add TAG-RAM info to FileWriter
			if (ctrvCacheLineHdlrList != null && ctrvCacheLineHdlrList.size() > 0) {
				int numCacheLines = ctrvCacheLineHdlrList.size();
				
				// Only lines reporting isDisplayable are written, so the file mirrors what the
				// view currently shows rather than every cache line.
				for (int i = 0; i < numCacheLines; i++) {		
					CtrvCacheLineHdlr cacheLineHdlr = ctrvCacheLineHdlrList.get(i);
					
					if (cacheLineHdlr.isDisplayable()) {
						final String valuesToSave = cacheLineHdlr.getXmlAttributeString();
						write("    " + valuesToSave);
					}
				}
			} else {
				// A null or empty list still produces a well-formed document, with a comment in
				// place of cache lines.
				write("     <!-- no cache lines to save -->\n");
			}
			
			writeEndLogElement();
			close();
		} catch (IOException ex) {
			// Guards the log message when no file name was given, which is also the case that
			// makes the FileWriter constructor fail.
			final String nameOfFile = (fileName != null ? fileName : "null"); 
			CtrvTrace.logException("Failed trying to write info to file " + nameOfFile, "CtrvSaveToXmlFile.createXmlFile", ex, null);
		} finally {
			try {
				if(outputFileWriter != null) {
					outputFileWriter.close();
				}
			} catch (Exception ex) {
				final String nameOfFile2 = (fileName != null ? fileName : "null");
				CtrvTrace.logException("Failed trying to write file " + nameOfFile2, "CtrvSaveToXmlFile.createXmlFile", ex, null);
			}
		}
	}

	/**
	 * This writes a single line (adding '\n' for new line) to the output file writer 
	 * @param text - the string to write.
	 */
	private void write(final String text) {
		// Does nothing before the writer exists; write errors are only printed, so the caller is
		// not told a line was lost.
		if (outputFileWriter != null) {
			try {
				outputFileWriter.write(text + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This writes all the lines needed when opening an XML file. 
	 */
	private void open() {
		write("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		write("<!-- Acme Corp. Cache Tag RAM data -->");
		write("<CacheView>");		
	}
	
	/**
	 * This writes all the lines needed when closing an XML file.
	 */
	private void close() {
		write("</CacheView>");
	}
	
	/**
	 * This writes the lines that begin the "log" section, including the time stamp.
	 */
	private void writeStartLogElement() {
		TimeStamp timeStamp = new TimeStamp();
		write("<log>");
		write("  <TimeStamp>" + timeStamp.getWallclockTime() + "</TimeStamp>");
	}
	
	private void writeEndLogElement() {
		write("</log>");
	}

	/**
	 * This writes the line that begins the "core" subsection in XML file.
	 * @param core - the core of the file to write lines for. 
	 */
	protected void writeStartCoreElement(final CtrvCoreHdlr core) {
		// Builds the PC attribute first and drops it below unless the core is halted, so the PC is
		// only reported for a halted target.
		String PCattribute = "PC=\"" + CtrvUtils.get0x8HexString(core.getDspTaskItem().getPC()) + "\" ";

		if (core.getTargetState() != EnumTargetStates.HALTED) {
			PCattribute = "";
		}
		
		// Emitted as a self-closing element, so it is complete on its own without
		// writeEndCoreElement.
		final String text = "  <Core Id=\"" + core.getStrCoreId() + "\" Status=\"" + core.getTargetState().toString() + "\" " + PCattribute + "/>";
		write(text);		
	}
	
	protected void writeEndCoreElement() {
		write("  </Core>");		
	}

}
