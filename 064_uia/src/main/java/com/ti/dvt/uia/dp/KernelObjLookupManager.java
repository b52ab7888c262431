/*
 * Resolves kernel task, hwi and swi object handles to display names, caching each resolved name in
 * one of three per-kind tables that addBuiltIn creates after every reset. Each lookup masks the
 * handle, checks its table, then falls back to the DefaultLookupManager given through
 * setDefaultLookupMgr, and finally to the handle in hex. The default manager must be set before
 * any lookup that consults it.
 */
package com.ti.dvt.uia.dp;

import com.ti.uia.host.decoder.DefaultLookupManager;
import com.ti.uia.host.decoder.LookupManager;

/**
 * @brief Simple lookup manager for converting objects pointers to top level correlated
 *  names.
 * 
 */
public class KernelObjLookupManager extends LookupManager {

    /**
     * Keys of the three per-kind name tables created in addBuiltIn.
     */
    public static String TABLE_KERNEL_TASK = "task";
    public static String TABLE_KERNEL_HWI = "hwi";
    public static String TABLE_KERNEL_SWI = "swi";
    DefaultLookupManager defaultLookupMgr;
    String cpuName;

    public KernelObjLookupManager(String name) {
        super(name);
    }

    @Override
    public void reset() {
        // Tables are created again right after the base reset so the lookup methods find their
        // three kernel tables.
        super.reset(); addBuiltIn();
    }
    protected void addBuiltIn() {
        createTable(TABLE_KERNEL_TASK);
        createTable(TABLE_KERNEL_HWI);
        createTable(TABLE_KERNEL_SWI);
    }

    /**
     * Cache-only lookup: returns the stored task name for the masked handle, or null when none is
     * cached, without consulting the default manager.
     */
    public String lookupTaskName(long handle) {
        handle = maskHandle(handle);
        String name = lookup(TABLE_KERNEL_TASK, handle);
        if (name != null) { return name; }
        put(TABLE_KERNEL_TASK, handle, name);
        return name;
    }

    public String lookupTaskNameEx(long handle) {
        return lookupTaskNameEx(handle, null);
    }

    public String lookupTaskNameEx(long handle, long func) {
        // Boxes func so the private overload can tell a supplied function address from none, which
        // is passed as null.
        return lookupTaskNameEx(handle, new Long(func));
    }

    private String lookupTaskNameEx(long handle, Long func) {
        handle = maskHandle(handle); String name = lookupTaskName(handle);
        if (name != null) { return name; }
        // Fallbacks in order: a reference string for the handle, then its symbol name, kept only
        // if it contains TSK_idle.
        if (name == null) { name = defaultLookupMgr.lookupRefString(handle); }
        if (name == null) { name = defaultLookupMgr.lookupSymbolName(handle);
            if (name != null) {
                if (!name.contains("TSK_idle")) {
                    name = null;
                }
            }
        }
        // As a last resort the entry function's name is used with "()" appended, e.g. main becomes
        // main().
        if (name == null && func != null)  {
            long funcHandle = maskHandle(func);
            name = defaultLookupMgr.lookupFunctionName(funcHandle); if (name == null) { }
            else { name = name + "()"; }
        }
        // Only resolved names are cached; the hex fallback, e.g. "1f00" for masked handle 0x1F00,
        // is rebuilt on each call.
        if (name != null) { put(TABLE_KERNEL_TASK, handle, name); }
        if (name == null) { name = Long.toHexString(handle); }
        return name;
    }

    public String lookupHwiName(long handle) {
        return lookupHwiName(handle, null);
    }

    public String lookupHwiName(long handle, long func) {
        return lookupHwiName(handle, new Long(func));
    }

    private String lookupHwiName(long handle, Long func) {
        handle = maskHandle(handle);
        // Unlike tasks, hwi names come only from the cache or the function name; without a func
        // the default manager is not used.
        String name = lookup(TABLE_KERNEL_HWI, handle); if (name != null) { return name; }
        if (name == null && func != null) {
            long funcHandle = maskHandle(func);
            name = defaultLookupMgr.lookupFunctionName(funcHandle); if (name == null) { }
            else { name = name + "()"; }
        }
        if (name != null) { put(TABLE_KERNEL_HWI, handle, name); }
        if (name == null) { name = Long.toHexString(handle); }
        return name;
    }

    public String lookupSwiName(long handle) {
        return lookupSwiName(handle, null);
    }

    public String lookupSwiName(long handle, long func) {
        return lookupSwiName(handle, new Long(func));
    }

    private String lookupSwiName(long handle, Long func) {
        handle = maskHandle(handle);
        // Same resolution order as the hwi lookup, using the swi table.
        String name = lookup(TABLE_KERNEL_SWI, handle); if (name != null) { return name; }
        if (name == null && func != null) {
            long funcHandle = maskHandle(func);
            name = defaultLookupMgr.lookupFunctionName(funcHandle); if (name == null) { }
            else { name = name + "()"; }
        }
        if (name != null) { put(TABLE_KERNEL_SWI, handle, name); }
        if (name == null) { name = Long.toHexString(handle); }
        return name;
    }

    public String getCpuName() { return cpuName; }
    /**
     * Setting the CPU calls reset, so the kernel tables are rebuilt.
     */
    public void setCpuName(String cpuName) { this.cpuName = cpuName; reset(); }

    public DefaultLookupManager getDefaultLookupMgr() {
        return defaultLookupMgr;
    }

    public void setDefaultLookupMgr(DefaultLookupManager defaultLookupMgr) {
        this.defaultLookupMgr = defaultLookupMgr;
        // The inherited handle size is taken from the default manager.
        this.defaultHandleSize = defaultLookupMgr.defaultHandleSize;
    }


}
