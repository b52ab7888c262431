/*
 * Defines the shared base for the memory load/save wizard pages and the catalogues those pages
 * choose from: data file formats with their file-dialog filters and engine format codes, bit
 * widths, and supported file formats with load/save flags. The constructor leaves the page
 * incomplete, and the static and instance lookups turn a display name or numeric code back into a
 * catalogue entry. getWizard and getDebugContext reach the hosting LoadSaveMemoryWizard. Each
 * subclass supplies validation and the saving and restoring of its widget values.
 */
package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.debug.engine.IMemoryAccess;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.wizard.WizardPage;

public abstract class MemoryDumperWizardPage extends WizardPage {
    /**
     * Each constant ties a display name to a file-dialog filter label and pattern, a selectable
     * flag, a numeric format code and an engine file format. The codes 1, 2, 3, 4, 6, 5, 8 and -1
     * are all distinct, so getFormatName matches at most one entry. COFF, RAW and ALL carry no
     * engine file format (null), and only ADDRESS_UNIT, COFF and RAW are marked selectable.
     */
    public enum FileFormatType {
        HEX("Hex", "TI Data Format (*.dat)",
            "*.dat", false, 1, IMemoryAccess.FileFormat.FIO_CSTYLEHEX),
        INT("Integer", "TI Data Format (*.dat)",
            "*.dat", false, 2, IMemoryAccess.FileFormat.FIO_SIGNINT),
        LONG("Long", "TI Data Format (*.dat)",
            "*.dat", false, 3, IMemoryAccess.FileFormat.FIO_SIGNLONG),
        FLOAT("Float", "TI Data Format (*.dat)",
            "*.dat", false, 4, IMemoryAccess.FileFormat.FIO_FLOAT),
        ADDRESS_UNIT("Addressable Unit", "TI Data Format (*.dat)",
                     "*.dat", true, 6, IMemoryAccess.FileFormat.FIO_ADDRESSABLE_UNIT),
        COFF("COFF", "COFF Format (*.out)",
             "*.out", true, 5, null),
        RAW("Raw Data", "Raw Data Format (*.bin)",
            "*.bin", true, 8, null),
        ALL("All", "All (*)",
            "*", false, -1, null);
        
        private final String formatName;
        private final String filterName;
        private final String filterExtension;
        private final boolean selectable;
        private final int format;
        private final IMemoryAccess.FileFormat dspFileFormat;
        
        FileFormatType(final String formatName,
                       final String filterName,
                       final String filterExtension,
                       final boolean selectable,
                       final int format,
                       final IMemoryAccess.FileFormat dspFileFormat) {
            this.formatName = formatName;
            this.filterName = filterName;
            this.filterExtension = filterExtension;
            this.selectable = selectable;
            this.format = format;
            this.dspFileFormat = dspFileFormat;
        }
        
        public String getFormatName() {
            return formatName;
        }
        
        public String getFilterName() {
            return filterName;
        }
        
        public String getFilterExtension() {
            return filterExtension;
        }
        
        public boolean isSelectable() {
            return selectable;
        }
        
        public int getFormat() {
            return format;
        }
        
        public IMemoryAccess.FileFormat getDspFileFormat() {
            return dspFileFormat;
        }
    }

    /**
     * Bit widths keyed by their display string, which getTypeSize compares exactly, so "16 bits"
     * yields 16.
     */
    protected enum TypeSize {
        BIT8("8 bits", 8),
        BIT16("16 bits", 16),
        BIT32("32 bits", 32),
        BIT64("64 bits", 64);
        
        private final String formatName;
        private final int bitSize;
        
        TypeSize(final String formatName, final int bitSize) {
            this.formatName = formatName;
            this.bitSize = bitSize;

        }
        
        public String getFormatName() {
            return formatName;
        }

        public int getSize() {
            return bitSize;
        }
    }

    /**
     * Fields are package-visible and read directly; ELF and HEX allow loading but not saving,
     * while the other four allow both.
     */
    public enum SupportedFileFormatType {
        TI_DATA("TI Data", true, true),
        TI_RAW("TI Raw Data", true, true),
        Coff("COFF", true, true),
        ELF("ELF", true, false),
        HEX("Hex", true, false),
        Binary("Binary", true, true);
            
        String displayString;
        boolean supportLoad;
        boolean supportSave;
            
        SupportedFileFormatType(String name,
                                boolean allowLoad,
                                boolean allowSave) {
          displayString = name;
          supportLoad = allowLoad;
          supportSave = allowSave;
        }
    }
    
    public MemoryDumperWizardPage(String pageName, String title,
                                  String description) {
        super(pageName);

        // The page starts incomplete, so the wizard cannot finish until a subclass calls
        // setPageComplete(true).
        setPageComplete(false);
        setTitle(title);
        setDescription(description);
    }

    /**
     * Linear scan by display name that returns null when nothing matches; a null argument throws
     * NullPointerException because equals is called on it.
     */
    protected static FileFormatType getFormatType(String fileFormatName) {
        for (FileFormatType f : FileFormatType.values()) {
            if (fileFormatName.equals(f.formatName)) {
                return f;
            }
        }
        return null;
    }
    
    /**
     * Unknown codes fall back to the HEX name, so code 7 gives "Hex" while code -1 gives "All".
     */
    protected String getFormatName(final int fileFormat) {
        for (FileFormatType f : FileFormatType.values()) {
            if (f.format == fileFormat) {
                return f.formatName;
            }
        }
        
        return FileFormatType.HEX.formatName;
    }

    /**
     * Returns -1 when the name is not one of the four widths, so "12 bits" gives -1.
     */
    protected int getTypeSize(final String formatName) {
        for (TypeSize f : TypeSize.values()) {
            if (formatName.equals(f.formatName)) {
                return f.bitSize;
            }
        }
        
        return -1;
    }

    /**
     * The cast assumes the page is hosted by a LoadSaveMemoryWizard; any other wizard type throws
     * ClassCastException here and in getDebugContext.
     */
    @Override
    public LoadSaveMemoryWizard getWizard() {
        return (LoadSaveMemoryWizard) super.getWizard();
    }

    public IAdaptable getDebugContext() {
        return getWizard().getDebugContext();
    }

    /**
     * The base implementation accepts every update and ignores forceReset; subclasses that rebuild
     * their state override it.
     */
    public boolean update(boolean forceReset) {
        return true;
    }

    /**
     * Subclasses report whether their inputs are usable, persist widget values and reload them;
     * the save method returns a success flag.
     */
    public abstract boolean hasValidData();

    public abstract boolean saveWidgetValues();

    public abstract void restoreWidgetValues();
}
