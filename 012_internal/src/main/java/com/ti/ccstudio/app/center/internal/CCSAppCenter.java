/*
 * Activates the App Center plug-in. On start it writes a copy of the bundled index.html into the
 * configuration area, with the apps.json location and the web-content folder filled in, and then
 * loads apps.json in a background job. Loading reads the file, strips block comments, merges
 * "import" entries and substitutes ${base_path}. It then makes relative image, url, download and
 * repository paths full against the folder that holds apps.json. A second job asks the listed p2
 * repositories for the newest unit of each entry flagged "resolve", stores the rewritten JSON in
 * appsJson for getAppJson and makes the browser query it again.
 */
package com.ti.ccstudio.app.center.internal;

import com.ti.ccstudio.app.center.internal.browser.AppCenterBrowser;
import com.ti.ccstudio.p2app.DirectorApplication;
import com.ti.common.core.BaseTIPlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.ui.PlatformUI;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osgi.framework.Version;

/**
 * The main plugin class to be used in the desktop.
 */
@SuppressWarnings("nls")
public class CCSAppCenter extends BaseTIPlugin {
    public static final String PLUGIN_ID = "com.ti.ccstudio.app.center";

    /**
     * Singleton instance, set in singletonInit and cleared in singletonDispose; getDefault returns
     * it, and every log method dereferences it, so those throw NullPointerException outside that
     * window.
     */
    private static CCSAppCenter plugin;

    /**
     * System property names: apps.json gives the full location of the app list, apps.json.filename
     * gives only its file name under the default download folder, and apps.json.basepath gives the
     * text that replaces ${base_path}.
     */
    private static final String PROP__APPSDOTJSON = "apps.json";
    private static final String PROP__APPSDOTJSON_BASEPATH = "apps.json.basepath";
    private static final String PROP__APPSDOTJSON_FILENAME = "apps.json.filename";

    @SuppressWarnings("unused")
    private static final String PROP__SECTION_MANAGED = "managed";

    /**
     * Keys read from apps.json entries: repos holds objects whose url names a p2 repository, and
     * ius holds objects with an iu id and an optional boolean resolve.
     */
    private static final String PROP__REPOS = "repos";

    private static final String PROP__IUS = "ius";

    private static final String PROP__IU = "iu";

    private static final String PROP__URL = "url";

    private static final String PROP__RESOLVE = "resolve";

    /**
     * image, url and download are the per-entry paths that convertToFullpaths makes absolute;
     * import names a JSON file merged into its entry by processImports.
     */
    private static final String PROP__IMAGE = "image";

    private static final String PROP__DOWNLOAD = "download";

    private static final String PROP__IMPORT = "import";

    // Processed contents of the apps.json file
    private String appsJson;

    /**
     * Location apps.json is read from; it is filled once in initWebContent before the load job is
     * scheduled.
     */
    private String appsJsonLoc;

    /**
     * The apps.json location minus its last segment, against which relative paths and imports
     * resolve; it must be set before the load job runs, because processImports and
     * convertToFullpaths read it.
     */
    private IPath basePath;

    // Path to index.html file
    private static IPath indexDotHtml;

    /**
     * Portable file-system path of the bundle's webcontent folder, written into index.html in
     * place of ${web_content_dir}.
     */
    private static String webContentDir;

    /**
     * Get the singleton plugin (while active)
     *
     * @return CCSAppCenter
     */
    public static CCSAppCenter getDefault() {
        return plugin;
    }

    /**
     * Called on plug-in activation
     */
    @Override
    protected void singletonInit() {
        // plugin must be assigned before initWebContent, which reaches the bundle through
        // getDefault and reports errors through the static log methods.
        plugin = this;
        String appsDotJson = System.getProperty(PROP__APPSDOTJSON);
        initWebContent(appsDotJson);
    }

    /**
     * Called during plug-in disposal
     */
    @Override
    protected void singletonDispose() {
        plugin = null;
    }

    /**
     * Get the file location for index.html
     *
     * @return String
     */
    public static String getIndexDotHtml() {
        return "file://" + indexDotHtml;
    }

    /**
     * Get unique ID for set of repositories and ius.
     *
     * @param repos
     * @param ius
     * @return select ID
     */
    public static String getUniqueId(Object[] repos, Object[] ius) {
        // Prefixes every repo and then every iu with "_" and hashes the result: repos {"a"} and
        // ius {"b"} give "_a_b", whose hashCode 2926405 prints as "2CA745"; order matters, and a
        // negative hash prints as eight hex digits.
        String hashedId = "";

        for (int i = 0; i < repos.length; i++) {
            hashedId += "_" + repos[i].toString();
        }

        for (int i = 0; i < ius.length; i++) {
            hashedId += "_" + ius[i].toString();
        }

        return Integer.toHexString(hashedId.hashCode()).toUpperCase();
    }

    /*
     * Copy index.html from the web content directory to the configuration location,
     * replacing its tokens, and start loading the apps.json file.
     */
    public void initWebContent(final String appsDotJson) {
        try {
            // The configuration folder is created before index.html is written into it.
            IPath destDir = getConfigurationLocation();
            indexDotHtml = destDir.append("index.html");
            destDir.toFile().mkdirs();

            // Turns the bundle's webcontent entry into a file: URL, so that its path can be used
            // as a file-system folder.
            URL url = getDefault().getBundle().getEntry("webcontent");

            url = FileLocator.toFileURL(url);
            IPath srcDir = new Path(url.getPath());
            webContentDir = srcDir.toPortableString();
            String appsJsonFilename = System.getProperty(PROP__APPSDOTJSON_FILENAME);
            Version CCSVersion = Platform.getBundle("com.ti.ccstudio.branding").getVersion();
            // The default file name comes from the branding bundle version, so version 12.3.0
            // gives apps_12.3.0.json; an apps.json.filename property replaces only that name.
            appsJsonLoc = "https://software-dl.example/ccs/non-esd/ccs_appcenter/" + (appsJsonFilename != null ? appsJsonFilename : "apps_" + CCSVersion.getMajor() + "." + CCSVersion.getMinor() + "." + CCSVersion.getMicro() + ".json");

            // A full location from the apps.json property wins over both the file-name property
            // and the version default.
            if (appsDotJson != null) {
                appsJsonLoc = appsDotJson;
            }

            // A location ending in /dir/apps.json gives a base ending in /dir.
            basePath = new Path(appsJsonLoc).removeLastSegments(1);

            // Each line of the source index.html has ${apps.json} replaced by appsJsonLoc and
            // ${web_content_dir} by webContentDir before it is written to the copy.
            copyAndReplaceTokens(srcDir.append("index.html"), destDir.append("index.html"), new String[] { "${apps.json}", "${web_content_dir}" }, new String[] { appsJsonLoc, webContentDir });

            // The read runs in a system job so activation does not wait on it; appsJson stays null
            // until the job finishes, and stays null if the read fails.
            new Job("AppCenter Server Request") {
                {
                    setSystem(true);
                    setPriority(Job.LONG);
                }

                @Override
                protected IStatus run(final IProgressMonitor monitor) {
                    appsJson = loadAppJson(appsJsonLoc);

                    return Status.OK_STATUS;
                }
            }.schedule();
        } catch (Throwable t) {
            // A failure before scheduling, such as no branding bundle, is only logged; no load job
            // then runs, and appsJson stays null.
            log(t);
        }
    }

    private String readFile(String jsonFileLoc) {
        try {
            // Any URL form the JDK can open works, including file:, http: and https:; the stream
            // is read one byte at a time, and each byte value becomes one char.
            URL url = new URL(jsonFileLoc);
            InputStream is = url.openStream();
            StringWriter sw = new StringWriter();

            for (int c = is.read(); c != -1; c = is.read()) {
                sw.write(c);
            }

            is.close();

            // Only the first "apps = " is removed, so a file written as the script assignment
            // "apps = {...}" parses as plain JSON; a file without that prefix is returned as read.
            return sw.toString().replaceFirst("apps = ", "");
        } catch (Exception e) {
            // On any failure the error is logged and null is returned; loadAppJson and
            // processImports both treat null as nothing read.
            log("Unable to read " + jsonFileLoc + " file.", e);
            return null;
        }
    }

    /**
     * Read and process the apps.json file.
     * 
     * @param jsonFileLoc
     */
    private String loadAppJson(String jsonFileLoc) {
        // The steps run in a fixed order: comments go before any parsing, and imports are merged
        // before paths are made full, so imported paths get converted too. ${base_path} is
        // replaced before relative paths are checked.
        String appsJson = readFile(jsonFileLoc);

        if (appsJson == null) {
            return null;
        }

        appsJson = removeComments(appsJson);

        appsJson = processImports(appsJson);

        // This local basePath is the apps.json.basepath property and feeds only the ${base_path}
        // replacement; convertPath uses the field of the same name.
        String basePath = System.getProperty(PROP__APPSDOTJSON_BASEPATH);

        if (basePath != null) {
            // \Q...\E quotes the token so that $, { and } match literally; the property value is a
            // replacement string, where $ and \ keep their special meaning.
            appsJson = appsJson.replaceAll("\\Q${base_path}\\E", basePath);
        }

        appsJson = convertToFullpaths(appsJson);
        // resolve ius marked with "resolve" to their latest version in the background.
        final String finalAppsJson = appsJson;

        // Resolving queries repositories, so it runs in its own job; the JSON returned here is the
        // unresolved form, and the job later overwrites appsJson when it resolved something.
        new Job("Replace IU Job") {
            {
                setSystem(true);
                setPriority(Job.INTERACTIVE);
            }

            @Override
            protected IStatus run(final IProgressMonitor monitor) {
                _replaceIusWithLatest(finalAppsJson);

                return Status.OK_STATUS;
            }
        }.schedule();

        return appsJson;
    }

    /**
     * Every top-level value must be an array of objects; any other shape throws, is logged, and
     * the input text is returned unchanged.
     */
    private String processImports(String appsJson) {
        try {
            JSONObject root = new JSONObject(appsJson);

            String[] names = JSONObject.getNames(root);

            for (String name : names) {
                JSONArray catArray = root.getJSONArray(name);

                for (int catIndex = 0; catIndex < catArray.length(); catIndex++) {
                    JSONObject obj = catArray.getJSONObject(catIndex);

                    if (!obj.isNull(PROP__IMPORT)) {
                        // The import path is made absolute against basePath first, so a relative
                        // import resolves next to apps.json.
                        convertPath(basePath, obj, PROP__IMPORT);

                        String importPath = obj.getString(PROP__IMPORT);

                        String importJsonString = readFile(importPath);

                        // The import key is removed whether or not the file could be read, so an
                        // unreadable import leaves the entry with only its other keys.
                        obj.remove(PROP__IMPORT);

                        if (importJsonString != null) {
                            JSONObject importedObj = new JSONObject(importJsonString);

                            // Override imported properties and
                            // add additional properties.
                            Iterator<?> keys = obj.keys();

                            // The entry's own keys overwrite the imported ones: entry
                            // {"import":"x.json","name":"A"} with x.json {"name":"B","url":"u"}
                            // becomes {"name":"A","url":"u"}.
                            while (keys.hasNext()) {
                                String key = keys.next().toString();

                                Object val = obj.get(key);

                                importedObj.put(key, val);
                            }

                            // The merged object takes the entry's index, so category order is
                            // kept.
                            catArray.put(catIndex, importedObj);
                        }
                    }
                }
            }

            // Serialized with four-space indentation; convertToFullpaths parses this text again.
            return root.toString(4);
        } catch (Throwable t) {
            log(t);
            return appsJson;
        }
    }

    /**
     * Removes java style block comments in the json string.
     */
    private String removeComments(String appsJson) {
        int start = 0;

        while ((start = appsJson.indexOf("/*")) >= 0) {
            int end = appsJson.indexOf("*/", start);

            if (end > start) {
                appsJson = appsJson.substring(0, start) + appsJson.substring(end + 2);
            } else {
                // Unterminated comment
                break;
            }
        }

        return appsJson;
    }

    private boolean isRelativePath(String path) {
        path = path.trim();

        // Only the lowercase prefixes file:, http: and https: count as absolute after trimming;
        // every other value, including one starting with /, is treated as relative.
        if (path.startsWith("file:") || path.startsWith("http:") || path.startsWith("https:")) {
            return false;
        }

        return true;
    }

    private void convertPath(IPath basePath, JSONObject obj, String property) throws JSONException {
        // A missing or JSON-null property is left alone; a relative value is appended to basePath,
        // so "img/a.png" under a base ending in /dir becomes one ending in /dir/img/a.png.
        if (!obj.isNull(property)) {
            String value = obj.getString(property);

            if (isRelativePath(value)) {
                value = basePath.append(value).toString();

                obj.put(property, value);
            }
        }
    }

    /**
     * Converts image, url and download on each entry and url on each repos element; like
     * processImports, it needs every top-level value to be an array and returns the input on any
     * failure.
     */
    private String convertToFullpaths(String appsJson) {
        try {
            JSONObject root = new JSONObject(appsJson);

            String[] names = JSONObject.getNames(root);

            for (String name : names) {
                JSONArray catArray = root.getJSONArray(name);

                for (int catIndex = 0; catIndex < catArray.length(); catIndex++) {
                    JSONObject obj = catArray.getJSONObject(catIndex);

                    convertPath(basePath, obj, PROP__IMAGE);
                    convertPath(basePath, obj, PROP__URL);
                    convertPath(basePath, obj, PROP__DOWNLOAD);

                    if (!obj.isNull(PROP__REPOS)) {
                        JSONArray reposArray = obj.getJSONArray(PROP__REPOS);

                        for (int j = 0; j < reposArray.length(); j++) {
                            JSONObject repoObject = reposArray.getJSONObject(j);

                            convertPath(basePath, repoObject, PROP__URL);
                        }
                    }
                }
            }

            return root.toString(4);
        } catch (Throwable t) {
            log(t);
            return appsJson;
        }
    }

    /**
     * This method will query the specified repositories and will find any
     * IU's matching the specified IU (can accept regex) then will return
     * the latest version of that IU.
     * 
     * @param iu
     * @param repos
     * @return The latest matching IU name. Note: if no iu was found, it comes
     *         back with the same iu which arrived.
     */
    public String replaceIuWithLatest(String iu, String repos) {
        // Use director in a special mode to query repositories content
        DebugTrace.trace(DebugTrace.OPT__P2DIRECTOR, "C - DirectorApplication.listIUsFoundInRepos", repos, "<all ius>");
        // An empty query lists every installable unit in the given repositories; the filtering by
        // id is done below.
        IInstallableUnit[] installableUnits = DirectorApplication.listIUsFoundInRepos(repos, "");
        DebugTrace.trace(DebugTrace.OPT__P2DIRECTOR, "R - DirectorApplication.listIUsFoundInRepos");

        // Search for the desired IUs
        List<IInstallableUnit> matchingIus = new ArrayList<IInstallableUnit>();

        for (IInstallableUnit installableUnit : installableUnits) {
            String id = installableUnit.getId();

            // String.matches needs the whole id to match, and "." matches any character; with the
            // ".*" the caller appends, the pattern "a.b.*" matches both "a.b.feature.group" and
            // "a.bc".
            boolean matches = id.matches(iu);

            if (matches == true) {
                matchingIus.add(installableUnit);
            }
        }

        // Sort by version to find latest
        IInstallableUnit[] ius = matchingIus.toArray(new IInstallableUnit[0]);

        if (ius.length > 0) {
            // The ascending version sort puts the newest unit last; with matches at 1.0.0 and
            // 2.1.0, the 2.1.0 unit's id is returned. Only the id is returned, so the version
            // itself is not kept.
            Arrays.sort(ius, new Comparator<IInstallableUnit>() {
                @Override
                public int compare(IInstallableUnit o1, IInstallableUnit o2) {
                    return o1.getVersion().compareTo(o2.getVersion());
                }
            });

            return ius[ius.length - 1].getId();
        }

        // With no match, the pattern is returned as given, including any ".*" the caller added.
        return iu;
    }

    /**
     * Needs a "managed" array whose entries each hold an "ius" array; if one is absent, the outer
     * catch logs the error and skips every remaining entry.
     */
    private void _replaceIusWithLatest(String appsJson) {
        try {
            JSONObject root = new JSONObject(appsJson);
            JSONArray managedArray = root.getJSONArray("managed");

            for (int i = 0; i < managedArray.length(); i++) {
                JSONObject managedObject = managedArray.getJSONObject(i);
                JSONArray iusArray = managedObject.getJSONArray(PROP__IUS);

                // One-element flag, false at the start of each managed entry and set once any iu
                // in that entry is resolved.
                final boolean[] resolve = new boolean[1];

                for (int j = 0; j < iusArray.length(); j++) {
                    JSONObject iuObject = iusArray.getJSONObject(j);

                    try {
                        // getBoolean throws when resolve is absent or not a boolean; the inner
                        // catch then skips only this iu, as it does when the iu or repos key is
                        // absent.
                        boolean useLatest = iuObject.getBoolean(PROP__RESOLVE);

                        if (useLatest == true) {
                            resolve[0] = true;

                            // Add ".*" to make this APIs regex behavior. When found it will be
                            // replaced with the unique ID.
                            String iu = iuObject.getString(PROP__IU) + ".*";
                            JSONArray reposArray = managedObject.getJSONArray(PROP__REPOS);
                            List<String> listOfRepos = new ArrayList<String>();
                            for (int k = 0; k < reposArray.length(); k++) {
                                JSONObject repoObject = reposArray.getJSONObject(k);
                                String url = repoObject.getString(PROP__URL);

                                listOfRepos.add(url);
                            }

                            // Repository URLs come from this managed entry only and are joined by
                            // Utils.arrayToString for the director query.
                            String reposStr = Utils.arrayToString(listOfRepos.toArray(new String[0]));

                            iu = replaceIuWithLatest(iu, reposStr);

                            // The resolved id replaces the pattern and resolve is removed, so the
                            // entry is not resolved again.
                            iuObject.put(PROP__IU, iu);
                            iuObject.remove(PROP__RESOLVE);
                        }
                    } catch (JSONException e) {
                        // Do nothing
                    }
                }

                if (resolve[0] == true) {
                    // After each changed entry, appsJson becomes the whole document, including
                    // results from earlier entries.
                    this.appsJson = root.toString(4);

                    // syncExec runs on the UI thread and blocks this job until the browser has run
                    // queryApps() and appCenter.init() once after appsJson was replaced.
                    PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            AppCenterBrowser.evaluates("queryApps()"); //$NON-NLS-1$
                            AppCenterBrowser.evaluates("appCenter.init()"); //$NON-NLS-1$
                        }
                    });
                }
            }
        } catch (Throwable t) {
            log(t);
        }
    }

    /**
     * Returns null until the load job has finished, or when apps.json could not be read.
     */
    public String getAppJson() {
        return appsJson;
    }

    /**
     * Copies line by line and applies each from/to pair in order; pairs beyond the shorter array
     * are ignored, a token split across lines is not replaced, and every line is written with "\n"
     * over any existing file.
     */
    private void copyAndReplaceTokens(IPath srcDir, IPath destDir, String[] fromTokens, String[] toTokens) throws IOException {
        BufferedReader htmlReader = new BufferedReader(new FileReader(srcDir.toFile()));
        BufferedWriter htmlWriter = new BufferedWriter(new FileWriter(destDir.toFile()));

        String line = htmlReader.readLine();
        while (line != null) {
            for (int i = 0; i < fromTokens.length && i < toTokens.length; i++) {
                line = line.replace(fromTokens[i], toTokens[i]);
            }

            htmlWriter.write(line + "\n");
            line = htmlReader.readLine();
        }
        htmlReader.close();
        htmlWriter.close();
    }

    /**
     * All three log methods delegate to the active plugin and throw NullPointerException before
     * singletonInit or after singletonDispose.
     */
    public static void log(Throwable t) {
        plugin.doLog(t);
    }

    public static void log(String message) {
        plugin.doLog(message, null);
    }

    public static void log(String message, Throwable t) {
        plugin.doLog(message, t);
    }
}
