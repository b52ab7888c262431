/*
 * Maps each memory display format to the settings a renderer needs to show it: a display name, a
 * string format style, a DSP value type, a display width, a data size in bytes, and flags for
 * Q-value and IEEE support. Each constant fixes these values at compile time, and the getters only
 * return them. The static get method works in reverse, finding a format from its style and value
 * type by scanning the constants in declaration order. Because the first match wins, moving a
 * constant can change which one get returns.
 */
package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;

/**
 * Define data render type.
 */
public enum DisplayFormatType {
    /**
     * Arguments run name, style, value type, display width, data size, Q support, IEEE support,
     * then the Q display width last, after the two booleans.
     */
    C_STYLE_HEX_32("Hex 32 Bit - C Style",
            EnumStringFormatStyle.C_STYLE_HEX, EnumDspValueType.DSP_DATA32, 10,
            4, false, false, 10),
    TI_STYLE_HEX_32("Hex 32 Bit - TI Style",
            EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_DATA32, 8,
            4, false, false, 8),
    /**
     * Only the signed and unsigned integer formats pass true for Q support, and their Q width is
     * larger than their plain width, for example 12 against 24 here.
     */
    SIGNED_INTEGER_32("32 Bit Signed Integer",
            EnumStringFormatStyle.SIGNED_INTEGER, EnumDspValueType.DSP_DATA32,
            12, 4, true, false, 24),
    UNSIGNED_INTEGER_32("32 Bit Unsigned Integer",
            EnumStringFormatStyle.UNSIGNED_INTEGER,
            EnumDspValueType.DSP_UDATA32, 12, 4, true, false, 24),
    /**
     * Binary display width equals the bit count: 32 here, 16 and 8 for the smaller binary formats.
     */
    BINARY_32("32 Bit Binary", EnumStringFormatStyle.BINARY,
            EnumDspValueType.DSP_DATA32, 32, 4, false, false, 32),
    /**
     * Float formats set the IEEE flag and clear the Q flag.
     */
    REAL_32("32 Bit Float", EnumStringFormatStyle.REAL,
             EnumDspValueType.DSP_FLOAT, 20, 4, false, true, 20),
    IEEE_REAL("32 Bit IEEE Float", EnumStringFormatStyle.REAL,
            EnumDspValueType.DSP_IEEE_FLOAT, 20, 4, false, true, 20),
    SCIENTIFIC("32 Bit Exponential Float", EnumStringFormatStyle.SCIENTIFIC,
            EnumDspValueType.DSP_FLOAT, 22, 4, false, true, 22),
    IEEE_EXP_FLOAT("32 Bit IEEE Exponential Float",
            EnumStringFormatStyle.SCIENTIFIC,
            EnumDspValueType.DSP_IEEE_FLOAT, 22, 4, false, true, 22),
    /**
     * At every size, the C-style hex width is two more than the TI-style width: 10/8, 6/4, 4/2 and
     * 18/16.
     */
    C_STYLE_HEX_16("Hex 16 Bit - C Style Hex",
            EnumStringFormatStyle.C_STYLE_HEX, EnumDspValueType.DSP_DATA16, 6,
            2, false, false, 6),
    TI_STYLE_HEX_16("Hex 16 Bit - TI Style Hex",
            EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_DATA16, 4,
            2, false, false, 4),
    SIGNED_INTEGER_16("16 Bit Signed Integer",
            EnumStringFormatStyle.SIGNED_INTEGER, EnumDspValueType.DSP_DATA16,
            8, 2, true, false, 16),
    UNSIGNED_INTEGER_16("16 Bit Unsigned Integer",
            EnumStringFormatStyle.UNSIGNED_INTEGER,
            EnumDspValueType.DSP_UDATA16, 8, 2, true, false, 16),
    BINARY_16("16 Bit Binary", EnumStringFormatStyle.BINARY,
            EnumDspValueType.DSP_DATA16, 16, 2, false, false, 16),
    C_STYLE_HEX_8("Hex 8 Bit - C Style Hex", EnumStringFormatStyle.C_STYLE_HEX,
            EnumDspValueType.DSP_DATA8, 4, 1, false, false, 4),
    TI_STYLE_HEX_8("Hex 8 Bit - TI Style Hex",
            EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_DATA8, 2,
            1, false, false, 2),
    SIGNED_INTEGER_8("8 Bit Signed Integer",
            EnumStringFormatStyle.SIGNED_INTEGER, EnumDspValueType.DSP_DATA8,
            6, 1, true, false, 16),
    UNSIGNED_INTEGER_8("8 Bit Unsigned Integer",
            EnumStringFormatStyle.UNSIGNED_INTEGER,
            EnumDspValueType.DSP_UDATA8, 6, 1, true, false, 16),
    BINARY_8("8 Bit Binary", EnumStringFormatStyle.BINARY,
            EnumDspValueType.DSP_DATA8, 8, 1, false, false, 8),
    /**
     * The three Character constants share a name, a width of 3 and a data size of 1, and differ
     * only by value type, so get tells them apart by that type alone.
     */
    CHARACTER_8("Character", EnumStringFormatStyle.CHARACTER,
            EnumDspValueType.DSP_DATA8, 3, 1, false, false, 3),
    CHARACTER_16("Character", EnumStringFormatStyle.CHARACTER,
            EnumDspValueType.DSP_DATA16, 3, 1, false, false, 3),
    CHARACTER_1("Character", EnumStringFormatStyle.CHARACTER,
            EnumDspValueType.DSP_CHAR, 3, 1, false, false, 3),
    PACKED_CHARACTER("Packed Character", EnumStringFormatStyle.PACKED_CHAR,
            EnumDspValueType.DSP_DATA16, 3, 1, false, false, 3),
    PACKED_CHAR("Packed Char", EnumStringFormatStyle.PACKED_CHAR,
            EnumDspValueType.DSP_DATA8, 3, 1, false, false, 3),
    PACKED_CHAR1("Packed Char", EnumStringFormatStyle.PACKED_CHAR,
            EnumDspValueType.DSP_CHAR, 3, 1, false, false, 3),
    /**
     * The 40-bit integer formats use a data size of 8 bytes, the same as the 64-bit ones.
     */
    SIGNED_INTEGER_40("40 Bit Signed Integer",
            EnumStringFormatStyle.SIGNED_INTEGER, EnumDspValueType.DSP_DATA40,
            22, 8, true, false, 22),
    UNSIGNED_INTEGER_40("40 Bit Unsigned Integer",
            EnumStringFormatStyle.UNSIGNED_INTEGER,
            EnumDspValueType.DSP_UDATA40, 22, 8, true, false, 22),
    C_STYLE_HEX_64("Hex 64 Bit - C Style Hex",
            EnumStringFormatStyle.C_STYLE_HEX, EnumDspValueType.DSP_DATA64, 18,
            8, false, false, 18),
    TI_STYLE_HEX_64("Hex 64 Bit - TI Style Hex",
            EnumStringFormatStyle.TI_STYLE_HEX, EnumDspValueType.DSP_DATA64, 16,
            8, false, false, 16),
    SIGNED_INTEGER_64("64 Bit Signed Integer",
            EnumStringFormatStyle.SIGNED_INTEGER, EnumDspValueType.DSP_DATA64,
            26, 8, true, false, 26),
    UNSIGNED_INTEGER_64("64 Bit Unsigned Integer",
            EnumStringFormatStyle.UNSIGNED_INTEGER,
            EnumDspValueType.DSP_UDATA64, 26, 8, true, false, 26),
    REAL_64("64 Bit Float", EnumStringFormatStyle.REAL,
            EnumDspValueType.DSP_DOUBLE, 24, 8, false, true, 30),
    SCIENTIFIC_64("64 Bit Exponential Float", EnumStringFormatStyle.SCIENTIFIC,
            EnumDspValueType.DSP_DOUBLE, 28, 8, false, true, 28),
    /**
     * EXP_SCIENTIFIC_64 and SCIENTIFIC_64_1 share the SCIENTIFIC style and DSP_LDOUBLE type, so
     * get returns EXP_SCIENTIFIC_64 for that pair because it is declared first.
     */
    EXP_SCIENTIFIC_64("64-Bit Exponential Float", EnumStringFormatStyle.SCIENTIFIC,
            EnumDspValueType.DSP_LDOUBLE, 28, 8, false, true, 28),
    REAL_64_1("64 Bit Float", EnumStringFormatStyle.REAL,
            EnumDspValueType.DSP_LDOUBLE, 24, 8, false, true, 30),
    SCIENTIFIC_64_1("64 Bit Exponential Float", EnumStringFormatStyle.SCIENTIFIC,
            EnumDspValueType.DSP_LDOUBLE, 28, 8, false, true, 28);

    /** Format name. */
    private final String formatName;
    /** Format style. */
    private final EnumStringFormatStyle formatStyle;
    /** Value type. */
    private final EnumDspValueType dspType;
    /** Display size. */
    private final int displaySize;
    /** Data size. */
    private final int dataSize;
    /** True if support Q. */
    private final boolean supportQValue;
    /** Q size. */
    private final int displayQSize;
    /** True if support IEEE. */
    private final boolean supportIEEE;

    /** Constructor. */
    DisplayFormatType(String name, EnumStringFormatStyle style, EnumDspValueType type,
            int displaySize, int dataSize, boolean supportQ, boolean supportIEEE, 
            int displayQSize) {
        formatName = name;
        formatStyle = style;
        dspType = type;
        this.displaySize = displaySize;
        this.dataSize = dataSize;
        supportQValue = supportQ;
        this.displayQSize = displayQSize;
        this.supportIEEE = supportIEEE;
    }

    /**
     * Get format name.
     * @return the format name
     */
    public String getFormatName() {
        return formatName;
    }

    /**
     * Get format type.
     * @return Format type
     */
    public EnumStringFormatStyle getFormatType() {
        // Returns the string format style given at construction, not a DisplayFormatType.
        return formatStyle;
    }

    /**
     * Get value type.
     * @return Value type
     */
    public EnumDspValueType getDspType() {
        return dspType;
    }

    /**
     * Get display size.
     * @return Display size
     */
    public int getDisplaySize() {
        return displaySize;
    }
    
    /**
     * Get data size.
     * @return Data size
     */
    public int getDataSize() {
        // Number of bytes per value, for example 4 for the 32-bit formats and 2 for the 16-bit
        // numeric ones.
        return dataSize;
    }

    /**
     * Check if Q value is supported.
     * @return True if support and false if not
     */
    public boolean isQValueSupport() {
        return supportQValue;
    }

    /**
     * Get display Q size.
     * @return Display Q size
     */
    public int getDisplayQSize() {
        // Width used when values are shown as Q values; formats without Q support still carry a
        // width here.
        return displayQSize;
    }

    /**
     * Check if IEEE is supported.
     * @return True if supported and false if not.
     */
    public boolean isIEEESupport() {
        return supportIEEE;
    }

    /**
     * Get the format type.
     * @param formatStyle Format type to compare against
     * @param dspValueType Value type to compare against
     * @return First format type matching both. Null if none.
     */
    public static DisplayFormatType get(EnumStringFormatStyle formatStyle,
            EnumDspValueType dspValueType) {
        // Linear scan in declaration order. Passing null for either argument makes each equals
        // test false, so the method returns null.
        for (DisplayFormatType format : values()) {
            if (format.formatStyle.equals(formatStyle)
                    && format.dspType.equals(dspValueType)) {
                return format;
            }
        }
        // Reached when no constant pairs the style with the type, for example BINARY with
        // DSP_FLOAT.
        return null;
    }
}
