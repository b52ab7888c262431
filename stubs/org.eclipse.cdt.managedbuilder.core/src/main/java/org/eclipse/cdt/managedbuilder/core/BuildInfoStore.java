// Part of the stand-in for Eclipse CDT managed build (org.eclipse.cdt.managedbuilder.core): keeps a project's build information in the project's CDT settings (.cproject), as the storage module "cdtBuildSystem".
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.internal.core.BuildObject;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ConfigurationDataProvider;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Saves a project's managed-build model into its CDT project description under the storage module
 * "cdtBuildSystem", and reads it back. save matches the description's configurations to the
 * model's (removing extra ones, adding or renaming others, activating the default), then write
 * clears the storage element and rebuilds a tree of configurations, tool-chains, tools, options,
 * builders and file infos. save turns runtime and linkage errors into a CoreException. load gives
 * null when the project is inaccessible or its description or storage element is missing. read
 * rebuilds the model, marks it invalid for each configuration whose parent extension configuration
 * is unknown, and lets the active configuration override the stored default.
 */
class BuildInfoStore {
	static final String MODULE_ID = "cdtBuildSystem"; //$NON-NLS-1$

	static void save(IProject project, ManagedBuildInfo info) throws CoreException {
		try {
			doSave(project, info);
		} catch (RuntimeException | LinkageError e) {
			// the CDT settings could not be written; the model stays as it is in memory
			throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					ManagedBuilderCorePlugin.PLUGIN_ID, "Cannot store the build settings of " + project.getName(), e)); //$NON-NLS-1$
		}
	}

	private static void doSave(IProject project, ManagedBuildInfo info) throws CoreException {
		CoreModel model = CoreModel.getDefault();
		ICProjectDescription pd = model.getProjectDescription(project, true);
		if (pd == null) {
			pd = model.createProjectDescription(project, false);
		}
		syncConfigurations(pd, info);
		write(pd.getStorage(MODULE_ID, true), info);
		model.setProjectDescription(project, pd);
	}

	/** Writes the build information under the storage element. */
	static void write(ICStorageElement root, ManagedBuildInfo info) {
		root.clear();
		IManagedProject mp = info.getManagedProject();
		if (mp != null) {
			ICStorageElement p = root.createChild("project"); //$NON-NLS-1$
			p.setAttribute("id", mp.getId()); //$NON-NLS-1$
			p.setAttribute("name", mp.getName()); //$NON-NLS-1$
			if (mp.getProjectType() != null) {
				p.setAttribute("projectType", mp.getProjectType().getId()); //$NON-NLS-1$
			}
			IConfiguration def = info.getDefaultConfiguration();
			for (IConfiguration c : mp.getConfigurations()) {
				ICStorageElement ce = p.createChild("configuration"); //$NON-NLS-1$
				ce.setAttribute("id", c.getId()); //$NON-NLS-1$
				ce.setAttribute("name", c.getName()); //$NON-NLS-1$
				ce.setAttribute("default", String.valueOf(c == def)); //$NON-NLS-1$
				IConfiguration ext = c.getParent();
				while (ext != null && !ext.isExtensionElement()) {
					ext = ext.getParent();
				}
				set(ce, "parent", ext != null ? ext.getId() : null); //$NON-NLS-1$
				set(ce, "artifactName", c.getArtifactName()); //$NON-NLS-1$
				set(ce, "artifactExtension", c.getArtifactExtension()); //$NON-NLS-1$
				set(ce, "prebuildStep", c.getPrebuildStep()); //$NON-NLS-1$
				set(ce, "postbuildStep", c.getPostbuildStep()); //$NON-NLS-1$
				set(ce, "preannouncebuildStep", c.getPreannouncebuildStep()); //$NON-NLS-1$
				set(ce, "postannouncebuildStep", c.getPostannouncebuildStep()); //$NON-NLS-1$
				set(ce, "description", c.getDescription()); //$NON-NLS-1$
				for (ICSourceEntry e : c.getSourceEntries()) {
					ICStorageElement se = ce.createChild("sourceEntry"); //$NON-NLS-1$
					se.setAttribute("name", e.getName()); //$NON-NLS-1$
					se.setAttribute("flags", String.valueOf(e.getFlags())); //$NON-NLS-1$
					StringBuilder excluding = new StringBuilder();
					for (IPath x : e.getExclusionPatterns()) {
						excluding.append(x).append('|');
					}
					se.setAttribute("excluding", excluding.toString()); //$NON-NLS-1$
				}
				IToolChain tc = c.getToolChain();
				if (tc != null) {
					ICStorageElement te = ce.createChild("toolChain"); //$NON-NLS-1$
					te.setAttribute("id", tc.getId()); //$NON-NLS-1$
					set(te, "superClass", tc.getSuperClass() != null ? tc.getSuperClass().getId() : null); //$NON-NLS-1$
					set(te, "targetTool", tc.getTargetToolIds()); //$NON-NLS-1$
					set(te, "secondaryOutputs", tc.getSecondaryOutputIds()); //$NON-NLS-1$
					saveOptions(te, tc);
					for (ITool t : tc.getTools()) {
						saveTool(te, t);
					}
					IBuilder b = c.getBuilder();
					if (b != null) {
						ICStorageElement be = te.createChild("builder"); //$NON-NLS-1$
						IBuilder bs = b.getSuperClass();
						if (bs == null || !same(b.getCommand(), bs.getCommand())) {
							set(be, "command", b.getCommand()); //$NON-NLS-1$
						}
						if (bs == null || !same(b.getArguments(), bs.getArguments())) {
							set(be, "arguments", b.getArguments()); //$NON-NLS-1$
						}
						if (bs == null || !same(b.getBuildPath(), bs.getBuildPath())) {
							set(be, "buildPath", b.getBuildPath()); //$NON-NLS-1$
						}
						be.setAttribute("managedBuildOn", String.valueOf(b.isManagedBuildOn())); //$NON-NLS-1$
					}
				}
				for (IResourceConfiguration rc : c.getResourceConfigurations()) {
					ICStorageElement fe = ce.createChild("fileInfo"); //$NON-NLS-1$
					fe.setAttribute("path", rc.getPath().toString()); //$NON-NLS-1$
					fe.setAttribute("rcbsApplicability", String.valueOf(rc.getRcbsApplicability())); //$NON-NLS-1$
					for (ITool t : rc.getTools()) {
						saveTool(fe, t);
					}
				}
			}
		}
	}

	/** Gives the project's CDT settings one configuration description for each managed-build configuration, the default one active. */
	private static void syncConfigurations(ICProjectDescription pd, ManagedBuildInfo info) throws CoreException {
		IManagedProject mp = info.getManagedProject();
		if (mp == null) {
			return;
		}
		for (ICConfigurationDescription des : pd.getConfigurations()) {
			if (mp.getConfiguration(des.getId()) == null) {
				pd.removeConfiguration(des);
			}
		}
		for (IConfiguration c : mp.getConfigurations()) {
			ICConfigurationDescription des = pd.getConfigurationById(c.getId());
			if (des == null) {
				des = pd.createConfiguration(ConfigurationDataProvider.ID, ConfigurationDataProvider.createData(c));
			}
			if (!c.getName().equals(des.getName())) {
				des.setName(c.getName());
			}
		}
		IConfiguration def = info.getDefaultConfiguration();
		if (def != null && pd.getConfigurationById(def.getId()) != null) {
			pd.setActiveConfiguration(pd.getConfigurationById(def.getId()));
		}
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static void set(ICStorageElement e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	private static void saveTool(ICStorageElement parent, ITool t) {
		if (t instanceof Tool && ((Tool) t).isExtensionElement()) {
			return;
		}
		ICStorageElement te = parent.createChild("tool"); //$NON-NLS-1$
		te.setAttribute("id", t.getId()); //$NON-NLS-1$
		set(te, "name", t.getName()); //$NON-NLS-1$
		set(te, "superClass", t.getSuperClass() != null ? t.getSuperClass().getId() : null); //$NON-NLS-1$
		ITool sup = t.getSuperClass();
		if (sup == null || !same(t.getToolCommand(), sup.getToolCommand())) {
			set(te, "command", t.getToolCommand()); //$NON-NLS-1$
		}
		if (sup == null || !same(t.getCommandLinePattern(), sup.getCommandLinePattern())) {
			set(te, "commandLinePattern", t.getCommandLinePattern()); //$NON-NLS-1$
		}
		te.setAttribute("customBuildStep", String.valueOf(t.getCustomBuildStep())); //$NON-NLS-1$
		saveOptions(te, t);
		for (IInputType in : t.getInputTypes()) {
			if (in.getParent() != t || ((BuildObject) in).isExtensionElement()) {
				continue;
			}
			ICStorageElement ie = te.createChild("inputType"); //$NON-NLS-1$
			ie.setAttribute("id", in.getId()); //$NON-NLS-1$
			set(ie, "name", in.getName()); //$NON-NLS-1$
			set(ie, "superClass", in.getSuperClass() != null ? in.getSuperClass().getId() : null); //$NON-NLS-1$
			set(ie, "buildVariable", in.getBuildVariable()); //$NON-NLS-1$
			ie.setAttribute("multipleOfType", String.valueOf(in.getMultipleOfType())); //$NON-NLS-1$
			for (IAdditionalInput ai : in.getAdditionalInputs()) {
				ICStorageElement ae = ie.createChild("additionalInput"); //$NON-NLS-1$
				ae.setAttribute("paths", join(ai.getPaths())); //$NON-NLS-1$
				ae.setAttribute("kind", String.valueOf(ai.getKind())); //$NON-NLS-1$
			}
		}
		for (IOutputType out : t.getOutputTypes()) {
			if (out.getParent() != t || ((BuildObject) out).isExtensionElement()) {
				continue;
			}
			ICStorageElement oe = te.createChild("outputType"); //$NON-NLS-1$
			oe.setAttribute("id", out.getId()); //$NON-NLS-1$
			set(oe, "name", out.getName()); //$NON-NLS-1$
			set(oe, "superClass", out.getSuperClass() != null ? out.getSuperClass().getId() : null); //$NON-NLS-1$
			set(oe, "outputPrefix", out.getOutputPrefix()); //$NON-NLS-1$
			String[] names = out.getOutputNames();
			if (names != null) {
				oe.setAttribute("outputNames", join(names)); //$NON-NLS-1$
			}
		}
	}

	private static String join(String[] items) {
		StringBuilder sb = new StringBuilder();
		for (String i : items) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(i);
		}
		return sb.toString();
	}

	private static void saveOptions(ICStorageElement parent, IHoldsOptions holder) {
		for (IOption o : holder.getOptions()) {
			if (o.getOptionHolder() != holder || !(o instanceof Option) || ((Option) o).getRawValue() == null) {
				continue;
			}
			ICStorageElement oe = parent.createChild("option"); //$NON-NLS-1$
			oe.setAttribute("id", o.getId()); //$NON-NLS-1$
			set(oe, "superClass", o.getSuperClass() != null ? o.getSuperClass().getId() : null); //$NON-NLS-1$
			Object v = ((Option) o).getRawValue();
			if (v instanceof List) {
				for (Object item : (List<?>) v) {
					oe.createChild("listOptionValue").setAttribute("value", String.valueOf(item)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else {
				oe.setAttribute("value", String.valueOf(v)); //$NON-NLS-1$
			}
		}
	}

	static ManagedBuildInfo load(IProject project) {
		if (!project.isAccessible()) {
			return null;
		}
		ICProjectDescription pd;
		try {
			pd = CoreModel.getDefault().getProjectDescription(project, false);
		} catch (RuntimeException | LinkageError e) {
			ManagedBuilderCorePlugin.log(e);
			return null;
		}
		if (pd == null) {
			return null;
		}
		ICStorageElement root;
		try {
			root = pd.getStorage(MODULE_ID, false);
		} catch (CoreException e) {
			ManagedBuilderCorePlugin.log(e);
			return null;
		}
		if (root == null) {
			return null;
		}
		ICConfigurationDescription active = pd.getActiveConfiguration();
		return read(project, root, active != null ? active.getId() : null);
	}

	/** Reads the build information written under the storage element; activeId names the active configuration, or is null. */
	static ManagedBuildInfo read(IProject project, ICStorageElement root, String activeId) {
		ICStorageElement[] projects = root.getChildrenByName("project"); //$NON-NLS-1$
		if (projects.length == 0) {
			return null;
		}
		ICStorageElement p = projects[0];
		ManagedBuildInfo info = new ManagedBuildInfo(project);
		ManagedProject mp = new ManagedProject(project, ManagedBuildManager.getProjectType(p.getAttribute("projectType")), //$NON-NLS-1$
				p.getAttribute("id")); //$NON-NLS-1$
		info.setManagedProject(mp);
		IConfiguration def = null;
		for (ICStorageElement ce : p.getChildrenByName("configuration")) { //$NON-NLS-1$
			IConfiguration parent = ManagedBuildManager.getExtensionConfiguration(ce.getAttribute("parent")); //$NON-NLS-1$
			if (parent == null) {
				info.setValid(false);
				continue;
			}
			Configuration c = (Configuration) mp.createConfiguration(parent, ce.getAttribute("id")); //$NON-NLS-1$
			c.setName(ce.getAttribute("name")); //$NON-NLS-1$
			c.setArtifactName(ce.getAttribute("artifactName")); //$NON-NLS-1$
			c.setArtifactExtension(ce.getAttribute("artifactExtension")); //$NON-NLS-1$
			c.setPrebuildStep(ce.getAttribute("prebuildStep")); //$NON-NLS-1$
			c.setPostbuildStep(ce.getAttribute("postbuildStep")); //$NON-NLS-1$
			c.setPreannouncebuildStep(ce.getAttribute("preannouncebuildStep")); //$NON-NLS-1$
			c.setPostannouncebuildStep(ce.getAttribute("postannouncebuildStep")); //$NON-NLS-1$
			c.setDescription(ce.getAttribute("description")); //$NON-NLS-1$
			ICStorageElement[] sources = ce.getChildrenByName("sourceEntry"); //$NON-NLS-1$
			if (sources.length > 0) {
				List<ICSourceEntry> entries = new ArrayList<ICSourceEntry>();
				for (ICStorageElement se : sources) {
					List<IPath> excluding = new ArrayList<IPath>();
					for (String x : se.getAttribute("excluding").split("\\|")) { //$NON-NLS-1$ //$NON-NLS-2$
						if (x.length() > 0) {
							excluding.add(new Path(x));
						}
					}
					entries.add(new CSourceEntry(se.getAttribute("name"), excluding.toArray(new IPath[excluding.size()]), //$NON-NLS-1$
							Integer.parseInt(se.getAttribute("flags")))); //$NON-NLS-1$
				}
				c.setSourceEntries(entries.toArray(new ICSourceEntry[entries.size()]));
			}
			IToolChain tc = c.getToolChain();
			for (ICStorageElement te : ce.getChildrenByName("toolChain")) { //$NON-NLS-1$
				String tcSuper = te.getAttribute("superClass"); //$NON-NLS-1$
				if (tcSuper != null && (tc == null || tc.getSuperClass() == null || !tcSuper.equals(tc.getSuperClass().getId()))) {
					IToolChain base = ManagedBuildManager.getExtensionToolChain(tcSuper);
					if (base != null) {
						tc = c.createToolChain(base, te.getAttribute("id"), base.getName(), false); //$NON-NLS-1$
					}
				}
				if (tc == null) {
					break;
				}
				if (te.getAttribute("targetTool") != null) { //$NON-NLS-1$
					tc.setTargetToolIds(te.getAttribute("targetTool")); //$NON-NLS-1$
				}
				if (te.getAttribute("secondaryOutputs") != null) { //$NON-NLS-1$
					tc.setSecondaryOutputs(te.getAttribute("secondaryOutputs")); //$NON-NLS-1$
				}
				loadOptions(te, tc);
				for (ICStorageElement toolE : te.getChildrenByName("tool")) { //$NON-NLS-1$
					ITool t = tc.createTool(ManagedBuildManager.getExtensionTool(toolE.getAttribute("superClass")), //$NON-NLS-1$
							toolE.getAttribute("id"), toolE.getAttribute("name"), false); //$NON-NLS-1$ //$NON-NLS-2$
					loadTool(toolE, t);
				}
				for (ICStorageElement be : te.getChildrenByName("builder")) { //$NON-NLS-1$
					IBuilder b = c.getEditableBuilder();
					if (b != null) {
						if (be.getAttribute("command") != null) { //$NON-NLS-1$
							b.setCommand(be.getAttribute("command")); //$NON-NLS-1$
						}
						if (be.getAttribute("arguments") != null) { //$NON-NLS-1$
							b.setArguments(be.getAttribute("arguments")); //$NON-NLS-1$
						}
						if (be.getAttribute("buildPath") != null) { //$NON-NLS-1$
							b.setBuildPath(be.getAttribute("buildPath")); //$NON-NLS-1$
						}
						b.setManagedBuildOn(Boolean.parseBoolean(be.getAttribute("managedBuildOn"))); //$NON-NLS-1$
					}
				}
			}
			for (ICStorageElement fe : ce.getChildrenByName("fileInfo")) { //$NON-NLS-1$
				IFileInfo fi = c.createFileInfo(new Path(fe.getAttribute("path"))); //$NON-NLS-1$
				fi.setRcbsApplicability(Integer.parseInt(fe.getAttribute("rcbsApplicability"))); //$NON-NLS-1$
				for (ITool ft : fi.getTools()) {
					fi.removeTool(ft);
				}
				for (ICStorageElement toolE : fe.getChildrenByName("tool")) { //$NON-NLS-1$
					String toolSuper = toolE.getAttribute("superClass"); //$NON-NLS-1$
					ITool t = fi.createTool(toolSuper != null ? ManagedBuildManager.getExtensionTool(toolSuper) : null,
							toolE.getAttribute("id"), toolE.getAttribute("name"), false); //$NON-NLS-1$ //$NON-NLS-2$
					loadTool(toolE, t);
				}
			}
			notifyOpen(c);
			c.setRebuildState(true);
			c.setDirty(false);
			if (Boolean.parseBoolean(ce.getAttribute("default"))) { //$NON-NLS-1$
				def = c;
			}
		}
		if (activeId != null && mp.getConfiguration(activeId) != null) {
			def = mp.getConfiguration(activeId);
		}
		if (def != null) {
			info.setDefaultConfiguration(def);
		}
		return info;
	}

	/** Tells the value handlers of the configuration's options that the configuration was opened. */
	private static void notifyOpen(IConfiguration c) {
		List<IHoldsOptions> holders = new ArrayList<IHoldsOptions>();
		if (c.getToolChain() != null) {
			holders.add(c.getToolChain());
		}
		holders.addAll(java.util.Arrays.asList(c.getTools()));
		for (IHoldsOptions holder : holders) {
			for (IOption o : holder.getOptions()) {
				IManagedOptionValueHandler handler = o.getValueHandler();
				if (handler != null) {
					handler.handleValue(c, holder, o, o.getValueHandlerExtraArgument(), IManagedOptionValueHandler.EVENT_OPEN);
				}
			}
		}
	}

	private static void loadTool(ICStorageElement te, ITool t) {
		if (t instanceof Tool) {
			((Tool) t).setId(te.getAttribute("id")); //$NON-NLS-1$
		}
		if (te.getAttribute("command") != null) { //$NON-NLS-1$
			t.setToolCommand(te.getAttribute("command")); //$NON-NLS-1$
		}
		if (te.getAttribute("commandLinePattern") != null) { //$NON-NLS-1$
			t.setCommandLinePattern(te.getAttribute("commandLinePattern")); //$NON-NLS-1$
		}
		t.setCustomBuildStep(Boolean.parseBoolean(te.getAttribute("customBuildStep"))); //$NON-NLS-1$
		loadOptions(te, t);
		for (ICStorageElement ie : te.getChildrenByName("inputType")) { //$NON-NLS-1$
			IInputType sup = null;
			for (IInputType in : t.getInputTypes()) {
				if (in.getId().equals(ie.getAttribute("superClass"))) { //$NON-NLS-1$
					sup = in;
				}
			}
			IInputType in = t.createInputType(sup, ie.getAttribute("id"), ie.getAttribute("name"), false); //$NON-NLS-1$ //$NON-NLS-2$
			if (ie.getAttribute("buildVariable") != null) { //$NON-NLS-1$
				in.setBuildVariable(ie.getAttribute("buildVariable")); //$NON-NLS-1$
			}
			in.setMultipleOfType(Boolean.parseBoolean(ie.getAttribute("multipleOfType"))); //$NON-NLS-1$
			for (ICStorageElement ae : ie.getChildrenByName("additionalInput")) { //$NON-NLS-1$
				in.createAdditionalInput(ae.getAttribute("paths")).setKind(Integer.parseInt(ae.getAttribute("kind"))); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		for (ICStorageElement oe : te.getChildrenByName("outputType")) { //$NON-NLS-1$
			IOutputType sup = null;
			for (IOutputType out : t.getOutputTypes()) {
				if (out.getId().equals(oe.getAttribute("superClass"))) { //$NON-NLS-1$
					sup = out;
				}
			}
			IOutputType out = t.createOutputType(sup, oe.getAttribute("id"), oe.getAttribute("name"), false); //$NON-NLS-1$ //$NON-NLS-2$
			if (oe.getAttribute("outputPrefix") != null) { //$NON-NLS-1$
				out.setOutputPrefix(oe.getAttribute("outputPrefix")); //$NON-NLS-1$
			}
			if (oe.getAttribute("outputNames") != null) { //$NON-NLS-1$
				out.setOutputNames(oe.getAttribute("outputNames")); //$NON-NLS-1$
			}
		}
	}

	private static void loadOptions(ICStorageElement parent, IHoldsOptions holder) {
		for (ICStorageElement oe : parent.getChildrenByName("option")) { //$NON-NLS-1$
			IOption o = holder.getOptionBySuperClassId(oe.getAttribute("superClass")); //$NON-NLS-1$
			if (o == null) {
				continue;
			}
			try {
				IOption local = holder.getOptionToSet(o, false);
				if (local instanceof Option) {
					((Option) local).setId(oe.getAttribute("id")); //$NON-NLS-1$
				}
				int type = o.getBasicValueType();
				if (type == IOption.STRING_LIST) {
					List<String> values = new ArrayList<String>();
					for (ICStorageElement lv : oe.getChildrenByName("listOptionValue")) { //$NON-NLS-1$
						values.add(lv.getAttribute("value")); //$NON-NLS-1$
					}
					local.setValue(values.toArray(new String[values.size()]));
				} else if (type == IOption.BOOLEAN) {
					local.setValue(Boolean.valueOf(oe.getAttribute("value"))); //$NON-NLS-1$
				} else {
					local.setValue(oe.getAttribute("value")); //$NON-NLS-1$
				}
			} catch (BuildException e) {
				ManagedBuilderCorePlugin.log(e);
			}
		}
	}
}
