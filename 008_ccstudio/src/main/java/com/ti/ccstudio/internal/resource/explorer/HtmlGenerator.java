package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * html page generator
 *
 */
public class HtmlGenerator
{
	/**
	 * Read once when the class loads. If the variable is set to any value, even an empty one,
	 * every page is regenerated instead of reused from the cache.
	 */
	private static boolean FLUSH_RESOURCE_PAGE_CACHE = System
			.getenv("FLUSH_RESOURCE_PAGE_CACHE") != null;

	private static String FILE_EXT = "html";

	private static IPath gsDefaultPage;
	
	private static String gsDefaultBannerImagePath;

	private static String gsAppLauncherImagePath;

	static
	{
        try
        {
            Bundle bundle = ResourceExplorerPlugin.getDefault().getBundle();
            URL bannerUrl = bundle.getEntry("templates/images/banner.bmp");
            bannerUrl = FileLocator.toFileURL(bannerUrl);
            gsDefaultBannerImagePath = bannerUrl.getPath();

            URL appLauncherUrl = bundle.getEntry("templates/images/app_launcher.png");
            appLauncherUrl = FileLocator.toFileURL(appLauncherUrl);
            gsAppLauncherImagePath = appLauncherUrl.getPath();
        }
        catch (Exception e)
        {
            ResourceExplorerPlugin.log(e);
        }
	}

	/**
	 * Generates a unique path in the ResourceExplorer cache
	 *
	 * @param contentKey key point to the specific content
	 * @return the complete path of the file in the ResourceExplorer cache
	 */
	private static IPath getUniqueTempFilename(Object contentKey)
	{
		// The cache file is named by the key's hash in hex, e.g. 255 gives "ff.html" and -1 gives
		// "ffffffff.html". Keys with equal hash codes share one file.
		int hashCode = contentKey.hashCode();

		return ResourceExplorerUtils.getCachePath().append(
				Integer.toHexString(hashCode)).addFileExtension(FILE_EXT);
	}

    /**
     * Determines if the cached page for the content has to be regenerated.
     * @param contentKey is the content to be checked.
     * @param existingPath receives the location of the cached page in its first element.
     * @return <code>false</code> if the cached page exists and can be reused,
     * <code>true</code> otherwise.
     */
    static boolean isContentDirty(Object contentKey, IPath[] existingPath)
    {
        // The out-parameter is always filled, even when the result is true, so callers get the
        // cache location either way. The array must have at least one element.
        existingPath[0] = getUniqueTempFilename(contentKey);

        File outFile = existingPath[0].toFile();

        // A cached page is reused only if no flush was requested, the content has not changed and
        // the file already exists.
        if (false == FLUSH_RESOURCE_PAGE_CACHE
                && false == ResourceExplorerUtils.contentChanged()
                && true == outFile.exists())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

	/**
	 * Create a html page given the template parameters
	 *
	 * @param force regenerate the page even if a cached one exists
	 * @param template html template
	 * @param headerImage header image
	 * @param contentKey content key object
	 * @param args arguments to be substituted in the template
	 * @param values content for the corresponding argument
	 * @return the target html page's path
	 */
	private static IPath createPage(boolean force, String template,
			String headerImage, Object contentKey, String args[], String values[])
	{
	    IPath[] pathHolder = new IPath[1];
		// Called even when force is set, because it also supplies the output path.
		boolean dirty = isContentDirty(contentKey, pathHolder);
		IPath outFilePath = pathHolder[0];

		if (!force && !dirty)
		{
			return outFilePath;
		}

		File outFile = outFilePath.toFile();

        // Make sure the directory/folder exists
        File outDirPath = outFilePath.removeLastSegments(1).toFile();

        if (!outDirPath.exists())
        {
            outDirPath.mkdirs();
        }
		try
		{
            Bundle bundle = ResourceExplorerPlugin.getDefault().getBundle();
			URL templateURL = bundle.getEntry("templates/" + template);

			IPath headerImagePath = null;
			if (headerImage != null) {
                URL headerURL = bundle.getEntry("templates/images/"
                        + headerImage);
                headerURL = FileLocator.toFileURL(headerURL);
                headerImagePath = new Path(headerURL.getFile());
			}

            templateURL = FileLocator.toFileURL(templateURL);

            // Get the resource host path
            URL cssURL = bundle.getEntry("templates/css");
            cssURL = FileLocator.toFileURL(cssURL);
            Path cssURLPath = new Path(cssURL.getPath());

            URL libURL = bundle.getEntry("templates/lib");
            libURL = FileLocator.toFileURL(libURL);
            Path libURLPath = new Path(libURL.getPath());

			File inFile = new File(templateURL.getFile());
			BufferedWriter out = new BufferedWriter(new FileWriter(outFile));
			BufferedReader in = new BufferedReader(new FileReader(inFile));
			String line;

			while ((line = in.readLine()) != null)
			{
				// Every placeholder is replaced within the loop over args, so with an empty args
				// array no substitution happens at all, not even for ${css_path} or ${lib_folder}.
				// After the first iteration, the fixed replacements are no-ops.
				for (int i = 0; i < args.length; i++)
				{
					if (headerImagePath != null) {
					    line = line.replace("${header_image_path}", "file://" +
					        ResourceExplorerUtils.toPortablePath(headerImagePath));
					}
					if (values[i] != null)
					{
						// A null value leaves its placeholder in the output. Substitution runs in
						// args order, so a value that itself contains "${x}" is replaced if "x"
						// comes later in args. For example, args {"name"} with values {"Foo"}
						// turns "<h1>${name}</h1>" into "<h1>Foo</h1>".
						line = line.replace("${" + args[i] + "}", values[i]);
					}
					// File URL
                    line = line.replace("${css_path}", "file://" +
                               ResourceExplorerUtils.toPortablePath(cssURLPath));

					line = line.replace("${lib_folder}", "file://" +
							           ResourceExplorerUtils.toPortablePath(libURLPath));
				}

				// Every line is written with "\n", whatever line endings the template used.
				out.write(line + "\n");
			}

			out.close();
			in.close();

			return outFilePath;
		}
		catch (Exception e)
		{
		    // On any failure, the caller gets the key itself when it is a path, otherwise null.
		    return contentKey instanceof IPath ? (IPath)contentKey : null;
		}
	}

	/**
	 * generate the run program page
	 * @param programPath the path of program
	 * @param programName the name of the program
	 * @return the path of the new web page
	 */
	public static IPath createRunProgramPage(IPath programPath, String programName)
	{
		// Not forced, so an existing cached page for the same program path is reused.
		return createPage(false, "run_program.html", "run_program.gif", programPath,
				new String[] { "program_path", "program_name" },
				new String[] { programPath.toPortableString(), programName });
	}

	/**
	 * generate the webfile page
	 * @param webfileLink the path of the web link
	 * @return the temp path of the webfile page
	 */
	public static IPath createWebfilePage(IPath webfileLink)
	{
		return createPage(false, "webfile.html", "webfile.gif", webfileLink,
				new String[] { "web_link" },
				new String[] { webfileLink.toPortableString() });
	}

	/**
	 * generate the webapp page
	 *
	 * @param webappLink the path of the web app link
	 * @param name the name of the web app
	 * @param description the description of the web app
	 * @param data the additional webapp data
	 * @return the temp path of the webapp page
	 */
    public static IPath createWebappPage(IPath webappLink, String name, String description, ContentItem.WebappData data)
    {
        String launcherImagePath = "file://" + gsAppLauncherImagePath;
        // Falls back to the bundled banner when the webapp supplies no image.
        String appImagePath = data.appImagePath != null ? data.appImagePath : "file://" + gsDefaultBannerImagePath;

        return createPage(false, "webapp.html", "webapp.png", webappLink,
                new String[] { "url", "name", "desc", "launcher_image_src", "app_image_src", "app_info" },
                new String[] { webappLink.toPortableString(),
                               name, description, launcherImagePath,
                               appImagePath, data.appInfo });
    }

	/**
	 * generate the project creation page for new project which is configurable based on RE Site-wide settings
	 * @param projectPath the path of the new project which in dir format
	 * @param projectLabel label describes the project
	 * @param projectDesc description of the project
	 * @return the path of the new web page
	 */
	public static IPath createNonCCSNewProjectPage(IPath projectPath,
			String projectLabel, String projectDesc)
	{
		return createPage(true, "create_project_grace.html",
                "create_project.gif", projectPath, new String[]
                { "project_label", "project_desc", "pathLink", "pathText", "srcPath" },
                new String[]
                { projectLabel, projectDesc, ResourceExplorerUtils
                        .processURL(projectPath.toOSString()),
                        projectPath.toOSString(),
                        projectPath.toPortableString() });
	}

	/**
	 * generate the web update page
	 *
	 * @param webupdatePath
	 *            the root path of the update
	 * @param configurationXmlPath
	 *            the path of the update information
	 * @param projectDesc
	 *            description of the update
	 * @return the path of the new web page
	 */
	public static IPath createWebupdatePage(IPath webupdatePath,
			IPath configurationXmlPath, String projectDesc) {

		String webupdateLaunchURL = ResourceExplorerUtils
				.processURL(ResourceExplorerUtils
						.toPortablePath(configurationXmlPath));
		return createPage(true, "create_webupdate.html",
				"WebUpdate.png", configurationXmlPath, new String[] {
						"update_desc", "update_info", "controlSuiteDirHome" },
				new String[] { projectDesc, webupdateLaunchURL,
						webupdatePath.removeLastSegments(2)
								.toPortableString() });

	}

	/**
	 * generate a generic page
	 *
	 * @param ipath
	 *            the base path of the page content
	 * @param projectLabel
	 *            label of the page
	 * @param projectDesc
	 *            description of the page
	 * @param appNotesData
	 *            the additional app notes data
	 * @return the path of the new web page
	 */
	public static IPath createGenericPage(IPath ipath,
			String projectLabel, String projectDesc,
			ContentItem.AppNotesData appNotesData) {
		String appNotesLabel = "";
        return createPage(true, "create_genericPage.html",
                "genericPage.png", ipath.append(projectLabel), new String[]
                { "page_desc", "page_label", "app_notes_list"},
                new String[]
                { projectDesc, projectLabel,
                appNotesLabel });
	}


    /**
     * generate the rcp project creation page for new project which is configurable based on
     * RE Site-wide settings
     *
     * @param projectPath the path of the new project which in dir format
     * @param ccsPath The location of CCS, or null if not found
     * @param projectLabel label describes the project
     * @param projectDesc description of the project
     * @return the path of the new web page
     */
    public static IPath createRcpPage(IPath projectPath, IPath ccsPath, String projectLabel, String projectDesc)
    {
        String openCCS = "";
        // Without a CCS location, the openCCS placeholder is replaced by an empty string.
        if (ccsPath != null) {
            String ccsURL = ResourceExplorerUtils.processURL(ResourceExplorerUtils.toPortablePath(ccsPath));
            openCCS = "<li>To import the projects into CCS, click <a href=\"" + ccsURL + "\">here</a> to start CCS and select Project -&gt; Import CCS Projects.</li>";
        }
        return createPage(true, "create_project_re_rcp.html", "create_project.gif", projectPath,
            new String[] { "project_label", "project_desc", "pathLink", "pathText", "srcPath", "openCCS" },
            new String[] {
                projectLabel, projectDesc,
                ResourceExplorerUtils.processURL(projectPath.toOSString()),
                projectPath.toOSString(), projectPath.toPortableString(), openCCS
            });
    }

    /**
     * Generates the ccs project creation page for new project which is configurable
     * based on RE Site-wide settings
     *
     * @param projectPath The path of the new project which in dir format
     * @param projectLabel Label describes the project
     * @param projectDesc Description of the project
     * @param addition The additional project data
     * @return The path of the new web page
     */
	public static IPath createNewProjectPage(IPath projectPath, String projectLabel,
                                      String projectDesc, ContentItem.ProjectData addition)
	{

	    try
        {
            final String projectName;

            if (addition.fCreate)
            {
                // Creating new project, so we already know the name
                projectName = addition.fProjectName;
            }
            else if (addition.fCreateFromSpec)
            {
                projectName = addition.fProjectName;
            }
            else
            {
                // Getting name of existing project
                File[] projFiles = projectPath.toFile().listFiles(
                    new FileFilter()
                    {
                        @Override
                        public boolean accept(File pathname)
                        {
                            return pathname.getName().endsWith(".project");
                        }
                    });

                // Requires exactly one ".project" file in the folder. listFiles returns null when
                // the path is not a readable directory. In either case, the project path itself is
                // returned instead of a page.
                if (projFiles == null || projFiles.length != 1)
                {
                    return projectPath;
                }

                IPath[] existingPath = new IPath[1];

                // The cache is checked only when importing, so a reused page skips loading the
                // project description.
                boolean dirty = isContentDirty(projectPath, existingPath);

                if (!dirty)
                {
                    return existingPath[0];
                }

                IProjectDescription projDesc = ResourcesPlugin
                    .getWorkspace().loadProjectDescription(new Path(projFiles[0].getPath()));

                projectName = projDesc.getName();
            }
            // Resolve the plug-in icons to file locations the generated page can reference
            Bundle bundle = ResourceExplorerPlugin.getDefault().getBundle();
            URL importProjectURL = bundle.getEntry("icons/obj16/import_project.png");
            importProjectURL = FileLocator.toFileURL(importProjectURL);
            String importProjectIconPath = new Path(importProjectURL.getPath())
                                                   .toPortableString();

            URL buildProjectURL = bundle.getEntry("icons/obj16/build.png");
            buildProjectURL = FileLocator.toFileURL(buildProjectURL);
            String buildProjectIconPath = new Path(buildProjectURL.getPath()).toPortableString();

            URL connectionURL = bundle.getEntry("icons/obj16/connection.gif");
            connectionURL = FileLocator.toFileURL(connectionURL);
            String connectionIconPath = new Path(connectionURL.getPath()).toPortableString();

            URL debugProjectURL = bundle.getEntry("icons/obj16/debug.png");
            debugProjectURL = FileLocator.toFileURL(debugProjectURL);
            String debugProjectIconPath =new Path(debugProjectURL.getPath())
                                                 .toPortableString();

            URL checkIconURL = bundle.getEntry("icons/obj32/check.png");
            checkIconURL = FileLocator.toFileURL(checkIconURL);
            String checkIconPath = new Path(checkIconURL.getPath()).toPortableString();

            URL blankIconURL = bundle.getEntry("icons/obj32/check_grayed.png");
            blankIconURL = FileLocator.toFileURL(blankIconURL);
            String blankIconPath = new Path(blankIconURL.getPath()).toPortableString();

            String command = null;
            Object contentKey = projectPath;

            if (addition.fCreate)
            {
                command = "CreateProjectAction(" + projectName + "," +
                          addition.fDeviceFamily + "," +
                          addition.fDeviceVariant + ",'" +
                          projectPath.toPortableString() + "')";
                // In both create modes, the command string is the cache key, so the same folder
                // with different device settings maps to a different page. The import branch keeps
                // projectPath as the key, matching the cache check above.
                contentKey = command;
            }
            else if (addition.fCreateFromSpec)
            {
                command = "CreateProjectFromSpecAction('" + projectPath.toPortableString() +
                          "'," + projectName + "," + addition.fDeviceVariant + ")";
                contentKey = command;
            }
            else
            {
                command = "ImportProjectAction('" + projectPath.toPortableString() + "')";
            }

            return createPage(true, "create_project_ccs.html", "create_project.gif", contentKey,
                new String[] {
                    "command", "project_name", "project_label", "project_desc",
                    "import_project_image_path", "build_project_image_path", "config_connection_image_path",
                    "debug_project_image_path", "check_icon_path", "blank_icon_path",
                    ResourceInputProvider.ATTR_TXT_IMPORT, ResourceInputProvider.ATTR_TXT_BUILD,
                    ResourceInputProvider.ATTR_TXT_CONFIG, ResourceInputProvider.ATTR_TXT_LAUNCH
                },
                new String[] {
                    command, projectName, projectLabel, projectDesc,
                    "file://" + importProjectIconPath, "file://" + buildProjectIconPath, "file://" + connectionIconPath,
                    "file://" + debugProjectIconPath, "file://" + checkIconPath, "file://" + blankIconPath,
                    appendPTags(addition.getProjectStepText(ContentItem.ProjectStep.eImport)),
                    appendPTags(addition.getProjectStepText(ContentItem.ProjectStep.eBuild)),
                    appendPTags(addition.getProjectStepText(ContentItem.ProjectStep.eConfigDebugger)),
                    appendPTags(addition.getProjectStepText(ContentItem.ProjectStep.eLaunch))
                });
        }
        catch (Exception e)
        {
            // Any failure returns the project path itself instead of a generated page.
            return projectPath;
        }
	}

	private static String appendPTags(String txt)
	{
	    // A null or empty text gives "" rather than an empty paragraph.
	    return txt != null && txt.length() > 0 ? "<p>" + txt + "</p>" : "";
	}


	public static IPath getDefaultPage()
	{
	    // Generated at most once per session; if generation fails, the field stays null and the
	    // next call tries again.
	    if (gsDefaultPage != null)
	    {
	        return gsDefaultPage;
	    }

	    try
	    {
	        Bundle bundle = ResourceExplorerPlugin.getDefault().getBundle();

            URL linkIconURL = bundle.getEntry("icons/obj16/arrows.png");
            linkIconURL = FileLocator.toFileURL(linkIconURL);
            String linkIconPath = "file://" + ResourceExplorerUtils.toPortablePath(new Path(linkIconURL.getPath()));

            String downloadContent = "Additional CCS features, examples, libraries and target software may be obtained through CCS App Center. " +
            "Please click <a href=\"liveaction:pluginId=com.ti.ccstudio.app.center&amp;class=com.ti.ccstudio.app.center.internal.OpenAppCenterLiveAction()\">here</a> " +
            "to open CCS App Center.\r\n";

            URL configPackageURL = bundle.getEntry("icons/obj16/configure_package.gif");
            configPackageURL = FileLocator.toFileURL(configPackageURL);
            String configurePackageIconPath = "file://" + ResourceExplorerUtils.toPortablePath(new Path(configPackageURL.getPath()));
            String configureContent = "<h3><img src=\"" + configurePackageIconPath  + "\" /> Configure Resource Explorer to discover installed examples and documentation.</h3>";
            configureContent += "\r\n<ul>\r\n";
            configureContent += "\t<li><a href=\"liveaction:ConfigureUserPackageAction()\"> Configure Resource Explorer to discover examples, documentation and generates a resource package <img src=\"" + linkIconPath + "\" /></a></li>\r\n";
            configureContent += "\t<li><a href=\"liveaction:RescanUserPackageAction()\"> Re-scan user configured packages <img src=\"" + linkIconPath + "\" /></a></li>\r\n";
            configureContent += "</ul>\r\n";

	        URL defaultURL = bundle.getEntry("/templates/default.html");

	        defaultURL = FileLocator.toFileURL(defaultURL);

	        IPath path = new Path(defaultURL.getPath());

            // The template's own file path is the cache key for this page.
            gsDefaultPage = createPage(true, "default.html", "navigator.png", path,
                    new String[] { "download_content", "configure_content" },
                    new String[] { downloadContent, configureContent });
	    }
	    catch (Exception e)
	    {
	    }

	    return gsDefaultPage;
	}
}
