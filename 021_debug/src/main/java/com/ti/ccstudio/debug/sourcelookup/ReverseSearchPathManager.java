/*
 * Maps a requested source path (fullPathString) onto a source file entry known to the debug
 * symbols loaded for a thread's modules. getRealtiveSourceFile first asks each symbol package to
 * look the path up directly, then scans every file of each package for a full-path match,
 * collecting files with the same short name into matchedFileInfo. If there are candidates, it
 * walks the source lookup director's containers in order. dispatchHandleSC routes each container
 * to a type-specific handler, and composite containers recurse through handleCompositeSC. The
 * handlers share matchedFileInfo and the lazily filled workspaceFiles cache, and most of them
 * resolve only when exactly one candidate exists.
 */
package com.ti.ccstudio.debug.sourcelookup;

import com.ti.ccstudio.debug.service.contexts.ModulesDMContext;
import com.ti.ccstudio.debug.service.contexts.SourceLookupDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.debug.engine.IFileInfo;
import com.ti.debug.engine.ISourceFileName;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.xpcom.XPCOMException;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.cdt.debug.core.sourcelookup.CProjectSourceContainer;
import org.eclipse.cdt.debug.core.sourcelookup.MappingSourceContainer;
import org.eclipse.cdt.debug.internal.core.sourcelookup.MapEntrySourceContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.DefaultSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.DirectorySourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

public class ReverseSearchPathManager {

    /**
     * Candidates whose last path segment equals the requested file's, filled by
     * getRealtiveSourceFile and read by every container handler; it is never cleared, so repeated
     * calls on one instance keep adding to it.
     */
    ArrayList<SymbolSourceFileInfo> matchedFileInfo = new ArrayList<SymbolSourceFileInfo>();

    String fullPathString;
    ThreadDMContext threadDMContext;
    CCSDsfSourceLookupDirector director;
    /**
     * Workspace files located at fullPathString, fetched on first use by the project, C project or
     * folder handler and then reused by the others during the same lookup.
     */
    IFile[] workspaceFiles = null;

    /**
     * Create a new instance of reverse search path manager.
     * 
     * @param threadDMContext
     * @param fullPathString
     */
    public ReverseSearchPathManager(ThreadDMContext threadDMContext, String fullPathString) {
        this.threadDMContext = threadDMContext;
        this.fullPathString = fullPathString;
    }

    /**
     * Resolve the full path into SymbolSourceFileInfo object.
     * 
     * @return SymbolSourceFileInfo object if it can be resolved, null otherwise.
     */
    public SymbolSourceFileInfo getRealtiveSourceFile() {
        // The source lookup context is needed only after the scan, to reach the director whose
        // containers break ties between candidates.
        SourceLookupDMContext sourceLookupContext = threadDMContext.getSourceLookupDMContext();
        ModulesDMContext moduleContext = threadDMContext.getModulesDMContext();

        try {
            ISymbolPackage topLevelPackage = moduleContext.getSymbolPackage();
            int numSymbolFiles = topLevelPackage.getNumSymbolFiles();
            SymbolSourceFileInfo sourceFileInfo = null;

            // Index i selects both the per-symbol-file package and the module index passed to
            // getSourceFileInfo(i, j).
            for (int i = 0; i < numSymbolFiles; i++) {
                ISymbolPackage exactPackage = topLevelPackage.getSymbolFileSymbolPackage(i);

                if (exactPackage != null) {
                    String symbolFileName = exactPackage.getSymbolFileName(i);
                    // If the symbol package itself recognises the path, createSymbolSourceFileInfo
                    // yields a non-null entry and the whole scan is skipped.
                    IFileInfo fileInfo = exactPackage.lookupFileName(fullPathString);
                    sourceFileInfo =
                        SymbolSourceFileInfo.createSymbolSourceFileInfo(fileInfo, symbolFileName,
                                threadDMContext.getId());

                    if (sourceFileInfo != null) {
                        return sourceFileInfo;
                    }

                    // Otherwise every file of this package is tested, and the first full-path
                    // match found in any package wins.
                    int numFiles = exactPackage.getNumFiles();
                    for (int j = 0; j < numFiles; j++) {
                        SymbolSourceFileInfo sourceInfo = moduleContext.getSourceFileInfo(i, j);
                        if (sourceInfo != null) {
                            // Compare full paths first; files with the same short name are
                            // collected as candidates
                            String combinedName = sourceInfo.getCombinedFileName();
                            // Joins the module's directory with the file name; for example, module
                            // C:\out\app.out and file main.c give C:\out\main.c.
                            IPath combinedPath =
                                new Path(sourceInfo.getModuleName()).removeLastSegments(1).append(
                                        sourceInfo.getFileName());
                            // equalPaths is case-insensitive on Windows, so C:\Out\Main.c also
                            // matches here.
                            if (equalPaths(combinedPath.toOSString(), fullPathString)) {
                                return sourceInfo;
                            } else if (equalPaths(combinedName, fullPathString)) {
                                return sourceInfo;
                            } else {
                                // Resolves the combined name against the symbol file's directory,
                                // e.g. C:\proj\Debug\app.out with src\main.c gives
                                // C:\proj\Debug\src\main.c; this comparison uses plain IPath
                                // equality, so case matters.
                                IPath symbolsPath = new Path(symbolFileName).removeLastSegments(1);
                                IPath combinedAll = symbolsPath.append(new Path(combinedName));
                                if (combinedAll.equals(new Path(fullPathString))) {
                                    return sourceInfo;
                                }

                                // Files that matched no full path but share the short name, e.g.
                                // requested C:\x\main.c and candidate src/main.c, become
                                // candidates for the container pass.
                                String requestedShortName =
                                    new Path(fullPathString).lastSegment();
                                String currentShortName = new Path(combinedName).lastSegment();
                                if (requestedShortName.equals(currentShortName)) {
                                    matchedFileInfo.add(sourceInfo);
                                }
                            }
                        }
                    }

                    exactPackage = null;
                }
            }

            // With no candidates, the source containers are not consulted at all.
            if (matchedFileInfo.size() == 0) {
                return null;
            }

            // Containers are tried in the director's order, and the first one that resolves a
            // candidate decides the result.
            CCSDsfSourceLookupDirector director = sourceLookupContext.getDirector();
            for (ISourceContainer container : director.getSourceContainers()) {
                SymbolSourceFileInfo ret = dispatchHandleSC(container);
                if (ret != null) {
                    return ret;
                }
            }

        } catch (XPCOMException e) {
        }

        // Reached when no container resolved a candidate, or when an XPCOMException from any
        // symbol call ended the lookup.
        return null;
    }

    /**
     * Returns the live list, so callers can inspect the candidates even when getRealtiveSourceFile
     * returned null because no container chose one.
     */
    public ArrayList<SymbolSourceFileInfo> getMatchedFileInfo() {
        return matchedFileInfo;
    }

    /**
     * A backslash separator is taken to mean a case-insensitive file system.
     */
    private static final boolean WINDOWS = File.separatorChar == '\\';

    /**
     * Lowercases both strings on Windows and then compares them as IPath objects, so
     * "C:\Src\Main.c" and "c:/src/main.c" compare equal there.
     */
    private boolean equalPaths(String path1, String path2) {
        if (WINDOWS) {
            path1 = path1.toLowerCase();
            path2 = path2.toLowerCase();
        }

        IPath p1 = new Path(path1);
        IPath p2 = new Path(path2);

        return p1.equals(p2);
    }

    /**
     * The first matching instanceof test picks the handler, so the order of the tests decides
     * which handler a container gets when it is an instance of several of these types; any other
     * container type yields null.
     */
    private SymbolSourceFileInfo dispatchHandleSC(ISourceContainer container) {
        SymbolSourceFileInfo ret = null;
        if (container instanceof CCSRelativeSourceContainer) {
            ret = handleRelativeSC((CCSRelativeSourceContainer) container);
        } else if (container instanceof DefaultSourceContainer) {
            ret = handleDefaultSC((DefaultSourceContainer) container);
        } else if (container instanceof ProjectSourceContainer) {
            ret = handleProjectSC((ProjectSourceContainer) container);
        } else if (container instanceof CProjectSourceContainer) {
            ret = handleCProjectSC((CProjectSourceContainer) container);
        } else if (container instanceof DirectorySourceContainer) {
            ret = handleDirectorySC((DirectorySourceContainer) container);
        } else if (container instanceof WorkspaceSourceContainer) {
            ret = handleWorkspaceSC((WorkspaceSourceContainer) container);
        } else if (container instanceof FolderSourceContainer) {
            ret = handleFolderSC((FolderSourceContainer) container);
        } else if (container instanceof ModuleMappingSourceContainer) {
            ret = handleModuleMappingSC((ModuleMappingSourceContainer) container);
        } else if (container instanceof MappingSourceContainer) {
            ret = handleMappingSC((MappingSourceContainer) container);
        } else if (container instanceof MapEntrySourceContainer) {
            ret = handleMapEntrySC((MapEntrySourceContainer) container);
        } else if (container instanceof CPUSpecificContainer) {
            ret = handleCPUSpecificSC((CPUSpecificContainer) container);
        } else if (container instanceof CCSLibrarySourceContainer) {
            ret = handleCCSLibrarySC((CCSLibrarySourceContainer) container);
        }

        return ret;
    }

    /**
     * Finds the symbol file named by the container's module path, rebuilds the requested file's
     * path relative to the element's location, and tries up to three lookups in that symbol
     * package.
     */
    private SymbolSourceFileInfo handleRelativeSC(CCSRelativeSourceContainer relative) {
        Path modulePath = new Path(relative.getModulePath());
        int symbolFileIndex = -1;
        String symbolFileName = null;
        ISymbolPackage exactPackage = null;

        ModulesDMContext moduleContext = threadDMContext.getModulesDMContext();
        ISymbolPackage topLevelPackage = moduleContext.getSymbolPackage();
        int numSymbolFiles = topLevelPackage.getNumSymbolFiles();
        for (int i = 0; i < numSymbolFiles; i++) {
            exactPackage = topLevelPackage.getSymbolFileSymbolPackage(i);
            if (exactPackage == null) {
                continue;
            }
            symbolFileName = exactPackage.getSymbolFileName(i);
            if (new Path(symbolFileName).equals(modulePath)) {
                symbolFileIndex = i;
                break;
            }
        }

        // No loaded symbol file matches the container's module, so this container cannot resolve
        // anything.
        if (symbolFileIndex == -1) {
            return null;
        }

        Path elementPath = new Path(relative.getElementFilePath());
        Path userPath = new Path(relative.getUserPath());
        IPath fullPath = new Path(fullPathString);

        String userDevice = userPath.getDevice();
        String fullDevice = fullPath.getDevice();
        // Devices must agree, and a user path without a device rejects a full path that has one;
        // two device-less paths pass.
        if ((userDevice == null && fullDevice != null)
            || (userDevice != null && !userDevice.equals(fullDevice))) {
            return null;
        }

        // Strips the trailing segments that the element's directory and the user path share,
        // leaving the parts where they diverge.
        IPath elementPathOnly = elementPath.removeLastSegments(1);
        IPath leftUserPath = userPath;
        IPath leftElementPath = elementPathOnly;
        while ((leftElementPath.segmentCount() > 0)
            && (leftUserPath.segmentCount() > 0)
            && leftElementPath.lastSegment().equals(leftUserPath.lastSegment())) {
            leftUserPath = leftUserPath.removeLastSegments(1);
            leftElementPath = leftElementPath.removeLastSegments(1);
        }

        // Step up with ".." for every user path segment not shared with the full path,
        // then append the rest of the full path.
        int matching = fullPath.matchingFirstSegments(leftUserPath);
        // Example: element src/app/main.c and user path C:/work/app leave C:/work and src; a full
        // path of C:/work/lib/util.c matches one segment, so no ".." is added and the result is
        // src/lib/util.c.
        int additionalDotDots = leftUserPath.segmentCount() - matching;

        IPath relativePath = leftElementPath;
        for (int i = 0; i < additionalDotDots; i++) {
            relativePath = relativePath.append(new Path(".."));
        }
        IPath remainingPath = fullPath.removeFirstSegments(matching);
        relativePath = relativePath.append(remainingPath);

        String relativePathString = relativePath.toOSString();
        String combinedPath =
            SymbolSourceFileInfo.combineNames(relative.getElementDirPath(), relativePathString);
        // First try: the relative path combined with the element's directory, in OS separator
        // form.
        IFileInfo fileInfo = exactPackage.lookupFileName(combinedPath);
        String returnRelativePath = null;

        if (fileInfo != null) {
            ISourceFileName sourceFileName = fileInfo.getFileFullName();
            returnRelativePath = sourceFileName.getFileName();
        }

        // Second try with forward slashes, e.g. ..\src\main.c becomes ../src/main.c, for symbol
        // data recorded with that separator.
        if (returnRelativePath == null || returnRelativePath.length() == 0) {
            // Let's use '/' as File.separator
            combinedPath = combinedPath.replace("\\", "/");
            fileInfo = exactPackage.lookupFileName(combinedPath);
            if (fileInfo != null) {
                ISourceFileName sourceFileName = fileInfo.getFileFullName();
                returnRelativePath = sourceFileName.getFileName();
            }
        }

        // Third try, only when the user path is a prefix of the full path: the element's directory
        // text is followed by the rest of the full path with its device removed, e.g. "src/app/" +
        // "lib/util.c".
        if ((returnRelativePath == null) || (returnRelativePath.length() == 0)) {
            String elementString = relative.getElementFilePath();
            if (userPath.isPrefixOf(fullPath)) {
                String elementDir = elementString;
                // A forward slash is searched first; a backslash is used only when there is none,
                // and with no separator the whole element string is kept.
                int lastChar = elementString.lastIndexOf('/');
                if (lastChar == -1) {
                    lastChar = elementString.lastIndexOf('\\');
                }
                if (lastChar != -1) {
                    elementDir = elementString.substring(0, lastChar + 1);
                }
                IPath remainingFullPath = fullPath.removeFirstSegments(userPath.segmentCount());
                relativePathString =
                    new StringBuilder(String.valueOf(elementDir)).append(
                            remainingFullPath.setDevice(null)).toString();
                fileInfo = exactPackage.lookupFileName(relativePathString);
                if (fileInfo != null) {
                    returnRelativePath = fileInfo.getFileFullName().getFileName();
                }
            }
        }

        // Builds the result from the element's directory and whichever lookup succeeded, then tags
        // it with the thread id and the matched symbol file as module name.
        SymbolSourceFileInfo sourceInfo =
            SymbolSourceFileInfo.createSymbolSourceFileInfo(relative.getElementDirPath(),
                    returnRelativePath);
        if (sourceInfo != null) {
            sourceInfo.setThreadId(threadDMContext.getId());
            sourceInfo.setModuleName(symbolFileName);
            return sourceInfo;
        }

        return null;
    }

    private SymbolSourceFileInfo handleDefaultSC(DefaultSourceContainer container) {
        return handleCompositeSC(container);
    }

    /**
     * Works with any number of candidates: returns the first candidate whose module equals the
     * container's module path and that lies under one of its directory children; other child types
     * are ignored, and a CoreException skips that candidate.
     */
    private SymbolSourceFileInfo handleModuleMappingSC(ModuleMappingSourceContainer moduleMappingSC) {
        IPath containerModulePath = moduleMappingSC.getModulePath();
        for (int i = 0; i < matchedFileInfo.size(); i++) {
            String moduleName = matchedFileInfo.get(i).getModuleName();
            if (containerModulePath.equals(new Path(moduleName))) {
                try {
                    for (ISourceContainer child : moduleMappingSC.getSourceContainers()) {
                        if (child instanceof DirectorySourceContainer) {
                            DirectorySourceContainer directorySC =
                                (DirectorySourceContainer) child;
                            IPath dir = new Path(directorySC.getDirectory().getAbsolutePath());
                            IPath fullPath = new Path(fullPathString);
                            if (dir.isPrefixOf(fullPath)) {
                                // A composite directory also matches files in subfolders
                                if (directorySC.isComposite()) {
                                    return matchedFileInfo.get(i);
                                } else if (fullPath.segmentCount() == dir.segmentCount() + 1) {
                                    // Example, dir is C:\test, and fullPath could be
                                    // C:\test\test.c
                                    return matchedFileInfo.get(i);
                                }
                            }
                        }
                    }
                } catch (CoreException e) {
                }
            }
        }

        return null;
    }

    /**
     * Requires exactly one candidate, because the child handlers only confirm that candidate
     * rather than choosing among several.
     */
    private SymbolSourceFileInfo handleMappingSC(MappingSourceContainer mappingSC) {
        if (matchedFileInfo.size() != 1) {
            return null;
        }

        return handleCompositeSC(mappingSC);
    }

    /**
     * Accepts the single candidate when the local path is a prefix of the requested path and the
     * backend path is a prefix of the candidate's combined name, e.g. local C:/src with C:/src/a.c
     * and backend /build/src with /build/src/a.c.
     */
    private SymbolSourceFileInfo handleMapEntrySC(MapEntrySourceContainer mapEntrySC) {
        if (matchedFileInfo.size() != 1) {
            return null;
        }

        IPath localPath = mapEntrySC.getLocalPath();
        IPath backendPath = mapEntrySC.getBackendPath();
        IPath searchForPath = new Path(fullPathString);
        IPath matchedPath = new Path(matchedFileInfo.get(0).getCombinedFileName());

        if (localPath.isPrefixOf(searchForPath) && backendPath.isPrefixOf(matchedPath)) {
            return matchedFileInfo.get(0);
        }

        return null;
    }

    /**
     * Accepts the single candidate if any workspace file at the requested location belongs to this
     * project; for each file that does not, the project's children are searched, and an empty file
     * list returns null without any search.
     */
    private SymbolSourceFileInfo handleProjectSC(ProjectSourceContainer projectSC) {
        if (matchedFileInfo.size() != 1) {
            return null;
        }

        if (workspaceFiles == null) {
            workspaceFiles =
                CCSSourceLookupDirector.findAccesibleFilesForLocation(new Path(fullPathString));
        }

        for (IFile file : workspaceFiles) {
            if (file.getProject().equals(projectSC.getProject())) {
                return matchedFileInfo.get(0);
            }

            // Also search the container's children
            SymbolSourceFileInfo ret = handleCompositeSC(projectSC);
            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    /**
     * Same rule as the plain project handler, applied to a C project container's project.
     */
    private SymbolSourceFileInfo handleCProjectSC(CProjectSourceContainer projectSC) {
        if (matchedFileInfo.size() != 1) {
            return null;
        }

        if (workspaceFiles == null) {
            workspaceFiles =
                CCSSourceLookupDirector.findAccesibleFilesForLocation(new Path(fullPathString));
        }

        for (IFile file : workspaceFiles) {
            if (file.getProject().equals(projectSC.getProject())) {
                return matchedFileInfo.get(0);
            }

            // Also search the container's children
            SymbolSourceFileInfo ret = handleCompositeSC(projectSC);
            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    /**
     * Accepts the single candidate when a workspace file at the requested location lies under this
     * folder's workspace path; otherwise the folder's children are searched.
     */
    private SymbolSourceFileInfo handleFolderSC(FolderSourceContainer folderSC) {
        if (matchedFileInfo.size() != 1) {
            return null;
        }

        if (workspaceFiles == null) {
            workspaceFiles =
                CCSSourceLookupDirector.findAccesibleFilesForLocation(new Path(fullPathString));
        }

        IPath containerPath = folderSC.getContainer().getFullPath();
        for (IFile file : workspaceFiles) {
            if (containerPath.isPrefixOf(file.getFullPath())) {
                return matchedFileInfo.get(0);
            }

            // Also search the container's children
            SymbolSourceFileInfo ret = handleCompositeSC(folderSC);
            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    /**
     * The directory must be a prefix of the requested path; a non-composite directory accepts only
     * direct children, so C:\test rejects C:\test\sub\a.c (three segments against the two
     * required).
     */
    private SymbolSourceFileInfo handleDirectorySC(DirectorySourceContainer directorySC) {
        if (matchedFileInfo.size() != 1) {
            return null;
        }

        IPath dir = new Path(directorySC.getDirectory().getAbsolutePath());
        IPath fullPath = new Path(fullPathString);

        if (!dir.isPrefixOf(fullPath)) {
            return null;
        }

        // A composite directory also matches files in subfolders
        if (directorySC.isComposite()) {
            return matchedFileInfo.get(0);
        }

        if (fullPath.segmentCount() == dir.segmentCount() + 1) {
            // Example, dir is C:\test, and fullPath could be C:\test\test.c
            return matchedFileInfo.get(0);
        }

        return null;
    }

    /**
     * Checks that the candidate's file name exists as a regular file under the library source
     * folder derived from the candidate's module name; a null folder ends the check.
     */
    private SymbolSourceFileInfo handleCCSLibrarySC(CCSLibrarySourceContainer container) {
        if (matchedFileInfo.size() != 1) {
            return null;
        }

        SymbolSourceFileInfo ret = matchedFileInfo.get(0);
        String program = ret.getModuleName();
        String fileName = ret.getFileName();
        IPath srcFolder = CCSSourceLookupDirector.getLibrarySoruceFolder(program, null);
        if (srcFolder == null) {
            return null;
        }

        File file = srcFolder.append(fileName).toFile();
        if (file != null && file.exists() && file.isFile()) {
            return ret;
        }

        return null;
    }

    /**
     * A workspace container only searches its children, and only when there is exactly one
     * candidate.
     */
    private SymbolSourceFileInfo handleWorkspaceSC(WorkspaceSourceContainer workspaceSC) {
        if (matchedFileInfo.size() != 1) {
            return null;
        }

        return handleCompositeSC(workspaceSC);
    }

    /**
     * Depth-first over the children through dispatchHandleSC; a CoreException while listing
     * children abandons the whole container.
     */
    private SymbolSourceFileInfo handleCompositeSC(ISourceContainer compositeSC) {
        try {
            for (ISourceContainer child : compositeSC.getSourceContainers()) {
                SymbolSourceFileInfo ret = dispatchHandleSC(child);
                if (ret != null) {
                    return ret;
                }
            }
        } catch (CoreException e) {
            return null;
        }

        return null;
    }

    /**
     * The child search runs once for each candidate that matches this container's CPU, and its
     * result comes from the child handlers working on the full candidate list, not on that
     * candidate alone.
     */
    private SymbolSourceFileInfo handleCPUSpecificSC(CPUSpecificContainer cpuSpecificSC) {
        // filter the matched files with CPU
        for (SymbolSourceFileInfo info : matchedFileInfo) {
            if (cpuSpecificSC.matchesCPU(info)) {
                SymbolSourceFileInfo ret = handleCompositeSC(cpuSpecificSC);
                if (ret != null) { return ret; }
            }
        }

        return null;
    }
}
