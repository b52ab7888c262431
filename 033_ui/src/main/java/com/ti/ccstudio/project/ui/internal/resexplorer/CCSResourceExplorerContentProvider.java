/*
 * Builds the resource-explorer XML files for every content source offered by the registered
 * suppliers and returns their paths. A source with its own ready-made file is used as is.
 * Otherwise a template is copied line by line: relative href and icon values are rewritten against
 * the source root, and a marker line is replaced by a generated tree of index sub-family, target,
 * core, directory and .projectspec entries. Generated files are kept on disk under the plugin
 * state location and remembered per provider instance. A static directory cache exists only while
 * one file is being generated.
 */
package com.ti.ccstudio.project.ui.internal.resexplorer;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.DeviceModelLoader;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.internal.resource.explorer.PackageGenerator;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.services.ProjectSpecParser;
import com.ti.ccstudio.project.core.internal.services.ProjectSpecParser.ProjectSpecDescriptor;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.ccstudio.project.ui.internal.ProjectUITracing;
import com.ti.ccstudio.resource.explorer.IResourceContentOverrider;
import com.ti.ccstudio.resource.explorer.IResourceContentProvider2;
import com.ti.ccstudio.ui.CCStudioUIPreferences;
import com.ti.ccstudio.ui.CCStudioUIPreferences.CCSImageInfo;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.resexplorer.IResourceContentSupplier;
import com.ti.common.project.ui.internal.resexplorer.IResourceContentSupplier.ResourceContentSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("restriction")
public class CCSResourceExplorerContentProvider implements IResourceContentProvider2, IResourceContentOverrider {
    
    /**
     * Preference key under which the image info of the previous call is saved; the next call
     * compares against it to decide whether generated files are stale.
     */
    private static final String PREF__CCS_IMAGE_INFO = "CCSResourceExplorerContentProvider.CCS_IMAGE_INFO";

    /**
     * Insertion-ordered map from source to its content file. Entries are never removed, so once a
     * source is resolved its file is not checked or regenerated again by this instance, even if a
     * later call sets the purge flag.
     */
    private final Map<ResourceContentSource, File> cachedContentFiles = new LinkedHashMap<ResourceContentSource, File>();
    
    /**
     * Resolves one path per source, in supplier order, from the in-memory map, a supplier-provided
     * file or a generated file. The finally block saves the current image info even when resolving
     * throws.
     */
    @Override
    public List<IPath> getResourceXMLPaths() {
        List<IPath> contentFilePaths = new LinkedList<IPath>();

        final CCSImageInfo previousImageInfo = CCStudioUIPreferences.getPreviousCCSImageInfo(PREF__CCS_IMAGE_INFO);
        
        try {
            // When the product version or install location changed, or the device cache was
            // rebuilt, generated files not yet in the map are rebuilt even if they already exist
            // on disk.
            boolean purgeAllCachedGeneratedFiles = CCStudioUIPreferences.hasCCSVersionChanged(previousImageInfo)
                    || CCStudioUIPreferences.hasCCSInstallLocationChanged(previousImageInfo)
                    || DeviceModelLoader.INSTANCE.hasDeviceCacheBeenRegenerated();

            for (IResourceContentSupplier supplier : CommonProjectUIPlugin.getDefault().getResourceContentSuppliers()) {
                final List<ResourceContentSource> sources = supplier.getContentSources();
                // A supplier that returns null sources contributes nothing.
                if (sources == null) {
                    continue;
                }
                
                for (ResourceContentSource source : sources) {
                    
                    File cachedContentFile = this.cachedContentFiles.get(source);
                    if (cachedContentFile == null) {
                        
                        // A supplier-provided file is taken without checking or generating it.
                        if (source.contentFile != null) {
                            cachedContentFile = source.contentFile;
                        } else {
                            IPath contentDirPath = Platform.getStateLocation(ProjectUIPlugin.getDefault().getBundle());
                            contentDirPath = contentDirPath.append("resexplorer");

                            // Root hash in the name keeps files apart for the same id and version
                            // at different roots; for example id "x", version "1.0" and a root
                            // hash of 255 give "x_1.0_ff.xml".
                            IPath contentFilePath = contentDirPath.append(source.id + '_' + source.version + '_'
                                    + Integer.toHexString(source.root.toFile().hashCode()) + ".xml");
                            cachedContentFile = contentFilePath.toFile();

                            // Generation happens only for a missing file or under the purge flag;
                            // otherwise the existing file is reused.
                            if (!cachedContentFile.exists() || purgeAllCachedGeneratedFiles) {
                                if (!cachedContentFile.getParentFile().exists()) {
                                    cachedContentFile.getParentFile().mkdirs();
                                }
                                generateContent(cachedContentFile, source);
                            }
                        }
                        // Caching here means the disk check and purge test run once per source for
                        // this instance.
                        this.cachedContentFiles.put(source, cachedContentFile);
                    }
                    
                    contentFilePaths.add(Path.fromOSString(cachedContentFile.getAbsolutePath()));
                }
            }

            return contentFilePaths;
        } finally {
            CCStudioUIPreferences.saveCurrentCCSImageInfo(PREF__CCS_IMAGE_INFO);
        }
    }

    /**
     * This provider reports its content through the list method instead, so the single path is
     * null.
     */
    @Override
    public IPath getResourceXMLPath() {
        return null;
    }

    /**
     * Always reports that no content has changed.
     */
    @Override
    public boolean contentChanged() {
        return false;
    }

    /**
     * True as soon as any supplier claims the external location; later suppliers are not asked.
     */
    @Override
    public boolean overridesExternalContribution(IPath externalContributionLocation) {
        for (IResourceContentSupplier supplier : CommonProjectUIPlugin.getDefault().getResourceContentSuppliers()) {
            if (supplier.overridesExternalContribution(externalContributionLocation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Template token replaced by the source name on every copied line.
     */
    private static final String TOK__CONTENT_NAME = "%NAME%";
    
    /**
     * Marker line replaced by the generated device tree; it is compared after trimming, so it may
     * be indented but must be alone on its line.
     */
    private static final String TOK__DEVICE_BASED_CONTENT = "<!-- DEVICE-BASED-CONTENT -->";

    /**
     * One tab for the top generated level; deeper levels use TAB(n).
     */
    private static final String TAB = "\t";

    /**
     * Copies the template into the target file, expanding the marker. It creates the static
     * directory cache first and clears it in finally, so the directory helpers work only inside
     * this call. Without a source template, the bundled templates/content.xml is turned into a
     * file URL through FileLocator.
     */
    static private void generateContent(File generatedContentFile, ResourceContentSource source) {
        long start = System.currentTimeMillis();

        temp_projectSpecDescriptorCache = new HashMap<File, DirContentDescriptor>();
        
        BufferedReader r = null;
        PrintWriter w = null;
        try {
            File contentFileTemplate = source.contentFileTemplate;
            if (contentFileTemplate == null) {
                final URL contentFileURL = 
                        FileLocator.toFileURL(ProjectUIPlugin.getDefault().getBundle().getEntry("templates/content.xml"));
                contentFileTemplate = Path.fromOSString(contentFileURL.getPath()).toFile();
            }
            r = new BufferedReader(new FileReader(contentFileTemplate));
            w = new PrintWriter(generatedContentFile);

            String line = null;
            while ((line = r.readLine()) != null) {
                // Marker lines expand to the device tree; every other line goes through attribute
                // rewriting.
                if (TOK__DEVICE_BASED_CONTENT.equals(line.trim())) {
                    generateContent(source, w);
                } else {
                    propagateTemplateLine(line, source, w);
                }
            }
            // PrintWriter does not throw on write failures, so checkError is the only way to see
            // them; raising here sends control to the catch, which deletes the file.
            if (w.checkError()) {
                throw new IOException(generatedContentFile.getPath());
            }
        } catch (Exception e) {
            // Failures are logged rather than rethrown; a partly written file is removed so that
            // it is generated again on a later call.
            ProjectUIPlugin.log(e);
            // The writer is closed before the delete so no open handle remains on the file;
            // closing again in finally has no further effect.
            if (w != null) {
                w.close();
            }
            generatedContentFile.delete();
        } finally {
            if (w != null) {
                w.close();
            }
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            // Clearing the cache means no directory scan carries over to the next generation.
            temp_projectSpecDescriptorCache = null;
        }

        // Traces the elapsed milliseconds for this source when tracing is on.
        if (ProjectUITracing.TRACE__INIT_RESOURCE_EXPLORER_CONTENT) {
            ProjectUITracing.trace("Resource-Explorer content generated [{0}]: {1}", new Object[] { source.name,
                    System.currentTimeMillis() - start });
        }
    }

    /**
     * For each index sub-family, all targets are first written into a buffer; the wrapping
     * contents element is written only when that buffer is non-empty, so a sub-family with no
     * applicable project specs leaves no empty node.
     */
    static private void generateContent(ResourceContentSource source, final PrintWriter w) {
        Set<String> deviceFilters = Target.getIndexFilters();

        for (String subFamily : deviceFilters) {

            StringWriter sw = new StringWriter();
            for (Target target : Target.getInstances(subFamily)) {
                generateTargetContent(target, subFamily, source, new PrintWriter(sw));
            }

            if (sw.getBuffer().length() == 0) {
                continue;
            }

            w.println(TAB + MessageFormat.format("<contents name=\"{0}\" desc=\"{1}\" icon=\"plugin://icons/obj16/targetFamily.png\">",
                    subFamily, subFamily));
            w.print(sw.toString());
            w.println(TAB + "</contents>");
        }
    }

    static private void generateTargetContent(Target target, String subFamily, ResourceContentSource source, PrintWriter w) {
        // The "none" filter never gets content.
        if (subFamily.equals(ProjectCoreMessages.device_filter_none)) {
            // No content for this sub-family
            return;
        }

        // Same buffer-then-wrap pattern as one level up: a target with no output gets no node.
        StringWriter sw = new StringWriter();
        for (Device device : target.getDevices()) {
            generateDeviceContent(device, target, subFamily, source, new PrintWriter(sw));
        }

        if (sw.getBuffer().length() == 0) {
            return;
        }

        w.println(TAB(2) + MessageFormat.format("<contents name=\"{0}\" desc=\"{1}\" icon=\"plugin://icons/obj16/target.png\">",
                target.getName(), target.getName()));

        w.print(sw.toString());

        w.println(TAB(2) + "</contents>");
    }

    /**
     * Writes a device's entries from all source locations into one buffer, then emits them with
     * one filter. The nanoTime-based id names the filter written here and is the ref in each
     * top-level entry below it.
     */
    static private void generateDeviceContent(Device device, Target target, String subFamily, ResourceContentSource source, PrintWriter w) {

        StringWriter sw = new StringWriter();

        String filterId = "filter_" + System.nanoTime();

        ISAFamily family = device.getISAFamily();

        for (IPath location : source.locations) {
            generateDirectoryContent(location.toFile(), device, subFamily, family, filterId, new PrintWriter(sw));
        }

        if (sw.getBuffer().length() == 0) {
            return;
        }

        // A target with one device puts the filter and entries straight under the target node;
        // otherwise they go under a core node named from the ISA, e.g. ISA "A" in family "B" gives
        // "A [B]", while equal names give just "A".
        if (target.getDevices().size() == 1) {
            // No directory descriptor, so this filter carries no directory tag.
            generateDirectoryFilter(filterId, null, device, subFamily, family, w);
            w.print(sw.toString());
        } else {
            String isaName = device.getISA().getName();
            String familyName = device.getISAFamily().getName();
            String nodeName = isaName.equals(familyName) ? isaName : MessageFormat.format("{0} [{1}]", isaName, familyName);

            w.println(TAB(3)
                    + MessageFormat.format("<contents name=\"{0}\" desc=\"{1}\" icon=\"plugin://icons/obj16/core.png\">",
                            nodeName, nodeName));

            generateDirectoryFilter(filterId, null, device, subFamily, family, w);
            w.print(sw.toString());

            w.println(TAB(3) + "</contents>");
        }
    }

    /**
     * Result of scanning one directory: display name and description, project specs ordered by
     * title, and subdirectories in listing order. It is cached per directory for one generation,
     * so a directory visited for many devices is listed and parsed once.
     */
    static private class DirContentDescriptor {
        final String description;
        final String name;
        final Set<ProjectSpecDescriptor> projectSpecs = new LinkedHashSet<ProjectSpecDescriptor>();
        final Set<File> subdirs = new LinkedHashSet<File>();

        DirContentDescriptor(File dir) {
            // Index 0 is the name, index 1 the description.
            final String[] description = readFolderDescription(dir);
            this.name = description[0];
            this.description = description[1];
        }

        private static String[] readFolderDescription(File dir) {
            // Both default to the directory name; keys "name" and "description" in dir.properties
            // override them. A read error keeps whatever was set before it.
            final String[] description = new String[] { dir.getName(), dir.getName() };

            final File descriptionFile = new File(dir, "dir.properties");
            if (!descriptionFile.isFile()) {
                return description;
            }

            FileInputStream in = null;
            try {
                final Properties props = new Properties();
                props.load(in = new FileInputStream(descriptionFile));
                description[0] = props.getProperty("name", description[0]);
                description[1] = props.getProperty("description", description[1]);
            } catch (Exception e) {
                // Ignore
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }

            return description;
        }
    }

    /**
     * Set only while generateContent(File, ...) runs and null otherwise; generateDirectoryContent
     * uses it without a null check.
     */
    static private Map<File, DirContentDescriptor> temp_projectSpecDescriptorCache;
    
    /**
     * Scans a directory once per generation, writes an entry for each project spec that applies to
     * the device, then recurses into subdirectories, each under its own filter. It returns the
     * descriptor so the caller can use its name. Indentation stays at levels 4 and 5 at any depth.
     */
    static private DirContentDescriptor generateDirectoryContent(File dir, Device device, String subFamily, ISAFamily family, String filterId, PrintWriter w) {
        DirContentDescriptor dirContent = temp_projectSpecDescriptorCache.get(dir);
        
        if (dirContent == null) {
            
            // The descriptor is stored in the cache before its fields are filled by the scan
            // below.
            temp_projectSpecDescriptorCache.put(dir, dirContent = new DirContentDescriptor(dir));
            
            // listFiles gives null for a non-directory or a read error, leaving an empty
            // descriptor.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(".")) {
                        // Hidden files and directories are skipped
                        continue;
                    } else if (file.isDirectory()) {
                        dirContent.subdirs.add(file);
                    } else if (file.getName().endsWith(".projectspec")) {
                        ProjectSpecDescriptor parsed = new ProjectSpecParser(file).quickParse();
                        if (parsed != null) {
                            dirContent.projectSpecs.add(parsed);
                        }
                    }
                }
            }
        
            // The set is rebuilt from the sorted list because a LinkedHashSet keeps insertion
            // order, so iteration then follows title order.
            final List<ProjectSpecDescriptor> projectSpecs_sorted = new LinkedList<ProjectSpecDescriptor>(dirContent.projectSpecs);
            Collections.sort(projectSpecs_sorted, new Comparator<ProjectSpecDescriptor>() {
                @Override
                public int compare(ProjectSpecDescriptor o1, ProjectSpecDescriptor o2) {
                    return o1.title.compareTo(o2.title);
                }
            });
            
            dirContent.projectSpecs.clear();
            dirContent.projectSpecs.addAll(projectSpecs_sorted);
        }

        for (ProjectSpecDescriptor psd : dirContent.projectSpecs) {
            // Null quickParse results are not stored in the set; the null check is kept so that
            // any null entry is skipped here.
            if (psd == null || !psd.isApplicableTo(device)) {
                // Does not apply to the setting
                continue;
            }

            // Title, description and spec path are XML-escaped before being placed in attributes.
            w.println(TAB(4)
                    + MessageFormat.format("<content name=\"{0}\" desc=\"{1}\" href=\"{2}\">", PackageGenerator.escapeXml(psd.title),
                            PackageGenerator.escapeXml(psd.description), PackageGenerator.escapeXml(psd.specFile.getAbsolutePath())));
            // Points at the filter of the enclosing node, whose id the caller passed in.
            w.println(TAB(5) + MessageFormat.format("<filter.ref ref.id=\"{0}\"/>", filterId));

            w.println(TAB(5) + "<type>projectSpec");
            w.println(TAB(5) + "\t<attributes>");
            // The project name is made unique for this device through composeUniqueProjectName.
            w.println(TAB(5) + "\t\t<attribute key=\"project.name\" value=\""
                    + PackageGenerator.escapeXml(ProjectCreator.composeUniqueProjectName(psd.projectName, device)) + "\"/>");
            w.println(TAB(5) + "\t\t<attribute key=\"device.variant\" value=\"" + device.getId() + "\"/>");
            w.println(TAB(5) + "\t</attributes>");
            w.println(TAB(5) + "</type>");

            w.println(TAB(4) + "</content>");
        }

        for (File subdir : dirContent.subdirs) {
            // Each subdirectory is written into its own buffer with a fresh filter id.
            StringWriter sw = new StringWriter();
            String subdirFilterId = "filter_" + System.nanoTime();
            
            DirContentDescriptor subdirContent = generateDirectoryContent(subdir, device, subFamily, family, subdirFilterId, new PrintWriter(sw));
            
            // A subtree with no applicable spec anywhere below it produces no node.
            if (sw.getBuffer().length() == 0) {
                continue;
            }
            
            w.println(TAB(4) + MessageFormat.format("<contents name=\"{0}\" desc=\"{1}\" customPageType=\"genericNote\">", PackageGenerator.escapeXml(subdirContent.name), PackageGenerator.escapeXml(subdirContent.description), subdir.getAbsolutePath()));
            
            // The directory's filter also carries the directory name as a search tag.
            generateDirectoryFilter(subdirFilterId, subdirContent, device, subFamily, family, w);
            
            w.print(sw.toString());

            w.println(TAB(4) + "</contents>");
        }
        
        return dirContent;
    }

    /**
     * Writes one filter element: the ISA family name as the device, then search tags for the
     * device name, the sub-family when non-null and the directory name when a descriptor is given.
     */
    static private void generateDirectoryFilter(String filterId, DirContentDescriptor dirContent, Device device, String subFamily, ISAFamily family, PrintWriter w) {
        w.println(TAB(4) + MessageFormat.format("<filter id=\"{0}\">", filterId));

        w.println(TAB(5) + MessageFormat.format("<devices><device>{0}</device></devices>", family.getName()));

        w.println(TAB(5) + "<search.tags>");
        w.println(TAB(5) + MessageFormat.format("<tag>{0}</tag>", device.getName()));
        if (subFamily != null) {
            w.println(TAB(5) + MessageFormat.format("<tag>{0}</tag>", subFamily));
        }
        if (dirContent != null) {
            w.println(TAB(5) + MessageFormat.format("<tag>{0}</tag>", PackageGenerator.escapeXml(dirContent.name)));
        }
        w.println(TAB(5) + "</search.tags>");

        w.println(TAB(4) + "</filter>");
    }

    /**
     * Replaces the name token, then scans the line left to right, taking whichever of href or icon
     * comes first. A value that parses as a relative URI becomes a path under the source root;
     * absolute values and values that fail to parse are kept unchanged.
     */
    static private void propagateTemplateLine(String line, ResourceContentSource source, PrintWriter w) {
        line = line.replace(TOK__CONTENT_NAME, source.name);

        StringBuilder sb = new StringBuilder();
        for (String remainder = line; !remainder.isEmpty();) {

            int i_href = remainder.indexOf(" href=\"");
            int i_icon = remainder.indexOf(" icon=\"");
            // The smaller index is -1 when either attribute is missing, so the larger is used
            // instead; both -1 means no attribute is left.
            int start = Math.min(i_href, i_icon);
            if (start == -1) {
                start = Math.max(i_href, i_icon);
            }
            if (start == -1) {
                sb.append(remainder);
                break;
            }
            // Both ` href="` and ` icon="` are 7 characters, so this moves start to the first
            // character of the value.
            start = start + 7;

            int end = remainder.indexOf("\"", start);
            // A value with no closing quote leaves the rest of the line unchanged.
            if (end == -1) {
                sb.append(remainder);
                break;
            }

            String href = remainder.substring(start, end);
            try {
                URI uri = new URI(href);
                if (!uri.isAbsolute()) {
                    // Only the URI path is kept; for example root /a/b and "img/x.png" give
                    // "/a/b/img/x.png".
                    href = source.root.append(uri.getPath()).toString();
                }
            } catch (Exception e) {
                // Ignore - poorly formatted URI
            }

            // Copies through the opening quote, the possibly rewritten value and a closing quote;
            // scanning resumes after the original closing quote.
            sb.append(remainder.substring(0, start));
            sb.append(href);
            sb.append('"');

            remainder = remainder.substring(end + 1);
        }
        line = sb.toString();

        w.println(line);
    }

    /**
     * Returns n tab characters; n of zero or less gives an empty string.
     */
    static private String TAB(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append('\t');
        }
        return sb.toString();
    }
}
