package com.ti.ccstudio.debug.internal.breakpoint;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.dsf.extensions.model.IAddress;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.PathUtils;
import com.ti.ccstudio.debug.internal.core.Address;
import com.ti.ccstudio.debug.internal.core.SymbolInfo;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.contexts.BreakpointManagerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointLocations;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.IBreakpointStringProperty;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A factory class to create an instance of a {@link ICCSBreakpoint} based on the
 * given type of location.
 */
@SuppressWarnings("restriction")
public final class BreakpointFactory
{
    /**
     * A list of types of breakpoints that will be checked against in CCS
     * (symbol, source, address and undefined location types)
     */
    static int[] BREAKPOINT_TYPES = new int[] { 3, 
                                                2, 
                                                1,
                                                0 };

    /**
     * Create a new CCS breakpoint instance based on the given location.
     * The type of breakpoint instance returned depends on the breakpoint
     * location type.
     * 
     * @param address the address of the breakpoint, may be null
     * @param symbol the symbol information of the breakpoint, may be null
     * @param locationType the type of location for the breakpoint
     * @param data the {@link BreakpointTargetData} to attach
     * 
     * @return an instance of {@link ICCSBreakpoint}
     */
    public static ICCSBreakpoint newCCSBreakpoint(IAddress address,
                                                  ISymbolInfo symbol, 
                                                  int locationType,
                                                  BreakpointTargetData data)
    {
        CCSBreakpoint breakpoint = null;
        
        try
        {            
            // A location type outside BREAKPOINT_TYPES (for example -1) is treated as "automatic":
            // the type is then derived from which of symbol and address are present. Otherwise the
            // caller's type is kept even when it does not match the data.
            boolean autoType = !BreakpointUtils.belongsTo(locationType, 
                                                          BREAKPOINT_TYPES);
            
            // Is a symbol defined?
            if (symbol != null && (symbol.getName() != null || symbol.getFilePath() != null))
            {
                // A symbol name takes precedence over a file path, so a symbol with both becomes a
                // symbol-type breakpoint.
                if (symbol.getName() != null)
                {
                    breakpoint = new CCSBreakpoint((autoType ? 3 : locationType), 
                                                   address, symbol, false);                 
                }
                else if (symbol.getFilePath() != null && symbol.getLineNumber() != null)
                {
                    // If the symbol has a file path but no line number, neither inner branch runs.
                    // The breakpoint stays null and no data is attached.
                    IResource resource = PathUtils.getResource(symbol.getFilePath());
                    
                    // use the resource's file system location when it is inside the workspace
                    if (resource != ResourcesPlugin.getWorkspace().getRoot())
                    {
                        // The path is rewritten to the file system location in OS form. The
                        // resource is also passed on so that the breakpoint is tied to the
                        // workspace file.
                        IPath location = resource.getLocation();
                        symbol = new SymbolInfo(symbol.getName(), location.toOSString(), symbol.getLineNumber());
                        breakpoint = new CCSBreakpoint((autoType ? 2 : locationType), 
                                                       address, symbol, resource, false);
                    }
                    else
                    {
                        breakpoint = new CCSBreakpoint((autoType ? 2 : locationType), 
                                                       address, symbol, false);
                    }
                }
            }             
            else
            {
                if (address != null)
                {
                    breakpoint = new  CCSBreakpoint((autoType ? 1 : locationType), 
                                                    address, symbol, false);
                }
                else
                {
                    breakpoint = new CCSBreakpoint((autoType ? 0 : locationType), 
                                                   address, symbol, false);
                }
            }
            
            // The guard above can leave breakpoint null, as described for line 83.
            if (breakpoint != null)
            {
                breakpoint.setData(data);
            }
        }
        catch (Exception e)
        {
            // Any failure, including one in the constructor, is only logged and makes this method
            // return null.
            CCSDebugPlugin.log(e.getMessage(), e);
        }
        
        return breakpoint;
    }
    
    /**
     * Create a new CCS breakpoint instance.
     * The type of breakpoint instance returned depends on the breakpoint
     * location type.
     * 
     * @param threadDmc the thread context
     * @param bpDmc the breakpoint context holding the core breakpoint
     * @param data the {@link BreakpointTargetData} used while creating the breakpoint
     * 
     * @return an instance of {@link ICCSBreakpoint}
     */
    public static ICCSBreakpoint newCCSBreakpoint(ThreadDMContext threadDmc, 
                                                  BreakpointDMContext bpDmc, 
                                                  BreakpointTargetData data)
    {
        CCSBreakpoint breakpoint = null;
        
        try
        {
            int type = 0;
            IBreakpoint dsBp = bpDmc.getBreakpoint();
            IBreakpointLocations locations = dsBp.getLocations();

            if (locations.getCount() == 0)
            {
                // With no locations there is no address or symbol, so the call takes the type 0
                // branch. Type 0 is in BREAKPOINT_TYPES, so it is kept as given rather than
                // derived.
                breakpoint = (CCSBreakpoint) newCCSBreakpoint(null, null, type, data);
            }
            else
            {
                
                // Only the first location is used. Any further locations of the core breakpoint
                // are ignored.
                IBreakpointLocation item = locations.getItem(0);
                IAddress address = null;
                ISymbolInfo symInfo = null;

                // update type? this will ensure that our type settings match
                // the ccs module type.
                if (item.isAddressBased())
                {
                    // The first matching flag wins in the order address, symbol, source. If none
                    // match, type stays 0.
                    type = 1;
                }
                else if (item.isSymbolicBased())
                {
                    type = 3;
                }
                else if (item.isSourceBased())
                {
                    type = 2;
                }
                                
                // do we have an address
                if (item.hasAddressLocation())
                {
                    // The address is always built with width 32 and the page reported by the
                    // location.
                    address = new Address(BigInteger.valueOf(item.getAddressLocation()), 32, item.getPage());
                }
                
                // get the symbol info
                String symbol = null;
                
                if (item.hasSymbolicLocation())
                {
                    symbol = item.getSymbolicLocation();
                }
                
                
                // get the file of the symbol
                int[] lineNo = new int[1];
                String[] symbolFile = new String[1];
                String filePath = null;
                
                if (item.hasSourceLocation())
                {
                    // getSourceLocation fills lineNo[0] with the line through its out-parameter;
                    // if the item has no source location, lineNo[0] stays 0 and filePath stays
                    // null.
                    filePath = item.getSourceLocation(lineNo, symbolFile);
                }
                
                // The source file name is read through symbolFile but never used. Only the
                // returned path and the line are kept.
                symInfo = new SymbolInfo(symbol, filePath, lineNo[0]);
                breakpoint = (CCSBreakpoint) newCCSBreakpoint(address, symInfo, type, data);
            }

            // attach the target data
            breakpoint.setData(new BreakpointTargetData(threadDmc, bpDmc));
        }
        catch (Exception e)
        {
            CCSDebugPlugin.log(e.getMessage(), e);
        }
        
        return breakpoint;
    }
    
    /**
     * Create a new breakpoint using the given {@link BreakpointManagerDMContext}
     * and breakpoint parameters.
     * 
     * @param bpManagerDmc the context
     * @param params parameters used to create the new breakpoint
     *  
     * @return the new breakpoint
     */
    public static IBreakpoint newDSBreakpoint(BreakpointManagerDMContext bpManagerDmc, 
                                              Map<String, Object> params)
    {
        // The hardware flag is read from the params and turned into the backend type: 1 for
        // hardware, 0 for software.
        return newDSBreakpoint(bpManagerDmc, params, (CCSBreakpoint.isHardware(params) ? 1 : 0));
    }
    
    /**
     * Create a new breakpoint using the given {@link BreakpointManagerDMContext}
     * and breakpoint parameters.
     * 
     * @param bpManagerDmc the context
     * @param params parameters used to create the new breakpoint
     * @param bpType the backend breakpoint type used for initializing
     *               the core breakpoint (1 for hardware, 0 for software)
     * 
     * @return the new breakpoint
     */
    public static IBreakpoint newDSBreakpoint(BreakpointManagerDMContext bpManagerDmc,
                                              Map<String, Object> params,
                                              int bpType)
    {
        IBreakpoint breakpoint = null;
        IBreakpointManager bpManager = bpManagerDmc.getDSBreakpointManager();
        
        try
        {
            int type = CCSBreakpoint.getType(params);
            ISymbolInfo symbolInfo = CCSBreakpoint.getSymbolInfo(params, true);
            IAddress address = CCSBreakpoint.getAddress(params);
            // When serialized data is present, it rebuilds the breakpoint entirely. The type,
            // address, symbol and bpType values are then not used for the location.
            String serialData = CCSBreakpointUtils.getSerializableString(params);
            boolean hardware = CCSBreakpoint.isHardware(params);
            
            if (serialData != null)
            {
                serialData = BreakpointUtils.processSerializationString(serialData, false);
                
                try
                {
                    breakpoint = bpManager.createBreakpointFromString(serialData);
                    IBreakpointLocations locations = breakpoint.getLocations();
                    
                    // update location
                    if (locations.getCount() > 0 && params.get("lineNumber") != null)
                    {
                        IBreakpointLocation location = locations.getItem(0);
                        // The update is skipped when "lineNumber" is missing, for example for
                        // address or symbol breakpoints.
                        int line = (Integer)params.get("lineNumber");
                        int[] lineNum = new int[1];
                        String[] unused = new String[1];
                        String sourceFile = location.getSourceLocation(lineNum, unused);
                        
                        // The stored line may differ from the line in the params, for example when
                        // the line was moved in the editor. The params line is treated as current
                        // and is written back into location 0.
                        if (line != lineNum[0])
                        {
                            location.setSourceLocation(line, sourceFile);
                            breakpoint.setLocation(0, location);
                        }
                    }
                }
                catch (IBreakpointManager.BreakpointException e)
                {
                    // On failure the breakpoint stays null and is returned as null after logging.
                    CCSDebugPlugin.log(CCSDebugPlugin.createCoreException(4, 0, "Creating breakpoint from serialized data failed", e));
                }
            }
            else
            {
                // bpType, not the "hardware" flag, chooses the backend type. The flag only
                // controls the naming step below.
                breakpoint = bpManager.createBreakpoint(bpType);
                
                switch(type)
                {
                    // If the type's data is missing, the breakpoint is still returned, but without
                    // a location. The default case likewise leaves it without a location.
                    case 1:
                    {
                        if (address != null && address.getValue() != null)
                        {
                            IBreakpointLocation location = bpManager.createLocation();
                            // Only the address value is set here. Any page information in the
                            // IAddress is not passed on.
                            location.setAddressLocation(address.getValue().longValue());
                            breakpoint.setPrecisePCBreak(location);
                        }
                    }
                    break;
                    case 2:
                    {
                        if (symbolInfo != null && symbolInfo.getFilePath() != null)
                        {
                            IBreakpointLocation location = bpManager.createLocation();
                            IPath path = new Path(symbolInfo.getFilePath());
                            location.setSourceLocation(symbolInfo.getLineNumber(), path.toOSString());
                            breakpoint.setPrecisePCBreak(location);
                        }
                    }
                    break;
                    case 3:
                    {
                        if (symbolInfo != null && symbolInfo.getName() != null)
                        {
                            IBreakpointLocation location = bpManager.createLocation();
                            location.setSymbolicLocation(symbolInfo.getName());
                            breakpoint.setPrecisePCBreak(location);
                        }
                    }
                    break;
                    default:
                    break;
                }

                // Only software breakpoints get a default name. Hardware breakpoints keep the name
                // the backend gives them.
                if (breakpoint != null && !hardware)
                {
                    IBreakpointProperties properties = breakpoint.getProperties();
                    // The properties are written back only when the name was actually changed.
                    if (setSoftwareBpName(properties))
                    {
                        breakpoint.setProperties(properties);
                    }
                }
            }                             
        }
        catch (XPCOMException e)
        {
        }
        
        // When an XPCOMException occurs, this returns whatever breakpoint existed at that point,
        // possibly partly configured, or null.
        return breakpoint;
    }
    
    /**
     * Set the property name for the breakpoint
     * 
     * @param properties the properties of the breakpoint to set
     * 
     * @return true if the name property was successfully set
     */
    static boolean setSoftwareBpName(IBreakpointProperties properties)
    {
        try
        {
            // The name is a sub-property of the "Miscellaneous" group, so the group is located
            // first.
            IBreakpointProperty miscProp = getPropertyByName(properties, 
                                                             "Miscellaneous");   //$NON-NLS-1$
            
            if (miscProp == null)
            {
                return false;
            }
            
            IBreakpointProperties subProperties = miscProp.getSubProperties();
            IBreakpointProperty nameProp = getPropertyByName(subProperties, 
                                                             "Name");   //$NON-NLS-1$
            
            // Only a string property can take the name. Any other property kind is left unchanged
            // and reported as not set.
            if (nameProp == null || !(nameProp instanceof IBreakpointStringProperty))
            {
                return false;
            }
            
            ((IBreakpointStringProperty)nameProp).setValue("Breakpoint");   //$NON-NLS-1$
            return true;
        }
        catch (XPCOMException e)
        {
        }
        return false;
    }
    
    /**
     * Return a property by specified name
     * 
     * @param properties the properties to search
     * @param name the name of the property to search for
     * 
     * @return the property if the search gives a match otherwise null
     */
    static IBreakpointProperty getPropertyByName(IBreakpointProperties properties, 
                                                 String name)
    {
        try
        {
            // The search runs from the last property to the first, so when names are duplicated
            // the last match wins.
            for (int count = properties.getCount() - 1; count>=0; count--)
            {
                IBreakpointProperty prop = properties.getItem(count);
                // If a property has a null name, this throws NullPointerException. That exception
                // is not caught here.
                if (prop.getName().equals(name))
                {
                    return prop;
                }
            }
        }
        catch (XPCOMException e)
        {
        }
        return null;
    }
}
