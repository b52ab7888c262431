package com.ti.ccstudio.project.core.internal.services;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.services.AProjectSpecParserParticipant;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses project specification (.projectspec) files: a <code>projectSpec</code> root with one
 * <code>project</code> element per project to create.
 * <p>
 * A <code>project</code> element has the attributes <code>name</code>, <code>title</code>,
 * <code>description</code>, <code>device</code> (id or name), <code>outputType</code>,
 * <code>endianness</code>, <code>cgtVersion</code>, <code>outputFormat</code>,
 * <code>configurations</code> and <code>references</code> (comma separated),
 * <code>linkerCommandFile</code>, <code>runtimeSupportLibrary</code>,
 * <code>compilerBuildOptions</code>, <code>linkerBuildOptions</code>,
 * <code>preBuildStep</code>, <code>postBuildStep</code>, <code>template</code> and
 * <code>launchWizard</code>, and the children <code>file</code> (<code>path</code>,
 * <code>action</code> copy or link, <code>targetDirectory</code>), <code>pathVariable</code>
 * (<code>name</code>, <code>path</code>, <code>scope</code>) and <code>buildVariable</code>
 * (<code>name</code>, <code>value</code>, <code>type</code>, <code>scope</code>). Relative paths are
 * relative to the spec file's folder. Other children are handed to the registered
 * projectSpecParserParticipants.
 * </p>
 */
public class ProjectSpecParser {

    /**
     * What the quick parse of a spec tells about its first project.
     */
    public static class ProjectSpecDescriptor {
        /**
         * description is never null. title is null only when both title and name are absent.
         * projectName and deviceId are null when their attribute is absent.
         */
        public final File specFile;
        public final String projectName;
        public final String title;
        public final String description;
        public final String deviceId;

        public ProjectSpecDescriptor(File specFile, String projectName, String title, String description, String deviceId) {
            this.specFile = specFile;
            this.projectName = projectName;
            // A missing title falls back to the name, so name "blink" without a title gives title
            // "blink".
            this.title = title != null ? title : projectName;
            this.description = description != null ? description : ""; //$NON-NLS-1$
            this.deviceId = deviceId;
        }

        /**
         * A spec that names no device applies to any device; one that does applies to that device
         * only.
         */
        public boolean isApplicableTo(Device device) {
            // An empty device attribute counts as no device.
            if (deviceId == null || deviceId.length() == 0) {
                return true;
            }
            // Either the device's id or its name matches, compared exactly and case-sensitively. A
            // null device never matches a spec that names one.
            return device != null && (deviceId.equals(device.getId()) || deviceId.equals(device.getName()));
        }
    }

    private final File specFile;

    public ProjectSpecParser(File specFile) {
        this.specFile = specFile;
    }

    /**
     * Reads the name, title, description and device of the spec's first project.
     *
     * @return the descriptor, or null when the file cannot be read or holds no project
     */
    public ProjectSpecDescriptor quickParse() {
        // Any failure to read or parse the file, including a malformed document, gives null rather
        // than an exception.
        try {
            // The return inside the loop means only the first project is described; later projects
            // are ignored.
            for (Element project : getProjectElements()) {
                return new ProjectSpecDescriptor(specFile, attribute(project, "name"), attribute(project, "title"), //$NON-NLS-1$ //$NON-NLS-2$
                        attribute(project, "description"), attribute(project, "device")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } catch (Exception x) {
            // not a readable spec
        }
        return null;
    }

    /**
     * Turns each project of the spec into a creation command.
     *
     * @param parentCmd the command that names the spec; its device is used for projects that name
     *            none
     * @param callback receives the errors
     * @return the commands, or null when the spec has errors
     */
    public List<CCSProjectCreationCommand> parse(CCSProjectCreationCommand parentCmd, IServiceCallback callback) {
        List<Element> projects;
        try {
            projects = getProjectElements();
        } catch (Exception x) {
            callback.handleError("Cannot read project spec " + specFile.getAbsolutePath() + ": " + x.getMessage(), 0); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        // An empty spec is an error rather than an empty list, so a non-null result always holds
        // at least one command.
        if (projects.isEmpty()) {
            callback.handleError("The project spec " + specFile.getAbsolutePath() + " defines no project", 0); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }

        // When the plugin is not active, no participants run and only the attributes handled here
        // take effect.
        Set<AProjectSpecParserParticipant> participants = CommonProjectCorePlugin.getDefault() != null
                ? CommonProjectCorePlugin.getDefault().createProjectSpecParserParticipants()
                : new LinkedHashSet<AProjectSpecParserParticipant>();

        List<CCSProjectCreationCommand> cmds = new ArrayList<CCSProjectCreationCommand>();
        // The first project that fails stops the whole parse and drops the commands already built,
        // so the result is all or nothing.
        for (Element project : projects) {
            CCSProjectCreationCommand cmd = createCommand(project, parentCmd, callback);
            if (cmd == null) {
                return null;
            }
            // Each participant sees the project element first, then every child element. That
            // includes file, pathVariable and buildVariable, which createCommand has already
            // handled.
            for (AProjectSpecParserParticipant participant : participants) {
                if (!participant.processElement(project, cmd, callback)) {
                    return null;
                }
                for (Element child : children(project, null)) {
                    if (!participant.processElement(child, cmd, callback)) {
                        return null;
                    }
                }
            }
            cmds.add(cmd);
        }
        return cmds;
    }

    /**
     * Returns null after reporting to the callback when the name is absent, the device is unknown
     * or a link path is not a valid URI.
     */
    private CCSProjectCreationCommand createCommand(Element project, CCSProjectCreationCommand parentCmd, IServiceCallback callback) {
        String name = attribute(project, "name"); //$NON-NLS-1$
        if (name == null) {
            callback.handleError("A project of " + specFile.getAbsolutePath() + " has no name", 0); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        // A device named in the spec overrides the parent's. With neither, the command gets a null
        // device.
        Device device = parentCmd != null ? parentCmd.device : null;
        String deviceId = attribute(project, "device"); //$NON-NLS-1$
        if (deviceId != null) {
            device = Device.getInstance(deviceId);
            if (device == null) {
                callback.handleError("Unknown device " + deviceId + " in " + specFile.getAbsolutePath(), 0); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
        }

        CCSProjectCreationCommand cmd = new CCSProjectCreationCommand(name, device);
        if (parentCmd != null) {
            // Each project goes into its own folder under the parent's location, so /work with
            // project "blink" gives /work/blink. Without a parent location it stays null.
            cmd.location = parentCmd.location != null ? parentCmd.location.append(name) : null;
            cmd.wizardFlags = parentCmd.wizardFlags;
        }
        // An absent attribute leaves the command's default. An attribute that is present but empty
        // is still passed on.
        String value;
        if ((value = attribute(project, "outputType")) != null) //$NON-NLS-1$
            cmd.outputType = OutputTypeReference.fromString(value);
        if ((value = attribute(project, "endianness")) != null) //$NON-NLS-1$
            cmd.endianness = ICommonTypes.Endianness.fromString(value);
        if ((value = attribute(project, "cgtVersion")) != null) //$NON-NLS-1$
            cmd.toolVersion = Version.parseVersion(value);
        if ((value = attribute(project, "outputFormat")) != null) //$NON-NLS-1$
            cmd.outputFormat = ICommonTypes.OutputFormat.fromString(value);
        if ((value = attribute(project, "configurations")) != null) //$NON-NLS-1$
            cmd.configurationNames = split(value);
        if ((value = attribute(project, "references")) != null) //$NON-NLS-1$
            cmd.referencedProjectNames = split(value);
        if ((value = attribute(project, "template")) != null) //$NON-NLS-1$
            cmd.templateId = value;
        // resolve makes these absolute against the spec's folder, unless they start with a build
        // variable.
        if ((value = attribute(project, "linkerCommandFile")) != null) //$NON-NLS-1$
            cmd.setLinkerCommandFile(resolve(value), true);
        if ((value = attribute(project, "runtimeSupportLibrary")) != null) //$NON-NLS-1$
            cmd.setRuntimeSupportLibrary(resolve(value), true);
        if ((value = attribute(project, "compilerBuildOptions")) != null) //$NON-NLS-1$
            cmd.setCompilerBuildOptions(value);
        if ((value = attribute(project, "linkerBuildOptions")) != null) //$NON-NLS-1$
            cmd.setLinkerBuildOptions(value);
        if ((value = attribute(project, "preBuildStep")) != null) //$NON-NLS-1$
            cmd.setPreBuildStep(value, null);
        if ((value = attribute(project, "postBuildStep")) != null) //$NON-NLS-1$
            cmd.setPostBuildStep(value, null);
        if ((value = attribute(project, "launchWizard")) != null) //$NON-NLS-1$
            cmd.setLaunchWizard(Boolean.parseBoolean(value));

        for (Element file : children(project, "file")) { //$NON-NLS-1$
            IPath filePath = resolve(file.getAttribute("path")); //$NON-NLS-1$
            // Any action other than exactly "link", including none, copies the file.
            boolean link = "link".equals(file.getAttribute("action")); //$NON-NLS-1$ //$NON-NLS-2$
            URI location;
            // A relative path reaching here must start with "${", since resolve made every other
            // one absolute. It becomes a relative URI so the variable stays unresolved.
            try {
                // Only links resolve build variables; a copy keeps a file location.
                location = filePath.isAbsolute() || !link
                        ? filePath.toFile().toURI() : new URI(null, null, filePath.toString(), null);
            } catch (URISyntaxException x) {
                // Only the link branch builds a URI from a string, so only a link path can fail
                // here.
                callback.handleError("Invalid file path " + filePath + " in " + specFile.getAbsolutePath(), 0); //$NON-NLS-1$ //$NON-NLS-2$
                return null;
            }
            String targetDirectory = attribute(file, "targetDirectory"); //$NON-NLS-1$
            // The target directory is used as written, not resolved against the spec's folder, and
            // is null when the attribute is absent.
            IPath target = targetDirectory != null ? new Path(targetDirectory) : null;
            if (link) {
                cmd.linkFile(location, target, false, null);
            } else {
                cmd.copyFile(location, target, null);
            }
        }
        for (Element variable : children(project, "pathVariable")) { //$NON-NLS-1$
            // The flag is true for every scope but the global one, including when scope is absent.
            cmd.definePathVariable(variable.getAttribute("name"), variable.getAttribute("path"), //$NON-NLS-1$ //$NON-NLS-2$
                    !IProjectTemplate.PathVariableData.SCOPE__GLOBAL.equals(variable.getAttribute("scope"))); //$NON-NLS-1$
        }
        for (Element variable : children(project, "buildVariable")) { //$NON-NLS-1$
            // name and value come from getAttribute, so absent ones become empty strings. type and
            // scope stay null when absent.
            IProjectTemplate.BuildVariableData bvd = new IProjectTemplate.BuildVariableData(
                    variable.getAttribute("name"), variable.getAttribute("value"), //$NON-NLS-1$ //$NON-NLS-2$
                    attribute(variable, "type"), attribute(variable, "scope"), null); //$NON-NLS-1$ //$NON-NLS-2$
            cmd.defineBuildVariable(bvd.name, bvd.value, bvd.type, bvd.contextType, bvd.applicableConfigurations);
        }
        return cmd;
    }

    private List<Element> getProjectElements() throws Exception {
        // The factory is not namespace-aware, so element names are matched as written, prefix
        // included.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Don't resolve external entities or DTDs
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        // This feature name is specific to Xerces-based parsers. A parser that does not know it
        // makes setFeature throw ParserConfigurationException, which the callers treat as an
        // unreadable spec.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
        Element root = factory.newDocumentBuilder().parse(specFile).getDocumentElement();
        // Only direct children named project count. The root's own name is not checked.
        return children(root, "project"); //$NON-NLS-1$
    }

    /**
     * For a spec in /work/specs, "src/main.c" becomes /work/specs/src/main.c. Absolute paths and
     * paths starting with "${" are kept as they are.
     */
    private IPath resolve(String path) {
        IPath p = Path.fromOSString(path);
        if (!p.isAbsolute() && !path.startsWith("${")) { //$NON-NLS-1$
            p = Path.fromOSString(specFile.getAbsoluteFile().getParent()).append(p);
        }
        return p;
    }

    /**
     * Trims items, drops empty ones and duplicates, and keeps first-seen order, so " a, ,b,a"
     * gives [a, b].
     */
    private static Set<String> split(String list) {
        Set<String> items = new LinkedHashSet<String>();
        for (String item : Arrays.asList(list.split(","))) { //$NON-NLS-1$
            if (item.trim().length() > 0) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /**
     * Tells an absent attribute (null) from an empty one (""), which getAttribute alone does not.
     */
    private static String attribute(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    /**
     * Direct children only, in document order. A null name takes every element child. Text and
     * comment nodes are skipped.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                elements.add((Element) n);
            }
        }
        return elements;
    }
}
