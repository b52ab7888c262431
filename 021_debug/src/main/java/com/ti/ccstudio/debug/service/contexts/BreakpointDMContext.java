/*
 * Wraps one breakpoint of a breakpoint manager as a DSF data-model context, with the manager
 * context as its only parent. Properties are found by a dotted path: a property whose name is a
 * prefix of the path is matched, and the rest after the dot is searched among its sub-properties.
 * modifyProperty fetches the property set, changes one item through setLocationProperty or
 * setProperty, and passes the same set back to setProperties. The context also keeps sync cores,
 * at most one per thread display name, which it returns sorted by that name.
 */
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.dsf.extensions.model.IAddress;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.internal.core.Address;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointBooleanProperty;
import com.ti.debug.engine.IBreakpointFileProperty;
import com.ti.debug.engine.IBreakpointIntegerProperty;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointLocationProperty;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.IBreakpointStringProperty;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.IValue;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IBreakpoints;

/**
 * DM context for a breakpoint of a breakpoint manager
 */
@SuppressWarnings("restriction")
public class BreakpointDMContext extends AbstractCCSDMContext implements IBreakpoints.IBreakpointDMContext {

	/**
	 * Pairs a thread context with a breakpoint. Ordering and sameThread both go only by the
	 * thread's display name, never by the breakpoint.
	 */
	public static class SyncCore implements Comparable<SyncCore> {
		public final ThreadDMContext threadDmc;
		public final IBreakpoint bp;

		public SyncCore(ThreadDMContext threadDmc, IBreakpoint bp) {
			this.threadDmc = threadDmc;
			this.bp = bp;
		}

		
		/**
		 * Orders by display name, so a core on "CPU_0" sorts before one on "CPU_1".
		 */
		@Override
		public int compareTo(SyncCore o) {
			return threadDmc.getDisplayName().compareTo(o.threadDmc.getDisplayName());
		}


		/**
		 * Only another SyncCore whose thread has an equal display name counts. equals and hashCode
		 * are not overridden, so a HashSet compares by identity and cannot catch these duplicates
		 * by itself.
		 */
		public boolean sameThread(Object o) {
			if((o instanceof SyncCore) && ((SyncCore)o).threadDmc.getDisplayName().equals(threadDmc.getDisplayName()))
				return true;
			return false;
		}
	}
	
    private final IBreakpoint fBp;
    private final String fBpManagerName;
    /**
     * Holds at most one core per thread display name. addSyncCore enforces this because the set
     * compares by identity.
     */
    private final Set<SyncCore> fSyncCores = new HashSet<BreakpointDMContext.SyncCore>();

    /**
     * The id joins the manager id and the breakpoint identifier: manager id "M" and identifier 5
     * give "M_Breakpoint(5)". The manager name is read once here and backs equals.
     */
    public BreakpointDMContext(BreakpointManagerDMContext bpManagerCtx, IBreakpoint bp) {
        super(bpManagerCtx.getSessionId(), bpManagerCtx.getId() + "_Breakpoint(" + bp.getIdentifier() + ")",
            new IDMContext[] { bpManagerCtx });
        fBp = bp;
        fBpManagerName = bpManagerCtx.getName();
    }
    
    public IBreakpoint getBreakpoint() {
    	return fBp;
    }

    /**
     * Linear scan: when a core for the same thread name is already present, the new one is
     * dropped, so the first core added for a thread stays.
     */
    public void addSyncCore(SyncCore core) {
    	for(SyncCore c : fSyncCores) {
    		if(c.sameThread(core))
    			return;
    	}
    	fSyncCores.add(core);
    }

    /**
     * Returns a new array sorted by thread display name. An empty set gives an empty array.
     */
    public SyncCore[] getSyncCores() {
    	SyncCore[] ss = fSyncCores.toArray(new SyncCore[0]);
    	if(ss.length > 0) {
    		Arrays.sort(ss);
    	}
    	return ss;
    }
    
    
    public String getManagerName() {
        return fBpManagerName;
    }

    /**
     * Takes the id as a dotted path. When nothing matches, the property is null and setProperty
     * changes nothing, but the unchanged set is still passed to setProperties.
     */
    public void modifyProperty(String id, String val) throws ExecutionException {
        IBreakpointProperties dsBpProperties = fBp.getProperties();
        IBreakpointProperty dsBpProperty = getProperty(dsBpProperties, id);
        if (dsBpProperty instanceof IBreakpointLocationProperty) {
            setLocationProperty((IBreakpointLocationProperty) dsBpProperty, val);
        } else {
            setProperty(dsBpProperty, val);
        }
        fBp.setProperties(dsBpProperties);
    }

    /**
     * Two contexts are equal when they have the same manager name and the same breakpoint
     * identifier, whatever their session or parent.
     */
    @Override
    public boolean equals(Object arg0) {
        if (arg0 instanceof BreakpointDMContext) {
            BreakpointDMContext ctx = (BreakpointDMContext) arg0;
            if (ctx.fBpManagerName.equals(fBpManagerName)) {
                if (ctx.fBp.getIdentifier() == fBp.getIdentifier()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Formats by property kind: a boolean as "true" or "false", an integer in decimal (255 gives
     * "255"), strings and files as stored. Any other kind, such as a location, gives null.
     */
    public String getPropertyValue(IBreakpointProperty prop) {
        String retValue = null;
        if (prop instanceof IBreakpointBooleanProperty) {
            IBreakpointBooleanProperty boolProp = (IBreakpointBooleanProperty) prop;
            Boolean bool = boolProp.getValue();
            retValue = bool.toString();
        } else if (prop instanceof IBreakpointIntegerProperty) {
            IBreakpointIntegerProperty intProp = (IBreakpointIntegerProperty) prop;
            long l = intProp.getValue();
            retValue = Long.toString(l);
        } else if (prop instanceof IBreakpointStringProperty) {
            IBreakpointStringProperty strProp = (IBreakpointStringProperty) prop;
            retValue = strProp.getValue();
        } else if (prop instanceof IBreakpointFileProperty) {
            IBreakpointFileProperty fileProp = (IBreakpointFileProperty) prop;
            retValue = fileProp.getValue();
        }
        return retValue;
    }

    public IBreakpointProperty getProperty(String id) {
        IBreakpointProperties dsBpProperties = fBp.getProperties();
        return getProperty0(dsBpProperties, id);
    }
    
    /**
     * Unlike the private getProperty, this search goes on to later siblings when a prefix match
     * has no matching sub-property. For "Action.Count", a property named "Action" leaves "Count"
     * after the dot is dropped, and that is searched in Action's sub-properties.
     */
    private IBreakpointProperty getProperty0(IBreakpointProperties properties, String id) {
        IBreakpointProperty dsBpProperty = null;
        for(int i = 0; i < properties.getCount(); i++) {
            dsBpProperty = properties.getItem(i);
            String propertyId = dsBpProperty.getName();
            if(id.indexOf(propertyId) == 0) {
                String subId = id.replaceFirst(propertyId, "");
                if(subId.length() == 0) {
                    break;
                }
                // Chop off the .
                subId = subId.substring(1);
                IBreakpointProperties dsBpSubProperties = dsBpProperty.getSubProperties();
                IBreakpointProperty dsBpSubProperty = getProperty0(dsBpSubProperties, subId);
                if(dsBpSubProperty != null) {
                    dsBpProperty = dsBpSubProperty;
                    break;
                }
            }
            // Reached for every item that did not end the search, so the loop ends with null
            // instead of the last item it examined.
            dsBpProperty = null;
        }
        return dsBpProperty;
    }

    /**
     * An exact name returns at once. The first property whose name is a prefix settles the branch:
     * for "Action.Count" under "Action", substring(7) gives "Count", and the result of that
     * sub-search is returned without trying later siblings.
     */
    private IBreakpointProperty getProperty(IBreakpointProperties properties, String id) {
        int count = properties.getCount();
        for (int i = 0; i < count; i++) {
            IBreakpointProperty prop = properties.getItem(i);
            String name = prop.getName();
            if (name.equals(id)) {
                return prop;
            }
            // Check for subproperties if this is parent property
            int delimiter = id.indexOf(name);
            if (delimiter == 0) {
                // This is a parent, so search the subproperties
                IBreakpointProperties subProperties = prop.getSubProperties();
                return getProperty(subProperties, id.substring(name.length() + 1));
            }

        }
        return null;
    }

    /**
     * Parses the expression into a symbol name, or a file and line. When there is a name, the name
     * is evaluated. When the value has a location, its address "&name" is evaluated instead and
     * isAddr is set.
     */
    private void setLocationProperty(IBreakpointLocationProperty bpLocProp, String expression) {
        if (bpLocProp instanceof IBreakpointLocationProperty) {
            IBreakpointLocationProperty dsBpLocProperty = bpLocProp;
            IBreakpointLocation dsBpLocation = dsBpLocProperty.getValue();
            ISymbolInfo symInfo = BreakpointUtils.parseFormattedExpression(expression);
            boolean isAddr = false;
            if (symInfo.getName() != null) {
                expression = symInfo.getName();
            }
            // If the expression has a location, use its address instead
            ILValue value = BreakpointUtils.evaluateExpression(expression);
            if (value != null && value.hasLocation()) {
                isAddr = true;
                value = BreakpointUtils.evaluateExpression("&" + expression);
            }
            // Picks the form of the location. A file and line with no name gives a source
            // location. A name gives a symbolic location: "main" with a location becomes "&main",
            // and the evaluated value is attached when there is one. Otherwise the evaluated value
            // itself is used as an address.
            if (symInfo != null && symInfo.getName() == null && symInfo.getFilePath() != null
                && symInfo.getLineNumber() != null) {
                dsBpLocation.setSourceLocation(symInfo.getLineNumber(), symInfo.getFilePath());
            } else if (symInfo != null && symInfo.getName() != null) {
                if (value != null) {
                    dsBpLocation.setSymbolicLocation((isAddr) ? ("&" + symInfo.getName()) : symInfo.getName(), value);
                } else {
                    dsBpLocation.setSymbolicLocation((isAddr) ? ("&" + symInfo.getName()) : symInfo.getName());
                }
            } else if (value != null) {
                IValue value1 = value.getValue();
                IDspValue dspValue = value1.getDspValue();
                // Reads the value's hex text in base 16 with a width of sizeOf bytes times 8, so a
                // 4-byte value gives a 32-bit address. Only its long value is stored.
                IAddress address = new Address(new BigInteger(dspValue.toStringCStyleHex(), 16), dspValue.sizeOf() * 8,
                    0);
                dsBpLocation.setAddressLocation(address.getValue().longValue());
            }
            // Writes the modified location back into the property object.
            dsBpLocProperty.setValue(dsBpLocation);
        }
    }

    // set the property value
    private void setProperty(IBreakpointProperty bpProp, String value) throws ExecutionException {
        // Boolean.parseBoolean gives true only for "true" in any letter case. Every other string,
        // and null, becomes false.
        if (bpProp instanceof IBreakpointBooleanProperty) {
            IBreakpointBooleanProperty dsBpProperty = (IBreakpointBooleanProperty) bpProp;
            dsBpProperty.setValue(Boolean.parseBoolean(value));
        } else if (bpProp instanceof IBreakpointFileProperty) {
            IBreakpointFileProperty dsBpProperty = (IBreakpointFileProperty) bpProp;
            dsBpProperty.setValue(value);
        } else if (bpProp instanceof IBreakpointIntegerProperty) {
            IBreakpointIntegerProperty dsBpProperty = (IBreakpointIntegerProperty) bpProp;
            // The integer text is evaluated as an expression and stored as an unsigned int. When
            // any step of the evaluation yields null, the property keeps its old value.
            ILValue lValue = BreakpointUtils.evaluateExpression(value);
            if (lValue != null) {
                IValue theValue = lValue.getValue();
                if (theValue != null) {
                    IDspValue dspValue = theValue.getDspValue();
                    if (dspValue != null) {

                        dsBpProperty.setValue(dspValue.toUnsignedInt());
                    }
                }
            }
        } else if (bpProp instanceof IBreakpointStringProperty) {
            IBreakpointStringProperty dsBpProperty = (IBreakpointStringProperty) bpProp;
            dsBpProperty.setValue(value);
        }
    }
}
