package com.ti.ccstudio.builddefinitions.generator;

import com.ti.ccstudio.builddefinitions.generator.internal.AGenerator;
import com.ti.ccstudio.builddefinitions.generator.internal.Generator;
import com.ti.ccstudio.builddefinitions.generator.internal.TemplateProcessor;
import com.ti.ccstudio.builddefinitions.generator.internal.legacy.LegacyGenerator;
import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * BuildDefinitionsGenerator
 * <ul>
 * <li>parses the tool native definitions XML format and produces equivalent CCS
 * buildDefinitions plug-in's extension XML text</li>
 * <li>relies on the generated XML text being compliant with the NGXP extension XML
 * format</li>
 * </ul>
 * <p>
 * There are 2 modes of use while debugging the generator's final text output (i.e. extension XML
 * text):
 * <dl>
 * <dt>Development mode</dt>
 * <dd>
 * In this mode, the generator writes the extension XML text it produces next to the native
 * definition files it processes. Debugging this final output is thus as simple as opening the
 * files in the Editor !
 * </dd>
 * <dt>Normal mode</dt>
 * <dd>
 * In this mode, the generator uses a cache directory passed in as argument to its constructor.
 * Debugging requires finding and copying out the output files (extension XML text) of interest.
 * </dd>
 * </dl>
 * </p>
 * <p>
 * There are also 2 modes of use while debugging the Java API's operation:
 * <dl>
 * <dt>Normal mode</dt>
 * <dd>
 * The CCS Plugin's usual mode of operation. 
 * </dd>
 * <dt>Legacy support mode</dt>
 * <dd>
 * In this mode, the generated extension XML text resembles the extension XML text as it was
 * produced by earlier releases of this generator.
 * </dd>
 * </dl>
 * </p>
 */
public final class BuildDefinitionsGenerator {
    
    /**
     * Generator's bundle id
     */
    public static final String BUNDLE_ID = "com.ti.ccstudio.builddefinitions.generator";
    /**
     * Owner of the extension XML names used by this version of the generator
     */
    public static final String GENERATED_ARTIFACT_VERSION = "6.0.0";
    
    /**
     * An approximative average file length of a source tool definition file (VIZXML format)
     */
    public static final int AVG_TOOL_DEFINITION_FILE_LENGTH = 150 * 1024;
    
    /**
     * Descriptor of an ISA family
     */
    public static class ISAFamilyDescriptor {
        /**
         * The family id
         */
        public final String id;
        /**
         * The family name
         */
        public final String name;
        
        /**
         * ISAFamilyDescriptor's constructor
         *
         * @param id The family id
         * @param name The family name
         */
        public ISAFamilyDescriptor(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }
    
    /**
     * UTility class used by the BuildDefinitionsGenerator public API
     *
     */
    private static class OutputStreamReader extends Thread {
        
        /**
         * Process whose standard output is captured
         */
        private Process proc;
        /**
         * File bound to the OutputStreamReader thread
         */
        private File outFile;
        
        /**
         * Default constructor for OutputStreamReader instances
         *
         * @param proc Process whose standard output is captured
         * @param outFile File bound to the OutputStreamReader thread
         */
        public OutputStreamReader(Process proc, File outFile) {
            this.proc = proc;
            this.outFile = outFile;
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Thread#run()
         */
        public void run() {
            BufferedInputStream is = null;
            BufferedOutputStream os = null;
            
            try {
                is = new BufferedInputStream(proc.getInputStream(), AVG_TOOL_DEFINITION_FILE_LENGTH);
                // FileOutputStream throws an IOException when the parent directory is missing, so
                // callers create it with mkdirs() before starting this thread.
                os = new BufferedOutputStream(
                        new FileOutputStream(outFile),
                        AVG_TOOL_DEFINITION_FILE_LENGTH);
                
                byte[] b = new byte[AVG_TOOL_DEFINITION_FILE_LENGTH];
                // read returns -1 only at end of stream, which comes once the process closes its
                // standard output. Each chunk writes exactly the c bytes read, which can be fewer
                // than the array length.
                for (int c = is.read(b); c != -1; c = is.read(b)) {
                    os.write(b, 0, c);
                }
            }
            catch (IOException e) {
                // Clearing outFile is the failure signal that getResult() hands back to the
                // caller.
                outFile = null;
            }
            finally {
                // The output is closed first so its buffered bytes reach the file. Close errors
                // are ignored and do not clear outFile, so they are not reported as a failure.
                if (os != null) {
                    try {
                        os.close();
                    }
                    catch (IOException e) {
                        // ignore
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        
        /**
         * Call this method when this thread is terminated. Returns null to signal a failure.
         *
         * @return Returns null to signal a failure
         */
        public File getResult() {
            // Read this only after join(). outFile is updated on the reader thread, and join makes
            // that write visible to the caller.
            return this.outFile;
        }
    }    

    /**
     * File system directory root of the generator bundle resources
     */
    private final File generatorBundleRoot;
    /**
     * File system directory used to cache the generator's final output (extension XML text)
     */
    private final File cacheDirectory;
    /**
     * Flag set when this generator instance runs in development mode
     */
    private final boolean inDevelopmentMode;
    /**
     * Flag set when this generator instance runs in legacy support mode
     */
    private final boolean inLegacySupportMode;
    /**
     * DocumentBuilder instance of this generator, created on first use
     */
    private DocumentBuilder docBuilder;
    
    /**
     * Default constructor for BuildDefinitionsGenerator instances
     *
     * @param generatorBundleRoot File system directory root of the generator bundle resources
     * @param cacheDirectory File system directory used to cache the generator's final output
     */
    public BuildDefinitionsGenerator(
            File generatorBundleRoot,
            File cacheDirectory) {
        
        // Normal mode without legacy support, so all output goes under cacheDirectory.
        this(generatorBundleRoot, cacheDirectory, false, false);
    }
    
    /**
     * Default constructor for BuildDefinitionsGenerator instances
     *
     * @param generatorBundleRoot File system directory root of the generator bundle resources
     * @param cacheDirectory File system directory used to cache the generator's final output
     * @param inDevelopmentMode Flag set when the new generator instance runs in development mode
     * @param inLegacySupportMode Flag set when the new generator instance runs in legacy support
     * mode
     */
    public BuildDefinitionsGenerator(
            File generatorBundleRoot,
            File cacheDirectory,
            boolean inDevelopmentMode,
            boolean inLegacySupportMode) {
        
        this.generatorBundleRoot = generatorBundleRoot;
        this.cacheDirectory = cacheDirectory;
        this.inDevelopmentMode = inDevelopmentMode;
        this.inLegacySupportMode = inLegacySupportMode;
    }
    
    //------------------->> PUBLIC API  <<-------------------------
    
    /**
     * Provides the absolute path of the family's option category file.
     * 
     * Generates the family's option category file on the fly if there is not already a cache file
     * for it.
     *
     * @param isaFamily The descriptor of the target family
     * @return The absolute path of the family's option category file
     * @throws Exception When an exception occurs
     */
    public synchronized File generateFamilyDefinitionFile(
            ISAFamilyDescriptor isaFamily) throws Exception {
        
        // The family file is named after the family id. For example, id "fam" gives fam.xml under
        // cacheDirectory/6.0.0 in normal mode.
        File outputFile = new File(
                getFinalOutputDirectory(null),
                isaFamily.id + ".xml");
        
        // An existing file is returned as is and is never regenerated by this method.
        if (outputFile.isFile()) {
            // already there :-)
            return outputFile;
        }
        
        // finally generate the file
        TemplateProcessor templateProcessor = new TemplateProcessor(
                generatorBundleRoot,
                isaFamily,
                null);
        templateProcessor.run("template_family.xml", outputFile);
        
        return outputFile;
    }
    
    /**
     * Provides the absolute path of a tool definition file for the provided tool and family.
     * 
     * Generates the tool definition file on the fly if there is not already a cache file for it.
     *
     * @param toolDirectory The tool's root directory (i.e. the one with binaries in a bin
     * subdirectory)
     * @param toolExecutable The target tool's executable file relative to the bin subdirectory
     * @param toolVersion The tool's version
     * @param isaFamily The ISA family targeted by the tool definition
     * @param nativeDefinitionFile Optional. Source tool native definition file to use when
     * generating the tool outpule file
     * @return The absolute path of a tool definition file for the provided tool and family, or null
     * if the operation failed
     * @throws Exception When an exception occurs
     */
    public synchronized File generateToolDefinitionFile(
            File toolDirectory,
            String toolExecutable,
            String toolVersion,
            ISAFamilyDescriptor isaFamily,
            File nativeDefinitionFile) throws Exception {
        
        // The version is checked before anything else runs. An unsupported version such as one
        // without a dot returns null and spawns no tool process.
        String definitionVersion = extractDefinitionVersion(toolVersion);
        if (definitionVersion == null) {
            // version numbering scheme is not supported
            return null;
        }
        
        boolean forceOverwrite = false;
        
        // A missing native file, or one whose parent is the generated cache directory, is obtained
        // again through generateNativeDefinitionFile, which still reuses a cached file if one
        // exists. File.equals compares abstract paths, so the parent must be spelled the same way
        // as that directory to match.
        if (nativeDefinitionFile == null
                || nativeDefinitionFile
                .getParentFile()
                .equals(getGeneratedNativeDefinitionOutputDirectory())) {
            // let's generate from source tool or re-generate even if there is already a file
            nativeDefinitionFile = generateNativeDefinitionFile(
                    toolDirectory,
                    toolExecutable,
                    toolVersion,
                    isaFamily);
            // Whenever the native file comes through this path, any extension XML built earlier
            // from it is overwritten.
            forceOverwrite = true;
        }
        
        // nativeDefinitionFile may be null here when nothing could be obtained, and the overload
        // then returns null.
        File buildDefinitionFile = generateToolDefinitionFile(
                nativeDefinitionFile,
                isaFamily,
                definitionVersion,
                forceOverwrite);
        
        return buildDefinitionFile;
    }
    
    /**
     * Provides the absolute path of a buildDefinitions plug-in's extension XML file for the
     * provided native definitions file (.xml, TI SCO format), target ISA family, and target
     * tool definitions version.
     * <ul>
     * <li>Generates the tool definition file on the fly if there is not already a cache file for
     * it</li>
     * </ul>
     *
     * @param nativeDefinitionFile The file with target tool's native definitions, in the TI
     * SCO/Tool Driver XML format
     * @param isaFamily The ISA family targeted by the tool definition
     * @param definitionVersion The definitions' version impacts the name space and prevents name
     * conflicts between different maturity levels, typically between a dual-release of, say, the
     * same compiler
     * @param forceOverwrite Forces the overwrite of any preexisiting output file
     * @return The absolute path of a buildDefinitions plug-in's extension XML file for the
     * provided native file and target ISA family
     * @throws Exception When an internal error occurs
     */
    public synchronized File generateToolDefinitionFile(
            File nativeDefinitionFile,
            ISAFamilyDescriptor isaFamily,
            String definitionVersion,
            boolean forceOverwrite) throws Exception {
        
        // A null or absent input returns null rather than throwing, and callers treat null as
        // failure.
        if (nativeDefinitionFile == null || !nativeDefinitionFile.isFile()) {
            return null;
        }
        
        // parse tool options' definition
        synchronized (this) {
            // The builder is created once and reused. DocumentBuilder is not thread-safe, and
            // because every method using it is synchronized on this instance, parse calls never
            // overlap. The nested block takes the monitor the method already holds.
            if (docBuilder == null) {
                docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            }
        }
        
        Document document = docBuilder.parse(nativeDefinitionFile);
        
        AGenerator generator = null;
        // Documents without TOOL/DEFINITIONS go to LegacyGenerator. Both generators then follow
        // the same initialize-then-run sequence.
        if (isLegacyFormat(document)) {
            generator = new LegacyGenerator();
        }
        else {
            generator = new Generator();
        }
        
        // finally generate the file
        generator.initialize(
                nativeDefinitionFile,
                document,
                isaFamily,
                definitionVersion,
                generatorBundleRoot,
                getFinalOutputDirectory(nativeDefinitionFile),
                inDevelopmentMode,
                inLegacySupportMode,
                forceOverwrite);
        
        return generator.run();
    }
    
    /**
     * Provides the absolute path of a native definitions file (.xml, TI SCO format) for the
     * provided tool and family.
     * <ul>
     * <li>Generates the native definition file on the fly if there is not already a cache file for
     * it</li>
     * <li>Prefers using prepackaged native definition file when the latter is provided with the
     * tool</li>
     * </ul>
     *
     * @param toolDirectory The tool's root directory (i.e. the one with binaries in a bin
     * subdirectory)
     * @param toolExecutable The target tool's executable file relative to the bin subdirectory
     * @param toolVersion The tool's version
     * @param isaFamily The ISA family targeted by the tool definition
     * @return The absolute path of a native definitions file (.xml, TI SCO format)
     * @throws Exception When an internal or IO error occurs
     */
    private File generateNativeDefinitionFile(
            File toolDirectory,
            String toolExecutable,
            String toolVersion,
            ISAFamilyDescriptor isaFamily) throws Exception {
        
        // Stays null when no cached, prepackaged or freshly produced file is available, and the
        // caller then gets null.
        File nativeDefinitionFile = null;
        
        // compute the name of the native definitions file for the target family and tool version
        String nativeDefinitionFileName = isaFamily.id
                + '_'
                + toolVersion
                + ".xml";
        
        // check first if the options.xml file has already been generated for the tool version
        // targeting that tool family
        File generatedNativeDefinitionFile = new File(
                getGeneratedNativeDefinitionOutputDirectory(),
                nativeDefinitionFileName);
        
        // The cache file is named <family id>_<tool version>.xml. For example, "fam" and "7.4.2"
        // give native/fam_7.4.2.xml under cacheDirectory. A cached file wins over every other
        // source.
        if (generatedNativeDefinitionFile.isFile()) {
            // already there :-)
            nativeDefinitionFile = generatedNativeDefinitionFile;
        }
        else if (toolDirectory != null && toolDirectory.isDirectory()) {
            // options.xml has not been generated yet
            
            // check whether this tool is actually shipped with a prepackaged options.xml file
            File prepackagedNativeDefinitionFile = new File(toolDirectory, "options.xml"); //$NON-NLS-N$
            // A prepackaged options.xml in the tool root is used in place and is not copied into
            // the cache, so it is looked up again on every call.
            if (prepackagedNativeDefinitionFile.isFile()) {
                nativeDefinitionFile = prepackagedNativeDefinitionFile;
            }
            else {
                // nope, try generate the tool definition file ourselves
                
                // ensure nested parent directories are ready...
                generatedNativeDefinitionFile.getParentFile().mkdirs();   
                
                // get a ref to the target tool
                File tool = new File(toolDirectory, "bin/" + toolExecutable);
                // The tool counts as present when either bin/<executable> or bin/<executable>.exe
                // is a file.
                if (!tool.isFile()
                        // give Windows a chance
                        && !new File(toolDirectory, "bin/" + toolExecutable + ".exe").isFile()) {
                    // give up
                    tool = null;
                }
                
                if (tool != null) {
                    // ask system
                    String[] command = new String[] {
                            tool.getAbsolutePath(),
                            "--describe_options_xml" //$NON-NLS-N$
                    };
                    // The tool's standard output for --describe_options_xml becomes the cached
                    // native file.
                    Process proc = Runtime.getRuntime().exec(command);
                    OutputStreamReader sr = new OutputStreamReader(
                            proc,
                            generatedNativeDefinitionFile);
                    sr.start();
                    // join() blocks until the tool's output stream has been fully copied.
                    sr.join();
                    
                    // Null when the copy raised an IOException, the tool failed or wrote nothing.
                    nativeDefinitionFile = sr.getResult();
                    if (proc.waitFor() != 0
                            || nativeDefinitionFile == null
                            || generatedNativeDefinitionFile.length() == 0) {
                        generatedNativeDefinitionFile.delete();
                        nativeDefinitionFile = null;
                    }
                }
            }
        }
        
        // check whether or not the hex-related mapping information file has already been generated
        // for the tool version targeting that tool family
        String hexUtilityListingFileName = "hex/" + isaFamily.id + '_' + toolVersion + ".txt";
        // The hex listing goes to native/hex/<family id>_<tool version>.txt, e.g.
        // native/hex/fam_7.4.2.txt. It is produced even when the native file came from the cache
        // or from a prepackaged options.xml, as long as the listing is missing and the tool
        // directory exists.
        File generatedHexUtilityFile = new File(
                getGeneratedNativeDefinitionOutputDirectory(),
                hexUtilityListingFileName);
        
        if (!generatedHexUtilityFile.isFile() && toolDirectory != null && toolDirectory.isDirectory()) {
            // mapping information file has not been generated yet, let's gen it
            
            // ensure nested parent directories are ready...
            generatedHexUtilityFile.getParentFile().mkdirs();
            
            // get a ref to the hex utility (if there is one)
            File tool = new File(toolDirectory, "bin/" + toolExecutable.replace("cl", "hex"));
            // The hex utility name replaces every "cl" in the executable name, so "cl6x" gives
            // "hex6x". When neither that name nor its .exe form exists, the step is skipped.
            if (!tool.isFile()
                    // give Windows a chance
                    && !new File(toolDirectory, "bin/" + toolExecutable.replace("cl", "hex") + ".exe").isFile()) {
                // give up
                tool = null;
            }
            
            if (tool != null) {
                // ask system
                String[] command = new String[] {
                        tool.getAbsolutePath(),
                        "-h"
                };
                // The -h output is saved as the listing. Its outcome is not checked and does not
                // change the returned native file.
                Process proc = Runtime.getRuntime().exec(command);
                OutputStreamReader sr = new OutputStreamReader(proc, generatedHexUtilityFile);
                sr.start();
                sr.join();
            }
        }
        
        return nativeDefinitionFile;
    }
    
    /**
     * Computes and OS file system directory where the extension XML text for the provided
     * nativeDefinitionFile is potentially to be found (be that ready-to-use).
     *
     * @param nativeDefinitionFile The file with target tool's native definitions, in the TI
     * SCO/Tool Driver XML format
     * @return The OS file system directory where the extension XML text for the provided
     * nativeDefinitionFile is potentially to be found (be that ready-to-use).
     */
    public File getFinalOutputDirectory(File nativeDefinitionFile) {
        if (inDevelopmentMode && nativeDefinitionFile != null) {
            return nativeDefinitionFile
                    .getParentFile()
                    .getParentFile();
        }
        else {
            // Normal mode keys the output by GENERATED_ARTIFACT_VERSION, so a generator with a
            // different version string writes to a separate directory.
            return new File(cacheDirectory, GENERATED_ARTIFACT_VERSION);
        }
    }
    
    /**
     * Computes and OS file system directory where a tool's native definition file is potentially to
     * be found (be that ready-to-use)
     *
     * @return The OS file system directory where a tool's native definition file is potentially to
     * be found (be that ready-to-use)
     */
    public File getGeneratedNativeDefinitionOutputDirectory() {
        // Native files and hex listings share this directory beside the versioned output, so they
        // are not keyed by the generator's version.
        return new File(cacheDirectory, "native");
    }
    
    /**
     * Computes whether or not the provided tool definitions' XML document complies with the legacy
     * XML Schema.
     *
     * @param document The document to analyze
     * @return True when the provided tool definitions' XML document complies with the legacy XML
     * Schema
     */
    private static boolean isLegacyFormat(Document document) {
        // A document is in the current format only when DEFINITIONS is found under TOOL, as looked
        // up by XMLUtils.findChildNode. Every other shape counts as legacy.
        Node root = document.getDocumentElement();
        Node toolNode = XMLUtils.findChildNode(root, "TOOL"); //$NON-NLS-N$
        if (toolNode == null) {
            // <tool> tag does not exist, hence this is a legacy document
            return true;
        }
        else if (XMLUtils.findChildNode(toolNode, "DEFINITIONS") == null) { //$NON-NLS-N$
            // <definitions> tag does not exist, hence this is a legacy document
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Computes the definition version for a tool version
     * <ul>
     * <li>the definitions' version impacts the name space and prevents name conflicts between
     * different maturity levels, typically between a dual-release of, say, the same compiler</li>
     * <li>this method is constraint by the tool version numbering scheme having the following
     * template: a.b.c.e</li>
     * <li>Warning: a tool version without any dot is not supported</li>
     * </ul>
     *
     * @param toolVersion The tool's version
     * @return The computed definition version or null if the provided tool version does not use the
     * supported a.b.c.e version numbering scheme
     */
    public static String extractDefinitionVersion(String toolVersion) {
        int i_dot1 = toolVersion.indexOf('.');
        int i_dot2 = toolVersion.indexOf('.', i_dot1 + 1);
        
        if (i_dot1 == -1) {
            // Warning: a version without any dot is not supported
            return null;
        }
        else if (i_dot2 == -1) {
            return toolVersion; // version template is a.b
        }
        else {
            // Everything from the second dot on is dropped, so a.b.c and a.b.c.e both yield a.b.
            return toolVersion.substring(0, i_dot2); // version template is either a.b.c or a.b.c.e
        }
    }
}
