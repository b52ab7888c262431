// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.macros.MbsMacroSupplier: the macros the managed build itself defines (configuration, project and file names and paths).
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class MbsMacroSupplier {
	private static final String[] FILE_MACROS = { "InputFileName", "InputFileExt", "InputFileBaseName", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"InputFileRelPath", "InputDirRelPath", "OutputFileName", "OutputFileExt", "OutputFileBaseName", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"OutputFileRelPath", "OutputDirRelPath" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] CONFIGURATION_MACROS = { "ConfigName", "ConfigDescription", "BuildArtifactFileName", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"BuildArtifactFileExt", "BuildArtifactFileBaseName", "BuildArtifactFilePrefix", "TargetOsList", "TargetArchList", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"ToolChainVersion", "ProjName", "ProjDirPath" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final String[] OPTION_MACROS = { "Value", "DefaultValue" }; //$NON-NLS-1$ //$NON-NLS-2$

	private static final MbsMacroSupplier instance = new MbsMacroSupplier();

	public static MbsMacroSupplier getInstance() {
		return instance;
	}

	/** The names of the macros defined in the given context kind. */
	public String[] getMacroNames(int contextType) {
		switch (contextType) {
		case IBuildMacroProvider.CONTEXT_FILE:
			return FILE_MACROS.clone();
		case IBuildMacroProvider.CONTEXT_OPTION:
			return OPTION_MACROS.clone();
		case IBuildMacroProvider.CONTEXT_CONFIGURATION:
			return CONFIGURATION_MACROS.clone();
		default:
			// Project and workspace contexts get an empty list in this stub, whereas CDT's
			// supplier also names workspace macros such as DirectoryDelimiter.
			return new String[0];
		}
	}

	/** The value of a managed-build macro in the context, or null when it is not one. */
	public String getValue(String name, int contextType, Object contextData) {
		if (contextData instanceof FileContextData) {
			FileContextData fcd = (FileContextData) contextData;
			String v = fileValue(name, fcd.getInputFileLocation(), "Input") ; //$NON-NLS-1$
			if (v == null) {
				v = fileValue(name, fcd.getOutputFileLocation(), "Output"); //$NON-NLS-1$
			}
			if (v != null) {
				return v;
			}
		}
		if (contextData instanceof IOptionContextData) {
			IOptionContextData ocd = (IOptionContextData) contextData;
			if (ocd.getOption() != null) {
				if ("Value".equals(name)) { //$NON-NLS-1$
					return toText(ocd.getOption().getValue());
				}
				if ("DefaultValue".equals(name)) { //$NON-NLS-1$
					return toText(ocd.getOption().getDefaultValue());
				}
			}
			IConfiguration cfg = configurationOf(ocd.getHolder());
			return cfg != null ? configurationValue(name, cfg) : null;
		}
		if (contextData instanceof IConfiguration) {
			return configurationValue(name, (IConfiguration) contextData);
		}
		return null;
	}

	private static String toText(Object v) {
		if (v instanceof java.util.Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object s : (java.util.Collection<?>) v) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(s);
			}
			return sb.toString();
		}
		return v != null ? v.toString() : ""; //$NON-NLS-1$
	}

	static IConfiguration configurationOf(IHoldsOptions holder) {
		if (holder instanceof ITool) {
			IResourceInfo info = ((ITool) holder).getParentResourceInfo();
			return info != null ? info.getParent() : null;
		}
		if (holder instanceof IToolChain) {
			return ((IToolChain) holder).getParent();
		}
		return null;
	}

	private static String fileValue(String name, IPath location, String kind) {
		if (location == null || !name.startsWith(kind)) {
			return null;
		}
		String rest = name.substring(kind.length());
		if ("FileName".equals(rest)) { //$NON-NLS-1$
			return location.lastSegment();
		}
		if ("FileExt".equals(rest)) { //$NON-NLS-1$
			return location.getFileExtension() != null ? location.getFileExtension() : ""; //$NON-NLS-1$
		}
		if ("FileBaseName".equals(rest)) { //$NON-NLS-1$
			return location.removeFileExtension().lastSegment();
		}
		if ("FileRelPath".equals(rest)) { //$NON-NLS-1$
			return location.toString();
		}
		if ("DirRelPath".equals(rest)) { //$NON-NLS-1$
			return location.removeLastSegments(1).addTrailingSeparator().toString();
		}
		return null;
	}

	private static String configurationValue(String name, IConfiguration cfg) {
		String artifact = cfg.getArtifactName();
		String ext = cfg.getArtifactExtension();
		IResource owner = cfg.getOwner();
		if ("ConfigName".equals(name)) { //$NON-NLS-1$
			return cfg.getName();
		}
		if ("ConfigDescription".equals(name)) { //$NON-NLS-1$
			return cfg.getDescription() != null ? cfg.getDescription() : ""; //$NON-NLS-1$
		}
		if ("BuildArtifactFileName".equals(name)) { //$NON-NLS-1$
			return ext.length() > 0 ? artifact + "." + ext : artifact; //$NON-NLS-1$
		}
		if ("BuildArtifactFileExt".equals(name)) { //$NON-NLS-1$
			return ext;
		}
		if ("BuildArtifactFileBaseName".equals(name)) { //$NON-NLS-1$
			return artifact;
		}
		// These four always resolve to an empty string in this stub, whereas CDT derives them from
		// the tool-chain, its target platform and the build artifact's tool.
		if ("BuildArtifactFilePrefix".equals(name) || "TargetOsList".equals(name) || "TargetArchList".equals(name) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| "ToolChainVersion".equals(name)) { //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		if ("ProjName".equals(name) && owner != null) { //$NON-NLS-1$
			return owner.getProject().getName();
		}
		if ("ProjDirPath".equals(name) && owner != null && owner.getProject().getLocation() != null) { //$NON-NLS-1$
			return owner.getProject().getLocation().toOSString();
		}
		return null;
	}
}
