package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

/**
 * Stores the target information of a new breakpoint dialog's xml file.
 */
public class TargetInfo {
    
    /** Determines if the dialog is used with emulator, simulator, or desktop projects. */
    public static final int TYPE_EMU = 0;
    /**
     * The three type constants are consecutive ints starting at 0.
     */
    public static final int TYPE_SIM = 1;    
    public static final int TYPE_DSK = 2;
    
    /** What type of project does this pertain to, emulator, simulator or desktop? */
    public String type;

    /** This signifies which device family the new breakpoint dialog pertains to. */
    public String familyId;
    
    /** Which specific device of the family does this dialog pertain to. */
    public String subFamilyId;
    
    /** This signifies what revision of the device this new breakpoint dialog pertains to. */
    public String revision;    
    
    /**
     * Stores the target information of a new breakpoint dialog's xml file.
     * @param type - What type of project does this pertain to, emulator, simulator or desktop?
     * @param familyId - This signifies which device family the new breakpoint dialog pertains to.
     * @param subFamilyId - Which specific device of the family does this dialog pertain to.
     * @param revision - This signifies what revision of the device this new breakpoint dialog pertains to.
     */
    public TargetInfo(String type, String familyId, String subFamilyId, String revision) {
        // All four values are stored exactly as passed, with no validation, so any of them may be
        // null. The fields are public and can be reassigned later.
        this.type = type;
        this.familyId = familyId;
        this.subFamilyId = subFamilyId;
        this.revision = revision;
    }
    
}
