package com.ti.ccstudio.debug.ui.targetStatus.view;

import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusInfo;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;
import com.ti.ccstudio.ui.multiline.tooltip.MultilineTooltipData;
import com.ti.ccstudio.ui.multiline.tooltip.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the Target Status View Tree Object, also known as the Model
 * in Model Viewer Controller terminology. 
 */
public class 
TreeObject

{
    private String name;
    private String boardName;
    private TreeObject parent;
    /**
     * Both constructors overwrite this default, so it only matters to code that reads the field
     * before a constructor body runs.
     */
    private TreeObject.Type type = Type.BOARD;
    private ArrayList<TreeObject> children;
    private boolean defaultSelection = false;
    private String iconName;
    public static String UNAVAILABLE = "Unavailable";
    public static   String UNAVAILABLE_TOOLTIP = "The device is either not connected or not visible.";
    /**
     * Must stay in step with the Show menu: getTypeFromShowMenuIndex maps more indices than this,
     * so changing the menu order or length means revisiting this count too.
     */
    public static int HIDABLE_TYPES_COUNT = 8;
    
    /**
     * Identifies the type (or icon to be used for this TreeObject)
     */
    public enum Type {
        UNKNOWN,
        LAUNCH,
        EMULATOR,
        BOARD,
        DEVICE,
        ROUTER,        
        SUBPATH,
        CPU,
        PERIPERAL,
        BYPASS,  // device bypass
        STACKFRAME,
        CUSTOM,
        INDICATOR;
    };
    
    
    /**
     * This is the list of TreeObjects that are visible
     * by default.
     */
    public static List SHOW_BY_DEFAULT = 
        Arrays.asList(new Object[]{
            Type.DEVICE, Type.ROUTER, 
            Type.SUBPATH, Type.CPU, 
            Type.BYPASS});
    
    /**
     * Constructor -- default icon
     * 
     */
    public TreeObject(String name, Type type, String boardName, boolean defaultSelection) {
        // The default icon is the type name from getTypeName, so an unmapped type gets
        // "system_error".
        this(name, type, getTypeName(type),  boardName, defaultSelection);
    }

    /**
     * Constructor -- custom icon
     * @param name
     * @param type
     * @param iconName
     * @param boardName
     * @param defaultSelection
     */
    public TreeObject(String name, Type type,  String iconName, String boardName, boolean defaultSelection) {
        this.name = name;
        this.boardName = boardName;
        this.type = type;
        this.iconName = iconName;
        this.children = new ArrayList<TreeObject>();
        this.defaultSelection = defaultSelection;
    }
    
    /**
     * The copy keeps name, type, icon, board name and default selection but has no parent and an
     * empty child list, so it can be attached to another tree.
     */
    public TreeObject copyWithoutChildren() {
        return new TreeObject(this.name, this.type, this.iconName, this.boardName, this.defaultSelection);
    }
    
    public String getName() {
        return name;
    }
    
    public void setParent(TreeObject parent) {
        this.parent = parent;
    }
    
    public TreeObject getParent() {
        return parent;
    }
    
    public String toString() {
        return getName();
    }
    
    /**
     * This is the way we can tell the type of the target, ie device is a CPU,
     * PGE, etc.
     */
    public Type getType() {
        return type;
    }
    
    
    /**
     * Returns the icon name
     */
    public String getIconName(){
        return iconName;
    }
    
    public boolean isDefaultSelection(){
        return defaultSelection;
    }
    
    /**
     * Returns the full TreeObject type name (without .png) for
     * the default icon name associated with the given 
     * TreeObject type.
     */
    public static String getTypeName(Type type) {
        // Starts as the UNKNOWN icon so that any type without a case, such as CUSTOM, still gets a
        // usable icon name.
        String name = "system_error";
        switch (type) {
        case UNKNOWN:
            name = "system_error"; 
            break;
        
        case LAUNCH:
            name = "launch";
            break;
            
        case EMULATOR:
            name = "system";
            break;
            
        case BOARD:
            name = "board";
            break;
            
        case DEVICE:
            name = "device";
            break;
            
        case ROUTER:
            name = "router";
            break;
            
        case CPU:
            name = "cpu";
            break;
            
        case SUBPATH:
            name = "subpath";
            break;
            
        case PERIPERAL:                
            name = "nondebug";
            break;
            
        case BYPASS:
            name = "bypass";
            break;
            
        case STACKFRAME:
            name = "stackframe";
            break;
            
        case INDICATOR:
            name = "indicator";
            break;
            
        default:
            // CUSTOM reaches this branch; the name stays "system_error".
            System.out.println("TreeObject.getTypeName" + type);
        }
            
        return name;
    }
    
    /**
     * Returns the Type based on the icon name. 
     * This used to determine the type and operation.
     * @param dbIconName Icon name is derived from the target name
     * @return the TreeObjectType that corresponds to the icon name
     */
    public static Type getTypeForIcon(String dbIconName) {
    
        // Throws NullPointerException on a null name. Only these seven names are recognised;
        // "connection" maps to EMULATOR even though getTypeName gives EMULATOR the icon "system",
        // so the two methods are not inverses.
        if (dbIconName.equals("connection")) return Type.EMULATOR;
        if (dbIconName.equals("device")) return Type.DEVICE;
        if (dbIconName.equals("router")) return Type.ROUTER;
        if (dbIconName.equals("subpath")) return Type.SUBPATH;
        if (dbIconName.equals("cpu")) return Type.CPU;
        if (dbIconName.equals("board")) return Type.BOARD;
        if (dbIconName.equals("bypass")) return Type.BYPASS;
        
        System.out.println("TreeObject.getType()" + dbIconName);
        return Type.UNKNOWN;
    }
    
    /**
     * This is the function to map the Show menu index
     * (order of ShowMenu) to the Type
     * 
     * @param index   Index in the list
     * @return        The Treeobject Type that corresponds to the index
     */
    public static Type getTypeFromShowMenuIndex(int index) {
        // Indices 0 to 9 follow the Show menu order and must match getShowMenuIndexFromType case
        // for case; anything else logs and yields UNKNOWN.
        switch (index) { 
            case 0 : return TreeObject.Type.EMULATOR;
            case 1 : return TreeObject.Type.BOARD;
            case 2 : return TreeObject.Type.DEVICE;
            case 3 : return TreeObject.Type.ROUTER;
            case 4 : return TreeObject.Type.SUBPATH;
            case 5 : return TreeObject.Type.CPU;
            case 6 : return TreeObject.Type.BYPASS;
            case 7 : return TreeObject.Type.STACKFRAME;
            case 8 : return TreeObject.Type.LAUNCH;
            case 9 : return TreeObject.Type.INDICATOR;
            default: {
            System.out.println("TreeObject.getType()" + index);
            return TreeObject.Type.UNKNOWN;
            }
        }
    }

    
    /**
     * Returns the menu item index (order of ShowMenu) for the given type. 
     * This is used to initialize the context menu
     * 
     * @param type   TreeObject type
     * @return       The index of the menuItem that corresponds to the type, or -1
     */    
    public static int getShowMenuIndexFromType(Type type) {
        // Types with no menu entry (UNKNOWN, PERIPERAL, CUSTOM) return -1, so callers must check
        // before using the result as an index.
        switch (type) { 
            case EMULATOR : return 0; 
            case BOARD    : return 1;
            case DEVICE   : return 2;
            case ROUTER   : return 3;
            case SUBPATH  : return 4;
            case CPU      : return 5;
            case BYPASS   : return 6;
            case STACKFRAME : return 7;
            case LAUNCH    : return 8;
            case INDICATOR : return 9;
            default: {
                return -1;
            }
        }       
        
    }
    
    
    /**
     * Add the child and set its parent to be the current one
     * @param child
     */
    public void addChild(TreeObject child) {
        // The child is not removed from any earlier parent's list, so adding it to a second parent
        // leaves it listed under both while its parent points to the last one.
        children.add(child);
        child.setParent(this);
    }
    
    /**
     * Removes a child from the Tree.
     * Sets its parent to null
     * @param child
     */
    public void removeChild(TreeObject child) {
        // The parent is cleared even if the child was not in this list.
        children.remove(child);
        child.setParent(null);
    }
    
    public TreeObject [] getChildren() {
        // Returns a new array, so changes to it do not change the tree.
        return children.toArray(new TreeObject[children.size()]);
    }
    
    public boolean hasChildren() {
        
        if (children.size() > 0)
            return true;
        
        return false;
    }
    
    /**
     * Returns a string for the tooltip, or UNAVAILABLE if no status
     * value is present.
     */
    public String getProperties(){
        
        // formatProperties gives null only when entries exist and none has a value, so an empty
        // status list yields "" here, not UNAVAILABLE.
        String properties = formatProperties(getStatusInfo());
        
        if (properties == null){
            properties = UNAVAILABLE;
        }
        
        return properties;
    }
    
    /**
     * Returns the data to display the multiline tooltip in the Status View
     */
    public MultilineTooltipData getMultilineTooltipData(){
        MultilineTooltipData data = 
            new MultilineTooltipData(this.getName(), null);

        TargetStatusInfo[] statusInfoList = this.getStatusInfo();
        
        String properties = formatProperties(statusInfoList);
        
        // A null properties string means there was status info but every value was null; any other
        // result, including "", lists the visible entries by name.
        if (properties != null){
            for (TargetStatusInfo statusInfo : statusInfoList) {
                if (statusInfo.isVisibleInStatusView()) {
                    String value = statusInfo.getValue();
                    String name = statusInfo.getName();
                    data.addIndentedItem(name, value);
                }
            }
        }
        else{
            data.addIndentedItem(UNAVAILABLE_TOOLTIP, null);
        }

        return data;
    }
    
    /**
     * Returns the TargetStatusInfo for this object
     */
    public TargetStatusInfo[] getStatusInfo() {
        String id = this.getId();
        
        // If this TreeObject is SUBPATH, we need to check the TargetData
        // for the info associated with its child
        if (this.type == Type.SUBPATH) {
            // A SUBPATH carries no status of its own; its first child's id is used, and with no
            // children its own id is kept.
            TreeObject children[] = this.getChildren();
            if (children.length > 0) {
                id = children[0].getId();
            }
        }
        
        TargetData targetData = TargetStatusManager.INSTANCE.getTargetData();
        
        // Without target data there is no status, so this returns an empty array, which the
        // callers show as no properties.
        if (targetData == null){
            return new TargetStatusInfo[0];
        }
        return targetData.getTargetStatusInfo(id, this.type);
    }
    
    
    /**
     * Formats the visible, valid property values into a comma-separated String.
     * 
     * Returns an empty string for a null or empty list, and null if
     * none of the entries has a value.
     */
    private String formatProperties(
            TargetStatusInfo[] statusInfoList){
        
        int numberOfVisibleProperties = 0;
        boolean statusPropertyExists = false;
        String formattedString = "";
        
        // A null or empty list skips the loop and returns "", never null.
        if (statusInfoList != null && statusInfoList.length > 0){
            for (TargetStatusInfo statusInfo : statusInfoList) {
                String value = statusInfo.getValue();
                // Any non-null value counts as present, even on an entry that is hidden or fails
                // the validity check, so a hidden entry can stop the result becoming null.
                if (value != null){
                    statusPropertyExists = true;
                }
                if (statusInfo.isVisibleInStatusView()) {
                    if (Util.isStringValid(value) == true){
                        // The post-increment adds a separator before every value except the first,
                        // for example "a, b, c" from three valid values.
                        if (numberOfVisibleProperties++ > 0){
                            formattedString += ", ";
                        }
                        formattedString += value;
                    }
                }
            }
            
            if (statusPropertyExists == false){
                formattedString = null;
            }
        }
        
        return formattedString;
    }
    
    /**
     * This allows the TreeObject to adapt to the required type.
     * 
     */
    public Object getAdapter(Class required) {
        return null;
    }
    
    /**
     * A plain TreeObject is never debuggable.
     */
    public boolean isDebuggable() {
       return false;
    }
    
    /**
     * Returns the id, prefixed with the board name if there is one.
     */
    public String getId() {
        // With board "B" and name "cpu0" the id is "B/cpu0"; with no board it is just the name.
        if (boardName == null){
            return name;
        } else{
            return boardName + "/" + name;
        }
    }    
}
