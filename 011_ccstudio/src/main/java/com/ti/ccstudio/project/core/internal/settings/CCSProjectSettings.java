package com.ti.ccstudio.project.core.internal.settings;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class used for getting and setting CCS project-specific settings in the .ccsproject
 */
public class CCSProjectSettings {

	/**
	 * Process-wide cache and reader/writer for per-project settings kept in the .ccsproject XML
	 * file. Access is serialised on the singleton.
	 */
	public static final String SETTINGS_FILE_NAME = ".ccsproject";
	
	/* Settings in the .ccsproject */
	private static final String ID__DEVICE = "deviceVariant";
	private static final String ID__DEVICE_FAMILY = "deviceFamily";
	private static final String ID__DEVICE_ENDIANESS = "deviceEndianness";
	private static final String ID__CONNECTION = "connection";
	private static final String ID__DEFAULT_CONFIGURATION = "defaultConfiguration";
	private static final String ID__CODEGEN_TOOL_VERSION = "codegenToolVersion";
	private static final String ID__IS_ELF_FORMAT = "isElfFormat";
	private static final String ID__LINKER_CMD_FILE = "linkerCommandFile";
	private static final String ID__RTS = "rts";
	private static final String ID__TEMPLATE_PROPERTIES = "templateProperties";
	private static final String ID__IS_TARGET_MANUAL = "isTargetManual";
	private static final String ID__CREATE_SLAVE_PROJECTS = "createSlaveProjects";
	private static final String ID__IGNORE_DEFAULT_DEVICE_SETTINGS = "ignoreDefaultDeviceSettings";
	private static final String ID__PROPERTY_VALUE = "value";

	/** Instance of this class */
	public static final CCSProjectSettings INSTANCE = new CCSProjectSettings();
	
	
	/* [ Project -> [ Property -> Value ] ] */
	private final Map<IProject, Map<String, String>> cache = new HashMap<>();
	
	
	/* Singleton */
	private CCSProjectSettings() {
		/* Setup a listener so that when a project is closed or deleted, cached settings
		 * are removed
		 */
		ProjectStateMonitor.INSTANCE.addListener(new AProjectStateAdapter() {
			// Dropping the entry forces a re-read from disk if the project is loaded again.
			@Override
			public void onProjectUnloaded(IProject project) throws CoreException {
				cache.remove(project);
			}
		});
	}

	
	/**
	 * Gets the desired device variant of the project
	 * 
	 * @param project The project to get the target device of
	 * @return The desired device variant
	 */
	public static String getDevice(IProject project) {
		return INSTANCE.getProperty(project, ID__DEVICE);
	}

	/**
	 * Sets the desired device variant of the project
	 * 
	 * @param project The project to set the property on
	 * @param value The desired device variant
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setDevice(IProject project, String value, boolean saveImmediately) {
		INSTANCE.setProperty(project, ID__DEVICE, value, saveImmediately);
	}
	
	
	/**
	 * Gets the desired device family of the project
	 * 
	 * @param project The project to get the property of
	 * @return The desired family
	 */
	public static ISAFamily getDeviceFamily(IProject project) {
		return ISAFamily.getInstance(INSTANCE.getProperty(project, ID__DEVICE_FAMILY));
	}

	/**
	 * Sets the desired device family of the project
	 * 
	 * @param project The project to set the property on
	 * @param family The desired family
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setDeviceFamily(IProject project, ISAFamily family, boolean saveImmediately) {
		INSTANCE.setProperty(project, ID__DEVICE_FAMILY, family.getId(), saveImmediately);
	}

	
	/**
	 * Gets the desired connection of the project
	 * 
	 * @param project The project to get the property of
	 * @return The desired connection
	 */
	public static SystemSetupWriter.SetupItem getConnection(IProject project) {
		// The file stores the connection relative to the CCS base directory; it is made absolute
		// before lookup.
		String connectionFilePath = PathManager.toAbsolute(INSTANCE.getProperty(project, ID__CONNECTION), PathManager.INSTANCE.getCCSBaseDir());
		return CCStudioPlugin.getDefault().getSystemSetupWriter().findConnection(connectionFilePath);
	}

	/**
	 * Sets the desired connection of the project
	 * 
	 * @param project The project to set the property on
	 * @param connection The desired connection
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setConnection(IProject project, SystemSetupWriter.SetupItem connection, boolean saveImmediately) {
		// A null connection stores a null value, and saveSettings skips null values, so the entry
		// is dropped from the file.
		String connectionFilePath = connection == null ?
				null :
				PathManager.toRelative(connection.fileName, PathManager.INSTANCE.getCCSBaseDir());
		INSTANCE.setProperty(project, ID__CONNECTION, connectionFilePath, saveImmediately);
	}

	/**
	 * Gets the default build configuration of the project
	 * 
	 * @param project The project to get the property of
	 * @return The default build configuration
	 */
	public static IConfiguration getDefaultBuildConfiguration(IProject project) {
		// The default configuration is stored by name and looked up again on each read.
		return CTIProjectCoreUtils.findBuildConfigurationByName(INSTANCE.getProperty(project, ID__DEFAULT_CONFIGURATION), project);
	}

	/**
	 * Sets the default build configuration of the project
	 * 
	 * @param project The project to set the property on
	 * @param configuration The default build configuration
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setDefaultBuildConfiguration(IProject project, IConfiguration configuration, boolean saveImmediately) {
		if (configuration != null) {
			INSTANCE.setProperty(project, ID__DEFAULT_CONFIGURATION, configuration.getName(), saveImmediately);
		}
	}

	/**
	 * Gets the desired endianness of the project
	 * 
	 * @param project The project to get the property of
	 * @return The desired endianness
	 */
	public static ICommonTypes.Endianness getEndianness(IProject project) {
		return ICommonTypes.Endianness.fromString(INSTANCE.getProperty(project, ID__DEVICE_ENDIANESS));
	}

	/**
	 * Sets the desired endianness of the project
	 * 
	 * @param project The project to set the property on
	 * @param value The desired endianness
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setEndianness(IProject project, ICommonTypes.Endianness value, boolean saveImmediately) {
		if (value != null) {
			INSTANCE.setProperty(project, ID__DEVICE_ENDIANESS, value.toString(), saveImmediately);
		}
	}

	/**
	 * Gets the code-generation tool version of the project
	 * 
	 * @param project The project to get the property of
	 * @return The desired code-generation tool version
	 */
	public static String getCodegenToolVersion(IProject project) {
		return INSTANCE.getProperty(project, ID__CODEGEN_TOOL_VERSION);
	}

	/**
	 * Sets the code-generation tool version of the project
	 * 
	 * @param project The project to set the property on
	 * @param value The desired code-generation tool version
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setCodegenToolVersion(IProject project, String value, boolean saveImmediately) {
		INSTANCE.setProperty(project, ID__CODEGEN_TOOL_VERSION, value, saveImmediately);
	}

	/**
	 * Gets whether or not the project is elf-format
	 * 
	 * @param project The project to get the property of
	 * @return Whether or not the project is elf-format
	 */
	public static String isElfFormat(IProject project) {
		return INSTANCE.getProperty(project, ID__IS_ELF_FORMAT);
	}

	/**
	 * Sets whether or not the project is elf-format
	 * 
	 * @param project The project to set the property on
	 * @param value Whether or not the project is elf-format
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setIsElfFormat(IProject project, boolean value, boolean saveImmediately) {
		INSTANCE.setProperty(project, ID__IS_ELF_FORMAT, Boolean.toString(value), saveImmediately);
	}

	/**
	 * Gets the linker command file of the project
	 * 
	 * @param project The project to get the property of
	 * @return The desired linker command file
	 */
	public static IPath getLinkerCommandFile(IProject project) {
		// Only the file name is kept. A stored "dir/app.cmd" comes back as "app.cmd", and a
		// missing or empty value gives Path.EMPTY.
		String pathString = INSTANCE.getProperty(project, ID__LINKER_CMD_FILE);
		if (pathString == null) {
			return Path.EMPTY;
		} else {
			IPath path = Path.fromOSString(pathString);
			if( path.isEmpty()){
				return Path.EMPTY;
			}else{
				return Path.fromOSString(path.lastSegment());
			}
		}
	}

	/**
	 * Sets the linker command file of the project
	 * 
	 * @param project The project to set the property on
	 * @param value The desired linker command file
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setLinkerCommandFile(IProject project, IPath value, boolean saveImmediately) {
		if (value == null) {
			return;
		}
		
		if (value.isEmpty() ) {
			return;
		}
		
		// Only the last segment is stored, so directory parts of the path are discarded. Null or
		// empty paths leave the setting unchanged.
		INSTANCE.setProperty(project, ID__LINKER_CMD_FILE, value.lastSegment(), saveImmediately);
	}
	
	/**
	 * Gets the runtime support library of the project
	 * 
	 * @param project The project to get the property of
	 * @return The desired runtime support library path
	 */
	public static IPath getRTSLibrary(IProject project) {
		String pathString = INSTANCE.getProperty(project, ID__RTS);
		if (pathString == null) {
			return Path.EMPTY;
		} else {
			return Path.fromOSString(pathString);
		}
	}

	/**
	 * Sets the runtime support library of the project
	 * 
	 * @param project The project to set the property on
	 * @param value The desired RTS library path
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public static void setRTSLibrary(IProject project, IPath value, boolean saveImmediately) {
		if (value == null) {
			return;
		}
		
		INSTANCE.setProperty(project, ID__RTS, value.toString(), saveImmediately);
	}

	/**
	 * Gets the template properties of the project
	 * 
	 * @param project The project to get the property of
	 * @return The desired template properties
	 */
	public static Map<String, String> getTemplateProperties(IProject project) {
		// Format is "k1=v1,k2=v2," and order is kept. Pairs without '=' are skipped. Values split
		// on the first '=' only, so "a=b=c" gives key "a" and value "b=c". Keys or values
		// containing ',' do not round-trip.
		String valueString = INSTANCE.getProperty(project, ID__TEMPLATE_PROPERTIES);
		if (valueString == null) {
			return Collections.emptyMap();
		}
		
		Map<String, String> value = new LinkedHashMap<String, String>();
		
		for(String pair : valueString.split(",")) {
			String[] tokens = pair.split("=", 2);
			if(tokens.length == 2) {
				value.put(tokens[0], tokens[1]);
			}
		}
		
		return value;
	}

	/**
	 * Sets the template properties of the project
	 * 
	 * @param project The project to set the property on
	 * @param value The desired template properties to be set
	 */
	public static void setTemplateProperties(IProject project, Map<String, String> value) {
		if (value == null) {
			return;
		}
		
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : value.entrySet()) {
			sb.append(e.getKey() + '=' + e.getValue() + ',');
		}
		
		// Template properties are always written to disk at once.
		INSTANCE.setProperty(project, ID__TEMPLATE_PROPERTIES, sb.toString(), true);
	}

	/**
	 * Returns whether or not the target-configuration file is manually generated or auto-generated from the template 
	 * 
	 * @param project The project to get the property of
	 * @return Whether or not manual
	 */
	public static boolean isTargetConfigurationManual(IProject project){
		return Boolean.parseBoolean(INSTANCE.getProperty(project, ID__IS_TARGET_MANUAL));
	}
	
	/**
	 * Sets whether or not the target-configuration file is manually generated or auto-generated from the template 
	 * 
	 * @param project The project to set the property on
	 * @param isManual Whether or not the user has manually edited and will manage the target-configuration file themselves
	 */	
	public static void setIsTargetConfigurationManual(IProject project, boolean isManual){
		INSTANCE.setProperty(project, ID__IS_TARGET_MANUAL, Boolean.toString(isManual), true);
	}
	
	/**
	 * Null means the setting was never stored, which differs from an empty set. Tokens are
	 * trimmed, empties dropped and duplicates removed.
	 */
	public static Set<String> getCreateSlaveProjects(IProject project) {
		String value = INSTANCE.getProperty(project, ID__CREATE_SLAVE_PROJECTS);
		if (value == null) {
			return null;
		}
		
		Set<String> directives = new LinkedHashSet<>();
		for (String token : value.split(",")) {
			if (token != null && !(token = token.trim()).isEmpty()) {
				directives.add(token);
			}
		}
		
		return directives;
	}
	
	public static void setCreateSlaveProjects(IProject project, Set<String> directives) {
		StringBuilder sb = new StringBuilder();
		
		// Each directive gets a trailing comma; the reader ignores the empty last token.
		for (String directive : directives) {
			sb.append(directive + ',');
		}
		
		INSTANCE.setProperty(project, ID__CREATE_SLAVE_PROJECTS, sb.toString(), true);
	}
	
	/**
	 * Returns whether or not the default device settings are ignored for the project
	 * 
	 * @param project The project to get the property of
	 * @return Whether or not the default device settings are ignored
	 */
	public static boolean getIgnoreDefaultDeviceSettings(IProject project){
		return Boolean.parseBoolean(INSTANCE.getProperty(project, ID__IGNORE_DEFAULT_DEVICE_SETTINGS));
	}
	
	/**
	 * Sets whether or not the default device settings are ignored for the project
	 * 
	 * @param project The project to set the property on
	 * @param value Whether or not the default device settings are ignored
	 */
	public static void setIgnoreDefaultDeviceSettings(IProject project, boolean value){
		INSTANCE.setProperty(project, ID__IGNORE_DEFAULT_DEVICE_SETTINGS, 
				Boolean.toString(value), true);
	}
	
	
	/**
	 * Gets the specified property from the specified project's .ccsproject file
	 * 
	 * @param project The project to get the property from
	 * @param propertyId The property to get from the project
	 * @return The property value if it exists, and null otherwise
	 */
	public String getProperty(IProject project, String propertyId) {
		if (project == null) {
			return null;
		}
		
		// Loading and cache access must happen under the same lock as saveSettings so a write
		// never sees a half-built map.
		synchronized (this) {
			Map<String, String> settings = loadSettings(project);
			if (settings == null) {
				return null;
			}
			
			return settings.get(propertyId);
		}
	}


	/**
	 * Sets the specified property in the specified project's .ccsproject file
	 * 
	 * @param project The project to set the property on
	 * @param propertyId The property to set in the project
	 * @param value The property value to set
	 * @param saveImmediately Whether or not this setting should be saved to disk immediately
	 */
	public void setProperty(IProject project, String propertyId, String value, boolean saveImmediately) {
		if (project == null) {
			return;
		}
		
		synchronized (this) {
			Map<String, String> settings = loadSettings(project);
			if (settings == null) {
				return;
			}
			
			settings.put(propertyId, value);
		}

		// The save happens outside the lock; saveSettings takes it again while writing.
		if (saveImmediately) {
			saveSettings(project);
		}
	}

	
	/**
	 * Loads (or retrieves from cache) a CCS project's settings from the .ccsproject file
	 * 
	 * @param project The project
	 * @return The map of properties in the in the project's .ccsproject file
	 */
	private Map<String, String> loadSettings(IProject project) {
		// Non-CCS projects get no cache entry, so every property read returns null and every write
		// is ignored.
		if (!ProjectCoreUtils.isCCSProject(project)) {
			return null;
		}
		
		synchronized (this) {
			Map<String, String> settings = cache.get(project);
			if(settings != null) {
				return settings;
			}
			
			/* Create the cache entry for this one */
			cache.put(project, settings = new LinkedHashMap<String, String>());
			
			
			/* Read the .ccsproject file */
			File settingsFile = project.getLocation().append(SETTINGS_FILE_NAME).toFile();
			if(!settingsFile.exists()) {
				return settings;
			}
			
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				/* Do not resolve external entities or DTDs */
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder parser = factory.newDocumentBuilder();
				Document document = parser.parse(settingsFile);
				
				/* Find the root element */
				Node node = document.getFirstChild();
				// The root is matched case-insensitively and any leading nodes are skipped.
				// Without a projectOptions element the map stays empty.
				while(node != null && !node.getNodeName().equalsIgnoreCase("projectOptions")) {
					node = node.getNextSibling();
				}
				
				if(node != null) {
					/* Go through the elements of the root element and add them to the map */
					NodeList children = node.getChildNodes();
					for(int i = 0; i < children.getLength(); i++) {
						Node child = children.item(i);
						if(child instanceof Element) {
							String value = ((Element) child).getAttribute(ID__PROPERTY_VALUE);
							
							// getAttribute returns "" for a missing attribute, so absent values
							// are stored as empty strings.
							if (value == null) {
								value = "";
							}
							
							// Each child element's tag name is the property id, and its "value"
							// attribute is the property value.
							settings.put(child.getNodeName(), value);
						}
					}
				}
			} catch(Exception e){
				/* Log the exception, ignore exception otherwise */
				ProjectCorePlugin.log(e);
			}
			
			return settings;
		}
	}
	

	/**
	 * Saves a CCS projects settings into it's .ccsproject file. Does nothing if not a CCS
	 * project.
	 * 
	 * @param project The project to save the settings for
	 */
	public void saveSettings(IProject project) {
		if (!ProjectCoreUtils.isCCSProject(project)) {
			return;
		}
		
		/* Validate the edit of the settings file if it is read-only */
		IFile settingsResource = project.getFile(SETTINGS_FILE_NAME);
		// A read-only file asks the workspace for permission to edit, and the user may be
		// prompted. If that is refused, nothing is written and cached changes stay only in memory.
		if (settingsResource != null && settingsResource.exists() && settingsResource.isReadOnly()) {
			IStatus s = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { settingsResource }, IWorkspace.VALIDATE_PROMPT);
			if (!s.isOK()) {
				return;
			}
		}
		
		
		/* Write the settings to the file */
		synchronized (this) {
			File settingsFile = project.getLocation().append(SETTINGS_FILE_NAME).toFile();
			Map<String, String> settings = cache.get(project);
			// Only cached, already-loaded settings are written; an unloaded project leaves the
			// file untouched.
			if (settings == null) {
				return;
			}

			Writer f = null;
			
			try {
				// The file is fully rewritten from the cache, so keys edited on disk since loading
				// are lost.
				f = new OutputStreamWriter(new FileOutputStream(settingsFile), StandardCharsets.UTF_8);
				f.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
				f.write("<?ccsproject version=\"1.0\"?>\n");
				f.write("<projectOptions>\n");
				for (Map.Entry<String, String> e : settings.entrySet()) {
					String id = e.getKey();
					String value = e.getValue();
					// Entries with a null id or value are left out of the file.
					if (id == null || value == null) {
						continue;
					}
					
					/* Replace special characters with escape sequences. */
					value = value.replaceAll("&", "&amp;");
					value = value.replaceAll("<", "&lt;");
					value = value.replaceAll(">", "&gt;");
					value = value.replaceAll("'", "&apos;");
					value = value.replaceAll("\"", "&quot;");
					// Ids are written unescaped as element names, so they must be valid XML names.
					f.write("\t<" + id + " " + ID__PROPERTY_VALUE + "=\"" + value + "\"/>\n");
				}
				f.write("</projectOptions>\n");
			} catch(IOException e) {
				/* Log exception, ignore exception otherwise */
				ProjectCorePlugin.log(e);
			} finally {
				if (f != null) {
					try {
						f.close();
					} catch(IOException e) {}
				}
			}
		}
		
		// The workspace is refreshed so that Eclipse sees the file written directly through
		// java.io.
		try {
			if(settingsResource != null) {
				settingsResource.refreshLocal(IResource.DEPTH_ZERO, null);
			}
		} catch(CoreException e) {}
	}
	
}
