/*
 * Bit flags are OR-ed into one integer mask that selects the breakpoint icon, and a flag is set
 * when mask & bit is non-zero; for example, enabled_bit | hardware_bit gives 3.
 */
package com.ti.ccstudio.debug.internal.breakpoint;

/**
 * Lists the bit to set to indicate which icon to display.
 */
public interface IIconBitmask {
    /**
     * Covers the top four bits at once, so as an int it is negative, and it overlaps none of the
     * single-bit flags below.
     */
    public static final Integer installed_bit = (Integer) (0xF0000000); // 0b11110000000000000000000000000000
    public static final Integer enabled_bit = 1; // 0b00000000000000000000000000000001
    public static final Integer hardware_bit = 1<<1; // 0b00000000000000000000000000000010
    public static final Integer intrusive_bit = 1<<2; // 0b00000000000000000000000000000100
    public static final Integer counter_bit = 1<<3; // 0b00000000000000000000000000001000
    public static final Integer watchpoint_bit = 1<<4; // 0b00000000000000000000000000010000
    public static final Integer watchpoint_read_bit = 1<<5; // 0b00000000000000000000000000100000
    public static final Integer watchpoint_write_bit = 1<<6; // 0b00000000000000000000000001000000
    public static final Integer nonDefaultAction_bit = 1<<7; // 0b00000000000000000000000010000000
    public static final Integer condition_bit = 1<<8; // 0b00000000000000000000000100000000
    public static final Integer unresolved_bit = 1<<9; // 0b00000000000000000000001000000000
    
    /**
     * Bits 10 to 20 are unassigned; hit and triggered use bits 21 and 22.
     */
    public static final Integer hit_bit = 1<<21; // 0b00000000001000000000000000000000

    public static final Integer triggered_bit = 1<<22; // 0b00000000010000000000000000000000
}
