/*
 * Collects the parameters for loading a target's memory from a file or saving it to a file, as a
 * two-page JFace wizard. The constructor takes an operation code (1 load, 2 save) and derives the
 * prefix, window title and help-context id from it. addPages then builds the file selection page
 * and the memory block page. performFinish validates and saves each page, reads the stored values
 * back from the dialog settings into the wizard's fields, and copies them into a
 * LoadSaveMemoryOperationParameters object that getData returns. Cancelling, or any validation
 * failure, leaves getData returning null.
 */
package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.IDspValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard class to collect information about Memory loading / saving parameters.
 * The class is responsible for all dialog pages and it's look and behavior.
 *
 */
public class LoadSaveMemoryWizard extends Wizard
{
    /** Dialog page for selecting the file and its format. */
    private MemoryDumperFileSelectionPage mainPage;
    /** Dialog page for the memory block parameters. */
    private MemoryDumperMemoryBlockPage memoryBlockInfoPage;
    
    /** Prefix identifying the operation ("MemoryLoad" or "MemorySave"). */
    private String fPrefix = null;

    /** Dialog result - data selected by user. 
     * If user cancels the dialog, userData will be null.*/
    private LoadSaveMemoryOperationParameters userData = null;
    
    /** Wizard properties data container. See performFinish(). */
    private String filepath = null;
    /**
     * Taken from the file page directly in performFinish, while filepath is read back from the
     * dialog settings.
     */
    private String absolutePath = null;
    private boolean useFileHeaderOption = false;
    /**
     * Both arrays come from the dialog settings and may be null when nothing was stored; the
     * parameters constructor guards against that.
     */
    private String[] dataSizeList;
    private String[] addressList;
    private int memoryPageNumber;
    private int typeSize;
    private boolean swap;
    private boolean append = false;

    private MemoryDumperWizardPage.SupportedFileFormatType fileType;
    /**
     * Either the result of memoryBlockInfoPage.getSupportedType or of
     * MemoryDumperWizardPage.getFormatType, depending on newFormat; null unless a type was stored
     * and the file type is TI_DATA.
     */
    private Object formatType;
    private int formatTypeIndex;
    
    private Shell fParentShell;
    private IAdaptable fCurrentDebugContext;
    private ThreadDMContext fCurrentThreadDMContext;
    private String fHelpContext = null;
    /**
     * 1 for load, 2 for save; any other value leaves fPrefix null, the title empty and the page
     * titles empty.
     */
    private int fOperation;

    /**
     * Decides in performFinish which lookup turns the stored type string into formatType.
     */
    private boolean newFormat;

    /**
     * Holds the user's choices as they stood when Finish succeeded; setters let callers adjust the
     * values before running the operation.
     */
    public static class LoadSaveMemoryOperationParameters
    {
        /**
         * Leaves both lists empty and every other field at its default value.
         */
        LoadSaveMemoryOperationParameters(){}
        LoadSaveMemoryOperationParameters(
                LoadSaveMemoryWizard parent)
        {
            this.operation = parent.fOperation;
            this.path = parent.filepath;
            this.fileType = parent.fileType;
            this.absolutePath = parent.absolutePath;
            this.useFileHeader = parent.useFileHeaderOption;
            this.format = parent.formatType;
            this.formatTypeIndex = parent.formatTypeIndex;
            // A null array keeps the empty ArrayList default, so getAddressList and
            // getDataSizeList return empty arrays rather than failing; Arrays.asList wraps the
            // wizard's array without copying it, giving a fixed-size list.
            if (parent.addressList != null)
                this.addressList = Arrays.asList(parent.addressList);
            if ( parent.dataSizeList != null )
                this.dataSizeList = Arrays.asList(parent.dataSizeList);
            this.typeSize = parent.typeSize;
            this.swap = parent.swap;
            this.append = parent.append;
            this.pageNumber = parent.memoryPageNumber;
            this.prefix = parent.fPrefix;
        }

        private List<String> dataSizeList = new ArrayList<String>();
        private int typeSize;
        private List<String> addressList = new ArrayList<String>();
        private MemoryDumperWizardPage.SupportedFileFormatType fileType;
        private Object format;
        private int formatTypeIndex;

        private int pageNumber;
        private boolean swap;
        private boolean append;

        private int operation;
        private String path;
        private String absolutePath;
        private String prefix;
        private boolean useFileHeader;

        /**
         * Neither fillData nor dspValueType is filled in from the wizard; they change only through
         * their setters.
         */
        private long fillData;

        private IDspValue.Type dspValueType;
        
        public String getPath()
        {
            // Converts the stored path into Eclipse's portable form, which uses forward slashes as
            // separators.
            return (new Path(path)).toPortableString();
        }

        public String getAbsolutePath() {
			return absolutePath;
		}
        
        public void setPath(String path)
        {
            this.path = path;
        }

        public boolean getUseFileHeaderOption()
        {
            return useFileHeader;
        }
        
        public void setUseFileHeaderOption(boolean state) {
        	this.useFileHeader = state;
        }
        
        public MemoryDumperWizardPage.SupportedFileFormatType getFileType()
        { return fileType; }
        
        public Object getFormat() {
        	return format;
        }
        
        public int getFormatTypeIndex() {
        	return formatTypeIndex;
        }
        
        public void setFormat(Object format) {
        	this.format = format;
        }

        public String[] getAddressList()
        {
            // Returns a new array each call, so callers cannot change the list through it.
            return addressList.toArray(new String[]{});
        }

        public void setAddressList( String[] locations )
        {
            // The list is a fixed-size view of the caller's array, so later writes to that array
            // show through here.
            this.addressList = Arrays.asList(locations);
        }

        public String[] getDataSizeList()
        {
            return dataSizeList.toArray(new String[] {});
        }
        
        public void setDataSizeList(String[] sizes) {
        	dataSizeList = Arrays.asList(sizes);
        }
        
        public int getTypeSize() {
        	return typeSize;
        }
        
        public void setTypeSize(int type)
        {
            this.typeSize = type;
        }

        public String getPrefix()
        { return prefix;}
        
        public IDspValue.Type getDspValueType()
        {
            return dspValueType;
        }

        public void setDspValueType( IDspValue.Type valueType )
        {
            this.dspValueType = valueType;
        }

        public void setPrefix(String prefix)
        {
            this.prefix = prefix;
        }

        public int getOperation()
        {
            return operation;
        }

        public void setOperation( int operation )
        {
            this.operation = operation;
        }
        
        public int getMemoryPageNumber()
        {
            return pageNumber;
        }

        public void setMemoryPageNumber(int pageNumber)
        {
            this.pageNumber = pageNumber;
        }

        public boolean isSwapped()
        {
            return swap;
        }

        public void setSwapped( boolean swap )
        {
            this.swap = swap;
        }

        public boolean isAppend()
        {
            return append;
        }

        public void setAppend( boolean append )
        {
            this.append = append;
        }

        public long getFillData()
        {
            return fillData;
        }

        public void setFillData( long value)
        {
            this.fillData = value;
        }
    }

    public LoadSaveMemoryWizard(Shell parentShell, IAdaptable debugContext,
                                ThreadDMContext threadDmx, int operation)
    {
        fParentShell = parentShell;
        fCurrentDebugContext = debugContext;
        fCurrentThreadDMContext = threadDmx;
        fOperation = operation;

        // Stays empty for an unknown operation code.
        String title = "";
        switch (operation) {
            case 1: // load
                fPrefix = "MemoryLoad";
                title = CCSDebugUIMessages.MemoryLoad_dialog_title;
                break;
            case 2: // save
                fPrefix = "MemorySave";
                title = CCSDebugUIMessages.MemorySave_dialog_title;
                break;
        }

        // For operation 1 this yields "com.ti.ccstudio.debug.ui.MemoryLoad_help".
        fHelpContext = "com.ti.ccstudio.debug.ui." + fPrefix + "_help";

        setWindowTitle(title);
    }

    @Override
    public boolean performFinish()
    {
        // Cleared first so that any early return below leaves getData returning null.
        userData = null;
        boolean result = true;

        // Validation starts at the page currently shown and walks forward with getNextPage;
        // earlier pages are not revisited.
        IWizardPage page = getContainer().getCurrentPage();

        // Process changes to the current page first, then validate each
        // MemoryDumperWizardPage object one by one
        boolean hasChanges = mainPage.hasChanges();
        // If the file page allows skipping to finish, only the file page itself is checked, and
        // only when it is the current page. Otherwise every page from the current one to the last
        // is checked, stopping at the first failure.
        while (result && (page != null) &&
               ((page == mainPage) || !mainPage.canSkipToFinish()))
        {
            if (page instanceof MemoryDumperWizardPage)
            {
                MemoryDumperWizardPage memoryDumperWizardPage = (MemoryDumperWizardPage) page;
                // Later pages are refreshed from the file page only when the file page reports
                // changes, so they validate against the current file choice.
                if (hasChanges && (page != mainPage) && !mainPage.canSkipToFinish())
                    result = memoryDumperWizardPage.update(true);

                if (result)
                    result = ((MemoryDumperWizardPage) page).hasValidData();
            }

            // Process the next page when looping the loop again
            page = getNextPage(page);
        }

        // If there was no error, update the changes data for each
        // MemoryDumperWizardPage object
        if (result)
        {
            // The change flag is cleared before saving so the next Finish does not push the same
            // changes into the later pages again.
            mainPage.clearChanges();

            IWizardPage[] pages = getPages();

            // Saving stops at the first page whose saveWidgetValues fails; when skipping to
            // finish, only the file page saves.
            for (int i = 0; result && i < pages.length; i++)
                if (pages[i] instanceof MemoryDumperWizardPage)
                {
                    // Page values are not saved when skipping to finish
                    if ((pages[i] == mainPage) || !mainPage.canSkipToFinish())
                        result = ((MemoryDumperWizardPage) pages[i]).saveWidgetValues();
                }

            // A failed save returns false with userData still null.
            if (!result)
                return result;
        }
        else
        {
            // Validation failed, so the wizard stays open and userData remains null.
            return result;
        }

        // Read back the settings stored by the pages
        IDialogSettings dialogSettings = getDialogSettings();
        // File parameters.
        filepath = dialogSettings.get("MemoryDumperFileSelectionPage.STORE_FILE_PATH_ID");
        // The file name comes from the page, not the settings, so it reflects the widget as it
        // stands now.
        absolutePath = mainPage.getFileName();
        fileType = mainPage.getFileType();
        useFileHeaderOption = dialogSettings.getBoolean("MemoryDumperFileSelectionPage.STORE_USE_FILE_HEADER");

        // Memory parameters
        dataSizeList = dialogSettings.getArray("MemoryDumperMemoryBlockPage.STORE_SIZE_VALUE_ID");
        addressList = dialogSettings.getArray("MemoryDumperMemoryBlockPage.STORE_ADDRESS_VALUE_ID");
        // Page number defaults to 0 when no page name is stored or the stored name is empty.
        memoryPageNumber = 0;
        String pageName = dialogSettings.get("MemoryDumperMemoryBlockPage.STORE_PAGE_ID");
        if (pageName!=null && pageName.length() > 0)
        {
            // Resolves the page name against the debug context given to the constructor.
            memoryPageNumber = DebugUIUtils.getMemoryPageNumber(fCurrentDebugContext, pageName);
        }
        swap = dialogSettings.getBoolean("MemoryDumperMemoryBlockPage.STORE_SWAP_ID");
        String type = dialogSettings.get("MemoryDumperMemoryBlockPage.STORE_FILE_FORMAT_TYPE_ID");

        // Reset on every Finish so that a non-TI_DATA file type never carries over an old format.
        formatType = null;

        // get index
        if(null!=dialogSettings.get("MemoryDumperMemoryBlockPage.STORE_FILE_FORMAT_NAME_ID"))
            this.formatTypeIndex = dialogSettings.getInt("MemoryDumperMemoryBlockPage.STORE_FILE_FORMAT_NAME_ID");
        
        // Asked after the settings have been saved, so the memory block page's current state
        // decides the lookup below.
        newFormat = memoryBlockInfoPage.isNewFormat();
        
        // A format applies only to TI_DATA files with a stored type string; for example, a TI_DATA
        // file with newFormat true resolves the type per memory page through the memory block
        // page.
        if (type!=null && getFileType().equals(MemoryDumperWizardPage.SupportedFileFormatType.TI_DATA))
        {
             if (newFormat) {
            	formatType = memoryBlockInfoPage.getSupportedType(memoryPageNumber, type);
             } else {
            	 formatType = MemoryDumperWizardPage.getFormatType(type);
             }
        }
        // When the setting is absent, typeSize (like formatTypeIndex) keeps its previous value,
        // which is 0 on first use.
        if(null!=dialogSettings.get("MemoryDumperMemoryBlockPage.STORE_TYPE_SIZE_VALUE_ID"))
            this.typeSize = dialogSettings.getInt("MemoryDumperMemoryBlockPage.STORE_TYPE_SIZE_VALUE_ID");

        // create the user data returned by getData()
        userData = new LoadSaveMemoryOperationParameters(this);

        // Always true at this point, because every failure returned earlier.
        return result;
    }

    @Override
    public boolean performCancel()
    {
        // Lets the dialog close and makes getData return null.
        userData = null;
        return true;
    }

    public String getHelpContext()
    {
        return fHelpContext;
    }
    
    public LoadSaveMemoryOperationParameters getData()
    {
        return userData;
    }

    @Override
    public void addPages()
    {
        // Calls the base implementation before building this wizard's own pages.
        super.addPages();

        String fileSelectionPageTitle = "", fileSelectionPageDescription = "";
        String memoryBlockPageTitle = "", memoryBlockDescription = "";

        switch(fOperation)
        {
            case 1: // load
                fileSelectionPageTitle = CCSDebugUIMessages.MemoryLoad_memoryDumperFileSelectionPage_title;
                fileSelectionPageDescription = CCSDebugUIMessages.MemoryLoad_memoryDumperFileSelectionPage_description;
                memoryBlockPageTitle = CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_title;
                memoryBlockDescription = CCSDebugUIMessages.MemoryLoad_memoryBlockInfoPage_description;
                break;
            case 2: // save
                fileSelectionPageTitle = CCSDebugUIMessages.MemorySave_memoryDumperFileSelectionPage_title;
                fileSelectionPageDescription = CCSDebugUIMessages.MemorySave_memoryDumperFileSelectionPage_description;
                memoryBlockPageTitle = CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_title;
                memoryBlockDescription = CCSDebugUIMessages.MemorySave_memoryBlockInfoPage_description;
                break;
        }

        // Setup displayed pages.
        mainPage = new MemoryDumperFileSelectionPage(fileSelectionPageTitle,
                                                     fileSelectionPageDescription,
                                                     fOperation == 2 ? 8192 : 4096);

        // The file page gets 8192 for save and 4096 for any other operation; the memory block page
        // uses the thread context passed to the constructor.
        memoryBlockInfoPage = new MemoryDumperMemoryBlockPage(fCurrentThreadDMContext,
                                                              memoryBlockPageTitle,
                                                              memoryBlockDescription);
        // Adding pages in this order makes getNextPage go from the file page to the memory block
        // page, the order performFinish walks.
        addPage(mainPage);
        addPage(memoryBlockInfoPage);
    }

    public int getOperation()
    {
        return this.fOperation;
    }
    
    /**
     * Returns the shell given to the constructor rather than the wizard container's shell.
     */
    public Shell getShell() {
        return fParentShell;
    }

    public IAdaptable getDebugContext() {
        return fCurrentDebugContext;
    }

    /**
     * Returns null until addPages has created the file page.
     */
    public String getFileName()
    {
        String fileName = null;
        if (mainPage != null)
        {
            fileName = mainPage.getFileName();
        }
        return fileName;
    }

    public MemoryDumperWizardPage.SupportedFileFormatType getFileType()
    {
        if (mainPage != null)
            return mainPage.getFileType();
        else
            return null;
    }

    public boolean getUseFileHeaderOption()
    {
        boolean useFileHeaderOption = false;
        if (mainPage != null)
        {
            useFileHeaderOption = mainPage.getFileHeaderOption();
        }
        return useFileHeaderOption;
    }

    @Override
    public boolean canFinish()
    {
        // Finish is enabled as soon as the file page allows skipping, even when the memory block
        // page is incomplete; otherwise the base rule that every page is complete applies.
        return ((mainPage != null) && mainPage.canSkipToFinish()) ||
               super.canFinish();
    }

}
