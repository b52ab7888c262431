package com.ti.common.core;

import java.util.Locale;

/**
 * Common enumerations describing devices, endianness, output formats and tool chains.
 */
public interface ICommonTypes {
    
    /**
     * Device variants (processor cores).
     */
    @SuppressWarnings("nls")
    enum DeviceVariant {
        ARM7,
        ARM9,
        ARM11,
        CORTEX_A8,
        CORTEX_A9,
        CORTEX_A15,
        CORTEX_M3,
        CORTEX_M4,
        CORTEX_R4,
        C27XX,
        C28XX,
        C54XX,
        C55XX,
        C55XPLUS,
        C62XX,
        C64XX,
        C64XPLUS,
        C66XX,
        C67XX,
        C67XPLUS,
        C674X,
        MSP430,
        EVE,
        ARP32,
        IVAHD,
        PRU,
        CLA,
        CUSTOM,
        UNKNOWN;
        
        /**
         * These spellings are used both for parsing and by toString, so fromString(v.toString())
         * returns v for every value.
         */
        private static final String STR__CORTEX_A8 = "CortexA8";
        private static final String STR__CORTEX_A9 = "CortexA9";
        private static final String STR__CORTEX_A15 = "CortexA15";
        private static final String STR__CORTEX_M3 = "CortexM3";
        private static final String STR__CORTEX_M4 = "CortexM4";
        private static final String STR__CORTEX_R4 = "CortexR4";
        private static final String STR__C55XPLUS = "C55X+";
        private static final String STR__C64XPLUS = "C64X+";
        private static final String STR__C67XPLUS = "C67X+";
        private static final String STR__CUSTOM = "Custom";

        /**
         * Tries to convert the given string to {@link DeviceVariant}. 
         * Leading and trailing whitespace is removed, the special names are matched exactly,
         * other names are matched in upper case. 
         * If no matching value found an {@code UNKNOWN} is returned.
         * 
         * @param s A variant string. If it is empty or null {@code null} is returned.
         * @return A {@link DeviceVariant} or {@code null} if the given string was empty
         */
        static public DeviceVariant fromString(String s) {
            // Empty or whitespace-only input returns null, not UNKNOWN, so callers can tell "not
            // set" from "unrecognized".
            if (s == null || (s = s.trim()).length() == 0) {
                return null;
            }
            // Special names are matched case-sensitively, so "cortexa8" falls through to valueOf
            // and does not match CORTEX_A8, because the enum name has an underscore.
            if (s.equals(STR__CORTEX_A8)) {
                return CORTEX_A8;
            }
            if (s.equals(STR__CORTEX_A9)) {
                return CORTEX_A9;
            }
            if (s.equals(STR__CORTEX_A15)) {
                return CORTEX_A15;
            }
            if (s.equals(STR__CORTEX_M3)) {
                return CORTEX_M3;
            }
            if (s.equals(STR__CORTEX_M4)) {
                return CORTEX_M4;
            }
            if (s.equals(STR__CORTEX_R4)) {
                return CORTEX_R4;
            }
            if (s.equals(STR__C55XPLUS)) {
                return C55XPLUS;
            }
            if (s.equals(STR__C64XPLUS)) {
                return C64XPLUS;
            }
            if (s.equals(STR__C67XPLUS)) {
                return C67XPLUS;
            }
            if (s.equals(STR__CUSTOM)) {
                return CUSTOM;
            }
            try {
                // Locale.ENGLISH keeps upper-casing stable in locales such as Turkish, where "i"
                // would otherwise not map to "I".
                return valueOf(s.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                // Every unmatched non-empty string gives UNKNOWN; "UNKNOWN" itself also maps to
                // it.
                return UNKNOWN;
            }
        }
        
        @Override
        public String toString() {
            if (this == CORTEX_A8) {
                return STR__CORTEX_A8;
            }
            if (this == CORTEX_A9) {
                return STR__CORTEX_A9;
            }
            if (this == CORTEX_A15) {
                return STR__CORTEX_A15;
            }
            if (this == CORTEX_M3) {
                return STR__CORTEX_M3;
            }
            if (this == CORTEX_M4) {
                return STR__CORTEX_M4;
            }
            if (this == CORTEX_R4) {
                return STR__CORTEX_R4;
            }
            if (this == C55XPLUS) {
                return STR__C55XPLUS;
            }
            if (this == C64XPLUS) {
                return STR__C64XPLUS;
            }
            if (this == C67XPLUS) {
                return STR__C67XPLUS;
            }
            if (this == CUSTOM) {
                return STR__CUSTOM;
            }
            // Values without a special spelling print their enum name, such as "C28XX".
            return super.toString();
        }
    }    
    
    /**
     * Device families.
     */
    enum DeviceFamily {
        ARM,
        C2000,
        C5400,
        C5500,
        C6000,
        MSP430,
        EVE,
        ARP32,
        IVAHD,
        PRU,
        CLA,
        UNKNOWN;
        
        /**
         * The identifier used for the ARM family.
         */
        @SuppressWarnings("nls")
        private static final String STR__TMS470 = "TMS470";
        
        /**
         * A string identifier of the family. 
         * 
         * @return "TMS470" for ARM, the enum name otherwise.
         */
        public String getId() {
            // ARM uses the TMS470 id, so getId() and fromString() round-trip for every family.
            return (this == ARM) ? STR__TMS470 : name();
        }

        /**
         * Tries to convert the given string to {@link DeviceFamily}. 
         * Leading and trailing whitespace is removed, "TMS470" maps to ARM, other names are
         * matched in upper case. 
         * If no matching value found an {@code UNKNOWN} is returned.
         * 
         * @param s A family string. If it is empty or null {@code null} is returned.
         * @return A {@link DeviceFamily} or {@code null} if the given string was empty.
         */
        static public DeviceFamily fromString(String s) {
            if (s == null || (s = s.trim()).length() == 0) {
                return null;
            }
            // The match is exact; "ARM" also maps to ARM through valueOf.
            if (s.equals(STR__TMS470)) {
                return ARM;
            }
            try {
                return valueOf(s.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                return UNKNOWN;
            }
        }
    }
    
    /**
     * Endianness type defined as a java enumeration. CCS sometimes
     * stores options in a form of "<i>big (BE8)</i>" which represents that endianness is big 
     * with BE8 mode.
     */
    @SuppressWarnings("nls")
    public enum Endianness {
        /**
         * Little mode
         */
        LITTLE,
        /**
         * Big mode.
         */
        BIG,
        /**
         * Big mode BE8.
         */
        BE8,
        /**
         * Big mode BE32.
         */
        BE32,
        /**
         * Meta value for unrecognized settings.
         */
        UNKNOWN;
        
        /**
         * Little endianness used in strings.
         */
        private static final String STR__LITTLE = "little";
        
        /**
         * Big endianness used in strings.
         */
        private static final String STR__BIG = "big";
        
        /**
         * BE8 big endian representation string.
         */
        private static final String STR__BE8 = "be8";
        
        /**
         * BE32 big endian representation string.
         */
        private static final String STR__BE32 = "be32";
        
        /**
         * Tries converting the given string to an instance of {@link Endianness}.
         * Leading and trailing whitespace is removed. This method
         * uses following conversion table; other strings are matched in upper case against
         * the enum names, and {@code UNKNOWN} is returned if nothing matches.
         * 
         * <table border="1">
         * <tr>
         * <th>String</th>
         * <th>ICommonTypes</th>
         * </tr>
         * <tr>
         * <td>"little"</td>
         * <td>LITTLE</td>
         * </tr>
         * <tr>
         * <td>"big"</td>
         * <td>BIG</td>
         * </tr>
         * <tr>
         * <td>"be8" or "big (BE8)"</td>
         * <td>BE8</td>
         * </tr>
         * <tr>
         * <td>"be32" or "big (BE32)"</td>
         * <td>BE32</td>
         * </tr>
         * </table>
         * 
         * @param s A non empty string
         * @return An {@link Endianness} object or null if the given string was empty.
         */
        static public Endianness fromString(String s) {
            if (s == null || (s = s.trim()).length() == 0) {
                return null;
            }
            if (s.equals(STR__LITTLE)) {
                return LITTLE;
            }
            if (s.equals(STR__BIG)) {
                return BIG;
            }
            // The "big (BE8)" form is accepted for input only. toString gives "be8", so the long
            // form is not kept.
            if (s.equals(STR__BE8) || s.equals("big (BE8)")) { //$NON-NLS-1$
                return BE8;
            }
            if (s.equals(STR__BE32) || s.equals("big (BE32)")) { //$NON-NLS-1$
                return BE32;
            }
            try {
                // Upper-cased names also match, so "LITTLE" or "Be8" work, and "BIG (BE8)" falls
                // to UNKNOWN.
                return valueOf(s.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                return UNKNOWN;
            }
        }
        
        @Override
        public String toString() {
            if (this == LITTLE) {
                return STR__LITTLE;
            }
            if (this == BIG) {
                return STR__BIG;
            }
            if (this == BE8) {
                return STR__BE8;
            }
            if (this == BE32) {
                return STR__BE32;
            }
            // Only UNKNOWN reaches this line and prints "UNKNOWN", which parses back to UNKNOWN.
            return super.toString();
        }
    }
    
    /**
     * Output file formats.
     */
    enum OutputFormat {
        COFF,
        ELF;
        
        /**
         * Tries to convert the given string to {@link OutputFormat}. 
         * Leading and trailing whitespace is removed and the name is matched in upper case. 
         * If no matching value found an {@code COFF} is returned.
         * 
         * @param s A non empty string
         * @return An {@link OutputFormat} object or null if the given string was empty.
         */
        static public OutputFormat fromString(String s) {
            if (s == null || (s = s.trim()).length() == 0) {
                return null;
            }
            try {
                return valueOf(s.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                // Unrecognized formats default to COFF, not an unknown marker, so bad input cannot
                // be told apart from real COFF.
                return COFF;
            }
        }
    }
    
    /**
     * Tool chain vendors.
     */
    enum ToolChain {
        /**
         * TI compiler tools
         */
        TI,
        /**
         * GNU compiler collection
         */
        GNU,
        /**
         * Microsoft compiler tools
         */
        MICROSOFT;
        
        /**
         * Tries to convert the given string to {@link ToolChain}. 
         * Leading and trailing whitespace is removed and the name is matched in upper case. 
         * If no matching value found an {@code TI} is returned.
         * 
         * @param s A non empty string
         * @return An {@link ToolChain} object or null if the given string was empty.
         */
        static public ToolChain fromString(String s) {
            if (s == null || (s = s.trim()).length() == 0) {
                return null;
            }
            try {
                return valueOf(s.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException ex) {
                // Unrecognized tool chains default to TI, so a misspelled "gnu " variant such as
                // "gcc" becomes TI.
                return TI;
            }
        }
    }
}
