package com.ti.uia.autostart;

import com.ti.uia.autostart.enums.EnumNonJTAGTransportType;
import com.ti.uia.autostart.enums.EnumTargetType;
import com.ti.uia.autostart.enums.EnumUploadMode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Reads a template .htm welcome page and creates a _ip.html copy with the IP address inserted,
 * or a _j.html copy with a note inserted about the current transport in use <BR>
 */
public class CustomWelcomePageGenerator
{
	public static boolean IS_NONJTAG_AND_JTAGSTOPMODE_ENABLED = false;
	public static String supportedInCCSVersion = ""; // can be used to have dynamic text when release supported

	/**
	 * Constructor for CustomWelcomePageGenerator<br>
	 */
	public CustomWelcomePageGenerator()
	{
		// do nothing
	}

	/**
	 * Create the custom html file next to the template and return the file name to display
	 * 
	 * @param originalFileName
	 *            The full path of the .htm template file
	 * @param ipAdrs
	 *            The detected IP address of the target, or null/empty if none
	 * @param transportProperties
	 * @param isAPreviousSessionActive
	 * @return the created file name, or originalFileName if no custom page was created
	 */
	public String gen(String originalFileName, String ipAdrs, UiaTransportProperties transportProperties,
			boolean isAPreviousSessionActive)
	{
		// Starts as the marker text, so if no branch below replaces it the template line is
		// written back unchanged.
		String customContent = new String("####");
		// A non-empty IP address takes precedence over every transport setting and always produces
		// the _ip page.
		if (ipAdrs != null && ipAdrs.length() > 0)
		{
			customContent = new String("Events can be uploaded from your target using IP address <a href=\"http://"
					+ ipAdrs + "/" + "\"" + " target=\"_blank\"" + ">" + ipAdrs + "</a>");
			return genCommon(originalFileName, "_ip", customContent);
		}
		else
		{
			// Only uploadMode NONE turns this off, so that path returns the template itself rather
			// than a generated page.
			boolean customContentEnabled = true;
			customContent = "Your system is configured to upload events ";
			switch (transportProperties.uploadMode)
			{
			case NONE:
				customContentEnabled = false;
				break;
			case SIMULATOR:
			case PROBEPOINT:
				if (transportProperties.targetType == EnumTargetType.SIMULATOR)
					customContent += "while the simulator is running";
				else
					customContent += "while the target is running using Probe Points (non-real-time)";
				customContent += supportedInCCSVersion;
				customContent += ".";
				break;
			case JTAGSTOPMODE:
				customContent += "when the target halts using JTAG";
				customContent += supportedInCCSVersion;
				customContent += ".";
				break;
			case JTAGRUNMODE:
				customContent += "while the target is running using JTAG";
				customContent += supportedInCCSVersion;
				customContent += ".";
				break;
			case NONJTAGTRANSPORT:
			case NONJTAG_AND_JTAGSTOPMODE:
				switch (transportProperties.nonJTAGTransportType)
				{
				// With no non-JTAG transport, plain NONJTAGTRANSPORT means nothing uploads; the
				// combined mode keeps the opening text for the JTAG clause added below.
				case NONE:
					if (transportProperties.uploadMode == EnumUploadMode.NONJTAGTRANSPORT)
						customContent = "Your system is not configured to upload events.";
					break;
				case ETHERNET:
					customContent += "while the target is running using Ethernet";
					break;
				case UART:
					customContent += "while the target is running using the UART";
					break;
				case FILE:
					customContent += "to a file";
					break;
				case USER:
					customContent += "while the target is running using a user-provided transport";
					break;
				default:
					break;
				}
				// The combined-mode clause depends on the static flag; when it is false the
				// combined mode with transport NONE ends as "Your system is configured to upload
				// events ." with no method named.
				if (IS_NONJTAG_AND_JTAGSTOPMODE_ENABLED && transportProperties.uploadMode == EnumUploadMode.NONJTAG_AND_JTAGSTOPMODE)
				{
					// " and" joins the clause only when a transport phrase was appended before it.
					if (transportProperties.nonJTAGTransportType != EnumNonJTAGTransportType.NONE)
						customContent += " and";
					if (transportProperties.targetType == EnumTargetType.SIMULATOR)
						customContent += " when the target halts using the simulator";
					else
						customContent += " when the target halts using JTAG";
				}
				customContent += ".";
				break;
			default:
				break;
			}	
			// This depends only on the transport type, not on the upload mode, so it can follow
			// text that mentions another transport.
			if (transportProperties.nonJTAGTransportType == EnumNonJTAGTransportType.ETHERNET)
				customContent += "<p>"	+ "IP address will be displayed here when detected..." + "<br>"
						+ "(To manually configure Multicore System Analyzer, use Tools / Multicore System Analyzer / UIA Config)";

			if (isAPreviousSessionActive)
				customContent += "<p>" + "To close a previous Multicore System Analyzer session, use Tools / Multicore System Analyzer / SA Live Session / Remove.";

			// return original - because it is not a valid transport for creating a html version
			if (customContentEnabled == false)
				return originalFileName;
			return genCommon(originalFileName, "_j", customContent);
		}
	}

	/**
	 * Creates an html version of the htm file, replacing every line that contains "####" with the custom content
	 * 
	 * @param originalFileName
	 * @param fileEnding
	 * @param customContent
	 * @return the new file name if the template could be read, otherwise originalFileName
	 */
	private String genCommon(String originalFileName, String fileEnding, String customContent)
	{
		String outputFilename = originalFileName;

		// Assumes the name contains ".htm"; otherwise indexOf returns -1 and substring throws.
		// Example: "welcome.htm" with "_j" gives "welcome_j.html".
		int index = originalFileName.indexOf(".htm");
		String newFileName = originalFileName.substring(0, index) + fileEnding + ".html";

		File fromFile = new File(originalFileName);
		// An unreadable template leaves the original name as the result and creates no file.
		if (fromFile != null && fromFile.canRead() == true)
		{
			FileReader fileReader = null;
			FileWriter fileWriter = null;
			BufferedReader bufReader = null;
			BufferedWriter bufWriter = null;

			String lineOfText = "";
			try
			{
				fileReader = new FileReader(fromFile);
				fileWriter = new FileWriter(newFileName);
				bufReader = new BufferedReader(fileReader);
				bufWriter = new BufferedWriter(fileWriter);

				// ready() can return false before the end of a file that is not yet buffered,
				// which would stop copying early.
				while (bufReader.ready())
				{
					lineOfText = bufReader.readLine();

					// The whole line holding "####" is replaced, so any other markup on that line
					// is dropped.
					if (lineOfText.indexOf("####") >= 0)
						lineOfText = customContent;

					// Lines are always written with "\n", whatever separator the template used.
					bufWriter.write(lineOfText + "\n");
				}
			}
			catch (FileNotFoundException exc)
			{
			}
			catch (IOException exc)
			{
			}
			finally
			{
				try
				{
					if (fileReader != null)
						fileReader.close();
				}
				catch (IOException exc)
				{
				}
				try
				{
					if (bufReader != null)
						bufReader.close();
				}
				catch (IOException exc)
				{
				}
				try
				{
					if (bufWriter != null)
					{
						bufWriter.flush();
						bufReader.close();
					}
				}
				catch (IOException exc)
				{
				}
				try
				{
					if (fileWriter != null)
					{
						fileWriter.flush();
						fileWriter.close();
					}
				}
				catch (IOException exc)
				{
				}
			}
			// Set even when reading or writing failed inside the try, so the name may point at a
			// partial or missing file.
			outputFilename = newFileName;
		}
		return outputFilename;
	}
}
