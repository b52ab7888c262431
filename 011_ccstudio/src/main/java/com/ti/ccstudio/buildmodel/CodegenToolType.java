package com.ti.ccstudio.buildmodel;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Tool type keyed by ISA family and tool chain; constructing one registers it in both static
 * indexes.
 */
public class CodegenToolType
extends AToolType
{
    // Defaults
    private static final String DEFAULT__EXECUTABLE_EXT = "out";
    private static final String DEFAULT__STATIC_LIBRARY_EXT = "lib";
    private static final String[] DEFAULT__LINKER_COMMAND_FILE_EXTS = { "cmd" };

    // static data members
    private static Set<CodegenToolType> instances =
        new TreeSet<CodegenToolType>();

    /**
     * Two-level index: ISA family, then tool chain, to a single type. A later type for the same
     * pair replaces the earlier one in this index.
     */
    private static Map<ISAFamily, Map<ToolChain, CodegenToolType>> instanceIndex
        = new HashMap<ISAFamily, Map<ToolChain, CodegenToolType>>();

    protected final ISAFamily isaFamily;
    protected final ToolChain toolChain;


    /**
     * Get the set of all instances of CodegenToolType.
     *
     * @return The CodegenToolType instances
     */
    public static Set<CodegenToolType> getInstances() {
        BuildModelLoader.initialize();
        return Collections.unmodifiableSet(instances);
    }

    /**
     * Get an instance of CodegenToolType for the specified ISAFamily.
     *
     * @param isaFamily The ISAFamily
     * @param toolChain The tool chain
     *
     * @return The CodegenToolType instance
     */
    public static CodegenToolType getInstance(ISAFamily isaFamily, ToolChain toolChain) {
        BuildModelLoader.initialize();

        // Returns null when the pair is unknown.
        CodegenToolType toolType = null;
        Map<ToolChain, CodegenToolType> subIndex =
            instanceIndex.get(isaFamily);
        if (subIndex != null) {
            toolType = subIndex.get(toolChain);
        }
        return toolType;
    }

    static CodegenToolType findInstance(ISAFamily isaFamily, ToolChain toolChain) {
        return getInstance(isaFamily, toolChain);
    }

    /**
     * Synchronized so concurrent callers cannot create two types for the same family and chain.
     */
    static synchronized CodegenToolType createInstance(ISAFamily isaFamily, ToolChain toolChain) {
        CodegenToolType toolType = findInstance(isaFamily, toolChain);
        if (toolType == null) {

            // TODO: replace explicit checks for TI/vendor tool chains
            ICodegenToolFactory toolFactory = ProjectCorePlugin.getDefault().
                getCodegenToolFactory(toolChain);

            if (toolChain != ToolChain.TI) {
                if (toolFactory != null) {
                    toolType = toolFactory.createToolType(isaFamily, toolChain);
                }
            }

            // TI chains, a missing factory, or a factory returning null all end here.
            if (toolType == null) {
                // TI tool types are created here.
                toolType = new CodegenToolType(isaFamily, toolChain);
            }
        }
        return toolType;
    }

    /**
     * Create a tool type for the specified ISA family and tool chain.
     *
     * @param isaFamily The ISA family
     * @param toolChain The tool chain
     */
    private CodegenToolType(ISAFamily isaFamily, ToolChain toolChain)
    {
        this(generateToolTypeId(isaFamily),
            isaFamily.getName(),
            isaFamily, toolChain, generateRootMacroName(isaFamily));
    }

    /**
     * Create a tool type for the specified tool chain id.
     *
     * @param id The tool chain type id
     * @param name The tool chain name
     */
    protected CodegenToolType(
        String id,
        String name,
        ISAFamily isaFamily,
        ToolChain toolChain,
        String rootMacroName)
    {
        super(id, name, rootMacroName);

        this.isaFamily = isaFamily;
        this.toolChain = toolChain;

        synchronized (CodegenToolType.class) {
            instances.add(this);

            Map<ToolChain, CodegenToolType> subIndex =
                instanceIndex.get(isaFamily);
            if (subIndex == null) {
                instanceIndex.put(isaFamily,
                    subIndex = new HashMap<ToolChain, CodegenToolType>());
            }
            subIndex.put(toolChain, this);
        }
    }

    public ISAFamily getISAFamily() {
        return isaFamily;
    }

    public ToolChain getToolChain() {
        return toolChain;
    }

    /**
     * Families without their own binary parser fall back to the COFF parser.
     */
    public String getBinaryParserId() {
        String parserId = isaFamily.getBinaryParserId();
        if (parserId == null) {
            parserId = "com.ti.ccstudio.binaryparser.CoffParser";
        }
        return parserId;
    }

    public String getDefaultExecutableExtension() {
        return DEFAULT__EXECUTABLE_EXT;
    }

    /**
     * Get the static library file extension.
     *
     * @return the extension
     */
    public String getDefaultStaticLibraryExtension() {
        return DEFAULT__STATIC_LIBRARY_EXT;
    }

    /**
     * Get the linker command file extensions.
     *
     * @return the extensions
     */
    public String[] getDefaultLinkerCommandFileExtensions() {
        return DEFAULT__LINKER_COMMAND_FILE_EXTS;
    }

    public String[] getApplicableToolTags(
        String compilerToolTag, String linkerToolTag) {
        return new String[] { compilerToolTag, linkerToolTag };
    }

    /**
     * Check for a recognized tool at the specified location.
     *
     * @param toolLocation
     *            The location to check
     *
     * @return The tool version, or null if no tool installation was detected at
     *         the specified location
     */
    public Version testForRecognizedToolVersion(IPath toolLocation) {
        // Tries each version boundary in order; the first boundary that yields a version wins.
        for (Object versionBoundary : isaFamily.getBuildToolVersionBoundaries()) {
            Version version = testForRecognizedToolVersion(
                    toolLocation, (Version) versionBoundary);
            if (version != null) {
                return version;
            }
        }
        return null;
    }

    private Version testForRecognizedToolVersion(IPath toolLocation, Version versionBoundary) {
        // Check to see if the cl compiler tool is present.
        File tool = findToolExecutable(toolLocation, versionBoundary, "cl");
        if (tool == null) {
            return null;
        }

        // Query the tool for version information
        String[] command;
        Process proc;
        // Any failure launching or parsing is logged and treated as no recognized tool.
        try {
            command = new String[] { tool.getAbsolutePath(),
                "--compiler_revision" };
            proc = Runtime.getRuntime().exec(command);
            String result = readSTDOut(proc);

            // Empty output from --compiler_revision means the option was not understood, so
            // --tool_version is tried, and the text between "Version " and the end of that line is
            // kept.
            if (result.length() == 0) {
                command = new String[] { tool.getAbsolutePath(),
                    "--tool_version" };
                proc = Runtime.getRuntime().exec(command);
                result = readSTDOut(proc);

                int start, end;
                final String token = "Version ";
                // If either marker is missing, the whole output is passed to the parser unchanged.
                if (-1 != (start = result.indexOf(token))
                    && -1 != (end = result.indexOf(
                        System.getProperty("line.separator"), start)))
                {
                    result = result.substring(start + token.length(), end);
                }
            }

            if (result.length() == 0) {
                return null;
            }

            return Version.parse(result);

        } catch (Exception x) {
            ProjectCorePlugin.log(x);
            return null;
        }
    }

    public File findToolExecutable(IPath toolLocation,
            Version toolVersion, String toolNameSeed) {
        // Executable name depends on the family and version, so each boundary may look for a
        // different file under bin.
        String executableName = "bin/" +
               isaFamily.getBuildToolName(toolNameSeed, toolVersion);

        File tool = toolLocation.append(executableName).toFile();
        if (tool.isFile()) {
            return tool;
        }

        // Search for Windows executables
        if ("win32".equals(Platform.getOS())) {
            if ((tool = toolLocation.append(executableName + ".exe").toFile()).isFile()) {
                return tool;
            }
            if ((tool = toolLocation.append(executableName + ".cmd").toFile()).isFile()) {
                return tool;
            }
        }

        return null;
    }

    // Read the STDOUT stream for a process
    // TODO: this is something that should go in a utility class somewhere
    protected static String readSTDOut(Process p) {
        InputStream is = p.getInputStream();
        ByteArrayOutputStream os = null;
        try {
            p.getErrorStream().close();
            os = new ByteArrayOutputStream();
            byte[] b = new byte[32];
            for (int c = is.read(b); c != -1; c = is.read(b)) {
                os.write(b, 0, c);
            }
        } catch (IOException x) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException x) {
                }
            }
        }

        // Returns an empty string if reading failed before any byte was written.
        return os.toString();
    }

    // TODO: Should this be in the base class?
    private static String generateToolTypeId(ISAFamily isaFamily) {
        // For example a family id "X" gives "com.ti.ccstudio.X" and root macro "X_CG_ROOT".
        return "com.ti.ccstudio." + isaFamily.getId();
    }

    // TODO: Should this be in the base class?
    private static String generateRootMacroName(ISAFamily isaFamily) {
        return isaFamily.getId() + "_CG_ROOT";
    }
}
