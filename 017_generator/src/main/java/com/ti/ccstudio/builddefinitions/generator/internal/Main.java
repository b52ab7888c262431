/*
 * Development entry point that regenerates tool definition files from native XML definitions found
 * in a workspace. main takes the generator project path and either one file or folder, or "-all",
 * and processWorkspaceDir passes the work on to processProjectFolder and processInputFile. The
 * name of each input file gives an ISA family id and a version string, and the family descriptor
 * is read from the project's device definitions and cached. One static BuildDefinitionsGenerator
 * and one DocumentBuilder are created on first use and reused for every later file.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator;
import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator.ISAFamilyDescriptor;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Main {
	/**
	 * Descriptors are cached by the family id taken from input file names, so a family's device
	 * definitions are scanned only once per run.
	 */
	private static Map<String,ISAFamilyDescriptor> isaFamilyIdsToDescriptors = new HashMap<String,ISAFamilyDescriptor>();
	private static DocumentBuilder docBuilder;
	private static BuildDefinitionsGenerator generator;

	
	/**
	 * main() for development purposes only.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			return;
		}
		
		System.setProperty("ccs.inDevelopmentMode", Boolean.TRUE.toString());
		
		String generatorProjectPath = args[0];
		String selectedFilePath = args[1];
		// The legacy flag is set only when exactly three arguments are given and the third is
		// "-legacy".
		boolean inLegacySupportMode = (args.length == 3) ? "-legacy".equals(args[2]) : false;
		File generatorProjectRoot = new File(generatorProjectPath);
		// The workspace is the parent of the generator project folder, and "-all" looks for
		// project folders there.
		File workspaceDir = generatorProjectRoot.getParentFile();
		
		try {
			processWorkspaceDir(workspaceDir, selectedFilePath, generatorProjectRoot, inLegacySupportMode);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	private static void processWorkspaceDir(File workspaceDir, String selectedFilePath, final File generatorProjectRoot, boolean inLegacySupportMode) throws Exception {
		// With "-all", every build definitions project directly in the workspace is processed.
		// Otherwise the path must be such a project or a native definition file, and any other
		// path is silently ignored.
		if ("-all".equals(selectedFilePath)) {
			File[] projectFolders = workspaceDir.listFiles(new FileFilter() {
				public boolean accept(File f) {
					return isBuildDefinitionsProject(f);
				}
			});
			
			for (File projectFolder : projectFolders) {
				processProjectFolder(projectFolder, generatorProjectRoot, inLegacySupportMode);
			}
		} else {
			File selectedFile = new File(selectedFilePath);
			
			if (isBuildDefinitionsProject(selectedFile)) {
				processProjectFolder(selectedFile, generatorProjectRoot, inLegacySupportMode);
			} else if (isNativeDefinitionFile(selectedFile)) {
				processInputFile(selectedFile, generatorProjectRoot, inLegacySupportMode);
			}
		}
	}
	
	private static void processProjectFolder(File projectFolder, final File generatorProjectRoot, boolean inLegacySupportMode) throws Exception {
		// Only files directly inside resources/buildDefinitions/native are read, and subfolders
		// are not searched.
		File nativeDefsFolder = new File(projectFolder, "resources/buildDefinitions/native");
		File[] inputFiles = nativeDefsFolder.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return isNativeDefinitionFile(f);
			}
		});
		
		for (File inputFile : inputFiles) {
			processInputFile(inputFile, generatorProjectRoot, inLegacySupportMode);
		}	
	}
	
	private static void processInputFile(File inputFile, File generatorProjectRoot, boolean inLegacySupportMode) throws Exception {
		String inputFilePath = inputFile.getAbsolutePath();
		String inputFileName = inputFile.getName();
		
		// For a name such as "abc_5.1.xml" this leaves "abc_5.1". The text before the first
		// underscore, "abc", becomes the family id and "5.1" goes to extractDefinitionVersion. A
		// name without an underscore makes substring throw.
		inputFileName = inputFileName.substring(0, inputFileName.indexOf(".xml"));
		
		int iUnderscore = inputFileName.indexOf('_');
		
		String isaFamilyId = inputFileName.substring(0, iUnderscore);
		String definitionVersion = BuildDefinitionsGenerator.extractDefinitionVersion(inputFileName.substring(iUnderscore + 1));
		// The lookup runs outside the try below, so its exceptions end the remaining loop.
		// Generation errors are only printed, and the next file is still processed.
		ISAFamilyDescriptor isaFamily = getISAFamilyDescriptor(isaFamilyId, inputFile);
		
		System.out.println("Processing: " + inputFilePath);
		
		try {
			// The generator is built once with the project root and legacy flag of the first call,
			// and later files reuse it.
			if (generator == null) {
				generator = new BuildDefinitionsGenerator(generatorProjectRoot, null, true, inLegacySupportMode);
			}
			generator.generateToolDefinitionFile(inputFile, isaFamily, definitionVersion, true);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}
	
	private static ISAFamilyDescriptor getISAFamilyDescriptor(String isaFamilyId, File inputFile) throws Exception {
		ISAFamilyDescriptor descriptor = isaFamilyIdsToDescriptors.get(isaFamilyId);
		
		if (descriptor == null) {
			// For an input file at resources/buildDefinitions/native/x.xml, going three parents up
			// reaches resources, so device definitions are read from resources/deviceDefinitions.
			File deviceDefFolder = new File(inputFile.getParentFile().getParentFile().getParentFile(), "deviceDefinitions");
			
			if (docBuilder == null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Don't resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				docBuilder = factory.newDocumentBuilder();
			}
			
			// Only the root's direct children are checked. The first isaFamily element found in
			// listFiles order is used, and its id is not compared with isaFamilyId.
			for (File deviceDefFile : deviceDefFolder.listFiles()) {
				if (deviceDefFile.isFile() && deviceDefFile.getName().endsWith(".xml")) {
					Document doc = docBuilder.parse(deviceDefFile);
					Element root = doc.getDocumentElement();
					NodeList nodes = root.getChildNodes();
					
					for (int i = 0; i < nodes.getLength(); ++i) {
						Node node = nodes.item(i);
						
						if ("isaFamily".equals(node.getNodeName())) {
							descriptor = new ISAFamilyDescriptor(
									node.getAttributes().getNamedItem("id").getNodeValue(),
									node.getAttributes().getNamedItem("name").getNodeValue()
							);
							break;
						}
					}
					
					if (descriptor != null) {
						break;
					}
				}
			}
			
			// If no file has an isaFamily element, null is stored and returned, and the next
			// lookup for this id scans again.
			isaFamilyIdsToDescriptors.put(isaFamilyId, descriptor);
			return descriptor;
		} else {
			return descriptor;
		}
	}
	
	private static boolean isBuildDefinitionsProject(File f) {
		// A project is recognised by its folder name prefix together with a
		// resources/buildDefinitions subfolder.
		if (f.isDirectory() && f.getName().startsWith("com.ti.ccstudio.buildDefinitions.")) {
			File resFolder = new File(f, "resources/buildDefinitions");
			
			if (resFolder.isDirectory()) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isNativeDefinitionFile(File f) {
		// Only the immediate parent folder name is checked, so any .xml file in a folder called
		// native qualifies.
		if (f.isFile() && f.getName().endsWith(".xml") && f.getParentFile().getName().equals("native")) {
			return true;
		}
		return false;
	}
}
