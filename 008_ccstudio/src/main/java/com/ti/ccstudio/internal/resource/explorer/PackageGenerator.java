/*
 * Scans a product root directory for Eclipse project descriptions (.project) and project spec
 * files (.projectspec), and writes what it finds as a resource explorer XML catalog. generate
 * first builds a tree of Element nodes with initProjects, keeping only folders that hold a project
 * somewhere below them. It then walks that tree with writeProjectToXml, which emits a contents
 * element for each kept folder and a content element for each project, and returns the path
 * written. The progress monitor is checked in both passes. createExtRefFile separately writes a
 * config file in the user's external reference directory and records the product root inside the
 * package folder.
 */
package com.ti.ccstudio.internal.resource.explorer;

import com.ti.common.core.internal.ExternalReferenceParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Used through the single instance from getInstance. Each generate call builds its own tree and
 * writer, so no scan state is kept between calls.
 */
public class PackageGenerator {

    private static PackageGenerator gsInstance;

    /**
     * Writes one line per call, indented with tab characters and ended with CR LF. Output is
     * buffered, and close flushes it and closes the wrapped stream.
     */
    private class XmlWriter {

        private BufferedWriter writer;

        XmlWriter(Writer writer) {
            this.writer = new BufferedWriter(writer);
        }

        /**
         * Example: write(2, "<tag>") emits two tabs, then <tag>, then CR LF.
         */
        void write(int tab, String str) throws IOException {
            for (int i = 0; i < tab; ++i) {
                writer.write("\t"); //$NON-NLS-1$
            }
            writer.write(str + "\r\n"); //$NON-NLS-1$
        }

        void close() throws IOException {
            writer.close();
        }
    }

    /**
     * Container for a group of package/project/file.
     */
    private class Element {
        /** name for token, group, or package */
        String name;
        /** file for package/project */
        File file;
        /** indicate whether container has package/project */
        boolean hasFile;
        /**
         * initProjects adds a child only when that child holds a project at some depth, or is
         * itself a spec file.
         */
        List<Element> children = new ArrayList<Element>();

        Element(String name) {
            this.name = name;
        }
    }

    private PackageGenerator() {

    }

    /**
     * Creates the instance on first use. The method is synchronized so that two concurrent first
     * calls cannot create two instances.
     */
    public static synchronized PackageGenerator getInstance() {
        if (gsInstance == null) {
            gsInstance = new PackageGenerator();
        }
        return gsInstance;
    }

    /**
     * The value with the characters that XML text and attributes cannot hold as they are replaced
     * by their entities; null stays null.
     */
    public static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first, so the ampersands in the entities added afterwards are
        // not escaped a second time; for example, a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                .replace(">", "&gt;").replace("'", "&apos;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * Fills parent with one child for each .projectspec file and one for each subfolder that holds
     * a project below it. When the folder has a .project but no spec, it is treated as a project,
     * parent.file is set to that .project, and subfolders are not searched. When specs are
     * present, the .project is ignored and subfolders are still searched.
     */
    private void initProjects(File parentDir, final Element parent, IProgressMonitor monitor) {
        File[] projectSpecFiles = parentDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".projectspec"); //$NON-NLS-1$
            }
        });

        // listFiles returns null when the folder cannot be read, which counts as having no specs.
        boolean containsProjectSpecs = (projectSpecFiles != null && projectSpecFiles.length != 0);

        File[] files = null;
        boolean containsProjectDescription = false;
        if (new File(parentDir, ".project").isFile() && !containsProjectSpecs) //$NON-NLS-1$
        {
            containsProjectDescription = true;
        }
        // A null listing skips the loop, leaving parent unchanged.
        files = parentDir.listFiles();

        if (files != null) {
            for (File file : files) {
                // On cancel, the children collected so far stay in parent.
                if (monitor.isCanceled()) {
                    return;
                }

                Element container = new Element(file.getName());

                // A subfolder is kept only when its own scan set hasFile, and that flag is then
                // set here too, so every ancestor of a project is kept. Entries that are neither
                // folders, specs nor .project are created and then dropped.
                if (file.isDirectory() && !containsProjectDescription) {
                    initProjects(file, container, monitor);
                    if (container.hasFile) {
                        parent.children.add(container);
                        parent.hasFile = true;
                    }
                }
                else if (file.getName().endsWith(".projectspec")) //$NON-NLS-1$
                {
                    container.file = file;
                    container.hasFile = true;

                    parent.children.add(container);
                    parent.hasFile = true;
                }
                else if (file.getName().equals(".project") && !containsProjectSpecs) //$NON-NLS-1$
                {
                    parent.file = file;
                    parent.hasFile = true;
                }
            }
        }
    }

    /**
     * Writes container and its subtree at indentation level tab. A node without a file becomes a
     * contents element wrapping its children; a spec file or a .project becomes a content element.
     * Children are written one level deeper.
     */
    private void writeProjectToXml(XmlWriter writer, int tab, Element container,
            IProgressMonitor monitor) throws IOException {
        if (monitor.isCanceled()) {
            return;
        }

        if (container.file == null) {
            // Names are XML escaped, so a quote or ampersand in a folder name stays valid XML.
            writer.write(tab, "<contents name=\"" + escapeXml(container.name) + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else if (container.file.getName().endsWith(".projectspec")) //$NON-NLS-1$
        {
            try {
                Path projectSpecPath = new Path(container.file.getPath());
                // Example: .../boards/blinky.projectspec is listed under the name blinky, and its
                // href is the portable path of the spec file itself.
                String projectName = new Path(container.file.getName()).removeFileExtension()
                        .toString();
                writer.write(
                        tab,
                        "<content name=\"" + escapeXml(projectName) + "\" href=\"" //$NON-NLS-1$ //$NON-NLS-2$
                                + escapeXml(ResourceExplorerUtils.toPortablePath(projectSpecPath)) + "\">"); //$NON-NLS-1$
                writer.write(tab + 1, "<type>projectSpec"); //$NON-NLS-1$
                writer.write(tab + 1, "	<attributes>"); //$NON-NLS-1$
                writer.write(tab + 1, "		<attribute key=\"project.name\" value=\"" + escapeXml(projectName) //$NON-NLS-1$
                        + "\"/>"); //$NON-NLS-1$
                writer.write(tab + 1, "	</attributes>"); //$NON-NLS-1$
                writer.write(tab + 1, "</type>"); //$NON-NLS-1$
                // The filter id comes from System.nanoTime, so it changes each time the catalog is
                // generated.
                writer.write(tab + 1, "<filter id=\"" + System.nanoTime() + "\" >"); //$NON-NLS-1$ //$NON-NLS-2$;
                writer.write(tab + 2, "<search.tags>"); //$NON-NLS-1$
                writer.write(tab + 3, "<tag>Projects</tag>"); //$NON-NLS-1$
                writer.write(tab + 2, "</search.tags>"); //$NON-NLS-1$
                writer.write(tab + 1, "</filter>"); //$NON-NLS-1$
                writer.write(tab, "</content>"); //$NON-NLS-1$
            }
            catch (Exception e) {
                // possible invalid .projectspec
            }
        }
        else if (container.file.getName().equals(".project")) //$NON-NLS-1$
        {
            // loadProjectDescription parses the .project file, and the listed name comes from that
            // description rather than from the folder name. On any exception the entry is skipped,
            // and writing goes on with this container's children and with the rest of the tree.
            try {
                Path projectDescriptionPath = new Path(container.file.getPath());
                IProjectDescription projDesc = ResourcesPlugin.getWorkspace().loadProjectDescription(
                        projectDescriptionPath);
                String projectName = projDesc.getName();
                // The href drops the last segment, so it points to the project folder rather than
                // to the .project file.
                writer.write(
                        tab,
                        "<content name=\"" + escapeXml(projectName) + "\" href=\"" //$NON-NLS-1$ //$NON-NLS-2$
                                + escapeXml(ResourceExplorerUtils.toPortablePath(projectDescriptionPath
                                        .removeLastSegments(1))) + "\">"); //$NON-NLS-1$
                writer.write(tab + 1, "<type>project</type>"); //$NON-NLS-1$
                writer.write(tab + 1, "<filter id=\"" + System.nanoTime() + "\" >"); //$NON-NLS-1$ //$NON-NLS-2$;
                writer.write(tab + 2, "<search.tags>"); //$NON-NLS-1$
                writer.write(tab + 3, "<tag>Projects</tag>"); //$NON-NLS-1$
                writer.write(tab + 2, "</search.tags>"); //$NON-NLS-1$
                writer.write(tab + 1, "</filter>"); //$NON-NLS-1$
                writer.write(tab, "</content>"); //$NON-NLS-1$
            }
            catch (Exception e) {
                // possible invalid .project
            }
        }

        // Sorts a copy, leaving container.children in scan order. Entries that have children come
        // before entries that have none, and each group is in case-sensitive String order.
        // Example: folders b and A with a spec a are written in the order A, b, a.
        Element[] projects = container.children.toArray(new Element[0]);

        Arrays.sort(projects, new Comparator<Element>() {
            @Override
            public int compare(Element o1, Element o2) {
                if (o1.children.size() > 0 && o2.children.size() == 0) {
                    return -1;
                }
                else if (o1.children.size() == 0 && o2.children.size() > 0) {
                    return 1;
                }
                return o1.name.compareTo(o2.name);
            }
        });
        for (Element child : projects) {
            writeProjectToXml(writer, tab + 1, child, monitor);
        }

        // Only folder nodes opened a contents element, so only they close one here.
        if (container.file == null) {
            writer.write(tab, "</contents>"); //$NON-NLS-1$
        }
    }

    /**
     * Returns <cache>/.<packageName>/resource_explorer.xml under
     * ResourceExplorerUtils.getCachePath, creating the folder first so the file can be opened for
     * writing. For example, the package sdk gives <cache>/.sdk/resource_explorer.xml.
     */
    public IPath getAutoGeneratedPackagePath(String packageName) {
        IPath defaultOutPath = ResourceExplorerUtils.getCachePath()
                .append("." + packageName); //$NON-NLS-1$
        File outFile = defaultOutPath.toFile();
        outFile.mkdirs();
        return defaultOutPath.append("resource_explorer.xml"); //$NON-NLS-1$
    }

    /**
     * Generates the resource explorer XML listing the projects found under the product root.
     * 
     * @param productRootPath
     *            product root directory
     * @param outFilePath
     *            output file, or null to use the auto-generated package path
     * @param monitor
     *            progress monitor used for cancellation
     * @return the output file path, or null if cancelled
     * @throws IOException
     *             if the product root is not a directory or writing fails
     */
    public IPath generate(IPath productRootPath, IPath outFilePath, IProgressMonitor monitor)
            throws IOException {
        File productRoot = productRootPath.toFile();
        // Fails before scanning and before any output file is created.
        if (!productRoot.isDirectory() || !productRoot.exists()) {
            throw new IOException("Product root directory not found."); //$NON-NLS-1$
        }

        // The root folder's last segment names the catalog root element and, when no output path
        // is given, the cache folder.
        String packageName = productRootPath.lastSegment();
        Element container = new Element(packageName);
        initProjects(productRoot, container, monitor);
        if (monitor.isCanceled()) {
            return null;
        }

        if (outFilePath == null) {
            outFilePath = getAutoGeneratedPackagePath(packageName);
        }

        // create output xml
        XmlWriter outWriter = new XmlWriter(new OutputStreamWriter(new FileOutputStream(
                outFilePath.toFile()), "UTF-8")); //$NON-NLS-1$

        // The href of the catalog root points to HtmlGenerator's default page.
        IPath defaultPage = HtmlGenerator.getDefaultPage();

        outWriter.write(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
        outWriter.write(
                0,
                "<resource.explorer version=\"1.0\" name=\"" + escapeXml(packageName) + "\" " + //$NON-NLS-1$ //$NON-NLS-2$
                        "dir=\"" + escapeXml(ResourceExplorerUtils.toPortablePath(productRootPath)) + "\" " + //$NON-NLS-1$ //$NON-NLS-2$
                        "href=\"" + ResourceExplorerUtils.toPortablePath(defaultPage) + "\" " + //$NON-NLS-1$ //$NON-NLS-2$
                        ">"); //$NON-NLS-1$

        // initially set everything in root to level 1
        for (Element c : container.children) {
            // Cancellation is checked between top-level entries, and at that point the file is
            // closed and null is returned. A cancel noticed inside the last entry only ends that
            // entry's writing, and the path is still returned.
            if (monitor.isCanceled()) {
                outWriter.close();
                return null;
            }
            // Top-level entries start at one tab, inside resource.explorer, and are written in
            // scan order. Only deeper levels are sorted.
            writeProjectToXml(outWriter, 1, c, monitor);
        }

        outWriter.write(0, "</resource.explorer>"); //$NON-NLS-1$

        outWriter.close();
        return outFilePath;
    }

    /**
     * Create external reference folder for the given package path. Methods: <br>
     * 1) Generate external reference config file; <br>
     * 2) Create product file containing product root path; <br>
     * 
     * @param xmlPath
     *            the package path
     * @param productDir
     *            product root path
     * @throws IOException
     *             if something went wrong.
     */
    public void createExtRefFile(IPath xmlPath, IPath productDir) throws IOException {
        // Creates the user external reference directory when it is missing, so the config file can
        // be created in it.
        File externalReferenceDir = ExternalReferenceParser.getUserExtRefDir().toFile();
        if (!externalReferenceDir.exists()) {
            externalReferenceDir.mkdirs();
        }

        SimpleDateFormat formater = new SimpleDateFormat("MMddyyyy"); //$NON-NLS-1$
        // The name is the package folder name plus _0_0_0_RE plus today's date as eight MMddyyyy
        // digits. For example, a folder named sdk gives sdk_0_0_0_RE followed by those digits.
        IPath configFilePath = ExternalReferenceParser.getUserExtRefDir().append(
                xmlPath.lastSegment() + "_0_0_0_RE" + formater.format(new Date())); //$NON-NLS-1$

        String filename = configFilePath.lastSegment();
        // Prefixes a dot when the name lacks one; a package folder named .sdk already has it.
        if (!filename.startsWith(".")) //$NON-NLS-1$
        {
            configFilePath = configFilePath.removeLastSegments(1);
            configFilePath = configFilePath.append("." + filename); //$NON-NLS-1$
        }

        File configFile = configFilePath.toFile();

        if (!configFile.exists()) {
            configFile.createNewFile();
        }

        // FileWriter truncates an existing file, so a config for the same package on the same day
        // is overwritten. It holds two lines written in the platform default charset.
        BufferedWriter configFileWriter = new BufferedWriter(new FileWriter(configFile));
        configFileWriter.write("product=resource_explorer\n"); //$NON-NLS-1$
        configFileWriter.write("path=" + ResourceExplorerUtils.toPortablePath(xmlPath)); //$NON-NLS-1$
        configFileWriter.close();

        // Unlike the portable path in the config, .product inside the package folder stores the
        // product root as an OS-specific path.
        File productStoreFile = xmlPath.append(".product").toFile();
        BufferedWriter productWriter = new BufferedWriter(new FileWriter(productStoreFile));
        productWriter.write(productDir.toOSString());
        productWriter.close();
    }

}
