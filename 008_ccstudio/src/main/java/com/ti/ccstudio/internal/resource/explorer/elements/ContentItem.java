/*
 * Tree item that carries an Action and its action data, and produces its href on demand. On the
 * first getHref the href given at construction is cached. If the createPage flag was set, getHref
 * first has HtmlGenerator build a page for the action type and caches the processed URL of that
 * page instead. The project-page and root-directory setters only affect the result if they are
 * called before that first getHref, because later calls return the cached value.
 */
package com.ti.ccstudio.internal.resource.explorer.elements;

import com.ti.ccstudio.internal.resource.explorer.HtmlGenerator;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ContentItem extends BaseItem
{
    private static final long serialVersionUID = 7211927871923018754L;

    // Indicates the type of Action to perform
    public enum Action {
        none,
        file,
        folder,
        weblink,
        webfile,
        webapp,
        project,
        projectSpec,
        projectCreate,
        executable,
        webupdate,
        genericNote               // Displays detailed notes in web page attached with image
    }

    /**
     * Base class for putting action data into.
     */
    public static class SerializableData implements Serializable
    {
        private static final long serialVersionUID = 8365359536964515655L;
    }

    private final Action fAction;
    private final SerializableData fActionData;

    /**
     * Read only by the webupdate case, which turns it into a Path to use as the page's root
     * directory.
     */
    private String fRootDir = "";           // The web update root directory
    private boolean fCreatePage;            // Crate web page for this item
    /**
     * Stays null until the first getHref, then is returned unchanged on every later call.
     */
    private String fThisHref;               // Temporary cache of href result
    private boolean fNonCCSProjectPage = false;
    private boolean fRcpPage = false;

    public ContentItem(String label, String desc, String iconPath, String href,
            BaseItem[] children, Action action, Filter[] filters) {
        // Uses empty SerializableData and createPage false, so getHref simply returns the href
        // passed in.
        this(label, desc, iconPath, href, children, action, new SerializableData(),
                filters, false);
    }


    public ContentItem(String label, String desc, String iconPath, String href,
            BaseItem[] children, Action action, SerializableData actionData, Filter[] filters,
            boolean createPage) {
        super(label, desc, iconPath, href, children, filters);
        fAction = action;
        fCreatePage = createPage;       // Create the web page before returning it
        fActionData = actionData;
    }

    public Action getAction() {
        return fAction;
    }

    /**
     * Create pages for non-CCS projects.
     * @param enabled If true then create dedicated pages for non-CCS projects
     */
    public void setUseNonCCSProjectPage(boolean enabled) {
        fNonCCSProjectPage = enabled;
    }

    public void setRcpPage(boolean enabled) {
        fRcpPage = enabled;
    }

    /**
     * Stored in portable form, with forward slashes, and turned back into a Path only when the
     * webupdate page is generated.
     */
    public void setRootDir(IPath rootDir) {
        fRootDir = rootDir.toPortableString();
    }

    @Override
    public String getHref() {

        if (fThisHref == null)
        {
            // Get href relative to this page
            fThisHref = super.getHref();

            // Decided if we are supposed to create a web page
            if (fCreatePage)
            {
                fCreatePage = false;    // Only create the page once

                // Starts as the raw href. Each case replaces it with the path the generator
                // returns, then converts that to portable form and passes it through processURL.
                IPath relPath = new Path(fThisHref);

                // Create the page for the action type
                switch (fAction) {
                case webfile:
                    relPath = HtmlGenerator.createWebfilePage(relPath);
                    fThisHref = ResourceExplorerUtils.processURL(
                            ResourceExplorerUtils.toPortablePath(relPath));
                    break;

                case webapp:
                    // The item must have been built with WebappData as its action data; plain
                    // SerializableData from the short constructor would make this cast throw
                    // ClassCastException.
                    relPath = HtmlGenerator.createWebappPage(relPath,
                            getLabel(), getDesc(), (WebappData)fActionData);
                    fThisHref = ResourceExplorerUtils.processURL(
                            ResourceExplorerUtils.toPortablePath(relPath));
                    break;

                case project:
                case projectSpec:
                case projectCreate:
                    // Create new project page
                    if (fNonCCSProjectPage) {
                        // Inside the non-CCS branch, the RCP flag picks a page built with the CCS
                        // install path. Otherwise a plain non-CCS project page is built. Neither
                        // of these reads the action data.
                        if (fRcpPage) {
                            IPath ccsPath = ResourceExplorerUtils.getCCSPath();
                            relPath = HtmlGenerator.createRcpPage(relPath, ccsPath, getLabel(), getDesc());
                            fThisHref = ResourceExplorerUtils.processURL(
                                    ResourceExplorerUtils.toPortablePath(relPath));
                        }
                        else {
                            relPath = HtmlGenerator.createNonCCSNewProjectPage(relPath, getLabel(), getDesc());
                            fThisHref = ResourceExplorerUtils.processURL(
                                    ResourceExplorerUtils.toPortablePath(relPath));
                        }
                    }
                    else {
                        // The action data must be a ProjectData here, or the cast throws
                        // ClassCastException.
                        relPath = HtmlGenerator.createNewProjectPage(relPath, getLabel(), getDesc(),
                                (ProjectData)fActionData);
                        fThisHref = ResourceExplorerUtils.processURL(
                                ResourceExplorerUtils.toPortablePath(relPath));
                    }
                    break;

                case executable:
                    relPath = HtmlGenerator.createRunProgramPage(relPath, getLabel());
                    fThisHref = ResourceExplorerUtils.processURL(
                            ResourceExplorerUtils.toPortablePath(relPath));
                    break;
                case webupdate:
                    // Unlike the other cases, relPath is not reassigned; the generated path goes
                    // straight into conversion and URL processing.
                    fThisHref = ResourceExplorerUtils.processURL(
                            ResourceExplorerUtils.toPortablePath(
                                    HtmlGenerator.createWebupdatePage(new Path(fRootDir), relPath, getDesc())));
                    break;
                case genericNote:
                    relPath = HtmlGenerator.createGenericPage(relPath, getLabel(), getDesc(), null);
                    fThisHref = ResourceExplorerUtils.processURL(
                            ResourceExplorerUtils.toPortablePath(relPath));
                    break;
                // Covers none, file, folder and weblink, which keep the unmodified href from
                // BaseItem.
                default:
                    break;
                }
            }
        }

        return fThisHref;
    }

    //
    // Classes used to represent action data objects
    //

    public static class WebappData extends SerializableData implements Serializable {
        private static final long serialVersionUID = -7849591906485546454L;

        /**
         * Both fields stay null unless a caller assigns them.
         */
        public String appImagePath = null;
        public String appInfo = null;
    }

    public static class AppNotesData extends SerializableData implements Serializable {
        private static final long serialVersionUID = -4997862706404810718L;

        /**
         * Wildcard-typed lists, so readers must cast each element.
         */
        public List<?>  appNoteLabels = null;
        public List<?>  appNoteHrefs = null;
    }

    // Steps that can be individually be selected or ignored when creating a new
    // project on a web page.
    public enum ProjectStep {
        eImport,
        eBuild,
        eConfigDebugger,
        eLaunch,
    };;

    public static class ProjectData extends SerializableData implements Serializable
    {
        private static final long serialVersionUID = 7704127429599173054L;

        /**
         * Public mutable fields that callers fill in before the item is used. fTextInfo starts as
         * an empty map.
         */
        public boolean fCreate = false;
        public boolean fCreateFromSpec = false;
        public Map<ProjectStep, String> fTextInfo = new HashMap<ProjectStep, String>();
        public String fProjectName = null;
        public String fDeviceFamily = null;
        public String fDeviceVariant = null;

        /**
         * Looks up the text stored for a step and returns an empty string when none is stored, so
         * callers never get null. For example, with nothing put for eBuild,
         * getProjectStepText(eBuild) returns "".
         */
        public String getProjectStepText(ProjectStep step) {

            String text = fTextInfo.get(step);
            if (text == null)
                text = "";

            return text;
        }

    }
}
