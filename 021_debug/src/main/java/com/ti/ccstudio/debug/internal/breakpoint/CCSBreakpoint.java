package com.ti.ccstudio.debug.internal.breakpoint;

import com.ti.ccstudio.debug.dsf.extensions.model.IAddress;
import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.PathUtils;
import com.ti.ccstudio.debug.internal.core.Address;
import com.ti.ccstudio.debug.internal.core.SymbolInfo;

import java.math.BigInteger;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A CCS breakpoint backed by a marker.
 */
@SuppressWarnings("restriction") 
public class CCSBreakpoint extends Breakpoint implements ICCSBreakpoint {
    
    /*
     * Marker type
     */
    public static final String MarkerType = "com.ti.ccstudio.debug.CCSBreakpointMarker";
    
    /*
     * Marker attributes
     */
    public static final String ATTR_TIMESTAMP = MarkerType + ".timeStamp";
    public static final String ATTR_HW_TYPE = MarkerType + ".hwType";
    public static final String ATTR_TYPE = MarkerType + ".type";
    public static final String ATTR_HARDWARE = MarkerType + ".hardware";
    public static final String ATTR_FILE_PATH= MarkerType + ".filePath";
    public static final String ATTR_LINE_NUMBER= MarkerType + ".lineNumber";
    public static final String ATTR_SYMBOL_NAME= MarkerType + ".symbolName";
    public static final String ATTR_ADDRESS= MarkerType + ".address";
    public static final String ATTR_ADDRESS_PAGE= MarkerType + ".addressPage";
    public static final String ATTR_ADDRESS_BITSIZE= MarkerType + ".addressBitSize";
    public static final String ATTR_SERIAL_DATA= MarkerType + ".serialData";
    public static final String ATTR_THREAD_NAME= MarkerType + ".threadname";
    public static final String ATTR_ICONMASK = MarkerType + ".iconMask";
    public static final String ATTR_DS_ENABLE = MarkerType + ".dsEnableCallback";
    
    //
    // For breakpoints placed on projects this is the path of the corresponding resource re: ws root.
    //
    public static final String ATTR_RESOURCE_PATH = MarkerType + ".resourcePath";
    
    // For project breakpoints, whether the resource described by ATTR_RESOURCE_PATH has been resolved.
    public static final String ATTR_WS_PATH_RESOLVED = MarkerType + ".wsPathResolved";
    
    private boolean fDSCallback = false;
    private Object fData = null;
    
    /**
     * Creates a second breakpoint on a fresh marker carrying a copy of this marker's attributes
     * and the same data object. A breakpoint on the workspace root is moved to the resource for
     * the symbol's file path. If a CoreException is thrown, the breakpoint is still returned,
     * possibly without a marker or with only some attributes copied.
     */
    public CCSBreakpoint clone(ISymbolInfo info) {
        CCSBreakpoint bp = new CCSBreakpoint();
        try {
            
            IResource resource = getMarker().getResource();
            // Breakpoints not tied to a file live on the workspace root; here the symbol info
            // decides which resource the copy is attached to.
            if (resource.equals(ResourcesPlugin.getWorkspace().getRoot())) {
                String sourceHandle = info != null ? info.getFilePath() : null;
                resource = PathUtils.getResource(sourceHandle);
            }
            IMarker marker = resource.createMarker(MarkerType);
            bp.setMarker(marker);
            // Attributes are copied after the marker is set, so they go onto the new marker and
            // not onto this breakpoint's marker.
            bp.setAttributes(getMarker().getAttributes());
            bp.setData(getData());
            
        } catch (CoreException e) {
        }
        return bp;
    }
    
    /**
     * Constructs a new uninitialized CCSBreakpoint
     */
    public CCSBreakpoint() {        
    }

    /**
     * Create a breakpoint given a file path and line number.
     * 
     * @param filePath path to the source file
     * @param lineNumber line number to set the breakpoint on
     * @param enabled whether the breakpoint should be enabled on its creation
     */
    public CCSBreakpoint(String filePath, int lineNumber, boolean enabled) throws CoreException {
        // Type 2 is used for file-and-line breakpoints, 3 for label breakpoints and 1 for address
        // breakpoints; getType returns 0 when no type is stored.
        this(2, null, new SymbolInfo(null, filePath, lineNumber), null, enabled);
    }

    /**
     * Create a breakpoint given a file path and line number.
     * 
     * @param filePath path to the source file
     * @param lineNumber line number to set the breakpoint on
     * @param enabled whether the breakpoint should be enabled on its creation
     */
    public CCSBreakpoint(IResource resource, String filePath, int lineNumber, boolean enabled) throws CoreException {
        this(2, null, new SymbolInfo(null, filePath, lineNumber), resource, enabled);
    }

    /**
     * Create a breakpoint given a label
     * 
     * @param label label to set the breakpoint on
     * @param enabled whether the breakpoint should be enabled on its creation
     */
    public CCSBreakpoint(String label, boolean enabled) throws CoreException {
        this(label, null, 0, enabled);
    }
    
    /**
     * Create a breakpoint given a label and source file path
     *
     * @param label    breakpoint label
     * @param filePath source file path to store with breakpoint
     * @param lineNumber line number to store with breakpoint
     * @param enabled whether the breakpoint should be enabled on its creation
     */
    
    public CCSBreakpoint(String label, String filePath, int lineNumber, boolean enabled) throws CoreException {
        this(3, null, new SymbolInfo(label, filePath, lineNumber), null, enabled);
    }
    
    /**
     * Create a breakpoint given an address
     * 
     * @param address 
     * @param bitSize
     * @param page
     * @param enabled
     * @throws CoreException
     */
    public CCSBreakpoint(BigInteger address, int bitSize, int page, boolean enabled) throws CoreException {
        this(address, bitSize, page, null, 0, enabled);
    }
    
    public CCSBreakpoint(BigInteger address, int bitSize, int page, String filePath, int lineNumber, boolean enabled) throws CoreException {
        this(1, new Address(address, bitSize, page), new SymbolInfo(null, filePath, lineNumber), null, enabled);
    }    
    
    public CCSBreakpoint( int type, IAddress address, ISymbolInfo symbolInfo, boolean enabled) throws CoreException { 
    	this(type, address, symbolInfo, null,enabled);
    }
    
    
    /**
     * All marker attributes are written inside one workspace runnable so that resource listeners
     * see the marker once, fully set up, rather than after each attribute.
     */
    public CCSBreakpoint( final int type, final IAddress address, final ISymbolInfo symbolInfo, final IResource resource, final boolean enabled) throws CoreException {
        IWorkspaceRunnable wr=new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                boolean setResourcePath = true;
                IResource r = resource;
                
                // With no explicit resource, the marker goes on the resource found for the file
                // path and no resource path is recorded; with an explicit resource, its workspace
                // path overrides the location set by setSymbolInfo.
                if (r == null) {
                    String filePath = symbolInfo!= null? symbolInfo.getFilePath() : null;
                    r = PathUtils.getResource(filePath);
                    setResourcePath = false;
                }
                // The marker must be set before any setAttribute call, because the attributes are
                // stored on it.
                IMarker marker = r.createMarker(MarkerType);
                setMarker(marker);
                setAttribute("org.eclipse.cdt.debug.ui.cDebug.capable_of_show_full_paths", true);
                setAttribute(ATTR_TIMESTAMP, Long.toString(System.currentTimeMillis()));
                setType(type);
                setEnabled(enabled);
                setAttribute(IBreakpoint.ID, getModelIdentifier());
                setAddress(address);
                
                ISymbolInfo info = symbolInfo;
                // For a breakpoint off the workspace root, symbolInfo must be non-null here or
                // this throws NullPointerException.
                if (r != ResourcesPlugin.getWorkspace().getRoot()) {
                    info = new SymbolInfo(symbolInfo.getName(), symbolInfo.getFilePath(), symbolInfo.getLineNumber());
                }
                // Passing false keeps an existing non-blank location; only the resource path step
                // further down may replace it.
                setSymbolInfo(info, false);
                
                if (setResourcePath) {
                    setResourceFilePath(PathUtils.getWorkspacePath(r), true);
                }

                // Update the marker message now that the attributes are set.
                CCSBreakpointUtils.updateMarkerMessage(CCSBreakpoint.this);
            }
        };
        run(wr);
    }

    @Override
    public String getModelIdentifier() {
    	return "com.ti.ccstudio.debug.debugModel";
    }
    
    protected void run(final IWorkspaceRunnable wr) throws CoreException {        
        ResourcesPlugin.getWorkspace().run(wr, null);
    }
    
    /**
     * Returns the enabled state of this breakpoint
     * 
     * @param attributes the marker attributes
     * @return the enabled state of this breakpoint
     */
    public static boolean isEnabled(Map<?, ?> attributes) {
        // A missing attribute counts as disabled; a non-Boolean value throws ClassCastException.
        Object attribute = attributes.get(ENABLED);
        if (attribute == null) return false;
        return ((Boolean) attribute).booleanValue();    	
    }

    /**
     * Any failure to read the marker is reported as disabled.
     */
    public boolean isEnabled() {
    	try {
			return super.isEnabled();
		} catch (CoreException e) {
		}
		return false;
    }
    

    /**
     * Sets the type of this breakpoint
     *
     * @param type the breakpoint type
     * @exception CoreException if unable to assign the attribute to the
     *  underlying resource.
     */
    public void setType(int type) throws CoreException {
        setAttribute(ATTR_TYPE, type);
    }
    
    public int getType() throws CoreException {
        return getType(getMarker().getAttributes());
    }
    
    /**
     * Returns 0 when the type is missing or is not an Integer.
     */
    public static int getType(Map<?, ?> attributes) {
        Object obj = attributes.get(ATTR_TYPE);
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return 0;
    }
      
    public boolean isHardware() throws CoreException {
        return isHardware(getMarker().getAttributes());        
    }

    public static boolean isHardware(Map<?, ?> attributes) {
        Object obj = attributes.get(ATTR_HARDWARE);
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        }
        return false;
    }

    /**
     * Add the address attributes so it can be queried later on.
     * 
     * @param address
     * @throws CoreException
     */
    public void setAddress(IAddress address) throws CoreException {
        // The address is stored as an int, so a value wider than 32 bits loses its high bits; a
        // null address clears all three attributes.
        if( address != null ) {
	        setAttribute(ATTR_ADDRESS, address.getValue().intValue());
	        setAttribute(ATTR_ADDRESS_PAGE, address.getPage());
	        setAttribute(ATTR_ADDRESS_BITSIZE, address.getBitSize());
        }
        else {
            setAttribute(ATTR_ADDRESS, null);
            setAttribute(ATTR_ADDRESS_PAGE, null);
            setAttribute(ATTR_ADDRESS_BITSIZE, null);
        }
    }
    
    public IAddress getAddress() throws CoreException {
      return getAddress(getMarker().getAttributes());
    }  
    
    /**
     * An address is returned only if value, page and bit size are all present. For example, a
     * stored value of 4096 comes back as BigInteger 4096.
     */
    public static IAddress getAddress(Map<?, ?> attributes) {
        Integer biAddress = (Integer) attributes.get(ATTR_ADDRESS);
        Integer ipage = (Integer) attributes.get(ATTR_ADDRESS_PAGE);
        Integer ibitSize = (Integer) attributes.get(ATTR_ADDRESS_BITSIZE);
        if (biAddress != null && ipage != null && ibitSize != null) {
            return new Address(new BigInteger(biAddress.toString(), 10), ibitSize.intValue(), ipage.intValue());
        }
        return null;
    }

    /**
     * Add the source line number, file path, and symbol name to the marker
     * so it can be queried later on.
     * 
     * @param symbolInfo
     * @param override
     * @throws CoreException
     */
    public void setSymbolInfo(ISymbolInfo symbolInfo, boolean override) throws CoreException {
        if (symbolInfo != null) {
            // A null file path is stored as "" so the location attributes always hold a string.
            String filePath = symbolInfo.getFilePath() == null ? "" : symbolInfo.getFilePath();
            setAttribute(ATTR_SYMBOL_NAME, symbolInfo.getName());
            setAttribute(ATTR_FILE_PATH, filePath);
            setAttribute(ATTR_LINE_NUMBER, symbolInfo.getLineNumber());
            setResourceFilePath(filePath, override);
            setAttribute(IMarker.LINE_NUMBER, symbolInfo.getLineNumber());
        }
    }
    
    /**
     * Writes the OS-form path to both the platform location and the CDT source handle, but only
     * when override is set or the current location is missing or blank.
     */
    private void setResourceFilePath(String filePath, boolean override) throws CoreException {
        // ensureMarker throws a DebugException when no marker is set.
        IMarker marker = ensureMarker();
        Object obj = marker.getAttribute(IMarker.LOCATION);
        
        if (override || obj == null || (obj instanceof String && ((String)obj).trim().length() == 0)) {
            Path p = new Path(filePath);
            setAttribute(IMarker.LOCATION, p.toOSString());
            setAttribute("org.eclipse.cdt.debug.core.sourceHandle", p.toOSString());
        }
    }
    
    public ISymbolInfo getSymbolInfo() throws CoreException {
        return getSymbolInfo(getMarker().getAttributes(), false);
    }    
        
    /**
     * platformLine selects the platform line number, which editors may shift, over the line number
     * stored at creation. Returns null unless there is a name, or both a file path and a line.
     */
    public static ISymbolInfo getSymbolInfo(Map<?, ?> attributes, boolean platformLine) {
        String symbolName = (String) attributes.get(ATTR_SYMBOL_NAME);
        String filePath = (String) attributes.get(ATTR_FILE_PATH);
        Integer lineNumber;
        
        if (platformLine) {
            lineNumber = (Integer) attributes.get(IMarker.LINE_NUMBER);
        } else {
            lineNumber = (Integer) attributes.get(ATTR_LINE_NUMBER);
        }
        
        if (symbolName != null || (filePath != null && lineNumber != null)) {            
            return new SymbolInfo(symbolName, filePath, lineNumber);
        }
        return null;
    }
    
    /**
     * The data is held in memory only; it is never written to the marker and so is lost on
     * restart.
     */
    public void setData(Object data) throws CoreException {
        fData = data;
    }
    
    public Object getData() throws CoreException {
        return fData;
    }

    public void setDSCallback(boolean callback) {
        fDSCallback = callback;
    }
    
    public boolean isDSCallback() {
        return fDSCallback;
    }
}
