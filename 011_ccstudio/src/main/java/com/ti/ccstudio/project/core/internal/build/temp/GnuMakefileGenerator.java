// Stands in for the Eclipse CDT managed build class of the same name (org.eclipse.cdt.managedbuilder.makegen.gnu.GnuMakefileGenerator), of which this package holds a private fork.
package com.ti.ccstudio.project.core.internal.build.temp;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes the GNU makefiles of a managed-build configuration into its build directory: a
 * <code>subdir.mk</code> per source folder with the folder's sources, objects and compile rules,
 * <code>sources.mk</code> declaring every macro, and the top <code>makefile</code> with the rule
 * for the build artifact.
 */
public class GnuMakefileGenerator {

	protected static final String NEWLINE = "\n"; //$NON-NLS-1$
	protected static final String WHITESPACE = " "; //$NON-NLS-1$
	protected static final String LINEBREAK = "\\" + NEWLINE; //$NON-NLS-1$

	public static final String MAKEFILE_NAME = "makefile"; //$NON-NLS-1$
	public static final String SRCSFILE_NAME = "sources.mk"; //$NON-NLS-1$
	public static final String MODFILE_NAME = "subdir.mk"; //$NON-NLS-1$

	private static final String OBJS_MACRO = "OBJS"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.ti.ccstudio.project.core"; //$NON-NLS-1$

	/**
	 * The build tools of the configuration and what the generator knows of each.
	 */
	protected static class ToolInfoHolder {
		public ITool[] buildTools;
		public ManagedBuildGnuToolInfo[] gnuToolInfos;
	}

	/**
	 * Holds the configuration's {@link ToolInfoHolder}.
	 */
	protected static class ToolInfoContainer {
		private Object value;

		public Object getValue() {
			return value;
		}

		void setValue(Object value) {
			this.value = value;
		}
	}

	protected final ToolInfoContainer toolInfos = new ToolInfoContainer();

	protected IProject project;
	protected IConfiguration config;
	protected IBuilder builder;
	protected IProgressMonitor monitor;
	private IPath topBuildDir;

	private final Set<IContainer> subdirs = new LinkedHashSet<IContainer>();
	private final Set<String> declaredMacros = new LinkedHashSet<String>();
	private ITool targetTool;

	public void initialize(int buildKind, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor) {
		doInitialize(cfg.getOwner().getProject(), cfg, builder, monitor);
	}

	public void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor) {
		IConfiguration cfg = info.getDefaultConfiguration();
		doInitialize(project, cfg, cfg.getBuilder(), monitor);
	}

	private void doInitialize(IProject project, IConfiguration cfg, IBuilder builder, IProgressMonitor monitor) {
		this.project = project;
		this.config = cfg;
		this.builder = builder;
		this.monitor = monitor;

		IPath buildDir = null;
		String buildPath = builder != null ? builder.getBuildPath() : null;
		if (buildPath != null && buildPath.length() > 0 && !buildPath.contains("${")) { //$NON-NLS-1$
			buildDir = Path.fromOSString(buildPath);
			if (!buildDir.isAbsolute()) {
				buildDir = project.getLocation().append(buildDir);
			}
		}
		this.topBuildDir = buildDir != null ? buildDir : project.getLocation().append(cfg.getName());

		ITool linker = CTIProjectCoreUtils.getLinkerTool(cfg.getToolChain());
		this.targetTool = linker != null ? linker : CTIProjectCoreUtils.getArchiverTool(cfg.getToolChain());

		ToolInfoHolder h = new ToolInfoHolder();
		h.buildTools = cfg.getFilteredTools();
		h.gnuToolInfos = new ManagedBuildGnuToolInfo[h.buildTools.length];
		for (int i = 0; i < h.buildTools.length; i++) {
			ITool tool = h.buildTools[i];
			ManagedBuildGnuToolInfo info = new ManagedBuildGnuToolInfo(tool, tool == targetTool);
			if (tool == targetTool) {
				info.getCommandInputs().add(ref(OBJS_MACRO));
			}
			for (IInputType inputType : tool.getInputTypes()) {
				String[] extensions = inputType.getSourceExtensions(tool);
				if (extensions == null) {
					continue;
				}
				for (String ext : extensions) {
					String input = ref(getSourceMacroName(ext).toString());
					if (!info.getCommandInputs().contains(input)) {
						info.getCommandInputs().add(input);
					}
				}
			}
			h.gnuToolInfos[i] = info;
		}
		toolInfos.setValue(h);
	}

	/**
	 * @return the absolute location of the configuration's build directory
	 */
	protected IPath getTopBuildDir() {
		return topBuildDir;
	}

	/**
	 * Writes the makefiles again; the changes since the last build need no special handling
	 * because every makefile is written from the project's current content.
	 */
	public MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException {
		return regenerateMakefiles();
	}

	public MultiStatus regenerateMakefiles() throws CoreException {
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.OK, "", null); //$NON-NLS-1$
		subdirs.clear();
		declaredMacros.clear();

		final List<IFile> sources = new ArrayList<IFile>();
		project.accept(new IResourceProxyVisitor() {
			public boolean visit(IResourceProxy proxy) throws CoreException {
				IResource resource = proxy.requestResource();
				if (resource.getType() == IResource.PROJECT) {
					return true;
				}
				if (proxy.getName().startsWith(".") || proxy.isDerived() //$NON-NLS-1$
						|| topBuildDir.equals(resource.getLocation())
						|| CTIProjectCoreUtils.isExcludedFromBuild(resource, config)) {
					return false;
				}
				if (resource.getType() == IResource.FILE && isBuildInput(resource.getFileExtension())) {
					sources.add((IFile) resource);
				}
				return true;
			}
		}, IResource.NONE);

		for (IFile source : sources) {
			appendBuildSubdirectory(source);
		}
		try {
			for (IContainer subdir : subdirs) {
				populateFragmentMakefile(subdir, sources);
			}
			populateTopMakefile(true);
			populateSourcesMakefile();
		} catch (IOException x) {
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot write the makefiles: " + x.getMessage(), x)); //$NON-NLS-1$
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return status;
	}

	/**
	 * Adds the folder of a source to the folders that get a <code>subdir.mk</code>.
	 */
	protected void appendBuildSubdirectory(IResource rc) {
		subdirs.add(rc.getParent());
	}

	/**
	 * Writes the header of the top makefile.
	 */
	protected StringBuffer addTopHeader() {
		return addDefaultHeader();
	}

	/**
	 * Writes the header shared by the generated makefiles.
	 */
	protected StringBuffer addDefaultHeader() {
		StringBuffer buf = new StringBuffer();
		buf.append("################################################################################").append(NEWLINE); //$NON-NLS-1$
		buf.append("# Automatically-generated file. Do not edit!").append(NEWLINE); //$NON-NLS-1$
		buf.append("################################################################################").append(NEWLINE); //$NON-NLS-1$
		buf.append(NEWLINE);
		if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			buf.append("RM := DEL /F").append(NEWLINE); //$NON-NLS-1$
		} else {
			buf.append("RM := rm -rf").append(NEWLINE); //$NON-NLS-1$
		}
		buf.append(NEWLINE);
		return buf;
	}

	/**
	 * Writes the top makefile: the includes of the fragments and the rules for the artifact and
	 * for clean.
	 */
	protected void populateTopMakefile(boolean force) throws CoreException {
		StringBuffer buf = addTopHeader();
		buf.append("-include ../makefile.init").append(NEWLINE).append(NEWLINE); //$NON-NLS-1$
		buf.append("-include ").append(SRCSFILE_NAME).append(NEWLINE); //$NON-NLS-1$
		for (IContainer subdir : subdirs) {
			String relative = subdir.getProjectRelativePath().toString();
			buf.append("-include ").append(relative.length() > 0 ? relative + '/' : "").append(MODFILE_NAME).append(NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buf.append(NEWLINE);

		String artifact = resolve(config.getArtifactName());
		String extension = config.getArtifactExtension();
		if (extension != null && extension.length() > 0) {
			artifact = artifact + '.' + extension;
		}
		String outputsMacro = (targetTool != null && targetTool == CTIProjectCoreUtils.getLinkerTool(config.getToolChain()))
				? "EXE_OUTPUTS" : "LIB_OUTPUTS"; //$NON-NLS-1$ //$NON-NLS-2$
		LinkedHashMap<String, String> outputs = new LinkedHashMap<String, String>();
		Vector<String> artifactNames = new Vector<String>();
		artifactNames.add(escapeWhitespaces(artifact));
		addMacroAdditionFiles(outputs, outputsMacro, artifactNames);
		for (String macro : outputs.values()) {
			buf.append(macro).append(NEWLINE);
		}

		buf.append("all: ").append(escapeWhitespaces(artifact)).append(NEWLINE).append(NEWLINE); //$NON-NLS-1$
		if (targetTool != null) {
			List<String> inputs = new ArrayList<String>();
			for (ManagedBuildGnuToolInfo info : ((ToolInfoHolder) toolInfos.getValue()).gnuToolInfos) {
				if (info.isTargetTool()) {
					inputs.addAll(info.getCommandInputs());
				}
			}
			buf.append(escapeWhitespaces(artifact)).append(": ").append(String.join(WHITESPACE, inputs)).append(NEWLINE); //$NON-NLS-1$
			buf.append("\t@echo 'Building target: \"$@\"'").append(NEWLINE); //$NON-NLS-1$
			buf.append('\t').append(composeCommandLine(targetTool, null, null, escapeWhitespaces(artifact),
					inputs.toArray(new String[inputs.size()]))).append(NEWLINE);
			buf.append("\t@echo 'Finished building target: \"$@\"'").append(NEWLINE).append(NEWLINE); //$NON-NLS-1$
		}
		buf.append("clean:").append(NEWLINE); //$NON-NLS-1$
		buf.append("\t-$(RM) ").append(ref(outputsMacro)).append(WHITESPACE).append(ref(OBJS_MACRO)).append(NEWLINE).append(NEWLINE); //$NON-NLS-1$
		buf.append(".PHONY: all clean").append(NEWLINE); //$NON-NLS-1$
		declaredMacros.add(outputsMacro);
		declaredMacros.add(OBJS_MACRO);
		try {
			write(topBuildDir.append(MAKEFILE_NAME).toFile(), buf.toString());
		} catch (IOException x) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot write the makefile", x)); //$NON-NLS-1$
		}
	}

	private void populateFragmentMakefile(IContainer subdir, List<IFile> sources) throws IOException {
		LinkedHashMap<String, String> buildVarToRuleStringMap = new LinkedHashMap<String, String>();
		StringBuffer ruleBuffer = new StringBuffer();
		IPath relative = subdir.getProjectRelativePath();
		String relativePath = relative.isEmpty() ? "" : relative.toString() + '/'; //$NON-NLS-1$
		for (IFile source : sources) {
			if (!source.getParent().equals(subdir)) {
				continue;
			}
			IResourceInfo rcInfo = config.getResourceInfo(source.getProjectRelativePath(), false);
			addFragmentMakefileEntriesForSource(buildVarToRuleStringMap, ruleBuffer,
					subdir instanceof IFolder ? (IFolder) subdir : null, relativePath, source, source.getLocation(),
					rcInfo, null, false);
		}
		StringBuffer buf = addDefaultHeader();
		for (String macro : buildVarToRuleStringMap.values()) {
			buf.append(macro).append(NEWLINE);
		}
		buf.append(ruleBuffer);
		write(topBuildDir.append(relative).append(MODFILE_NAME).toFile(), buf.toString());
	}

	private void populateSourcesMakefile() throws IOException {
		StringBuffer buf = addDefaultHeader();
		List<String> macros = new ArrayList<String>(declaredMacros);
		Collections.sort(macros);
		for (String macro : macros) {
			buf.append(macro).append(" := ").append(NEWLINE); //$NON-NLS-1$
		}
		write(topBuildDir.append(SRCSFILE_NAME).toFile(), buf.toString());
	}

	/**
	 * Adds a source to the macros of its folder's fragment and, when a tool builds it, the rule
	 * that compiles it and its object to the objects macro.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addFragmentMakefileEntriesForSource(LinkedHashMap buildVarToRuleStringMap, StringBuffer ruleBuffer,
			IFolder folder, String relativePath, IResource resource, IPath sourceLocation, IResourceInfo rcInfo,
			String varName, boolean generatedSource) {
		String ext = sourceLocation.getFileExtension();
		if (varName == null) {
			varName = getSourceMacroName(ext).toString();
		}
		addMacroAdditionFile(buildVarToRuleStringMap, varName, relativePath, sourceLocation, generatedSource);

		if (findCompileTool(ext) != null) {
			Vector outputs = new Vector();
			addRuleForSource(varName, ruleBuffer, resource, sourceLocation, rcInfo, generatedSource, new Vector(),
					outputs);
			for (Object output : outputs) {
				addMacroAdditionFile(buildVarToRuleStringMap, OBJS_MACRO, (String) output);
			}
		}
	}

	/**
	 * Adds a source, named relative to the build directory, to a macro.
	 */
	protected void addMacroAdditionFile(HashMap<String, String> map, String macroName, String relativePath,
			IPath sourceLocation, boolean generatedSource) {
		String filename;
		if (generatedSource) {
			filename = "./" + relativePath + sourceLocation.lastSegment(); //$NON-NLS-1$
		} else {
			filename = toBuildRelative(sourceLocation);
		}
		addMacroAdditionFile(map, macroName, filename);
	}

	/**
	 * Adds a file to a macro, declaring the macro first when needed.
	 */
	protected void addMacroAdditionFile(HashMap map, String macroName, String filename) {
		addToMacro(map, macroName, filename);
	}

	/**
	 * Adds files to a macro, declaring the macro first when needed.
	 */
	public void addMacroAdditionFiles(Map map, String macroName, Vector filenames) {
		for (Object filename : filenames) {
			addToMacro(map, macroName, (String) filename);
		}
	}

	/**
	 * Starts the additions to a macro.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addMacroAdditionPrefix(Map map, String macroName, String relativePath, boolean addPrefix) {
		map.put(macroName, macroName + " += " + LINEBREAK); //$NON-NLS-1$
		declaredMacros.add(macroName);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addToMacro(Map map, String macroName, String filename) {
		if (!map.containsKey(macroName)) {
			addMacroAdditionPrefix(map, macroName, null, false);
		}
		map.put(macroName, map.get(macroName) + escapeWhitespaces(filename) + WHITESPACE + LINEBREAK);
	}

	/**
	 * Adds the rule that builds a source's object.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void addRuleForSource(String buildVar, StringBuffer buffer, IResource rc, IPath sourceLocation,
			IResourceInfo resInfo, boolean isGeneratedResource, Vector generatedDepFiles, Vector enumeratedOutputs) {
		String ext = sourceLocation.getFileExtension();
		ITool tool = findCompileTool(ext);
		if (tool == null) {
			return;
		}
		IPath folder = rc.getProjectRelativePath().removeLastSegments(1);
		String outputName = "./" + (folder.isEmpty() ? "" : folder.toString() + '/') //$NON-NLS-1$ //$NON-NLS-2$
				+ sourceLocation.removeFileExtension().lastSegment() + '.' + tool.getOutputExtension(ext);
		String inputName = isGeneratedResource ? "./" + rc.getProjectRelativePath() : toBuildRelative(sourceLocation); //$NON-NLS-1$
		enumeratedOutputs.add(outputName);

		buffer.append(escapeWhitespaces(outputName)).append(": ").append(escapeWhitespaces(inputName)).append(NEWLINE); //$NON-NLS-1$
		buffer.append("\t@echo 'Building file: \"$<\"'").append(NEWLINE); //$NON-NLS-1$
		buffer.append('\t').append(composeCommandLine(tool, sourceLocation, new Path(outputName),
				escapeWhitespaces(outputName), new String[] { escapeWhitespaces(inputName) })).append(NEWLINE);
		buffer.append("\t@echo 'Finished building: \"$<\"'").append(NEWLINE).append(NEWLINE); //$NON-NLS-1$
	}

	/**
	 * @return the name of the macro that lists the sources with the given extension, for example
	 *         <code>C_SRCS</code> for <code>c</code> and <code>CMD_UPPER_SRCS</code> for
	 *         <code>CMD</code>
	 */
	public StringBuffer getSourceMacroName(String extension) {
		StringBuffer macroName = new StringBuffer();
		if (extension == null || extension.length() == 0) {
			return macroName.append("SRCS"); //$NON-NLS-1$
		}
		String upper = extension.toUpperCase(Locale.ENGLISH);
		macroName.append(upper);
		if (extension.equals(upper) && !extension.equals(extension.toLowerCase(Locale.ENGLISH))) {
			macroName.append("_UPPER"); //$NON-NLS-1$
		}
		return macroName.append("_SRCS"); //$NON-NLS-1$
	}

	//------------------------------------------------------------------------ helpers

	private boolean isBuildInput(String ext) {
		if (ext == null) {
			return false;
		}
		if (findCompileTool(ext) != null) {
			return true;
		}
		return targetTool != null && targetTool.buildsFileType(ext);
	}

	private ITool findCompileTool(String ext) {
		if (ext == null) {
			return null;
		}
		for (ITool tool : ((ToolInfoHolder) toolInfos.getValue()).buildTools) {
			if (tool != targetTool && tool.buildsFileType(ext)) {
				return tool;
			}
		}
		return null;
	}

	private String composeCommandLine(ITool tool, IPath inputLocation, IPath outputLocation, String outputName,
			String[] inputs) {
		String[] flags;
		try {
			flags = tool.getToolCommandFlags(inputLocation, outputLocation);
		} catch (BuildException x) {
			flags = new String[0];
		}
		IManagedCommandLineGenerator generator = tool.getCommandLineGenerator();
		if (generator != null) {
			return resolve(generator.generateCommandLineInfo(tool, tool.getToolCommand(), flags, tool.getOutputFlag(),
					tool.getOutputPrefix(), outputName, inputs, tool.getCommandLinePattern()).getCommandLine());
		}
		StringBuilder sb = new StringBuilder(String.valueOf(tool.getToolCommand()));
		for (String flag : flags) {
			sb.append(' ').append(flag);
		}
		sb.append(' ').append(tool.getOutputFlag() != null ? tool.getOutputFlag() : "").append(outputName); //$NON-NLS-1$
		for (String input : inputs) {
			sb.append(' ').append(input);
		}
		return resolve(sb.toString());
	}

	/**
	 * The text with the build macros of the configuration resolved; macros that only make or the
	 * environment knows stay as make references.
	 */
	private String resolve(String text) {
		try {
			return ManagedBuildManager.getBuildMacroProvider().resolveValueToMakefileFormat(text, "", WHITESPACE, //$NON-NLS-1$
					IBuildMacroProvider.CONTEXT_CONFIGURATION, config);
		} catch (BuildMacroException x) {
			return text;
		}
	}

	private String toBuildRelative(IPath sourceLocation) {
		String device = sourceLocation.getDevice();
		if (device != null ? !device.equalsIgnoreCase(topBuildDir.getDevice()) : topBuildDir.getDevice() != null) {
			return sourceLocation.toString();
		}
		return sourceLocation.makeRelativeTo(topBuildDir).toString();
	}

	private static String ref(String macroName) {
		return "$(" + macroName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String escapeWhitespaces(String path) {
		return path.replace(" ", "\\ "); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			os.close();
		}
	}
}
