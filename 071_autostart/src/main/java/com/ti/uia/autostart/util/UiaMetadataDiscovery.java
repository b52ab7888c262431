package com.ti.uia.autostart.util;

import com.ti.uia.autostart.ASTrace;
import com.ti.uia.autostart.UiaTransportProperties;
import com.ti.uia.autostart.enums.EnumNonJTAGTransportType;
import com.ti.uia.autostart.enums.EnumUploadMode;
import com.ti.uia.host.util.SimpleMetaDataParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * @ingroup UplugUtilities
 *
 * @brief Contains methods for locating UIA information within the target program file.
 * Drives the simple metadata parser located in UIA.
 *
 */
public class UiaMetadataDiscovery {

	//////////////////////////////
	/// Methods
	/// 

	/**
	 * @brief Gets the metadata output file for the currently loaded program.
	 * 
     *
	 * @param programName The target program file name extracted from the project properties.
	 * @return The file name of the metadata file for the currently loaded program.
	 * @throws Exception
	 */
	public static String getMetaFile(String XDCPath, String programName) throws Exception {
		String outputFile;

		// XDCPath is used only in the trace message below; the parser receives just the program
		// name.
		outputFile = SimpleMetaDataParser.getRtaMetaFile(programName);
		if (ASTrace.IsTraceInfoEnabled) {
			ASTrace.logInfo("RTA file name returned by SimpleMetaDataParser = " + outputFile, "UiaMetadataDiscovery.getMetaFile(" + XDCPath+","+programName+")", null);
		}

		return outputFile;
	}

	/**
	 * @brief Gets the .xml file from the xs file path retrieved from UIA
	 * 
	 * @param programName The RTA metadata file name.
	 * @return The file name of the XML file for the currently loaded program.
	 */
	public static String getUiaFile(String programName) {

		String outputFile;

		// The returned name is passed through without checking, so the caller must handle whatever
		// the parser returns for a program that has no UIA metadata.
		outputFile = SimpleMetaDataParser.getUiaMetaFile(programName);
		if (ASTrace.IsTraceInfoEnabled) {
			ASTrace.logInfo("UIA file name returned by SimpleMetaDataParser = " + outputFile, "UiaMetadataDiscovery.getUiaFile(" + programName+")", null);
		}

		return outputFile;
	}

	/**
	 * @brief Gets the values for target transport and upload mode
	 * 
	 * @param uiaFileName Name of the UIA.xml metadata file.
	 * @return the transport properties read from the file
	 */
	public static UiaTransportProperties getUiaTransportType(String uiaFileName) {

		// The defaults from a new UiaTransportProperties are returned unchanged when the file is
		// unreadable or has no transport section.
		UiaTransportProperties UTP = new UiaTransportProperties();
		FileReader fReader = null;
		String lineOfText = "";
		File uiaFile = new File(uiaFileName);
		boolean isInTransportSection = false;
		BufferedReader bufferedReader = null;

		try {
			// A missing or unreadable file is not an error here; the caller simply gets the
			// defaults.
			if (uiaFile != null && uiaFile.canRead()) {
				fReader = new FileReader(uiaFile);
				bufferedReader = new BufferedReader(fReader);

				//pull out values from XML

				while(bufferedReader.ready()) {
					lineOfText = bufferedReader.readLine();
					// the transport settings may be in <transport> or <transport2>
					if (lineOfText.indexOf("<transport>") >= 0 || lineOfText.indexOf("<transport2>") >= 0) {
						isInTransportSection = true;
					}
					if (isInTransportSection) {
						// The closing tag is checked before the content tests, so the line holding
						// the end tag itself is not parsed for settings.
						if (lineOfText.indexOf("</transport>") >= 0 || lineOfText.indexOf("</transport2>") >= 0) {
							isInTransportSection = false;
						}
					}

					// limit the processing in this loop to only lines inside the XML transport tag
					if (isInTransportSection) {
						if (lineOfText.indexOf("<nonJtagTransport>") >= 0 || lineOfText.indexOf("<transportType>") >= 0) {
							// These keyword checks are plain substring tests on the whole line,
							// and the first match wins. Any later matching line overwrites an
							// earlier value.
							if (lineOfText.indexOf("ETHERNET") >= 0) {
								UTP.nonJTAGTransportType = EnumNonJTAGTransportType.ETHERNET;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("nonJTAGTransportType = ETHERNET", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							} else if (lineOfText.indexOf("UART") >= 0) {
								UTP.nonJTAGTransportType = EnumNonJTAGTransportType.UART;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("nonJTAGTransportType = UART", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							} else if (lineOfText.indexOf("FILE") >= 0) {
								UTP.nonJTAGTransportType = EnumNonJTAGTransportType.FILE;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("nonJTAGTransportType = FILE", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							} else if (lineOfText.indexOf("USER") >= 0) {
								UTP.nonJTAGTransportType = EnumNonJTAGTransportType.USER;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("nonJTAGTransportType = USER", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							}
						} else if (lineOfText.indexOf("<uploadMode>") >= 0) {
							// Longer names that contain shorter ones must be tested first. If
							// JTAGSTOPMODE were checked earlier, it would also match
							// NONJTAG_AND_JTAGSTOPMODE.
							if (lineOfText.indexOf("SIMULATOR") >= 0) {
								UTP.uploadMode = EnumUploadMode.SIMULATOR;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("uploadMode = SIMULATOR", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							} else if (lineOfText.indexOf("PROBEPOINT") >= 0) {
								UTP.uploadMode = EnumUploadMode.PROBEPOINT;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("uploadMode = PROBEPOINT", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							} else if (lineOfText.indexOf("NONJTAG_AND_JTAGSTOPMODE") >= 0) {
								UTP.uploadMode = EnumUploadMode.NONJTAG_AND_JTAGSTOPMODE;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("uploadMode = NONJTAG_AND_JTAGSTOPMODE", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							} else if (lineOfText.indexOf("JTAGSTOPMODE") >= 0) {	//must be after "NONJTAG_AND_JTAGSTOPMODE" else will match to that sub-string
								UTP.uploadMode = EnumUploadMode.JTAGSTOPMODE;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("uploadMode = JTAGSTOPMODE", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							} else if (lineOfText.indexOf("JTAGRUNMODE") >= 0) {
								UTP.uploadMode = EnumUploadMode.JTAGRUNMODE;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("uploadMode = JTAGRUNMODE", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							} else if (lineOfText.indexOf("NONJTAGTRANSPORT") >= 0) {
								UTP.uploadMode = EnumUploadMode.NONJTAGTRANSPORT;
								if (ASTrace.IsTraceInfoEnabled) {
									ASTrace.logInfo("uploadMode = NONJTAGTRANSPORT", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
								}
							}
						} else if (lineOfText.indexOf("<isNDK>true</isNDK>") >= 0) {
							// NDK information
							UTP.isNDK = true;
							if (ASTrace.IsTraceInfoEnabled) {
								ASTrace.logInfo("isNDK = true", "UiaMetadataDiscovery.getUiaTransportType(" + uiaFileName+")", null);
							}
						}
					}
				}								
			}
		} catch (FileNotFoundException e) {
			// On a read error, the properties are returned with whatever settings had been filled
			// in before the failure.
			return UTP;
		} catch (IOException e) {
			return UTP;
		} finally {
			try {
				if (fReader != null)
					fReader.close();
			} catch (IOException ex) {
			}
			// The BufferedReader is closed after its FileReader has already been closed. Any
			// IOException from either close is ignored.
			try {
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException ex) {
			}
		}
		return UTP;
	}
}
