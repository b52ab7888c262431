package com.ti.ccstudio.debug.internal.breakpoint.utils;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.SourceLookup;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.sourcelookup.ISourceLookupContext;
import com.ti.ccstudio.debug.sourcelookup.ReverseSearchPathManager;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;

/**
 *  Contains all the functions required for path manipulation or related
 * functions to breakpoint This mainly has filename manipulation functions
 */
public class PathUtils {
  /**
   * Given a file, return the workspace resource for the same If no single accessible resource
   * matches the file, the workspace root will be returned
   *
   * @param filePath - path to get the resource for
   * @return IResource - resource pointing to specified file
   */
  public static IResource getResource(String filePath) {
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    ArrayList<IResource> resources = new ArrayList<IResource>();

    if (filePath != null) {
      IPath path = new Path(filePath);
      if (path.isValidPath(filePath)) {
        // The same location may map to files in several projects or linked resources, hence the
        // collection.
        for (IFile f : root.findFilesForLocationURI(URIUtil.toURI(path.makeAbsolute()))) {
          if (f.isAccessible() && !resources.contains(f)) {
            // Only files whose project location plus relative path equals the given path are kept.
            if (isResourceMatchPath(f, filePath)) {
              resources.add(f);
            }
          }
        }
      }
    }

    // An ambiguous or missing match both return the workspace root, so callers cannot tell them
    // apart.
    if (resources.size() == 1) {
      return resources.get(0);
    } else {
      return root;
    }
  }

  /**
   * Checks if the path is pointing to the resouce
   *
   * @param res - resouce to match it to path
   * @param path - path to be checked
   * @return - true/false, is path pointing to resouce
   */
  private static boolean isResourceMatchPath(IResource res, String path) {
    IPath projLoc = res.getProject().getLocation();
    // Path equality is segment-wise, so separator and trailing-slash differences do not matter.
    return (new Path(path).equals(projLoc.append(res.getProjectRelativePath())));
  }

  /**
   * Returns the workspace full path for the resource i.e., <project>/<path> For example, if the
   * project location is '/home/user' and the sub-path to resource is './src/main.c', then the
   * output is '/home/user/src/main.c'
   *
   * @param res - resouce to get path
   * @return - full path for the resource in the workspace
   */
  public static String getWorkspacePath(IResource res) {
    // Uses the file-system location of the project, so the result is an OS path, not a
    // workspace-relative one.
    return res.getProject()
        .getLocation()
        .append(res.getProjectRelativePath())
        .toOSString();
  }

  /**
   * Find the reverse search path for the source file in the search path Reverse search path is done
   * when given a file name to append with every path in the search path and look for break.
   *
   * @param threadDmc - valid threadDMContextHandle
   * @param path - The file path specified when marker is added
   * @param modulePath - new module path
   * @return - the new source file that has been found
   */
  public static String getReversePathPath(
      ThreadDMContext threadDmc, String path, String[] modulePath) {
    ReverseSearchPathManager manager = new ReverseSearchPathManager(threadDmc, path);

    SymbolSourceFileInfo fileInfo = manager.getRealtiveSourceFile();
    if (fileInfo != null) {
      // modulePath is an out parameter; its first slot receives the module name.
      assert (modulePath != null); // if filename is not null, modulePath should not be null
      modulePath[0] = fileInfo.getModuleName();
      return fileInfo.getCombinedFileName();
    } else {
      return null;
    }
  }

  /**
   * Given an address get the respective source file Can be used to validate breakpoint address and
   * break address
   *
   * @param threadDmc thread context used for the lookup
   * @param address address
   * @return address full path
   */
  public static IPath getSrcFromAddress(ThreadDMContext threadDmc, long address) {
    DsfServicesTracker tracker =
        new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), threadDmc.getSessionId());

    // The tracker is disposed in the finally block, so every early return still releases it.
    SourceLookup sourceLookup = tracker.getService(SourceLookup.class);
    try {
      if (sourceLookup == null) {

        return null;
      }

      ISourceLookupContext srcCtx =
          threadDmc.getModulesDMContext().createSourceLookupContextByAddress(address);

      if (srcCtx == null) {
        return null;
      }

      Object element;
      element = sourceLookup.getSourceLocator().getSourceElement(srcCtx);
      if (element instanceof LocalFileStorage) {
        return ((LocalFileStorage) element).getFullPath();
      } else if (element instanceof IFile) {
        // Workspace files are converted to their absolute file-system path to match
        // LocalFileStorage results.
        return new Path(PathUtils.getWorkspacePath((IFile) element));
      }

      return null;
    } finally {
      if (tracker != null) {
        tracker.dispose();
      }
    }
  }
}
