/*
 * Tells CDT's managed build how TI codegen tools produce dependency files, then rewrites those
 * files into a form make can use. Each source gets its own DependencySourceInfo, built by either
 * getDependencySourceInfo overload. When the preprocessing option is in automatic mode, that
 * object adds compile options naming a .pp file and creates the folders that file needs. After the
 * build, postProcessDependencyFile reads each .pp file, normalizes its rules through
 * doPostProcessDependencyFile, and writes it back. It tags the result with a "# FIXED" first line
 * so a file is never rewritten twice.
 */
package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyCommands;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGenerator2;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Performs calculation and post-build processing of TI codegen tool dependencies
 * 
 */
public class CCSDependencyCalculator implements IManagedDependencyGenerator2 {

    /**
     * Used both to name each generated dependency file and to filter which files
     * postProcessDependencyFile will touch.
     */
    public static final String DEPENDENCY_FILE_EXT = "pp"; //$NON-NLS-1$

    /**
     * Per-source dependency info. Dependencies come from options added to the compile itself, so
     * the pre- and post-tool command hooks both return null.
     */
    private class DependencySourceInfo implements IManagedDependencyCommands {
        private IProject project;
        private IPath source;
        private IBuildObject buildContext;
        private ITool tool;
        private IPath topBuildDirectory;

        
        
        public DependencySourceInfo(IPath source, IBuildObject buildContext,
                ITool tool, IPath topBuildDirectory) {

            // The project comes from the tool's configuration, not from buildContext. All later
            // paths are resolved against its location.
            this.project = CTIProjectCoreUtils.getConfiguration(tool).getOwner().getProject();
            
            this.source = source;
            this.buildContext = buildContext;
            this.tool = tool;
            this.topBuildDirectory = topBuildDirectory;

            // Stores the build directory relative to the project when it lies inside it. For
            // example, a project at /ws/proj with build directory /ws/proj/Debug keeps just
            // "Debug", device cleared. A directory outside the project stays absolute.
            if (this.topBuildDirectory.isAbsolute()
                    && this.project.getLocation()
                            .isPrefixOf(this.topBuildDirectory)) {
                this.topBuildDirectory = this.topBuildDirectory
                        .removeFirstSegments(this.project.getLocation()
                                .segmentCount());
                this.topBuildDirectory = this.topBuildDirectory.setDevice(null)
                        .makeRelative();
            }

        }

        public boolean areCommandsGeneric() {
            return false;
        }

        public String[] getDependencyCommandOptions() {

            // Both this method and getDependencyFiles return null outside automatic mode, so no
            // dependency file is requested or expected.
            if (! PreprocOptionApplicabilityCalculator.inAutomaticMode(tool)) {
                return null;
            }

            IPath dependencyFile = getDependencyFile(source);
            if (dependencyFile == null) {
                return null;
            }

            // The path is quoted so a dependency file path containing spaces reaches the compiler
            // as one argument.
            return new String[] { "--preproc_with_compile", //$NON-NLS-1$
                    MessageFormat.format("--preproc_dependency=\"{0}\"", //$NON-NLS-1$
                                dependencyFile.toString())};
        }

        public IPath[] getDependencyFiles() {

            if (! PreprocOptionApplicabilityCalculator.inAutomaticMode(tool)) {
                return null;
            }

            IPath dependencyFile = getDependencyFile(source);
            if (dependencyFile == null) {
                return null;
            }

            return new IPath[] { dependencyFile };
        }

        /**
         * Derives the .pp path from the source path and creates its folder as a side effect.
         * Trace: source "Debug/src/main.c" with topBuildDirectory "Debug" gives
         * "Debug/src/main.pp". The leading segment is dropped, leaving "src/main.pp" in folder
         * <project>/Debug/src. The returned path may be relative to the build directory.
         */
        private IPath getDependencyFile(IPath source) {

            IPath depFilePath = source.removeFileExtension().addFileExtension(
                    DEPENDENCY_FILE_EXT);
            IPath parentDirectory = null;
            if (!depFilePath.isAbsolute()) {
                if (topBuildDirectory.isPrefixOf(depFilePath)) {
                    // Only one leading segment is removed, matching the case where the top build
                    // directory is a single segment such as "Debug".
                    depFilePath = depFilePath.removeFirstSegments(1);
                }
                parentDirectory = project.getLocation().append(topBuildDirectory)
                        .append(depFilePath).removeLastSegments(1);
            } else {
                // For an absolute source, only the file name is kept, and the .pp file goes
                // directly into the top build directory.
                depFilePath = Path.fromOSString(depFilePath.lastSegment());
                parentDirectory = project.getLocation().append(topBuildDirectory);
            }

            // Runs before the pp directory option is checked, so this folder is created even when
            // that option later moves the file elsewhere.
            parentDirectory.toFile().mkdirs();

            // A non-blank pp directory option moves the dependency file under that directory after
            // its macros are expanded. The relative path computed above is appended to it.
            IOption ppDirectoryOption = ProjectCoreUtils.getPpDirectoryOption(tool);
            if (ppDirectoryOption != null) {
                String ppDirectoryPathString = (String) ppDirectoryOption.getValue();
                if (ppDirectoryPathString != null
                        && ppDirectoryPathString.trim().length() != 0) {
                    String expandedPPDirectoryPathString = 
                        ProjectCoreUtils.expandMacros(
                            ppDirectoryPathString, 
                            ppDirectoryOption,
                            tool);
                    IPath ppDirectoryPath = new Path(expandedPPDirectoryPathString);
                    if (!depFilePath.isAbsolute()) {
                        depFilePath = ppDirectoryPath.append(depFilePath);
                    } else {
                        depFilePath = ppDirectoryPath.append(depFilePath.lastSegment());
                    }

                    // A relative pp directory is taken as relative to the project's build
                    // directory, and the folder is created there if missing.
                    IPath depFileDirectory = depFilePath.removeLastSegments(1);
                    if (!depFileDirectory.isAbsolute()) {
                        depFileDirectory = project.getLocation().append(topBuildDirectory)
                                .append(depFileDirectory);
                    }
                    File depFileLocation = depFileDirectory.toFile();
                    if (!depFileLocation.exists()) {
                        depFileLocation.mkdirs();
                    }
                }
            }

            return depFilePath;
        }

        public String[] getPreToolDependencyCommands() {
            return null;
        }

        public String[] getPostToolDependencyCommands() {
            return null;
        }

        public IBuildObject getBuildContext() {
            return buildContext;
        }

        public IPath getSource() {
            return source;
        }

        public ITool getTool() {
            return tool;
        }

        public IPath getTopBuildDirectory() {
            return topBuildDirectory;
        }

    }

    public CCSDependencyCalculator() {
    }

    public int getCalculatorType() {
        // Calculator type code 5
        return 5;
    }

    public String getDependencyFileExtension(IConfiguration buildContext,
            ITool tool) {
        return DEPENDENCY_FILE_EXT;
    }

    /**
     * Both overloads build the same object; the resource argument of the other overload is
     * ignored.
     */
    public IManagedDependencyInfo getDependencySourceInfo(IPath source,
            IBuildObject buildContext, ITool tool, IPath topBuildDirectory) {

        return new DependencySourceInfo(source, buildContext, tool,
                topBuildDirectory);
    }

    public IManagedDependencyInfo getDependencySourceInfo(IPath source,
            IResource resource, IBuildObject buildContext, ITool tool,
            IPath topBuildDirectory) {

        return new DependencySourceInfo(source, buildContext, tool,
                topBuildDirectory);
    }

    /**
     * Returns true only when the file was actually rewritten. It returns false when outside
     * automatic mode, for a non-.pp extension, when the file is missing or already tagged, or on
     * any exception, which is logged.
     */
    public boolean postProcessDependencyFile(IPath dependencyFilePath,
            IConfiguration buildContext, ITool tool, IPath buildDirectory) {

        if (!PreprocOptionApplicabilityCalculator.inAutomaticMode(tool)) {
            return false;
        }

        if (!DEPENDENCY_FILE_EXT.equals(dependencyFilePath.getFileExtension())) {
            return false;
        }

        // The build passes a path that may be relative to the build directory, so it is made
        // absolute before the workspace lookup.
        if (!dependencyFilePath.isAbsolute()) {
            dependencyFilePath = buildDirectory.append(dependencyFilePath);
        }

        // Get the file as a workspace resource.
        BufferedReader in = null;
        BufferedWriter out = null;
        try
        {
          // Null when the location maps to no workspace file. That case falls through to plain
          // java.io access.
          IFile dependencyFileResource = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(dependencyFilePath);
          // If file exists as a resource in the workspace then read from it & write to it as a resource so that any workspace listeners can be notified.
          File dependencyFile = dependencyFilePath.toFile();
          if (dependencyFileResource != null)
          {
            // Holds the dependency file's stream open while doPostProcessDependencyFile reads it.
            // The finally block closes it.
            if (!dependencyFileResource.exists()) return false;

            in = new BufferedReader(new InputStreamReader(dependencyFileResource.getContents()));
            String processedContent = doPostProcessDependencyFile(in, buildDirectory);

            // processedContent is null if file did not need processing.
            if (processedContent != null)
            {
                // Writes through the workspace API (force true, no local history) so resource
                // listeners see the change.
                dependencyFileResource.setContents(
                                                   new ByteArrayInputStream(processedContent.getBytes()),
                                                   true,
                                                   false,
                                                   null);
            }
            else
              return false;
          }
          // else use standard java I/O functions.
          else
          {
            if (!dependencyFile.exists())
              return false;

            in = new BufferedReader (new FileReader(dependencyFile));
            String processedContent = doPostProcessDependencyFile(in, buildDirectory);
            // processedContent is null if file did not need processing.
            if (processedContent != null)
            {
                // FileWriter truncates and replaces the whole file with the processed text.
                out = new BufferedWriter(new FileWriter(dependencyFile));
                out.write(processedContent);
            }
            else
              return false;
          }
        } catch (Exception x)
        {
            ProjectCorePlugin.log(x);
            return false;
        } finally
        {
            if (in != null) {
              try { in.close (); } catch (IOException iox) { } // NOPMD
            }
            if (out != null) {
              try { out.close (); } catch (IOException iox) { } // NOPMD
            }
        }

        return true;
    }

    // Marker written at the top of an already post-processed dependency file
    private static final String FIXED = "# FIXED"; //$NON-NLS-1$
    /**
     * Returns the rewritten text, or null if the first line already carries FIXED or reading
     * fails. Only lines containing ':' are rewritten. Trace with buildDirectory /ws/proj/Debug and
     * line "/ws/proj/Debug/src/my file.obj: ../src/my file.c". Spaces not after a colon are
     * escaped, the target becomes "src/my\ file.obj", and the line is written as "src/my\
     * file.obj: ../src/my\ file.c". A trailing "../src/my\ file.c: " rule is added.
     */
    private String doPostProcessDependencyFile(BufferedReader in, IPath buildDirectory)
    {
      PrintWriter out = null;
      try
      {
        StringWriter stringOut = new StringWriter();
        out = new PrintWriter(new BufferedWriter(stringOut));
        String lineIn;

        // Remember the prerequisites.
        List<String> prerequisites = new LinkedList<String> ();

        // Stays null until the first line is read, which is how the marker check and header are
        // limited to that line. An empty file produces only a blank line, with no marker.
        String lineOut = null;
        while ((lineIn = in.readLine()) != null)
        {
          // On first read check to see if already fixed
          if (lineOut == null) {
            if (lineIn.contains(FIXED)) return null;
            out.println(FIXED);
            out.println();
          }

          // default is the same as input
          lineOut = lineIn;
          if (lineOut.indexOf(':') != -1)
          {
            // Replace backslashes (\) with forward slashes (/)
            lineOut = lineOut.replaceAll("(?! )\\\\" , "/");
            
            // Replace single blanks in filenames with backslash-blank (\).
            lineOut = lineOut.replaceAll("(?<!\\\\)(?<!:) ", "\\\\ ");
            // Splits at the first ": " only. The separator's own space survives escaping because
            // spaces right after ':' are skipped.
            String [] tokens = lineOut.split(": ", 2);
            if (tokens.length >=1) {
                String targetString = tokens[0].trim();
                // Unescape blanks in the target
                targetString = targetString.replaceAll("\\\\ "," ");
                // Blanks are unescaped so Path treats the target as a real file path. They are
                // escaped again once it is made relative.
                IPath target = Path.fromOSString(targetString);
                if (target.isAbsolute() && buildDirectory.isPrefixOf(target)) {
                    target = target.removeFirstSegments(buildDirectory.segmentCount())
                        .setDevice(null)
                        .makeRelative();
                    lineOut = target.toString();
                    lineOut = lineOut.replaceAll(" ", "\\\\ ");
                
                    if (tokens.length == 2) {
                        lineOut += ": " + tokens[1];
                    }
                }
            }

            // Prerequisites are recorded whether or not the target was rewritten. The whole text
            // after the separator counts as one entry.
            if (tokens.length == 2)
              prerequisites.add(tokens[1].trim());
          }

          out.println(lineOut);
        }

        // Generate the prerequisites.
        out.println();
        Iterator<String> i = prerequisites.iterator();
        while (i.hasNext())
        {
          String prerequisite = i.next();
          // Each prerequisite becomes a target with no recipe, so make can still run after a
          // listed file is deleted.
          out.println(prerequisite + ": ");
        }
        out.flush();
        return stringOut.getBuffer().toString();
      }
      catch (Exception x) {
        ProjectCorePlugin.log(x);
      }
      finally 
      {
        if (out != null) 
          out.close();
      }
      return null;
    }

}
