/*
 * Keeps a per-thread view of the debugger's loaded symbol files and answers module queries against
 * it: per-file module contexts, lazily built source-file lists, global symbol lookups and
 * address-to-source contexts. The constructor registers for preference changes and debugger
 * events, then builds the cached pointers. When new symbols arrive, the cached package pointers
 * and module contexts are rebuilt, the source-file cache is dropped and the DSF session gets a
 * layout-collapse event followed by a modules-changed event. When a program loads while exactly
 * one symbol file is present, its path is stored as the most recently used program in the launch
 * configuration. Changes to three symbol-hiding preferences are re-read on a delayed background
 * job, which then has the module trees reset on the DSF executor.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.dsf.extensions.service.IModules2;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.service.data.SymbolSourceFileInfo;
import com.ti.ccstudio.debug.service.events.ModulesChangedDMEvent;
import com.ti.ccstudio.debug.service.events.ModulesLayoutChangedDMEvent;
import com.ti.ccstudio.debug.sourcelookup.ISourceLookupContext;
import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.ISectionInfo;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.events.data.IFileLoadedEventData;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class ModulesDMContext extends ThreadChildDMContext implements
        IEclipsePreferences.IPreferenceChangeListener {
    /**
     * Result handed to callers of findGlobalSymbol, built from a symbol's raw memory range; the
     * int address is wrapped in Addr32, so addresses are held as 32-bit values.
     */
    public static class SymbolData implements IModules2.ISymbolData {
        private String name;
        private IAddress address;
        private int size;
        private int page;

        SymbolData(String name, int address, int size, int page) {
            this.name = name;
            this.address = new Addr32(address);
            this.size = size;
            this.page = page;
        }

        public String getName() {
            return name;
        }

        public IAddress getAddress() {
            return address;
        }

        public int getSizeInBytes() {
            return size;
        }

        public int getMemoryPage() {
            return page;
        }
    }

    /**
     * Lets both findGlobalSymbol overloads share one validation path; getInfo supplies the text
     * that names the lookup target in error messages.
     */
    interface LookupStrategy {
        ISymbolInfo lookup(ISymbolPackage pckg);

        String getInfo();
    }

    /**
     * Looks the symbol up among global names; getInfo quotes the name, so "counter" appears as
     * "\"counter\"" in the message.
     */
    class LookupByName implements LookupStrategy {
        private String name;

        LookupByName(String name) {
            this.name = name;
        }

        public ISymbolInfo lookup(ISymbolPackage pckg) {
            return pckg.lookupGlobalName(name);
        }

        public String getInfo() {
            return new StringBuilder("\"").append(name).append("\"")
                    .toString();
        }
    }

    class LookupByAddress implements LookupStrategy {
        private int address;
        private int page;

        LookupByAddress(IAddress address, int page) {
            // The address is narrowed with intValue, so any bits above 32 are lost; an address of
            // 0x2000 gives getInfo "at address: 0x2000".
            this.address = address.getValue().intValue();
            this.page = page;
        }

        public ISymbolInfo lookup(ISymbolPackage pckg) {
            return pckg.lookupSymbol(address, page, true);
        }

        public String getInfo() {
            return new StringBuilder("at address: 0x").append(
                    Integer.toHexString(address)).toString();
        }
    }

    private IBooleanEventListener onNewSymbolsListener = null;
    private IObjectEventListener<IFileLoadedEventData> onProgramLoadedListener = null;
    /**
     * Outer index is the symbol file index and inner index is a position among that file's created
     * source-file entries; null until first use and again after new symbols arrive.
     */
    private ArrayList<ArrayList<SymbolSourceFileInfo>> sourceFileCache = null;
    private ISymbolPackage symbolPackage;
    /**
     * Count of symbol files in the current package, or 0 when there is no symbol manager or
     * package; every index loop and bound check in this class uses it.
     */
    private int numSymbolPacakges;
    private ISymbolManager symbolManager;
    private ISymbolPackage[] allSymbolsPackages;
    /**
     * One module context per symbol file, in symbol file order; rebuilt and the old ones disposed
     * on every new-symbols event.
     */
    private ModuleDMContext[] symbolFiles;
    private String mruProgram = null;
    /**
     * Set once the launch configuration has been consulted, so getMRUProgram reads it at most
     * once.
     */
    private boolean mruFromLaunchConfigRead = false;

    /**
     * Created on the first relevant preference change and reused for later changes.
     */
    private Job fPreferenceJob;
    private boolean fHideSymbolsWithDollarSign;
    private boolean fHideSymbolsWithDoubleUnderScore;
    private boolean fHideLibrarySymbols;

    /**
     * The preference flags are read before the symbol caches are built, and events are subscribed
     * before that build, so a new-symbols event can arrive while the constructor is still running.
     */
    public ModulesDMContext(ThreadDMContext threadCtx) {
        super(threadCtx, "Modules"); //$NON-NLS-1$
        getPreference().addPreferenceChangeListener(this);
        updatePreferenceValues();
        subscribeEvents();
        updateDSPointersCache();
    }

    private IEclipsePreferences getPreference() {
        return InstanceScope.INSTANCE.getNode("com.ti.ccstudio.debug.ui"); //$NON-NLS-1$
    }
    
    public void dispose() {
        disposeSymbolFiles();
        getPreference().removePreferenceChangeListener(this);
    }

    /**
     * Disposes each context's root element but leaves the array in place; updateDSPointersCache is
     * what replaces it.
     */
    private void disposeSymbolFiles() {
        if (symbolFiles != null) {
            for (ModuleDMContext symbolFile : symbolFiles) {                
                symbolFile.getRootElement().dispose();
            }
        }
    }

    private void subscribeEvents() {
        // Listens for new symbols and for loaded programs
        try {
            // Runs on each new-symbols notification: pointers are rebuilt before the source cache
            // is cleared, so the next getSourceFileInfo call rebuilds against the new package.
            onNewSymbolsListener = new IBooleanEventListener() {
                public void onEvent(boolean data) {

                    CCSDebugPlugin.debug(new StringBuilder(
                            "onNewSymbols:").append(data).toString(), //$NON-NLS-1$
                            IDebugFilter.MODULES);
                    updateDSPointersCache();
                    clearSourceFilesCache();
                    DsfSession session = DsfSession
                            .getSession(getSessionId());
                    if (session != null) {
                        // Views are told to collapse before being told the module list changed.
                        session.dispatchEvent(new ModulesLayoutChangedDMEvent(
                                getThreadDMContext(),
                                ModulesLayoutChangedDMEvent.ACTION.COLLAPSE),
                                null);
                        session.dispatchEvent(new ModulesChangedDMEvent(
                                getThreadDMContext()), null);
                    }
                }
            };
            getUser().onNewSymbols().addIBooleanEventListener(
                    onNewSymbolsListener);
            onProgramLoadedListener = new IObjectEventListener<IFileLoadedEventData>() {
                public void onEvent(IFileLoadedEventData data) {
                    CCSDebugPlugin.debug(
                            "onProgramLoaded:", IDebugFilter.MODULES); //$NON-NLS-1$

                    // Only a single loaded symbol file is recorded as the most recently used
                    // program; zero or several files leave it unchanged.
                    if (symbolFiles == null || symbolFiles.length != 1)
                        return;
                    String prevMRUProgram = mruProgram;
                    mruProgram = symbolFiles[0].getModuleDMData().getFile();
                    // On the first load prevMRUProgram is null, so the path always differs and the
                    // launch configuration is written.
                    if (mruProgram.equals(prevMRUProgram) == false) {
                        // Writing and saving the launch configuration happens on a hidden system
                        // job, keyed by the thread context id, rather than inside the event
                        // callback.
                        Job job = new Job("Updaing Launch Config") { //$NON-NLS-1$
                            public IStatus run(IProgressMonitor monitor) {
                                try {
                                    ILaunchConfiguration lc = getApplicationDMContext()
                                            .getLaunch()
                                            .getLaunchConfiguration();
                                    if (lc != null) {
                                        ILaunchConfigurationWorkingCopy wc = lc
                                                .getWorkingCopy();
                                        CCSLaunchConfigWorkingCopy ccswc = new CCSLaunchConfigWorkingCopy(
                                                wc);
                                        String cpuName = getThreadDMContext()
                                                .getId();
                                        ccswc.setMRUProgram(cpuName, mruProgram);
                                        wc.doSave();
                                    }
                                } catch (Exception e) {
                                }
                                // Any exception while reading or saving the configuration is
                                // dropped and the job still reports OK.
                                return Status.OK_STATUS;
                            }
                        };
                        job.setSystem(true);
                        job.schedule();
                    }
                }
            };
            getUser().onFileLoaded().addIObjectEventListener(
                    onProgramLoadedListener);
        } catch (XPCOMException e) {
            // Only logged; a listener that was registered before the failure stays registered.
            CCSDebugPlugin
                    .debug("subscribeEvents() - XPCOMException", IDebugFilter.MODULES);//$NON-NLS-1$
        }
    }

    private synchronized void clearSourceFilesCache() {
        sourceFileCache = null;
    }

    /**
     * Re-reads manager, package and file count from the task, then builds one ModuleDMContext per
     * symbol file; synchronized with the source cache methods so they see a consistent count and
     * package.
     */
    private synchronized void updateDSPointersCache() {
        symbolManager = getTask().getSymbolManager();
        symbolPackage = (symbolManager != null ? symbolManager
                .getSymbolPackage() : null);
        numSymbolPacakges = (symbolPackage != null ? symbolPackage
                .getNumSymbolFiles() : 0);
        disposeSymbolFiles();
        ModuleDMContext [] temp = new ModuleDMContext[numSymbolPacakges]; 
        // While the new array is filled, the field holds an empty array, so if building throws
        // part way, the already-disposed old contexts are not disposed again by a later call.
        symbolFiles = new ModuleDMContext[0];                

        allSymbolsPackages = new ISymbolPackage[numSymbolPacakges];
        for (int i = 0; i < numSymbolPacakges; i++) {
            allSymbolsPackages[i] = symbolPackage.getSymbolFileSymbolPackage(i);
            String file = symbolPackage.getSymbolFileName(i);
	        // Integer.MAX_VALUE stays when no section of that kind has a non-negative run
	        // location; code sections at 0x400 and 0x100 give textSection 0x100.
	        int dataSection = Integer.MAX_VALUE;
	        int textSection = Integer.MAX_VALUE;
	        ISymbolPackage sb = symbolPackage.getSymbolFileSymbolPackage(i);
	        int numSections = sb.getNumSections();
	        for (int j = 0; j < numSections; j++) {
	            ISectionInfo info = sb.getSectionInfo(j);
	            if (info.isCode()) {
	                int x = info.getRunLocation();
	                // Negative run locations are skipped and never lower the minimum.
	                if (x >= 0)
	                	textSection = Math.min(textSection, x);
	            }
	            else if (info.isData()) {
	                int x = info.getRunLocation();
	                if (x >= 0)
	                	dataSection = Math.min(dataSection, x);
	            }
	        }
	        temp[i] = new ModuleDMContext(this, i, file, textSection, dataSection);
        }
        symbolFiles = temp;
    }

    /**
     * Walks every symbol file in index order and returns the first cached entry whose combined
     * name matches; null or empty input returns null at once, and any exception gives null.
     */
    public SymbolSourceFileInfo getSourceFileInfo(String cfile) {
        try {
            if (cfile == null || cfile.length() == 0)
                return null;
            for (int i = 0; i < numSymbolPacakges; i++) {
                ISymbolPackage sb = symbolPackage
                        .getSymbolFileSymbolPackage(i);
                if (sb == null)
                    continue;
                int numFiles = sb.getNumFiles();
                for (int j = 0; j < numFiles; j++) {
                    SymbolSourceFileInfo sourceInfo = getSourceFileInfo(i, j);
                    if (sourceInfo != null) {
                        // Both names are compared as Eclipse Path objects, segment by segment,
                        // rather than as raw strings.
                        if (new Path(sourceInfo.getCombinedFileName())
                                .equals(new Path(cfile)))
                            return sourceInfo;
                    }
                }
            }
            return null;
        } catch (XPCOMException xe) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds the outer cache lazily with one null slot per symbol file, and fills a file's inner
     * list only on its first request.
     */
    public synchronized SymbolSourceFileInfo getSourceFileInfo(
            int symbolFileIndex, int sourceFileIndex) {
        try {
            if (sourceFileCache == null) {
                sourceFileCache = new ArrayList<ArrayList<SymbolSourceFileInfo>>();
                // With no symbol files the cache stays an empty list, so later calls fail the
                // index check below and return null.
                if (numSymbolPacakges == 0)
                    return null;
                for (int i = 0; i < numSymbolPacakges; i++) {
                    sourceFileCache.add(null);
                }
            }
            if (symbolFileIndex < 0
                    || symbolFileIndex >= sourceFileCache.size())
                return null;

            ArrayList<SymbolSourceFileInfo> symbolCache = sourceFileCache
                    .get(symbolFileIndex);
            // An empty inner list is stored before it is filled, so a symbol file whose package is
            // null keeps an empty list and later calls return null without asking the package
            // again.
            if (symbolCache == null) {
                symbolCache = new ArrayList<SymbolSourceFileInfo>();
                sourceFileCache.set(symbolFileIndex, symbolCache);
                if (numSymbolPacakges == 0)
                    return null;

                ISymbolPackage sb = symbolPackage
                        .getSymbolFileSymbolPackage(symbolFileIndex);
                if (sb == null)
                    return null;
                String threadId = getThreadDMContext().getId();
                String moduleName = symbolPackage
                        .getSymbolFileName(symbolFileIndex);
                int numSourceFiles = sb.getNumFiles();
                for (int j = 0; j < numSourceFiles; j++) {
                    SymbolSourceFileInfo sourceFileInfo = SymbolSourceFileInfo
                            .createSymbolSourceFileInfo(sb, j, moduleName,
                                    threadId);
                    // Null results are skipped, so positions in the list match the package's file
                    // indexes only when every create call returned an entry.
                    if (sourceFileInfo != null)
                        symbolCache.add(sourceFileInfo);
                }
            }

            if (sourceFileIndex < 0 || sourceFileIndex >= symbolCache.size())
                return null;

            return symbolCache.get(sourceFileIndex);
        } catch (XPCOMException xe) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Each check that fails sets error and returns; the finally block then completes the request
     * monitor exactly once, failing it with code 10004 and the message, or delivering the
     * SymbolData.
     */
    public void findGlobalSymbol(LookupStrategy strategy,
            DataRequestMonitor<IModules2.ISymbolData> rm) {
        String error = null;
        ISymbolInfo symbol = null;
        ILValue lValue = null;
        ILocation location = null;
        IRawMemoryRange memoryRange = null;
        SymbolData symbolData = null;
        String name = null;

        try {
            ISymbolPackage pckg = getSymbolPackage();
            if (pckg == null) {
                error = "Invalid server state! No Symbol Package."; //$NON-NLS-1$
                // Returning inside try still runs the finally block, which reports this error to
                // rm.
                return;
            }
            symbol = strategy.lookup(pckg);
            if (symbol == null) {
                error = new StringBuilder("Symbol ").append(strategy.getInfo())
                        .append(" is not a global variable!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            name = symbol.getName();
            if (name == null || name.length() == 0) {
                error = new StringBuilder("Symbol ").append(strategy.getInfo())
                        .append(" is not a global variable!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            lValue = symbol.getLValue();
            // A symbol without an lvalue, without a location or without a raw memory range is
            // reported with the same "has no location" message.
            if (lValue == null) {
                error = new StringBuilder("Symbol \"").append(name).append(
                        "\" has no location!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            if (lValue.hasLocation() == false) {
                error = new StringBuilder("Symbol \"").append(name).append(
                        "\" has no location!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            location = lValue.getLocation();
            if (location == null) {
                error = new StringBuilder("Symbol \"").append(name).append(
                        "\" has no location!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            if (location.hasRawMemoryRange() == false) {
                error = new StringBuilder("Symbol \"").append(name).append(
                        "\" has no location!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            memoryRange = location.getRawMemoryRange();
            if (memoryRange == null) {
                error = new StringBuilder("Symbol \"").append(name).append(
                        "\" has no location!").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
            // Address, size in bytes and page come straight from the raw memory range into
            // SymbolData.
            int address = memoryRange.getAddress();
            int size = memoryRange.getAddressSize();
            int page = memoryRange.getPage();
            symbolData = new SymbolData(name, address, size, page);
        } catch (Exception e) {
            // An exception's message becomes the failure text; if that message is null, the
            // finally block takes the success branch and delivers null data.
            error = e.getMessage();
        } finally {
            if (error != null)
                CCSDebugPlugin.failRequest(rm, 10004,
                        error);
            else {
                rm.setData(symbolData);
                rm.done();
            }
        }
    }

    /**
     * Looks up by global name through the shared path.
     */
    public void findGlobalSymbol(String name,
            DataRequestMonitor<IModules2.ISymbolData> rm) {
        findGlobalSymbol(new LookupByName(name), rm);
    }

    /**
     * Looks up by address and memory page; the address is narrowed to 32 bits by LookupByAddress.
     */
    public void findGlobalSymbol(IAddress address, int page,
            DataRequestMonitor<IModules2.ISymbolData> rm) {
        findGlobalSymbol(new LookupByAddress(address, page), rm);
    }

    public int getNumSymbolFiles() {
        return numSymbolPacakges;
    }

    public boolean hasSymbolLoaded() {
        if (getNumSymbolFiles() > 0)
            return true;
        else
            return false;
    }

    public ISymbolPackage getSymbolPackage() {
        return symbolPackage;
    }

    /**
     * Out-of-range or negative indexes, or calls before any build, return null.
     */
    public ISymbolPackage getSymbolPackage(int i) {
        if (allSymbolsPackages == null)
            return null;
        if (i < 0 || i >= allSymbolsPackages.length)
            return null;
        return allSymbolsPackages[i];
    }

    /**
     * Finds the first symbol file with a named function at the address and builds a source context
     * from that function, tagged with the file's name and this thread's id; null when no file
     * matches, the info cannot be built or the file name is empty.
     */
    public ISourceLookupContext createSourceLookupContextByAddress(long address) {
        try {
            // With no symbol files loaded the search returns -1, so getSymbolPackage() is never
            // used while it may be null.
            int symbolFileIndex = getFunctionSymbolFileIndex(address);
            if (symbolFileIndex < 0)
                return null;
            IFunctionInfo functionInfo = getSymbolPackage()
                    .getSymbolFileSymbolPackage(symbolFileIndex)
                    .lookupFunctionAddress((int) address);
            SymbolSourceFileInfo sourceFileInfo = SymbolSourceFileInfo
                    .createSymbolSourceFileInfo(functionInfo, address);
            if (sourceFileInfo == null)
                return null;
            // The module name comes from the symbol file in which the function was found.
            String name = symbolPackage.getSymbolFileName(symbolFileIndex);
            if (name == null || name.length() == 0)
                return null;
            sourceFileInfo.setModuleName(name);
            sourceFileInfo.setThreadId(getThreadDMContext().getId());
            return sourceFileInfo;
        } catch (XPCOMException xe) {
        }
        return null;
    }

    /**
     * The index of the first symbol file that has a named function at the address, or -1.
     */
    private int getFunctionSymbolFileIndex(long address) {
        // Functions with a null or empty name are skipped so later files are tried; an
        // XPCOMException from any file ends the search with -1.
        try {
            for (int i = 0; i < numSymbolPacakges; i++) {
                ISymbolPackage sb = getSymbolPackage()
                        .getSymbolFileSymbolPackage(i);
                if (sb == null)
                    continue;
                IFunctionInfo functionInfo = sb
                        .lookupFunctionAddress((int) address);
                if (functionInfo != null && functionInfo.getName() != null
                        && functionInfo.getName().length() > 0)
                    return i;
            }
        } catch (XPCOMException xe) {
        }
        return -1;
    }

    /**
     * Returns the internal array itself; during a rebuild it can be the empty placeholder.
     */
    public ModuleDMContext[] getModuleContexts() {
    	return symbolFiles;
    }
    
    public boolean hideLibrarySymbols(){return fHideLibrarySymbols;}
    
    /**
     * Name must not be null; with the double-underscore flag on, "a__b" is hidden, and with the
     * dollar flag on, "x$1" is hidden, whatever the other flag is.
     */
    public boolean hideSymbolBasedOnNameFilter(String name) {
        if (fHideSymbolsWithDollarSign && name.contains("$"))  //$NON-NLS-1$
            return true;
        if (fHideSymbolsWithDoubleUnderScore && name.contains("__")) //$NON-NLS-1$
            return true;
        return false;
    }
    
    /**
     * Falls back to the launch configuration only when no program has been recorded in this
     * session, and only once; the flag is set before reading, so a null result or exception is not
     * retried.
     */
    public String getMRUProgram() {
        if (mruProgram == null && mruFromLaunchConfigRead == false) {
            mruFromLaunchConfigRead = true;
            ILaunchConfiguration launchConfiguration = getApplicationDMContext()
                    .getLaunch().getLaunchConfiguration();
            if (launchConfiguration != null) {
                CCSLaunchConfig ccsl = new CCSLaunchConfig(launchConfiguration);
                String cpuName = getThreadDMContext().getId();
                String program = ccsl.getMRUProgram(cpuName);
                if (program != null)
                    mruProgram = program;
            }
        }
        return mruProgram;
	}

    /**
     * Dollar-sign and double-underscore hiding default to off, library-symbol hiding to on.
     */
    private synchronized void updatePreferenceValues() {
        IEclipsePreferences preference = getPreference();
        fHideSymbolsWithDollarSign = preference
                .getBoolean("HIDE_SYMBOLS_WITH_DOLLAR_SIGN", //$NON-NLS-1$
                        false);
        fHideSymbolsWithDoubleUnderScore = preference
                .getBoolean("HIDE_SYMBOLS_WITH_DOUBLE_UNDERSCORE", //$NON-NLS-1$
                        false);
        fHideLibrarySymbols = preference
    			.getBoolean("HIDE_LIBRARY_SYMBOLS", true); //$NON-NLS-1$
    }

    /**
     * Ignores every key except the three symbol-hiding preferences.
     */
    public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
        if (!"HIDE_SYMBOLS_WITH_DOLLAR_SIGN".equals(event.getKey()) //$NON-NLS-1$
                && !"HIDE_SYMBOLS_WITH_DOUBLE_UNDERSCORE" //$NON-NLS-1$
                        .equals(event.getKey())
                && !"HIDE_LIBRARY_SYMBOLS".equals(event.getKey())) //$NON-NLS-1$
            return;
        // The job is created once, marked as a system job in its initializer, and rescheduled on
        // each relevant change.
        if (fPreferenceJob == null) {
            fPreferenceJob = new Job("Update Module Preferences") { //$NON-NLS-1$
                {
                    setSystem(true);
                }

                protected IStatus run(IProgressMonitor monitor) {
                    // Flags are re-read on the job thread, synchronized with the cache methods.
                    updatePreferenceValues();

                    DsfSession session = DsfSession
                            .getSession(getSessionId());
                    if (session != null) {
                        // Event dispatch and tree resets are done on the session's DSF executor
                        // rather than the job thread.
                        session.getExecutor().execute(new Runnable() {
                            public void run() {
                                DsfSession session = DsfSession
                                        .getSession(getSessionId());
                                if (session != null) {
                                    session.dispatchEvent(
                                            new ModulesLayoutChangedDMEvent(
                                                    getThreadDMContext(),
                                                    ModulesLayoutChangedDMEvent.ACTION.COLLAPSE),
                                            null);
                                }
                                // Root elements are reset between the collapse event and the
                                // content event, so views collapse first and are then told the
                                // content changed.
                                if (symbolFiles != null) {
                                    for (ModuleDMContext file : symbolFiles) {
                                        file.resetRootElement();
                                    }
                                }
                                if (session != null) {
                                    session.dispatchEvent(
                                            new ModulesLayoutChangedDMEvent(
                                                    getThreadDMContext(),
                                                    ModulesLayoutChangedDMEvent.ACTION.CONTENT),
                                            null);
                                }
                            }
                        });
                    }
                    return Status.OK_STATUS;
                }
            };
        }
        // Runs the refresh 200 ms after the change.
        fPreferenceJob.schedule(200);
    }
}
