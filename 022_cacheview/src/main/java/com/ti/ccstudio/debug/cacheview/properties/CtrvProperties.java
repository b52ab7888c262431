package com.ti.ccstudio.debug.cacheview.properties;

import com.ti.ccstudio.debug.cacheview.enums.EnumDisplayModes;
import com.ti.ccstudio.debug.cacheview.models.CtrvDspTaskItem;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOptionList;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption_MemoryLevelEnable;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Owns the cache view's user-configurable properties. It is also its own cursor over them, through
 * reset, next, getCurrent and remove.
 */
public class CtrvProperties implements IDisposable, Iterable<IUserConfigurableProperty>,
        Iterator<IUserConfigurableProperty>
{
    /**
     * Read once in the constructor for memory server argument 0. It controls whether cache enable
     * options are collected at all.
     */
    private boolean isCacheTagRamDecodingSupported = false;

    private ArrayList<IUserConfigurableProperty> listOfProperties = null;

    private ClientConfigOptions clientConfigOptions = null;

    public CtrvProperty_AutoUpdate isAutoUpdateObj = null;
    public CtrvProperty_IsLogChangesEnabled isLogChangesEnabledObj = null;

    // View properties
    public CtrvProperty_ShowSymbols showSymbolsObj = null;
    public CtrvProperty_HighlightMemoryDifferences highlightMemoryDifferencesObj = null;
    public CtrvProperty_ShowInvalidCacheLines showInvalidCacheLinesObj = null;
    public CtrvProperty_ShowOnlyChangedCacheLines showOnlyChangedCacheLinesObj = null;
    public CtrvProperty_ShowOnlyDirtyCacheLines showOnlyDirtyCacheLinesObj = null;
    public CtrvProperty_MinAdrsToDisplay minAdrsToDisplayObj = null;
    public CtrvProperty_MaxAdrsToDisplay maxAdrsToDisplayObj = null;
    public CtrvProperty_StartAdrs startAdrsObj = null;
    public CtrvProperty_DisplayMode displayModeObj = null;
    public CtrvProperty_ShowOnlyMemoryDifferences showOnlyMemoryDifferencesObj = null;

    // Cache Display Setting Properties
    public CtrvProperty_ShowL1CacheLines showL1CacheLinesObj = null;
    public CtrvProperty_ShowL1DCacheLines showL1DCacheLinesObj = null;
    public CtrvProperty_ShowL1PCacheLines showL1PCacheLinesObj = null;
    public CtrvProperty_ShowL2CacheLines showL2CacheLinesObj = null;
    public CtrvProperty_ShowL3CacheLines showL3CacheLinesObj = null;

    // Configuration options related to cache memories
    private ArrayList<IConfigOption_MemoryLevelEnable> listOfCacheEnableCfgOptions = null;

    // Iterator support
    private int currentIndex = -1;


    public CtrvProperties(CtrvDspTaskItem hostDspTaskItem)
    {
        listOfProperties = new ArrayList<IUserConfigurableProperty>();
        listOfCacheEnableCfgOptions = new ArrayList<IConfigOption_MemoryLevelEnable>();

        // Get the client configuration options
        clientConfigOptions = hostDspTaskItem.getMemoryServer().getClientConfigOptions();

        // Find out if Cache Tag RAM decoding is supported
        isCacheTagRamDecodingSupported = hostDspTaskItem.getMemoryServer()
                .isCacheTagRamDecodingSupported((short) 0);

        // Initialize the list of Cache Enable Configuration Options
        initListOfCacheEnableCfgOptions();

        {
            minAdrsToDisplayObj = new CtrvProperty_MinAdrsToDisplay(hostDspTaskItem,
                    clientConfigOptions);
            // The range starts out covering the whole device, from its minimum to its maximum
            // address.
            minAdrsToDisplayObj.setValue(minAdrsToDisplayObj.getMinAdrsInDevice(hostDspTaskItem));
            listOfProperties.add(minAdrsToDisplayObj);

            maxAdrsToDisplayObj = new CtrvProperty_MaxAdrsToDisplay(hostDspTaskItem,
                    clientConfigOptions, minAdrsToDisplayObj);
            maxAdrsToDisplayObj.setValue(maxAdrsToDisplayObj.getMaxAdrsInDevice(hostDspTaskItem));
            listOfProperties.add(maxAdrsToDisplayObj);

            minAdrsToDisplayObj.setMaxAdrsObj(maxAdrsToDisplayObj);

            // Created after both bounds exist because it takes them as limits. It starts at the
            // device minimum.
            startAdrsObj = new CtrvProperty_StartAdrs(hostDspTaskItem, clientConfigOptions,
                    minAdrsToDisplayObj, maxAdrsToDisplayObj);
            startAdrsObj.setValue(minAdrsToDisplayObj.getMinAdrsInDevice(hostDspTaskItem));
            // Properties are listed in the order they are added, and the iterator and remove(int)
            // rely on that order.
            listOfProperties.add(startAdrsObj);
        }

        // Init config options

        {
            showOnlyDirtyCacheLinesObj = new CtrvProperty_ShowOnlyDirtyCacheLines();
            listOfProperties.add(showOnlyDirtyCacheLinesObj);
        }

        {
            showOnlyChangedCacheLinesObj = new CtrvProperty_ShowOnlyChangedCacheLines();
            listOfProperties.add(showOnlyChangedCacheLinesObj);
        }

        {
            showInvalidCacheLinesObj = new CtrvProperty_ShowInvalidCacheLines();
            listOfProperties.add(showInvalidCacheLinesObj);
        }

        {
            showSymbolsObj = new CtrvProperty_ShowSymbols();
            listOfProperties.add(showSymbolsObj);
        }

        {
            highlightMemoryDifferencesObj = new CtrvProperty_HighlightMemoryDifferences(
                    hostDspTaskItem);
            listOfProperties.add(highlightMemoryDifferencesObj);
        }

        {
            displayModeObj = new CtrvProperty_DisplayMode();
            listOfProperties.add(displayModeObj);
        }

        {
            showOnlyMemoryDifferencesObj = new CtrvProperty_ShowOnlyMemoryDifferences(
                    hostDspTaskItem);
            listOfProperties.add(showOnlyMemoryDifferencesObj);
        }

        {
            isLogChangesEnabledObj = new CtrvProperty_IsLogChangesEnabled();
            listOfProperties.add(isLogChangesEnabledObj);
        }

        {
            isAutoUpdateObj = new CtrvProperty_AutoUpdate();
            listOfProperties.add(isAutoUpdateObj);
        }

        {
            showL1CacheLinesObj = new CtrvProperty_ShowL1CacheLines();
            listOfProperties.add(showL1CacheLinesObj);
        }

        {
            showL1DCacheLinesObj = new CtrvProperty_ShowL1DCacheLines();
            listOfProperties.add(showL1DCacheLinesObj);
        }

        {
            showL1PCacheLinesObj = new CtrvProperty_ShowL1PCacheLines();
            listOfProperties.add(showL1PCacheLinesObj);
        }

        {
            showL2CacheLinesObj = new CtrvProperty_ShowL2CacheLines();
            listOfProperties.add(showL2CacheLinesObj);
        }

        {
            showL3CacheLinesObj = new CtrvProperty_ShowL3CacheLines();
            listOfProperties.add(showL3CacheLinesObj);
        }
    }

    public boolean isCacheTagRamDecodingSupported()
    {
        return isCacheTagRamDecodingSupported;
    }

    /**
     * @return the listOfProperties
     */
    public ArrayList<IUserConfigurableProperty> getListOfProperties()
    {
        return listOfProperties;
    }

    public ClientConfigOptions getClientConfigOptions()
    {
        return clientConfigOptions;
    }

    public boolean isAutoUpdate()
    {
        // All getters and setters here assume the constructor has run, since the property fields
        // are never null after that.
        return isAutoUpdateObj.getValue();
    }

    public void setIsAutoUpdate(boolean value)
    {
        isAutoUpdateObj.setValue(value);
    }

    public boolean isLogChangesEnabled()
    {
        return isLogChangesEnabledObj.getValue();
    }

    public void setIsLogChangesEnabled(boolean value)
    {
        isLogChangesEnabledObj.setValue(value);
    }

    // Gets/Sets for 'ShowSymbols'
    public boolean showSymbols()
    {
        return showSymbolsObj.getValue();
    }

    public void setShowSymbols(boolean value)
    {
        showSymbolsObj.setValue(value);
    }

    // Gets/Sets for 'HighlightMemoryDifferences'
    public boolean highlightMemoryDifferences()
    {
        return highlightMemoryDifferencesObj.getValue();
    }

    public void setHighlightMemoryDifferences(boolean value)
    {
        highlightMemoryDifferencesObj.setValue(value);
    }

    // Gets/Sets for 'ShowInvalidCacheLines'
    public boolean showInvalidCacheLines()
    {
        return showInvalidCacheLinesObj.getValue();
    }

    public void setShowInvalidCacheLines(boolean value)
    {
        showInvalidCacheLinesObj.setValue(value);
    }

    // Gets/Sets for 'ShowOnlyChangedCacheLines'
    public boolean showOnlyChangedCacheLines()
    {
        return showOnlyChangedCacheLinesObj.getValue();
    }

    public void setShowOnlyChangedCacheLines(boolean value)
    {
        showOnlyChangedCacheLinesObj.setValue(value);
    }

    // Gets/Sets for 'ShowOnlyDirtyCacheLines'
    public boolean showOnlyDirtyCacheLines()
    {
        return showOnlyDirtyCacheLinesObj.getValue();
    }

    public void setShowOnlyDirtyCacheLines(boolean value)
    {
        showOnlyDirtyCacheLinesObj.setValue(value);
    }

    // Gets/Sets for 'MinAdrsToDisplay'
    public long getMinAdrsToDisplay()
    {
        return minAdrsToDisplayObj.getValue();
    }

    public void setMinAdrsToDisplay(long value)
    {
        minAdrsToDisplayObj.setValue(value);
    }

    public CtrvProperty_MinAdrsToDisplay getMinAdrsToDisplayObj()
    {
        return minAdrsToDisplayObj;
    }

    // Gets/Sets for 'MaxAdrsToDisplay'
    public long getMaxAdrsToDisplay()
    {
        return maxAdrsToDisplayObj.getValue();
    }

    public void setMaxAdrsToDisplay(long value)
    {
        maxAdrsToDisplayObj.setValue(value);
    }

    public CtrvProperty_MaxAdrsToDisplay getMaxAdrsToDisplayObj()
    {
        return maxAdrsToDisplayObj;
    }

    // Gets/Sets for 'StartAdrs'
    public long getStartAdrs()
    {
        return startAdrsObj.getValue();
    }

    public void setStartAdrs(long value)
    {
        startAdrsObj.setValue(value);
    }

    public CtrvProperty_StartAdrs getStartAdrsObj()
    {
        return startAdrsObj;
    }

    /**
     * Gets the 'DisplayMode'
     *
     * @return the 'DisplayMode'
     */
    public EnumDisplayModes getDisplayMode()
    {
        return displayModeObj.getValue();
    }

    /**
     * Sets the 'DisplayMode'
     *
     * @param value
     *            the 'DisplayMode' to be set
     */
    public void setDisplayMode(EnumDisplayModes value)
    {
        displayModeObj.setValue(value);
    }

    // Gets/Sets for 'ShowOnlyMemoryDifferences'
    public boolean showOnlyMemoryDifferences()
    {
        return showOnlyMemoryDifferencesObj.getValue();
    }

    public void setShowOnlyMemoryDifferences(boolean value)
    {
        showOnlyMemoryDifferencesObj.setValue(value);
    }

    // Gets/Sets for 'ShowL1Cache'
    public boolean showL1CacheLines()
    {
        return showL1CacheLinesObj.getValue();
    }

    public void setShowL1CacheLines(boolean value)
    {
        showL1CacheLinesObj.setValue(value);
    }

    // Gets/Sets for 'ShowL1DCache'
    public boolean showL1DCacheLines()
    {
        return showL1DCacheLinesObj.getValue();
    }

    public void setShowL1DCacheLines(boolean value)
    {
        showL1DCacheLinesObj.setValue(value);
    }

    // Gets/Sets for 'ShowL1PCache'
    public boolean showL1PCacheLines()
    {
        return showL1PCacheLinesObj.getValue();
    }

    public void setShowL1PCacheLines(boolean value)
    {
        showL1PCacheLinesObj.setValue(value);
    }

    // Gets/Sets for 'ShowL2Cache'
    public boolean showL2CacheLines()
    {
        return showL2CacheLinesObj.getValue();
    }

    public void setShowL2CacheLines(boolean value)
    {
        showL2CacheLinesObj.setValue(value);
    }

    // Gets/Sets for 'ShowL3Cache'
    public boolean showL3CacheLines()
    {
        return showL3CacheLinesObj.getValue();
    }

    public void setShowL3CacheLines(boolean value)
    {
        showL3CacheLinesObj.setValue(value);
    }

    /**
     * Returns the live list, not a copy, so it changes when initListOfCacheEnableCfgOptions runs
     * again.
     */
    public ArrayList<IConfigOption_MemoryLevelEnable> getListOfCachesToDisplay()
    {
        return listOfCacheEnableCfgOptions;
    }

    /**
     * Updates the Cache View properties based on the stored configuration options.
     */
    public void updateProperties(ClientConfigOptions clientConfigOptions)
    {
        // Re-initialize the list of cache enable configuration options
        initListOfCacheEnableCfgOptions();
    }

    /**
     * Initializes the list of Cache Enable Configuration options.
     */
    protected void initListOfCacheEnableCfgOptions()
    {
        // Clear the list of cache enable configuration options
        {
            // Cleared first so a rebuild does not keep duplicates. If decoding is unsupported, the
            // list stays empty.
            listOfCacheEnableCfgOptions.clear();
        }

        // Specifies the nest level of the configuration option
        int nestingLevel = 0;

        // Only read the configuration options if cache tag ram decoding is supported
        if (isCacheTagRamDecodingSupported)
        {
            // Read all of the Config Options
            readListOfMemoryLevelEnableCfgOptions(clientConfigOptions, nestingLevel);
        }
    }

    /**
     * Reads the list of memory level configuration options recursively from the specified client
     * configuration options object.
     *
     * @param cfgOptions
     *            the client config options that should be read
     * @param nestingLevel
     *            the current nesting level of the config
     */
    private void readListOfMemoryLevelEnableCfgOptions(IConfigOptionList cfgOptions,
            int nestingLevel)
    {
        // maximum nesting level before we assume something bad happened
        final int MAX_NESTING_LEVEL = 5;

        // ensure that the nesting level is valid
        if (nestingLevel > MAX_NESTING_LEVEL)
        {
            throw new IndexOutOfBoundsException(
                    "Nesting level of ClientConfigOptions exceeded (" + Integer.toString(nestingLevel) + ")");
        }

        // Update the client configuration options
        {
            // Disabled options are skipped together with everything nested under them.
            for (IConfigOption option : cfgOptions)
            {
                // Get whether or not this option is enabled; disabled options are skipped
                boolean isOptionEnabled = option.isOptionEnabled();

                // Check to see if the option is enabled
                if (isOptionEnabled)
                {
                    // Get the configuration option type
                    switch (option.getConfigOptionType())
                    {
                        case MEMORY_LEVEL_ENABLE:
                        {
                            // Only enabled options flagged as caches are kept. Non-cache memory
                            // levels are dropped.
                            IConfigOption_MemoryLevelEnable memoryLevelOption = (IConfigOption_MemoryLevelEnable) option;

                            // Check to see if the memory level is a cache
                            if (memoryLevelOption.isCache())
                            {
                                listOfCacheEnableCfgOptions.add(memoryLevelOption);
                            }
                        }
                            break;

                        // An option that is itself a list is walked one level deeper.
                        case CONFIG_OPTION_LIST:
                        {
                            IConfigOptionList list = (IConfigOptionList) option;
                            readListOfMemoryLevelEnableCfgOptions(list, nestingLevel + 1);
                        }
                            break;

                        default:
                            // ignore other data types
                            break;
                    }

                    // Check to see if there is a sub-list underneath this option
                    if (option.hasNestedConfigOptionList())
                    {
                        // Also runs after a CONFIG_OPTION_LIST case. If an option is a list and
                        // also reports a nested list, both get walked, and their caches may be
                        // added twice.
                        IConfigOptionList list = option.getNestedConfigOptionList();
                        readListOfMemoryLevelEnableCfgOptions(list, nestingLevel + 1);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // ------ Iterator support ------
    // ------------------------------------------------------------------------

    /**
     * Resets the cache view property iterator to before the first element of the list. Use
     * {@link #next()} to get the first property in the list.
     */
    public void reset()
    {
        currentIndex = -1;
    }

    /**
     * Gets the current property, or null if the iterator is not positioned on an element (for
     * example right after {@link #reset()}).
     */
    public IUserConfigurableProperty getCurrent()
    {
        IUserConfigurableProperty result = null;

        // Example: with 3 properties, an index from 0 to 2 returns that element, while -1 or 3
        // returns null.
        if (currentIndex >= 0 && listOfProperties.size() > currentIndex)
        {
            result = listOfProperties.get(currentIndex);
        }

        return result;
    }

    /**
     * Gets the next Cache View property. If there are no more properties in the list null is
     * returned. {@link #reset()} should be called prior to the first call of {@link #next()}.
     * @see #reset()
     *
     * @return the next Cache View property
     */
    @Override
    public IUserConfigurableProperty next()
    {
        // Returns null at the end instead of throwing NoSuchElementException as java.util.Iterator
        // would.
        IUserConfigurableProperty result = null;

        if (currentIndex + 1 < listOfProperties.size())
        {
            currentIndex++;
            result = listOfProperties.get(currentIndex);
        }

        return result;
    }

    /**
     * Determines if the iterator has another element.
     *
     * @return true when there is another element, otherwise false.
     */
    @Override
    public boolean hasNext()
    {
        boolean result = false;

        if (currentIndex + 1 < listOfProperties.size())
        {
            result = true;
        }

        return result;
    }

    /**
     * Removes the current property from the Cache View property.
     */
    @Override
    public void remove()
    {
        // Check the index is valid
        if (currentIndex >= 0 && currentIndex < listOfProperties.size())
        {
            // After removing, currentIndex steps back one, so next returns the element that
            // followed. The index stays within the list, or is -1 when no element precedes it.
            remove(currentIndex);
            currentIndex--;
        }
        else
        {
            // Thrown when no element is current, for example right after reset or on an empty
            // list.
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Removes the 'CtrvProperty' at the specified index from the list.
     *
     * @param index the index in the list that is to be removed
     *
     * @throws ArrayIndexOutOfBoundsException if the specified index is not valid
     */
    public void remove(int index)
    {
        if (index >= 0 && index < listOfProperties.size())
        {
            listOfProperties.remove(index);
        }
        else
        {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Removes all the elements from the current CtrvProperties.
     */
    public void clear()
    {
        // Remove all of the properties
        while (listOfProperties.size() > 0)
        {
            // Removing at index 0 until the list is empty also empties the list held by callers of
            // getListOfProperties.
            remove(0);
        }
    }

    /**
     * Gets the iterator for elements inside the current cache view properties. Also resets the
     * internal iterator position.
     *
     * @see #reset()
     * @return the iterator to the list of properties
     */
    @Override
    public Iterator<IUserConfigurableProperty> iterator()
    {
        // Reset the property iterator
        reset();

        // The returned iterator belongs to the list and is independent of this object's own
        // cursor. Reset only resets that cursor.
        return listOfProperties.iterator();
    }

    /**
     * Specifies when the Cache View Properties has been disposed.
     */
    private volatile boolean disposed = false;

    /**
     * Checks whether the Cache View Properties has been disposed or not.
     *
     * @return true if the Cache View Properties has been disposed. Otherwise false is returned.
     */
    @Override
    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * See {@link IDisposable#dispose()}
     */
    @Override
    public synchronized void dispose()
    {
        // Check to see if the object is already disposed
        if (!disposed)
        {
            // Indicate that the object is disposed
            disposed = true;

            // Release the client configuration options
            {
                // Check to make sure that the value is not null and has not been
                // disposed already
                if ((clientConfigOptions != null) && !clientConfigOptions.isDisposed())
                {
                    // Release the client configuration options
                    clientConfigOptions.release();
                }

                // Clear the client configuration options
                clientConfigOptions = null;
            }
        }
    }

    /**
     * Does nothing.
     */
    public void acquire()
    {
    }
}
