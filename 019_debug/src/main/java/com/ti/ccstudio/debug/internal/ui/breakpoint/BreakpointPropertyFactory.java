/*
 * Converts breakpoint properties between the debugger engine's tree and the UI Property tree, in
 * both directions. createDebuggerProperties builds a UI tree under a synthetic root by walking
 * engine properties depth-first and mapping each by runtime type (string, integer, boolean, file,
 * location) to a matching Property. setDebuggerProperties walks both trees in parallel by index
 * and writes each changed UI value back to the engine. The string property named Group under
 * Miscellaneous gets an extra "Create/Modify Group" choice; selecting it goes through the static
 * listener, which may create and delete groups in the breakpoint modifier. Locations are shown as
 * "file, line N", symbolic text or a hex address, and parsed back from that text, while an
 * optional IPropertyModifier can override editability, disabled state, allowed values and written
 * string values.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint;

import com.ti.ccstudio.core.properties.BooleanProperty;
import com.ti.ccstudio.core.properties.FileProperty;
import com.ti.ccstudio.core.properties.LongProperty;
import com.ti.ccstudio.core.properties.Property;
import com.ti.ccstudio.core.properties.StringProperty;
import com.ti.ccstudio.debug.internal.breakpoint.INewGroupListener;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.IBreakpointPropertyTranslator.IPropertyModifier;
import com.ti.debug.engine.IBreakpointBooleanProperty;
import com.ti.debug.engine.IBreakpointFileProperty;
import com.ti.debug.engine.IBreakpointIntegerProperty;
import com.ti.debug.engine.IBreakpointLocation;
import com.ti.debug.engine.IBreakpointLocationProperty;
import com.ti.debug.engine.IBreakpointModifier;
import com.ti.debug.engine.IBreakpointProperties;
import com.ti.debug.engine.IBreakpointProperty;
import com.ti.debug.engine.IBreakpointStringProperty;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.IValue;

import java.util.HashSet;

/**
 * Utility class used to convert debugger breakpoint properties into Debug UI
 * breakpoints properties
 * 
 */
public class BreakpointPropertyFactory
{
    /**
     * Sentinel choice prepended to the group property's allowed values; setDebuggerProperty
     * compares against it case-insensitively to decide whether to open the group dialog.
     */
    final static String sCreateNewGroup = "<< Create/Modify Group >>";
    /**
     * Shared by all callers; while null, choosing the sentinel writes nothing new, because
     * handleCreateGroupSelection hands back the current engine value.
     */
    static INewGroupListener fNewGroupListener = null;

    /**
     * Registers the listener that opens the dialog for creating/modifying breakpoint groups.
     * 
     * @param listener
     */
    public static void addNewGroupDialogListener(INewGroupListener listener)
    {
        // Only one listener is kept; a later registration replaces the earlier one.
        fNewGroupListener = listener;
    }

    /**
     * Utility function to convert CCS breakpoint properties to DSF breakpoint properties.
     * 
     * @param properties UI breakpoint properties
     * @param dsProperties debugger breakpoint properties
     * @param dsBpManager CCS debugger breakpoint manager
     */
    public static void setDebuggerProperties(Property[] properties, IBreakpointProperties dsProperties,
            IBreakpointModifier dsBpManager)
    {
        // A null modifier means no string values are rewritten before being written to the engine.
        setDebuggerProperties(properties, dsProperties, dsBpManager, null);
    }

    /**
     * Utility function to convert CCS breakpoint properties to DSF breakpoint properties.
     * 
     * @param properties UI breakpoint properties
     * @param dsProperties debugger breakpoint properties
     * @param dsBpManager CCS debugger breakpoint manager
     * @param propModifier IPropertyModifier object to override properties' behavior
     */
    public static void setDebuggerProperties(Property[] properties, IBreakpointProperties dsProperties,
            IBreakpointModifier dsBpManager, IPropertyModifier propModifier)
    {
        // The UI array and the engine list are paired by index, so properties[i] must describe
        // dsProperties.getItem(i), as createDebuggerProperties builds them.
        for(int i = 0; i < properties.length; i++)
        {
            Property property = properties[i];
            IBreakpointProperty dsProperty = dsProperties.getItem(i);
            setDebuggerProperty(property, dsProperty, dsBpManager, propModifier);
            IBreakpointProperties subDsProperties = dsProperty.getSubProperties();
            // Recursion follows the engine tree, descending into the UI children only where the
            // engine property has sub-properties.
            if(subDsProperties.getCount() != 0)
            {
                Property[] subProperties = property.getChildren();
                setDebuggerProperties(subProperties, subDsProperties, dsBpManager, propModifier);
            }
        }
    }

    /**
     * Utility function to convert DSF single breakpoint properties to CCS breakpoint properties.
     * 
     * @param dsProperties debugger breakpoint properties
     * @param modifiable whether the created properties may be edited
     * @param modifier IPropertyModifier object to override properties' behavior
     * @return The root of the created property tree.
     */
    public static Property createDebuggerProperties(IBreakpointProperties dsProperties, boolean modifiable,
            IPropertyModifier modifier)
    {
        // The root stands for no engine property; its children line up one-to-one with
        // dsProperties in the same order.
        Property root = new Property(null, "root", null, "Root node.", false, false);

        for(int i = 0; i < dsProperties.getCount(); i++)
        {
            IBreakpointProperty dsProperty = dsProperties.getItem(i);

            Property newProperty = createDebuggerProperty(dsProperty, modifiable, modifier);
            root.addChild(newProperty);

            // Engine children are appended after any children createDebuggerProperty already
            // added, such as the location sub-properties.
            traverseDebuggerProperties(dsProperty, newProperty, modifiable, modifier);
        }

        return root;
    }

    /**
     * Recursively creates the children of the given property from the debugger sub properties.
     * 
     * @param dsProperty
     * @param property
     * @param modifiable
     * @param modifier
     */
    private static void traverseDebuggerProperties(IBreakpointProperty dsProperty, Property property,
            boolean modifiable, IPropertyModifier modifier)
    {
        IBreakpointProperties subProperties = dsProperty.getSubProperties();
        // A null sub-property list is treated as a leaf.
        if(subProperties == null)
        {
            return;
        }

        for(int i = 0; i < subProperties.getCount(); i++)
        {
            IBreakpointProperty dsSubProperty = subProperties.getItem(i);
            Property subProperty = createDebuggerProperty(dsSubProperty, modifiable, modifier);
            property.addChild(subProperty);

            traverseDebuggerProperties(dsSubProperty, subProperty, modifiable, modifier);
        }
    }

    /**
     * 
     * @param dsProperty
     * @param modifiable
     * @param modifier
     * @return The debugger property created.
     */
    private static Property createDebuggerProperty(IBreakpointProperty dsProperty, boolean modifiable,
            IPropertyModifier modifier)
    {
        String name = dsProperty.getName();
        String description = dsProperty.getDescription();
        // The caller's modifiable flag gates editing: the property is editable only if both it and
        // the engine agree.
        boolean editable = modifiable && dsProperty.editable();
        boolean disabled = dsProperty.disabled();
        String parent = null;

        if(modifier != null)
        {
            // The modifier replaces the engine's flags but still cannot make a property editable
            // when modifiable is false; if it throws, the failure is logged and whatever was
            // assigned before the exception stays.
            try
            {
                editable = modifiable && modifier.editable(dsProperty);
                disabled = modifier.disabled(dsProperty);
            }
            catch(Exception t)
            {
                CCSDebugUIPlugin.log(t);
            }
        }

        try
        {
            // Failures reading the parent are ignored and the parent name stays null.
            IBreakpointProperty dsParentProperty = dsProperty.getParentProperty();
            if(dsParentProperty != null)
            {
                parent = dsParentProperty.getName();
            }
        }
        catch(Exception e)
        {
            // do nothing
        }

        if(dsProperty instanceof IBreakpointStringProperty)
        {
            IBreakpointStringProperty dsProp = (IBreakpointStringProperty)dsProperty;
            String value = dsProp.getValue();
            String[] allowedValues = dsProp.getAllowedValues();

            IBreakpointProperty parentProperty = dsProp.getParentProperty();
            if(parentProperty != null)
            {
                // The check joins parent and property names, e.g. "Miscellaneous" and "group" give
                // "Miscellaneous.group", which matches because the comparison ignores case.
                String bpGroup = parentProperty.getName() + "." + dsProp.getName();
                if(bpGroup.equalsIgnoreCase("Miscellaneous.Group"))
                {
                    // Shifts every choice up by one, e.g. {"A","B"} becomes {sentinel,"A","B"}, so
                    // index 0 always selects the sentinel.
                    String[] groupValues = new String[allowedValues.length + 1];
                    groupValues[0] = sCreateNewGroup;
                    for(int i = 1; i < allowedValues.length + 1; i++)
                    {
                        groupValues[i] = allowedValues[i - 1];
                    }
                    allowedValues = groupValues;
                }
            }

            // modifier, to replace allowed values
            if(modifier != null)
            {
                // A non-null list from the modifier replaces the whole list, including any
                // sentinel just added.
                String[] result = modifier.getAllowedValues(dsProperty);
                if(result != null)
                {
                    allowedValues = result;
                }
            }

            return new StringProperty(parent, name, value, allowedValues, description, editable, disabled);
        }
        else if(dsProperty instanceof IBreakpointIntegerProperty)
        {
            IBreakpointIntegerProperty dsProp = (IBreakpointIntegerProperty)dsProperty;
            long value = dsProp.getValue();
            long[] allowedValues = dsProp.getAllowedValues();
            // The engine's primitive values are boxed one by one because LongProperty takes Long
            // objects.
            Long[] allowedValuesObj = new Long[allowedValues.length];
            for(int i = 0; i < allowedValues.length; i++)
            {
                allowedValuesObj[i] = allowedValues[i];
            }
            // The engine's display suggestion is mapped to the LongProperty format by constant
            // name, so both enums must use the same names; Enum.valueOf throws for an unknown
            // name.
            LongProperty.DisplayFormat displayFormat = LongProperty.DisplayFormat.valueOf(dsProp.getDisplaySuggestion().toString());

            return new LongProperty(parent, name, displayFormat, value, allowedValuesObj, description, editable, disabled);
        }
        else if(dsProperty instanceof IBreakpointBooleanProperty)
        {
            IBreakpointBooleanProperty dsProp = (IBreakpointBooleanProperty)dsProperty;
            boolean value = dsProp.getValue();

            return new BooleanProperty(parent, name, value, description, editable, disabled);
        }
        else if(dsProperty instanceof IBreakpointFileProperty)
        {
            IBreakpointFileProperty dsProp = (IBreakpointFileProperty)dsProperty;
            String value = dsProp.getValue();
            String[] wildcards = dsProp.getWildcards();

            return new FileProperty(parent, name, value, wildcards, description, editable, disabled);
        }
        else if(dsProperty instanceof IBreakpointLocationProperty)
        {
            IBreakpointLocationProperty dsProp = (IBreakpointLocationProperty)dsProperty;
            // A location becomes a string parent holding its formatted value, plus read-only
            // children for source, symbolic and address forms.
            IBreakpointLocation value = dsProp.getValue();

            // create sub property
            StringProperty sourceProperty = null;
            String sourceFile = "";
            // One-element arrays act as out parameters that getSourceLocation fills with the line
            // number and symbol file.
            int[] lineNo = new int[1];
            String[] symbolFile = new String[] { "" };
            if(value.hasSourceLocation())
            {
                sourceFile = value.getSourceLocation(lineNo, symbolFile);
            }
            // Shows "file, line N" only when a file name came back, otherwise empty; this child is
            // not editable and is disabled.
            sourceProperty = new StringProperty("Location.Source", "Source", sourceFile.length() != 0 ? sourceFile + ", line " + lineNo[0] : "", new String[] {},
                    description, false, true);

            // create sub property
            StringProperty addressProperty = null;
            long addressLocation = 0;
            if(value.hasAddressLocation())
            {
                addressLocation = value.getAddressLocation();
            }
            // Shows the address in hex, e.g. 4096 becomes "0x1000"; with no address location it
            // shows "0x0".
            addressProperty = new StringProperty("Location.Address", "Address", "0x" + Long.toHexString(addressLocation), new String[] {}, description, false,
                    true);

            // create sub property
            StringProperty symbolicProperty = null;
            String symbolicLocation = "";
            if(value.hasSymbolicLocation())
            {
                symbolicLocation = value.getSymbolicLocation();
            }
            symbolicProperty = new StringProperty("Location.Symbolic", "Symbolic", symbolicLocation, new String[] {}, description, false, true);

            // create sub property
            long page = value.getPage();
            int[] allowedPages = dsProp.getAllowedPages();
            Long[] allowedPagesObj = new Long[allowedPages.length];
            for(int i = 0; i < allowedPages.length; i++)
            {
                // Engine pages are ints; each is widened to long for the LongProperty list.
                allowedPagesObj[i] = (long)allowedPages[i];
            }
            // Unlike the other location children, the Page child takes the parent's editable and
            // disabled state.
            LongProperty allowedPageProperty = new LongProperty("Location.Page", "Page", LongProperty.DisplayFormat.DEC, page, allowedPagesObj, description,
                    editable, disabled);

            // create parent property
            String locationValue = makeSourceFormat(value);
            StringProperty property = new StringProperty(parent, name, locationValue, new String[] {}, description, editable, disabled);

            // assign sub properties
            if(sourceProperty != null)
            {
                property.addChild(sourceProperty);
            }
            if(symbolicProperty != null)
            {
                property.addChild(symbolicProperty);
            }
            if(addressProperty != null)
            {
                property.addChild(addressProperty);
            }
            // The Page child appears only when more than one page can be chosen.
            if(allowedPages.length > 1)
            {
                property.addChild(allowedPageProperty);
            }

            return property;
        }

        // Any other engine type becomes a value-less node; its children, if any, come from
        // traverseDebuggerProperties.
        return new Property(parent, name, null, description, editable, disabled);
    }

    /**
     * 
     * @param property
     * @param dsProperty
     * @param dsBpManager
     */
    public static void setDebuggerProperty(Property property, IBreakpointProperty dsProperty, IBreakpointModifier dsBpManager,
            IPropertyModifier modifier)
    {
        // Dispatch is on the UI type, and each branch casts dsProperty to the matching engine
        // interface, so the paired nodes must be of the same kind.
        if(property instanceof StringProperty)
        {
            if(dsProperty instanceof IBreakpointLocationProperty)
            {
                setLocationProperty((StringProperty)property, (IBreakpointLocationProperty)dsProperty);
            }
            else
            {
                StringProperty strProperty = (StringProperty)property;
                Object obj = strProperty.getValue();
                String value = "";
                // An Integer value is an index into the valid values, e.g. index 0 on the group
                // property picks the sentinel.
                if(obj instanceof Integer)
                {
                    String[] validValues = strProperty.getValidValues();
                    value = validValues[((Integer)obj).intValue()];
                }
                else
                {
                    value = (String)((StringProperty)property).getValue();
                }
                // The current engine value is read first so it can serve as the current selection
                // for the group dialog and for the change check.
                String dsValue = ((IBreakpointStringProperty)dsProperty).getValue();

                IBreakpointProperty parentProperty = dsProperty.getParentProperty();
                if(parentProperty != null)
                {
                    String bpGroup = parentProperty.getName() + "." + dsProperty.getName();
                    if(bpGroup.equalsIgnoreCase("Miscellaneous.Group"))
                    {
                        // Choosing the sentinel opens the group dialog and the selection made
                        // there becomes the value to write.
                        if(value.equalsIgnoreCase(BreakpointPropertyFactory.sCreateNewGroup))
                        {
                            value = handleCreateGroupSelection(dsBpManager, dsValue);
                        }
                    }
                    else if(modifier != null)
                    {
                        String result = modifier.getValue(value, dsProperty);
                        if(result != null)
                        {
                            value = result;
                        }
                    }
                }
                // Writes only on change, so an unchanged value causes no engine update.
                if(!value.equals(dsValue))
                {
                    ((IBreakpointStringProperty)dsProperty).setValue(value);
                }
            }
        }
        else if(property instanceof BooleanProperty)
        {
            BooleanProperty boolProperty = (BooleanProperty)property;
            // The UI may hold a Boolean or its text; Boolean.parseBoolean yields true only for
            // "true" in any case.
            Boolean value = (boolProperty.getValue() instanceof Boolean) ? (((Boolean)boolProperty.getValue()).booleanValue()) : Boolean.parseBoolean((String)boolProperty
                    .getValue());
            boolean dsValue = ((IBreakpointBooleanProperty)dsProperty).getValue();
            if(value.booleanValue() != dsValue)
            {
                ((IBreakpointBooleanProperty)dsProperty).setValue(value);
            }
        }
        else if(property instanceof LongProperty)
        {
            LongProperty longProperty = (LongProperty)property;

            Object obj = longProperty.getValue();
            Long value = 0L;
            // Integer is an index into the valid values, String is an expression evaluated to a
            // number, and anything else is taken as a Long.
            if(obj instanceof Integer)
            {
                Long[] validValues = longProperty.getValidValues();
                value = validValues[((Integer)obj).intValue()];
            }
            else if(obj instanceof String)
            {
                String expression = (String)obj;

                ILValue dsLValue = BreakpointUtils.evaluateExpression(expression);
                
                // An expression that cannot be evaluated leaves the engine value unchanged.
                if ((dsLValue == null) || !dsLValue.hasValue())
                    return; // bad expression
                
                IValue dsValue = dsLValue.getValue();
                
                IDspValue dsDspValue = dsValue.getDspValue();
                
                // The evaluated target value is converted to a 64-bit integer.
                value = dsDspValue.toLongLong();
            }
            else
            {
                value = (Long)((LongProperty)property).getValue();
            }

            long dsValue = ((IBreakpointIntegerProperty)dsProperty).getValue();
            // The boxed value is unboxed for this comparison, and the engine is written only when
            // the number differs.
            if(value != dsValue)
            {
                ((IBreakpointIntegerProperty)dsProperty).setValue(value);
            }
        }
        else if(property instanceof FileProperty)
        {
            FileProperty fileProperty = (FileProperty)property;
            // File paths are compared as exact strings; only a difference is written.
            String value = (String)fileProperty.getValue();
            String dsValue = ((IBreakpointFileProperty)dsProperty).getValue();
            if(!value.equals(dsValue))
            {
                ((IBreakpointFileProperty)dsProperty).setValue(value);
            }
        }
    }

    /**
     * 
     * @param dsBpManager
     * @param selection
     * @return The new selection.
     */
    private static String handleCreateGroupSelection(IBreakpointModifier dsBpManager, String selection)
    {
        // With no listener registered, the current selection is returned unchanged.
        if(fNewGroupListener != null)
        {
            // Existing group names are captured before the dialog so groups dropped by the user
            // can be found afterwards.
            int numGroups = dsBpManager.getNumGroups();
            String[] existingGroup = new String[numGroups];
            for(int i = 0; i < numGroups; i++)
            {
                existingGroup[i] = dsBpManager.getGroup(i);
            }
            // The dialog returns the full list of groups to keep and writes the chosen group into
            // newSelection[0].
            String[] newSelection = new String[1];
            String[] newGroup = fNewGroupListener.openDialog(existingGroup, selection, newSelection);

            HashSet<String> newGroupSet = new HashSet<String>();
            for(int i = 0; i < newGroup.length; i++)
            {
                try
                {
                    // Every returned name is passed to createGroup; failures are ignored and the
                    // name still counts as kept.
                    dsBpManager.createGroup(newGroup[i]);
                }
                catch(Exception e)
                {
                    // TODO: log error
                }
                newGroupSet.add(newGroup[i]);
            }

            // Each previously existing group missing from the returned list is deleted, e.g.
            // existing {A,B} and returned {B,C} create B and C, then delete A.
            for(int i = 0; i < numGroups; i++)
            {
                if(!newGroupSet.contains(existingGroup[i]))
                {
                    try
                    {
                        dsBpManager.deleteGroup(existingGroup[i]);
                    }
                    catch(Exception e)
                    {
                        // TODO: log error
                    }
                }
            }
            return newSelection[0];
        }
        return selection;
    }

    /**
     * 
     * @param dsLocation
     * @return The source location in String format.
     */
    private static String makeSourceFormat(IBreakpointLocation dsLocation)
    {
        // Same out-parameter convention as in createDebuggerProperty.
        int[] lineNo = new int[1];
        String sourceFile = "";
        String[] symbolFile = new String[] { "" };

        if(dsLocation.hasSourceLocation())
        {
            sourceFile = dsLocation.getSourceLocation(lineNo, symbolFile);
        }

        // Priority: source text if the location is source based and has one, then symbolic text if
        // symbolic based, then any address, else "invalid location".
        if(dsLocation.isSourceBased() && dsLocation.hasSourceLocation())
        {
            return sourceFile + ", line " + lineNo[0];
        }
        if(dsLocation.isSymbolicBased() && dsLocation.hasSymbolicLocation())
        {
            return dsLocation.getSymbolicLocation();
        }
        if(dsLocation.hasAddressLocation())
        {
            return "0x" + Long.toHexString(dsLocation.getAddressLocation());
        }

        return "invalid location";
    }

    /**
     * Sets the location.
     * 
     * @param property The location property
     * @param location The CCS debugger breakpoint location object containing the new values
     */
    private static void setLocationProperty(StringProperty property, IBreakpointLocationProperty location)
    {
        IBreakpointLocation dsLocation = location.getValue();
        String locationStr = makeSourceFormat(dsLocation);
        // If the text still equals the engine's formatted location, nothing is written.
        if(locationStr.equals((String)property.getValue()))
        {
            return;
        }

        String propertyStr = property.getValue().toString();
        // Text not in "file, line N" form is treated as a symbolic expression, passing the
        // evaluated l-value along when evaluation succeeds.
        if(!isSourceFormat(propertyStr))
        {
            ILValue lValue = BreakpointUtils.evaluateExpression(propertyStr);
            if(lValue != null)
            {
                dsLocation.setSymbolicLocation(propertyStr, lValue);
            }
            else
            {
                dsLocation.setSymbolicLocation(propertyStr);
            }
        }
        else
        {
            int comma = propertyStr.indexOf(", line");
            String sourceFile = propertyStr.substring(0, comma);
            int lineNo = (Integer.valueOf(propertyStr.substring(comma + ", line".length() + 1).trim())).intValue();
            dsLocation.setSourceLocation(lineNo, sourceFile);
        }

        // The edited location object is written back to the engine property.
        location.setValue(dsLocation);
    }

    /**
     * 
     * @param locationProperty
     * @return true if the text has the form "file, line N"
     */
    private static boolean isSourceFormat(String locationProperty)
    {
        int comma = locationProperty.indexOf(", line");
        if(comma > 0 && comma + ", line".length() < locationProperty.length())
        {
            String lineNum = locationProperty.substring(comma + ", line".length() + 1);
            lineNum = lineNum.trim();
            try
            {
                Integer.valueOf(lineNum);
                return true;
            }
            catch(NumberFormatException t)
            {
                // do nothing
            }
        }
        return false;
    }

    /*
     * Prints the property tree to standard output, for debugging.
     */
    public static void traversePrint(Property root, int level)
    {
        // The header is printed on every recursive call, before the null check.
        System.out.println("BreakpointPropertyFactory.traversePrint()");
                
        if (root == null){
            return;
        }
        
        // One tab of indent per tree level.
        for (int i=0; i<level;i++)
            System.out.print("\t");
            
        System.out.println(root.getName() + " " + root.getValue());
        
        Property[] children = root.getChildren();
        for (int i=0; i<children.length;i++)
            traversePrint(children[i], level+1); 
    }
}
