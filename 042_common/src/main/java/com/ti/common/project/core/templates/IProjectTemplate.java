package com.ti.common.project.core.templates;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.internal.services.AProjectService;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A template that describes a new project: its output type, build options, files and variables.
 */
public interface IProjectTemplate extends ITemplateObject {

	public static final String ID__EMPTY_PROJECT = "com.ti.common.project.core.emptyProjectTemplate"; //$NON-NLS-1$

	public static final String ID__EMPTY_PROJECT_WITH_MAIN = "com.ti.common.project.core.emptyProjectWithMainTemplate"; //$NON-NLS-1$

	public static final String PROP__ID = "id"; //$NON-NLS-1$

	public static final String PROP__IS_ASSEMBLY_ONLY = "isAssemblyOnly"; //$NON-NLS-1$

	/**
	 * Whether this template defines a "fragment" instead of an executable
	 * template.
	 */
	public boolean isFragment();

	public OutputType getOutputType();

	public FileData getLinkerCommandFile();

	public FileData getRuntimeSupportLibrary();

	public String getCompilerBuildOptions();

	public String getLinkerBuildOptions();

	public String getPreBuildStep();

	public String getPostBuildStep();

	public Set<FileData> getFiles();

	public Set<PathVariableData> getPathVariables();

	public Set<BuildVariableData> getBuildVariables();

	/**
	 * Return the raw property associated with the specified name, or {@code null} if none is defined.
	 */
	public String getRawProperty(String name);

	/**
	 * Return an unmodifiable map containing the raw properties associated with an {@link ITemplateObject}.
	 */
	public Map<String, String> getRawProperties();

	/**
	 * May be null; ProjectTemplate returns whatever was last set.
	 */
	public IProjectInitializer getInitializer();

	public static class FileData {

		public static enum Action {
			COPY,
			LINK;

			private static final String STR__COPY = "copy"; //$NON-NLS-1$

			private static final String STR__LINK = "link"; //$NON-NLS-1$

			/**
			 * Returns null for null or blank input. Matches the lowercase "copy" and "link", then
			 * the constant names "COPY" and "LINK"; any other text gives COPY, not an error.
			 */
			public static Action fromString(String element) {
				if (element == null) { return null; }
				element = element.trim();
				if (element.length() == 0) { return null; }
				if (element.equals(STR__COPY)) { return COPY; }
				if (element.equals(STR__LINK)) { return LINK; }
				try { return valueOf(element); }
				catch (IllegalArgumentException e) { return COPY; }
			}
		}

		/**
		 * May be {@code null}, meaning that no information is provided.
		 */
		protected final URI location;

		/**
		 * Cached on first getLocation call and never reset, so later changes to bundleRoot cannot
		 * affect it.
		 */
		protected URI resolvedLocation;

		public final IPath bundleRoot;

		public final IPath targetDirectory;

		public final Action action;

		public final boolean excludeFromBuild;

		public final boolean openOnCreation;

		/**
		 * A {@code null} or empty set implies that the file is common to all configurations.
		 * <p>
		 * Only files that have {@code #excludeFromBuild} set to {@code false} should have this set
		 * to non-{@code null} and non-empty.
		 */
		public final Set<String> applicableConfigurations;

		public boolean createVirtualFolders;

		public IResource targetResource;

		protected final Map<String, String> properties = new HashMap<String, String>();

		/**
		 * No target directory, bundle root or configuration list; a null action becomes COPY.
		 */
		public FileData(URI location, Action action) {
			this(location, null, action, false, false, null);
		}

		@Deprecated
		public FileData(IPath location, IPath targetDirectory, boolean excludeFromBuild, boolean openOnCreation) {
	        this(location.toFile().toURI(), targetDirectory, Action.COPY, excludeFromBuild, openOnCreation, null);
		}

		public FileData(URI location, IPath targetDirectory, boolean excludeFromBuild, boolean openOnCreation) {
			this(location, targetDirectory, Action.COPY, excludeFromBuild, openOnCreation, null);
		}

		public FileData(URI location, IPath targetDirectory, Action action, boolean excludeFromBuild, boolean openOnCreation, IPath bundleRoot) {
			// A null action falls back to COPY so that getLocation always has an action to test.
			if (action == null) {
				action = Action.COPY;
			}

			this.location = location;
		    this.targetDirectory = targetDirectory;
		    this.action = action;
		    this.excludeFromBuild = excludeFromBuild;
		    this.openOnCreation = openOnCreation;
		    this.bundleRoot = bundleRoot;

		    applicableConfigurations = null;
		}

	    /**
	     * This constructor does not default a null action to COPY, so action may be null here.
	     */
	    public FileData(URI location, IPath targetDirectory, Action action,
	    		Set<String> configurationNames) {

	        this.location = location;
	        this.targetDirectory = targetDirectory;
	        this.action = action;

	        excludeFromBuild = false;
	        openOnCreation = false;
	        bundleRoot = null;

	        applicableConfigurations = configurationNames;
	    }

		/**
		 * Return the location as specified, without resolving it against
		 * {@link #bundleRoot}.
		 * <p>
		 * Use {@link #getLocation()} to gain access to the resolved location of
		 * the file.
		 */
		public URI getRawLocation() {
			return location;
		}

		/**
		 * Resolve location based on {@link #bundleRoot}, if specified and
		 * location is set and is relative.
		 */
		public URI getLocation() {
			if (resolvedLocation == null) {
				resolvedLocation = location;
				// A relative location is resolved against bundleRoot only if it starts with "./",
				// or it names an existing file under bundleRoot, or the action is COPY. A LINK to
				// a file that does not exist there stays relative. Example: bundleRoot /b with
				// COPY of src/a.c gives file:/b/src/a.c.
				if (!CTIProjectCoreUtils.isEmpty(location) && !location.isAbsolute() && bundleRoot != null
						&& (location.toString().startsWith("./") || bundleRoot.append(location.toString()).toFile().isFile()
							|| Action.COPY == action)) {
					resolvedLocation = bundleRoot.append(location.toString()).toFile().toURI();
				}
			}
			return resolvedLocation;
		}

		/**
		 * Order is resolver by destination, then bundle-relative location if it is an existing
		 * absolute file, then resolver by default file. Locations starting with "./" never reach
		 * the resolver. The location must not be null.
		 */
		public URI getLocation(AProjectService.IResolver locationResolver) {

			if (locationResolver != null && !location.toString().startsWith("./")) {
				// Try dst-project driven resolution first:
				URI result = locationResolver.resolveLocation(this, true /* destinationBased */);
				if (result != null) { return result; }
			}

			URI result = getLocation();

			// new File(URI) throws for a URI that is not a file URI, so an absolute location must
			// be a file URI here.
			if (result.isAbsolute() && new File(result).isFile()) {
				return result; // nothing else to do!
			}

			if (locationResolver != null && !location.toString().startsWith("./")) {
				// Try default-file driven resolution afterwards:
				URI resolved = locationResolver.resolveLocation(this, false /* destinationBased */);
				if (resolved != null) { result = resolved; }
			}

			return result;
		}

		/**
		 * Merges into the existing map, so entries are added or replaced but never removed.
		 */
		public void setProperties(Map<String, String> properties) {
			this.properties.putAll(properties);
		}

		public void setProperty(String name, String value) {
			properties.put(name, value);
		}

		public String getProperty(String name) {
			return properties.get(name);
		}

	}

	public static class PathVariableData {

		public static final String SCOPE__GLOBAL = "global"; //$NON-NLS-1$

		public static final String SCOPE__PROJECT = "project"; //$NON-NLS-1$

		public final String name;

		public final String value;

		public final boolean isProjectScope;

		/**
		 * A relative value that does not start with "$" is made absolute against bundleRoot.
		 * Example: root /b and value lib gives /b/lib. Values that start with "$" stay unchanged.
		 */
		public PathVariableData(String name, String value, String scope, IPath bundleRoot) {
			if (bundleRoot != null) {
				IPath valueAsPath = Path.fromOSString(value);
				if (!valueAsPath.isAbsolute() && !value.startsWith("$")) { //$NON-NLS-1$
					value = bundleRoot.append(valueAsPath).toString();
				}
			}

			this.name = name;
			this.value = value;
			isProjectScope = toIsProjectScope(scope);
		}

		public PathVariableData(String name, String value, boolean isProjectScope) {
			this.name = name;
			this.value = value;
			this.isProjectScope = isProjectScope;
		}

		private static boolean toIsProjectScope(String scope) {
			// Any scope except "project", null included, means global scope.
			return SCOPE__PROJECT.equals(scope);
		}

	}

	/*
	 * From template schema:
	 *
	 *            <simpleType name="BuildVariableValueKind"> <restriction
	 *            base="string"> <enumeration value="string" /> <enumeration
	 *            value="file" /> <enumeration value="dir" /> </restriction>
	 *            </simpleType>
	 */
	public static class BuildVariableData {

		public static final String TYPE__STRING = "string"; //$NON-NLS-1$

		public static final String TYPE__FILE = "file"; //$NON-NLS-1$

		public static final String TYPE__DIR = "dir"; //$NON-NLS-1$

		public static final String SCOPE__GLOBAL = "global"; //$NON-NLS-1$

		public static final String SCOPE__PROJECT = "project"; //$NON-NLS-1$

		public final String name; // name of variable

		public final String value; // initial value of the variable

		public final int type; // CDT build macro type

		public final int contextType; // CDT build macro context type

		/**
		 * A {@code null} or empty set implies that the macro is common to all configurations.
		 * <p>
		 * <strong>NOTE:</strong> the referenced {@code Set} must <em>not</em> be modified!
		 */
		public final Set<String> applicableConfigurations;

		/**
		 * Only "file" and "dir" values are resolved against bundleRoot, in the same way as
		 * PathVariableData. String values are kept as given.
		 */
		public BuildVariableData(String name, String value, String type, String scope, IPath bundleRoot) {
			if (bundleRoot != null) {
				if (TYPE__DIR.equals(type) || TYPE__FILE.equals(type)) {
					IPath valueAsPath = Path.fromOSString(value);
					if (!valueAsPath.isAbsolute() && !value.startsWith("$")) { //$NON-NLS-1$
						value = bundleRoot.append(valueAsPath).toString();
					}
				}
			}

			this.name = name;
			this.value = value;
			this.type = toMacroType(type);
			contextType = toContextType(scope);

			applicableConfigurations = null;
		}

		public BuildVariableData(String name, String value,
				int type,
				int contextType,
				Set<String> applicableConfigurations) {

			this.name = name;
			this.value = value;
			this.type = type;
			this.contextType = contextType;
			this.applicableConfigurations = applicableConfigurations;
		}

		// 3 = file, 5 = directory, 1 = plain text
		private static int toMacroType(String type) {
			if (TYPE__FILE.equals(type)) { return 3; }
			if (TYPE__DIR.equals(type)) { return 5; }
			// Any unrecognised type, null included, maps to 1.
			return 1;
		}

		// 4 = project context, 5 = global context
		private static int toContextType(String scope) {
			// Any scope except "project", null included, maps to global context 5.
			return (SCOPE__PROJECT.equals(scope)) ? 4 : 5;
		}

	}

}
