/*
 * Reads the MMU setup for one memory page of the target and drives the reading of its page tables.
 * The constructor resolves register handlers and decoders for MMU enable, version check, access
 * flags, domain permissions and process ID from the parsed device XML. It also builds page table
 * templates, one controller per master (L1) page table and a master proxy. The getters for MMU
 * state read, in order, an optional boolean property, the memory server's MMU handler when the
 * driver is MMU aware, or the register decoders. A read starts in readMmu and continues through
 * completion callbacks: master tables, then merged L2 address regions one request at a time, and
 * finally mmuInfoIsReady raises onMmuInfoReadyEvent.
 */
package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.interfaces.IDisposable;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMmuHandler;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.RegisterDecoder;
import com.ti.ccstudio.debug.memoryserver.target.RegisterHandler;
import com.ti.ccstudio.debug.memoryserver.target.RegisterList;
import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.util.TimeStamp;
import com.ti.ccstudio.debug.memoryserver.xml.DeviceXMLReader;
import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNavigator;
import com.ti.ccstudio.debug.memoryserver.xml.MyXPathNodeIterator;
import com.ti.ccstudio.debug.memoryserver.xml.XmlDeviceInfoHandler;
import com.ti.ccstudio.debug.memoryserver.xml.XmlElement;
import com.ti.ccstudio.debug.memoryserver.xml.XmlHelper;
import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.adrsregions.MptvAdrsRegion;
import com.ti.ccstudio.debug.mptv.adrsregions.MptvAdrsRegionMergeList;
import com.ti.ccstudio.debug.mptv.enums.EnumDomainAccessControlPrivilege;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvMasterPageTableReadCompleteEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.IMptvPageTableReadCompleteEventHandler;
import com.ti.ccstudio.debug.mptv.eventhandlers.MmuInfoReadyEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvStatusRefreshRequiredEvent;
import com.ti.debug.properties.IBooleanProperty;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class handles reading page table information from the XML description
 * file and from the target.
 * 
 */
public class MptvMmuHdlr implements 
    IMemoryRequestClient,
    IMptvPageTableReadCompleteEventHandler,
    IMptvMasterPageTableReadCompleteEventHandler,
    IDisposable {
    
    private void MptvMmuHdlr_old(
        MemoryServer memoryServer, // IN: Pointer to the memory server instance
        MptvCoreHdlr owner,
        short memoryPageNumber, 
        MptvPageTableHdlrFactory pageTableHdlrFactory,
        MptvPageTableEntryHdlrFactory pteHdlrFactory,
        MptvPteDisplayHdlrFactory pteDisplayHdlrFactory,
        RecyclingFactory adrsRegionFactory) // IN: recycling factory for MptvAdrsRegion instances
    {
        this.memoryServer = memoryServer;
        this.memoryPageNumber = memoryPageNumber;
        this.onMmuInfoReadyEvent = new MmuInfoReadyEvent(this);
        this.onStatusRefreshRequiredEvent =
            new MptvStatusRefreshRequiredEvent(this);
        this.target = memoryServer.targetHdlr;
        this.owner = owner;
        this.listOfRegHandlers = memoryServer.getListOfRegisterHandlers();
        this.pageTableHdlrFactory = pageTableHdlrFactory;
        this.pteHdlrFactory = pteHdlrFactory;
        this.pteDisplayHdlrFactory = pteDisplayHdlrFactory;
        this.adrsRegionFactory = adrsRegionFactory;
        this.listOfPageTableAdrsRegions = new MptvAdrsRegionMergeList();
        this.listOfPageTableHdlrTemplates = new ArrayList<MptvPageTableHdlr>();
        this.listOfPteDisplayHdlrs = new MptvListOfPteDisplayHdlrs(owner);
        this.listOfUnreadL2PageTables = new Vector<MptvPageTableEntryHdlr>();
        this.listOfMasterPageTableControllers = new ArrayList<MptvL1PageTableController> ();

        if (target.getInfo().getXmlDeviceInfoHandler().isVirtualMemorySupported()
                == false) {
            this.isMmuEnabled = false;
        }
        else {
            /*
             * Read XML and update our configuration info
             */
            try {
                if (target.getInfo().getXmlDeviceInfoHandler().getXpathNav() != null) {
                    XmlDeviceInfoHandler xmlHdlr =
                        (XmlDeviceInfoHandler) target.getInfo().getXmlDeviceInfoHandler();
                    MyXPathNavigator xPathNav =
                        (MyXPathNavigator) xmlHdlr.getXpathNav();
                    XmlHelper xmlHelper = new XmlHelper();
                    /*
                     * Select the specific information we are looking for
                     */
                    MyXPathNodeIterator nodeIterator = xPathNav.select(
                        xmlHdlr.getPathToActiveDeviceCore()
                            + "/MemoryManagementUnit");

                    XmlElement xmlMemMgtNode = nodeIterator.moveToFirst();
                    
                    /*
                     * MMU Attributes info is only for display purposes
                     */
                    strAttributesToolTip = xmlHelper.getString(xmlMemMgtNode,
                        "Attributes/ToolTip", "", 0);

                    /*
                     * MMU Versions/Stretch Information
                     * (contains reg and decoders that handle the case of mmu not
                     * being supported in one case, and not being supported
                     * in the others)
                     */
                    areAllMmuVersionConfigsSupported = xmlHelper.getBoolean(
                        xmlMemMgtNode,
                        "MmuVersionConfig/AreAllVersionConfigsSupported", 
                        true,
                        0);
                    String mmuVersionConfigRegName = xmlHelper.getString(
                        xmlMemMgtNode,
                        "MmuVersionConfig/ConfigReg", 
                        "",
                        0);
                    if (mmuVersionConfigRegName.length() > 0) {
                        this.regHdlrMmuVersionConfig = listOfRegHandlers
                            .getRegisterHandler(mmuVersionConfigRegName);
                        
                        String mmuConfigNotSupportedDecoderName = xmlHelper
                            .getString(xmlMemMgtNode,
                                "MmuVersionConfig/Decoder_CurrentVersionConfigNotSupported",
                                "", 0);
                        this.regDecoderMmuConfigNotSupported =
                            this.findDecoderByName(
                                mmuConfigNotSupportedDecoderName);
                        if (this.regDecoderMmuConfigNotSupported != null
                                && this.regDecoderMmuConfigNotSupported
                                        .getOwner() == null) {
                            this.regDecoderMmuConfigNotSupported
                                .setOwner(this.regHdlrMmuVersionConfig);
                        }

                        String mmuVersionStringDecoderName = xmlHelper
                            .getString(xmlMemMgtNode,
                                "MmuVersionConfig/Decoder_VersionString",
                                "", 0);
                        this.regDecoderMmuVersionString =
                            this.findDecoderByName(mmuVersionStringDecoderName);
                        if (this.regDecoderMmuVersionString != null
                                && this.regDecoderMmuVersionString
                                        .getOwner() == null) {
                            this.regDecoderMmuVersionString
                                .setOwner(this.regHdlrMmuVersionConfig);
                        }
                    }
                    /*
                     * MMU Control Information
                     */
                    this.isMmuEnabled = true;
                    this.canBeDisabled = xmlHelper.getBoolean(xmlMemMgtNode,
                        "Control/CanBeDisabled",
                        this.canBeDisabled,
                        0);
                    if (this.canBeDisabled) {
                        String mmuEnableConfigRegName = xmlHelper.getString(
                            xmlMemMgtNode,
                            "Control/ConfigReg", 
                            "",
                            0);
                        String mmuEnableConfigDecoderName = xmlHelper.getString(
                            xmlMemMgtNode,
                            "Control/DecoderName", 
                            "",
                            0);

                        /*Use ConfigReg/DecoderName if StatusReg/DecoderName is not defined */
                        String mmuEnableStatusRegName = xmlHelper.getString(
                            xmlMemMgtNode,
                            "Control/StatusReg", 
                            mmuEnableConfigRegName,
                            0);
                        String mmuEnableStatusDecoderName = xmlHelper.getString(
                            xmlMemMgtNode,
                            "Control/DecoderName", 
                            mmuEnableConfigDecoderName,
                            0);
                        if (   mmuEnableConfigRegName.length() > 0
                            && mmuEnableConfigDecoderName.length() > 0) { 
                            this.regHdlrMmuEnableConfig = listOfRegHandlers
                                .getRegisterHandler(mmuEnableConfigRegName);
                            if (this.getRegHdlrMmuEnableConfig() != null) {
                                this.regDecoderMmuEnableConfig = this
                                    .regHdlrMmuEnableConfig
                                    .getDecoder(mmuEnableConfigDecoderName);
                            }
                        }
                        if (mmuEnableStatusRegName.length() > 0 
                                && mmuEnableStatusDecoderName.length() > 0) { 
                            this.regHdlrMmuEnableStatus = listOfRegHandlers
                                .getRegisterHandler(mmuEnableConfigRegName);
                            if (this.getRegHdlrMmuEnableStatus() != null) {
                                this.regDecoderMmuEnableStatus = this
                                    .regHdlrMmuEnableStatus
                                    .getDecoder(mmuEnableStatusDecoderName);
                            }
                        }
                        if ( this.regHdlrMmuEnableStatus == null) {
                            this.regHdlrMmuEnableStatus = this.regHdlrMmuEnableConfig;
                        }
                        if (this.regDecoderMmuEnableStatus == null) {
                            this.regDecoderMmuEnableStatus = this.regDecoderMmuEnableConfig;
                        }
                        if (this.getRegHdlrMmuEnableStatus() != null
                                && this.getRegHdlrMmuEnableStatus().isContextValid() == false) {
                            try {
                                this.getRegHdlrMmuEnableStatus().requestRegisterRead();
                            }
                            catch (Exception ex) {
                                if (MptvTrace.IsTraceErrorsEnabled) {
                                    MptvTrace.logException(
                                        "Exception trying to read RegHdlrMmuEnableStatus",
                                        "MptvMmuHdlr constructor",
                                        ex,
                                        target.info);
                                }
                            }
                        }
                    }

                    /*
                     * System Read Access
                     */
                    this.isSystemReadAccessSupported = false;
                    this.isSystemReadAccessSupported = xmlHelper.getBoolean(xmlMemMgtNode,
                        "SystemReadAccess/IsSupported",
                        this.isSystemReadAccessSupported,
                        0);
                    if (this.isSystemReadAccessSupported) {
                        String systemReadAccessRegName = xmlHelper.getString(
                            xmlMemMgtNode,
                            "SystemReadAccess/ConfigReg", 
                            "",
                            0);
                        String systemReadAccessDecoderName = xmlHelper.getString(
                            xmlMemMgtNode,
                            "SystemReadAccess/DecoderName", 
                            "",
                            0);
                        if (   systemReadAccessRegName.length() > 0
                            && systemReadAccessDecoderName.length() > 0) {

                            this.regHdlrSystemReadAccess = listOfRegHandlers
                                .getRegisterHandler(systemReadAccessRegName);
                            if (this.getRegHdlrSystemReadAccess() != null) {
                                this.regDecoderSystemReadAccessEnabled = this
                                    .regHdlrSystemReadAccess
                                    .getDecoder(systemReadAccessDecoderName);
                                if (this.getRegHdlrSystemReadAccess().isContextValid() == false) {
                                    try {
                                        this.getRegHdlrSystemReadAccess().requestRegisterRead();
                                    }
                                    catch (Exception ex) {
                                        if (MptvTrace.IsTraceErrorsEnabled) {
                                            MptvTrace.logException(
                                                "Exception trying to read RegHdlrSystemReadAccess",
                                                "MptvMmuHdlr constructor",
                                                ex, 
                                                target.info);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    /*
                     * Read Only Access
                     */
                    this.isReadOnlyAccessSupported = false;
                    this.isReadOnlyAccessSupported = xmlHelper.getBoolean(xmlMemMgtNode,
                        "ReadOnlyAccess/IsSupported",
                        this.isSystemReadAccessSupported,
                        0);
                    if (this.isReadOnlyAccessSupported) {
                        String ReadOnlyAccessRegName = xmlHelper.getString(
                            xmlMemMgtNode,
                            "ReadOnlyAccess/ConfigReg", 
                            "",
                            0);
                        String ReadOnlyAccessDecoderName = xmlHelper.getString(
                            xmlMemMgtNode,
                            "ReadOnlyAccess/DecoderName", 
                            "",
                            0);
                        if (   ReadOnlyAccessRegName.length() > 0
                            && ReadOnlyAccessDecoderName.length() > 0) {

                            this.regHdlrReadOnlyAccess = listOfRegHandlers
                                .getRegisterHandler(ReadOnlyAccessRegName);
                            if (this.regHdlrReadOnlyAccess != null) {
                                this.regDecoderReadOnlyAccess = this
                                    .regHdlrReadOnlyAccess
                                    .getDecoder(ReadOnlyAccessDecoderName);
                                if ( this.regHdlrReadOnlyAccess.isContextValid() == false) {
                                    try {
                                        this.regHdlrReadOnlyAccess.requestRegisterRead();
                                    }
                                    catch (Exception ex) {
                                        if (MptvTrace.IsTraceErrorsEnabled) {
                                            MptvTrace.logException(
                                                "Exception trying to read RegHdlrReadOnlyAccess",
                                                "MptvMmuHdlr constructor",
                                                ex, 
                                                target.info);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    /*
                     * Domain Access Permissions
                     */
                    this.listOfDecodersForDomainAP = new ArrayList<RegisterDecoder>();
                    this.isDomainAccessPermissionSupported = xmlHelper.getBoolean(xmlMemMgtNode,
                        "DomainAccessPermissions/IsSupported",
                        this.isSystemReadAccessSupported,
                        0);
                    if (this.isDomainAccessPermissionSupported) {
                        String DomainAccessPermissionRegName = 
                            xmlHelper.getString(xmlMemMgtNode,
                                "DomainAccessPermissions/ConfigReg", "",0);
                        this.numDomains =
                            xmlHelper.getInt(xmlMemMgtNode,
                                "DomainAccessPermissions/NumDomains", 0, 0);
                        if (    DomainAccessPermissionRegName.length() > 0
                            &&  this.numDomains > 0) {

                            XmlElement domainAccessPermissionsNode =
                                xmlMemMgtNode.select(
                                    "DomainAccessPermissions", true)
                                        .moveToFirst();

                            this.regHdlrDomainAccessPermissions = listOfRegHandlers
                                .getRegisterHandler(DomainAccessPermissionRegName);
                            if (this.regHdlrDomainAccessPermissions != null) {
                                this.readListOfDecodersForThisElement(
                                    domainAccessPermissionsNode,
                                    this.regHdlrDomainAccessPermissions, 
                                    listOfDecodersForDomainAP);
                                if ( this.regHdlrDomainAccessPermissions.isContextValid() == false) {
                                    try {
                                        this.regHdlrDomainAccessPermissions.requestRegisterRead();
                                    }
                                    catch (Exception ex) {
                                        if (MptvTrace.IsTraceErrorsEnabled) {
                                            MptvTrace.logException(
                                                "Exception trying to read RegHdlrDomainAccessPermissions",
                                                "MptvMmuHdlr constructor",
                                                ex,
                                                target.info);
                                        }
                                    }
                                }
                            }
                            else if (MptvTrace.IsTraceErrorsEnabled) {
                                MptvTrace.logError(
                                    "Not able to read RegHdlrDomainAccessPermissions",
                                    "MptvMmuHdlr constructor", target.info);
                            }
                        }
                    }

                    // Process ID

                    this.isProcessIdSupported = xmlHelper.getBoolean(
                        xmlMemMgtNode,
                        "ProcessId/IsSupported", this.isProcessIdSupported, 0);
                    if (this.isProcessIdSupported) {
                        this.isProcessIdDecodedFromLogicalAdrs = xmlHelper
                            .getBoolean(xmlMemMgtNode,
                                "ProcessId/IsDecodedFromLogicalAdrs",
                                this.isProcessIdDecodedFromLogicalAdrs, 0);
                        if (this.isProcessIdDecodedFromLogicalAdrs) {
                            String decoderName =
                                xmlHelper.getString(xmlMemMgtNode,
                                    "ProcessId/DecoderName", "", 0);
                            this.logicalAdrsDecoder_ProcessId =
                                this.findDecoderByName(decoderName);
                        }
                    }

                    // page tables

                    this.readPageTableInfoFromXmlFile(xmlMemMgtNode,
                        this.listOfPageTableHdlrTemplates,
                        this.listOfRegHandlers);

                    // new multiple Master (L1) Page Table structures
                    this.listOfMasterPageTableControllers = new ArrayList<MptvL1PageTableController> ();
                    this.readPageTableInfoFromXmlFile(xmlMemMgtNode,
                        this.listOfPageTableHdlrTemplates,
                        this.listOfRegHandlers);

                    MyXPathNodeIterator pageCtrlNodeIterator = xPathNav.select(
                        xmlHdlr.getPathToActiveDeviceCore() + 
                        "/MemoryManagementUnit/MasterPageTableControl/MasterPageTable");

                    if (pageCtrlNodeIterator != null) {
                        XmlElement xmlPgCtrlNode =
                            pageCtrlNodeIterator.moveToFirst();
                        while (xmlPgCtrlNode != null) {
                            MptvL1PageTableController ptc =
                                new MptvL1PageTableController(xmlPgCtrlNode, this);
                            this.listOfMasterPageTableControllers.add(ptc);
                            xmlPgCtrlNode = pageCtrlNodeIterator.next();
                        }
                    }
                    else if (MptvTrace.IsTraceErrorsEnabled) {
                        String errMsg = "ERROR attempting to read MMU information from Memory Server XML file "
                            + target.info.getXmlDeviceDescriptionFileName();
                        MptvTrace
                            .logError(errMsg
                                + ": could not find /MemoryManagementUnit/MasterPageControl/MasterPageTable node",
                                "com.ti.debug.mptv.form.MptvMmuHdlr xml constructor",
                                target.info);
                    }

                    this.masterPageTableHdlrProxy =
                        new MptvMasterPageTableProxy(this,
                            0L,
                            xmlMemMgtNode.select("PageTable", true)
                                .moveToFirst());
                    
                    for (MptvL1PageTableController controller : listOfMasterPageTableControllers) {
                        controller.onMasterPageTableReadCompleteEvent.addListener(this);
                    }
                    
                    /*
                     * Set cached state info to uninitialized values
                     */
                    isMasterPageTableDataReady = false;
                    isAllPageTableDataReady = false;
                }
            }
            catch (Exception ex) {
                String errMsg = "ERROR attempting to read MMU information from Memory Server XML file "
                    + target.info.getXmlDeviceDescriptionFileName();
                MptvTrace.logException(
                    errMsg,
                    "com.ti.debug.mptv.form.MptvMmuHdlr xml constructor",
                    ex,
                    target.info);

                if (onStatusRefreshRequiredEvent != null) {
                    this.onStatusRefreshRequiredEvent.raise(errMsg,
                        EnumStatusIcon.ERROR);
                }
            }
        }
        
    }

    /**
     * Builds the handler and reads its MMU configuration from the DeviceXMLReader item for the
     * active device core. Lists, factories and events are set up before any XML work, so getters
     * and events work even when configuration fails. An exception anywhere in the XML section is
     * logged and raised as an error status. The fields that were not yet reached then keep their
     * defaults, and the partly configured instance is still returned to the caller.
     */
    public MptvMmuHdlr(
        MemoryServer memoryServer, // IN: Pointer to the memory server instance
        MptvCoreHdlr owner,
        short memoryPageNumber,
        MptvPageTableHdlrFactory pageTableHdlrFactory,
        MptvPageTableEntryHdlrFactory pteHdlrFactory,
        MptvPteDisplayHdlrFactory pteDisplayHdlrFactory,
        RecyclingFactory adrsRegionFactory, // IN: recycling factory for MptvAdrsRegion instances
        IBooleanProperty mmuEnableProperty)
    {
        this.memoryServer = memoryServer;
        this.memoryPageNumber = memoryPageNumber;
        // The events are created before the try block because its catch block raises
        // onStatusRefreshRequiredEvent to report an XML failure.
        this.onMmuInfoReadyEvent = new MmuInfoReadyEvent(this);
        this.onStatusRefreshRequiredEvent =
            new MptvStatusRefreshRequiredEvent(this);
        this.target = memoryServer.targetHdlr;
        this.owner = owner;
        // When this property is non-null it takes priority over both the driver and the enable
        // decoder, in isMmuEnabled and in setIsMmuEnabled.
        this.mmuEnableProperty = mmuEnableProperty;
        this.listOfRegHandlers = memoryServer.getListOfRegisterHandlers();
        this.pageTableHdlrFactory = pageTableHdlrFactory;
        this.pteHdlrFactory = pteHdlrFactory;
        this.pteDisplayHdlrFactory = pteDisplayHdlrFactory;
        this.adrsRegionFactory = adrsRegionFactory;
        this.listOfPageTableAdrsRegions = new MptvAdrsRegionMergeList();
        this.listOfPageTableHdlrTemplates = new ArrayList<MptvPageTableHdlr>();
        this.listOfPteDisplayHdlrs = new MptvListOfPteDisplayHdlrs(owner);
        this.listOfUnreadL2PageTables = new Vector<MptvPageTableEntryHdlr>();
        this.listOfMasterPageTableControllers = new ArrayList<MptvL1PageTableController> ();

        // Without virtual memory support no templates, controllers or master proxy are built.
        // masterPageTableHdlrProxy stays null, so a later readPageTables ends with the "Problem
        // reading master page table info" error status.
        if (target.getInfo().getXmlDeviceInfoHandler().isVirtualMemorySupported()
                == false) {
            this.isMmuEnabled = false;
        }
        else {
            /*
             * Read XML and update our configuration info
             */
            try {
                // With no XPath navigator the whole configuration is skipped silently: no status
                // is raised and every MMU field keeps its default.
                if (target.getInfo().getXmlDeviceInfoHandler().getXpathNav() != null) {
                    XmlDeviceInfoHandler xmlHdlr =
                        (XmlDeviceInfoHandler) target.getInfo().getXmlDeviceInfoHandler();
                    MyXPathNavigator xPathNav =
                        (MyXPathNavigator) xmlHdlr.getXpathNav();

                    // The reader is looked up by the memory server XML path and returns the
                    // MemoryManagementUnit data for the active core. A null item leaves the
                    // handler unconfigured, the same as a missing navigator.
                    DeviceXMLReader.MemoryManagementInfoItem memoryManagementInfoItem =
                        DeviceXMLReader.getInstance (target.getInfo().getMemoryServerXmlPath()).
                            getMemoryManagementInfoItem (
                                xmlHdlr,
                                xmlHdlr.getPathToActiveDeviceCore() 
                        );
                    
                    if (memoryManagementInfoItem != null) {
                        /*
                         * MMU Attributes info is only for display purposes
                         */
                        strAttributesToolTip = memoryManagementInfoItem.strAttributesToolTip;

                        /*
                         * MMU Versions/Stretch Information
                         * (contains reg and decoders that handle the case of mmu not
                         * being supported in one case, and not being supported
                         * in the others)
                         */
                        areAllMmuVersionConfigsSupported = memoryManagementInfoItem.areAllMmuVersionConfigsSupported;
                        
                        String mmuVersionConfigRegName = memoryManagementInfoItem.mmuVersionConfigRegName;
                        
                        // The version-config register and its two decoders are only resolved when
                        // a register name is given. With an empty name,
                        // isMmuConfigurationSupported depends on areAllMmuVersionConfigsSupported
                        // alone, and the version string stays at its "MMU v5" default.
                        if (mmuVersionConfigRegName.length() > 0) {
                            this.regHdlrMmuVersionConfig = listOfRegHandlers
                                .getRegisterHandler(mmuVersionConfigRegName);
                            
                            String mmuConfigNotSupportedDecoderName = memoryManagementInfoItem.mmuConfigNotSupportedDecoderName;
                            
                            // findDecoderByName searches the decoders of all register handlers,
                            // not only those of the version-config register. A decoder found
                            // without an owner gets regHdlrMmuVersionConfig as its owner, while a
                            // decoder that already has an owner keeps it.
                            this.regDecoderMmuConfigNotSupported =
                                this.findDecoderByName(mmuConfigNotSupportedDecoderName);
                            if (this.regDecoderMmuConfigNotSupported != null
                                    && this.regDecoderMmuConfigNotSupported
                                            .getOwner() == null) {
                                this.regDecoderMmuConfigNotSupported
                                    .setOwner(this.regHdlrMmuVersionConfig);
                            }

                            String mmuVersionStringDecoderName = memoryManagementInfoItem.mmuVersionStringDecoderName;
                            
                            this.regDecoderMmuVersionString =
                                this.findDecoderByName(mmuVersionStringDecoderName);
                            if (this.regDecoderMmuVersionString != null
                                    && this.regDecoderMmuVersionString
                                            .getOwner() == null) {
                                this.regDecoderMmuVersionString
                                    .setOwner(this.regHdlrMmuVersionConfig);
                            }
                        }
                        /*
                         * MMU Control Information
                         */
                        this.isMmuEnabled = true;

                        // The item holds strings. An empty string keeps the current default
                        // (canBeDisabled starts as true); otherwise only a case-insensitive "true"
                        // gives true, so "TRUE" enables it and "yes" or "1" disables it.
                        if (memoryManagementInfoItem.canBeDisabled.length() > 0) {
                            this.canBeDisabled = (memoryManagementInfoItem.canBeDisabled.compareToIgnoreCase("true") == 0);
                        }
                        
                        if (this.canBeDisabled) {
                            String mmuEnableRegName = memoryManagementInfoItem.mmuEnableRegName;
                            
                            String mmuEnableDecoderName =
                                memoryManagementInfoItem.mmuEnableDecoderName;
                                
                            // Both the register name and the decoder name are required. When the
                            // register is found but its context is not valid, a register read is
                            // requested at once so the decoder has a value to decode. A failure of
                            // that request is only traced and does not stop construction.
                            if (   mmuEnableRegName.length() > 0
                                && mmuEnableDecoderName.length() > 0) { 
                                this.regHdlrMmuEnableConfig = listOfRegHandlers
                                    .getRegisterHandler(mmuEnableRegName);
                                if (this.getRegHdlrMmuEnableConfig() != null) {
                                    this.regDecoderMmuEnableConfig = this
                                        .regHdlrMmuEnableConfig
                                        .getDecoder(mmuEnableDecoderName);
                                    if (this.getRegHdlrMmuEnableConfig().isContextValid() == false) {
                                        try {
                                            this.getRegHdlrMmuEnableConfig().requestRegisterRead();
                                        }
                                        catch (Exception ex) {
                                            if (MptvTrace.IsTraceErrorsEnabled) {
                                                MptvTrace.logException(
                                                    "Exception trying to read RegHdlrMmuEnable",
                                                    "MptvMmuHdlr constructor",
                                                    ex,
                                                    target.info);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                            
                        /*
                         * System Read Access
                         */
                        this.isSystemReadAccessSupported = false;
                        
                        // The same string rule applies as for canBeDisabled, but the default here
                        // is false because the field was just reset.
                        if (memoryManagementInfoItem.isSystemReadAccessSupported.length() > 0) {
                            this.isSystemReadAccessSupported = 
                                (memoryManagementInfoItem.isSystemReadAccessSupported.compareToIgnoreCase("true") == 0);
                        }
 
                        // When any name or the register is missing,
                        // regDecoderSystemReadAccessEnabled stays null. isSystemReadAccessEnabled
                        // then returns its cached field instead of decoding the register.
                        if (this.isSystemReadAccessSupported) {
                            String systemReadAccessRegName = memoryManagementInfoItem.systemReadAccessRegName;
                            
                            String systemReadAccessDecoderName = memoryManagementInfoItem.systemReadAccessDecoderName;
                                
                            if (   systemReadAccessRegName.length() > 0
                                && systemReadAccessDecoderName.length() > 0) {

                                this.regHdlrSystemReadAccess = listOfRegHandlers
                                    .getRegisterHandler(systemReadAccessRegName);
                                if (this.getRegHdlrSystemReadAccess() != null) {
                                    this.regDecoderSystemReadAccessEnabled = this
                                        .regHdlrSystemReadAccess
                                        .getDecoder(systemReadAccessDecoderName);
                                    if (this.getRegHdlrSystemReadAccess().isContextValid() == false) {
                                        try {
                                            this.getRegHdlrSystemReadAccess().requestRegisterRead();
                                        }
                                        catch (Exception ex) {
                                            if (MptvTrace.IsTraceErrorsEnabled) {
                                                MptvTrace.logException(
                                                    "Exception trying to read RegHdlrSystemReadAccess",
                                                    "MptvMmuHdlr constructor",
                                                    ex, 
                                                    target.info);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        /*
                         * Read Only Access
                         */
                        this.isReadOnlyAccessSupported = false;

                        // Read-only access follows the same pattern as system read access: it is
                        // off unless the item says "true", and it needs both names plus a matching
                        // register.
                        if (memoryManagementInfoItem.isReadOnlyAccessSupported.length() > 0) {
                            this.isReadOnlyAccessSupported = 
                                (memoryManagementInfoItem.isReadOnlyAccessSupported.compareToIgnoreCase("true") == 0);
                        }
                        
                        if (this.isReadOnlyAccessSupported) {
                            String ReadOnlyAccessRegName = memoryManagementInfoItem.ReadOnlyAccessRegName;
                            
                            String ReadOnlyAccessDecoderName = memoryManagementInfoItem.ReadOnlyAccessDecoderName;
                                
                            if (   ReadOnlyAccessRegName.length() > 0
                                && ReadOnlyAccessDecoderName.length() > 0) {

                                this.regHdlrReadOnlyAccess = listOfRegHandlers
                                    .getRegisterHandler(ReadOnlyAccessRegName);
                                if (this.regHdlrReadOnlyAccess != null) {
                                    this.regDecoderReadOnlyAccess = this
                                        .regHdlrReadOnlyAccess
                                        .getDecoder(ReadOnlyAccessDecoderName);
                                    if ( this.regHdlrReadOnlyAccess.isContextValid() == false) {
                                        try {
                                            this.regHdlrReadOnlyAccess.requestRegisterRead();
                                        }
                                        catch (Exception ex) {
                                            if (MptvTrace.IsTraceErrorsEnabled) {
                                                MptvTrace.logException(
                                                    "Exception trying to read RegHdlrReadOnlyAccess",
                                                    "MptvMmuHdlr constructor",
                                                    ex, 
                                                    target.info);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        /*
                         * Domain Access Permissions
                         */
                        this.listOfDecodersForDomainAP = new ArrayList<RegisterDecoder>();

                        this.isDomainAccessPermissionSupported = this.isSystemReadAccessSupported;
                        
                        if (memoryManagementInfoItem.isDomainAccessPermissionSupported.length() > 0) {
                            this.isDomainAccessPermissionSupported = 
                                (memoryManagementInfoItem.isDomainAccessPermissionSupported.compareToIgnoreCase("true") == 0);
                        }
                        
                        // Domain permissions need a register name and a positive numDomains. The
                        // names in the item are resolved in order against that register's own
                        // decoders. A name that cannot be found is skipped, so every later domain
                        // moves down one index in listOfDecodersForDomainAP.
                        if (this.isDomainAccessPermissionSupported) {
                            String DomainAccessPermissionRegName = memoryManagementInfoItem.DomainAccessPermissionRegName;
                            
                            this.numDomains = memoryManagementInfoItem.numDomains;
                            
                            if (    DomainAccessPermissionRegName.length() > 0
                                &&  this.numDomains > 0) {

                                // When the register handler is missing, the decoder list stays
                                // empty, and both domain lookups fall back to their defaults for
                                // every domain ID.
                                this.regHdlrDomainAccessPermissions = listOfRegHandlers
                                    .getRegisterHandler(DomainAccessPermissionRegName);
                                if (this.regHdlrDomainAccessPermissions != null) {
                                    this.readListOfDecodersForThisElement(
                                        memoryManagementInfoItem.listOfDecodersForDomainAP,
                                        this.regHdlrDomainAccessPermissions, 
                                        listOfDecodersForDomainAP);
                                    // As with the other access registers, a read is requested now
                                    // when the context is invalid, so that decode() later returns
                                    // register data.
                                    if ( this.regHdlrDomainAccessPermissions.isContextValid() == false) {
                                        try {
                                            this.regHdlrDomainAccessPermissions.requestRegisterRead();
                                        }
                                        catch (Exception ex) {
                                            if (MptvTrace.IsTraceErrorsEnabled) {
                                                MptvTrace.logException(
                                                    "Exception trying to read RegHdlrDomainAccessPermissions",
                                                    "MptvMmuHdlr constructor",
                                                    ex,
                                                    target.info);
                                            }
                                        }
                                    }
                                }
                                else if (MptvTrace.IsTraceErrorsEnabled) {
                                    MptvTrace.logError(
                                        "Not able to read RegHdlrDomainAccessPermissions",
                                        "MptvMmuHdlr constructor", target.info);
                                }
                            }
                        }

                        // Process ID

                        if (memoryManagementInfoItem.isProcessIdSupported.length() > 0) {
                            this.isProcessIdSupported =
                                (memoryManagementInfoItem.isProcessIdSupported.compareToIgnoreCase("true") == 0);
                        }
                        // The process ID decoder is only looked up when both flags are true. It is
                        // searched among all register handlers' decoders, and an empty decoder
                        // name leaves logicalAdrsDecoder_ProcessId null.
                        if (this.isProcessIdSupported) {
                            if (memoryManagementInfoItem.isProcessIdDecodedFromLogicalAdrs.length() > 0) {
                                this.isProcessIdDecodedFromLogicalAdrs = 
                                    (memoryManagementInfoItem.isProcessIdDecodedFromLogicalAdrs.compareToIgnoreCase("true") == 0);
                            }
                            if (this.isProcessIdDecodedFromLogicalAdrs) {
                                String decoderName = memoryManagementInfoItem.processIdSupported_decoderName;
                                this.logicalAdrsDecoder_ProcessId =
                                    this.findDecoderByName(decoderName);
                            }
                        }

                        // page tables

                        this.readPageTableInfoFromXmlFile(memoryManagementInfoItem,
                            this.listOfPageTableHdlrTemplates,
                            this.listOfRegHandlers);

                        // new multiple Master (L1) Page Table structures

                        MyXPathNodeIterator pageCtrlNodeIterator = 
                            xPathNav.select(
                                xmlHdlr.getPathToActiveDeviceCore() + 
                                "/MemoryManagementUnit/MasterPageTableControl/MasterPageTable");

                        // By this point the templates have been rebuilt from the item's
                        // pageTableInfoItems. Each MasterPageTable element under
                        // MasterPageTableControl becomes one controller, added in document order.
                        // A null iterator only traces an error and leaves the controller list
                        // empty.
                        if (pageCtrlNodeIterator != null) {
                            XmlElement xmlPgCtrlNode =
                                pageCtrlNodeIterator.moveToFirst();
                            while (xmlPgCtrlNode != null) {
                                MptvL1PageTableController ptc =
                                    new MptvL1PageTableController(xmlPgCtrlNode, this);
                                this.listOfMasterPageTableControllers.add(ptc);
                                xmlPgCtrlNode = pageCtrlNodeIterator.next();
                            }
                        }
                        else if (MptvTrace.IsTraceErrorsEnabled) {
                            String errMsg = "ERROR attempting to read MMU information from Memory Server XML file "
                                + target.info.getXmlDeviceDescriptionFileName();
                            MptvTrace
                                .logError(errMsg
                                    + ": could not find /MemoryManagementUnit/MasterPageControl/MasterPageTable node",
                                    "com.ti.debug.mptv.form.MptvMmuHdlr xml constructor",
                                    target.info);
                        }

                        // The proxy uses id 0 and the first page table info item. If
                        // pageTableInfoItems is null or empty, this line throws and the catch
                        // block reports it. No proxy is then created and no controller listeners
                        // are added.
                        this.masterPageTableHdlrProxy =
                            new MptvMasterPageTableProxy(this,
                                0L,
                                (DeviceXMLReader.MemoryPageTableInfoItem) memoryManagementInfoItem.pageTableInfoItems.get(0));
                        
                        // Registering for each controller's completion event is what later invokes
                        // handleMasterPageTableReadCompleteEvent. That method casts the event
                        // source back to MptvL1PageTableController.
                        for (MptvL1PageTableController controller : listOfMasterPageTableControllers) {
                            controller.onMasterPageTableReadCompleteEvent.addListener(this);
                        }
                        
                        /*
                         * Set cached state info to uninitialized values
                         */
                        this.isMasterPageTableDataReady = false;
                        // Both ready flags start false, so the first readMmu or readPageTables
                        // goes through the master page table read before any L2 tables are read.
                        this.isAllPageTableDataReady = false;
                    }
                }
            }
            catch (Exception ex) {
                // Any failure in the XML section lands here. The error is logged and then shown as
                // an error status with the device description file name.
                String errMsg = "ERROR attempting to read MMU information from Memory Server XML file "
                    + target.info.getXmlDeviceDescriptionFileName();
                MptvTrace.logException(
                    errMsg,
                    "com.ti.debug.mptv.form.MptvMmuHdlr xml constructor",
                    ex,
                    target.info);

                if (onStatusRefreshRequiredEvent != null) {
                    this.onStatusRefreshRequiredEvent.raise(errMsg,
                        EnumStatusIcon.ERROR);
                }
            }
        }
        
    }

    // Properties

    private IBooleanProperty mmuEnableProperty = null;
 
    public MptvCoreHdlr getOwner() {return this.owner;}
    private MptvCoreHdlr owner = null;
 
    public MemoryServer getMemoryServer() {return this.memoryServer;}
    private MemoryServer memoryServer = null;

    public RegisterList getListOfRegHandlers() {return this.listOfRegHandlers;}
    private RegisterList listOfRegHandlers = null;

    public TargetHandler getTarget() {return this.target;}
    private TargetHandler target = null;
    
    public short getMemoryPageNumber() {return this.memoryPageNumber;}
    private short memoryPageNumber = 0;
   
    public MptvPageTableHdlrFactory getPageTableHdlrFactory() {return this.pageTableHdlrFactory;}
    private MptvPageTableHdlrFactory pageTableHdlrFactory = null;

    public MptvPageTableEntryHdlrFactory getPteHdlrFactory() {return this.pteHdlrFactory;}
    private MptvPageTableEntryHdlrFactory pteHdlrFactory = null;
    
    public MptvPteDisplayHdlrFactory getPteDisplayHdlrFactory() {return this.pteDisplayHdlrFactory;}
    private MptvPteDisplayHdlrFactory pteDisplayHdlrFactory = null;
    
    // recycling factory for instances of MptvAdrsRegion
    public RecyclingFactory getAdrsRegionFactory() {return this.adrsRegionFactory;}
    /**
     * Changing the factory only affects regions created afterwards by readL2PageTables. Regions
     * already in listOfPageTableAdrsRegions keep the factory they came from.
     */
    protected void setAdrsRegionFactory(RecyclingFactory value) {this.adrsRegionFactory = value;}
    private RecyclingFactory adrsRegionFactory = null;

    /**
     * Elapsed time to read all page tables
     */
    public TimeStamp getTimeStamp_ElapsedTimeForPageTableRead() {return this.timeStamp_elapsedTimeForPageTableRead;}
    private TimeStamp timeStamp_elapsedTimeForPageTableRead = null;
    
    /**
     * Used for status bar tool-tip
     */
    public String getStrAttributesToolTip() {return strAttributesToolTip;}
    public void setStrAttributesTooltip(String value) {
        strAttributesToolTip = value;
    }
    private String strAttributesToolTip = "";

    /**
     * Whether MMU can be disabled
     */
    public boolean canBeDisabled() {return this.canBeDisabled;}
    public void setCanBeDisabled(boolean value) {this.canBeDisabled = value;}
    /**
     * This default of true is what the constructor keeps when the XML item gives an empty
     * CanBeDisabled value.
     */
    private boolean canBeDisabled = true;

    /**
     * Running average of milliseconds per page table entry, updated by
     * updateAverageTimeElapsedPerRead. A value below 0.001 counts as "no measurement yet".
     */
    public double getAverageElapsedMillisecondsToReadPageTableEntry() {return this.averageElapsedMillisecondsToReadPageTableEntry;}
    private double averageElapsedMillisecondsToReadPageTableEntry = 0.0;
    /**
     * Running average per memory read request, with no getter. It feeds
     * getEstimatedTimeToReadPageTables, and like the per-entry average it is reseeded when it is
     * below 0.001.
     */
    private double averageElapsedMillisecondsPerMemoryReadRequest = 0.0;
    // end Properties

    /**
     * Whether MMU is enabled
     */
    public boolean isMmuEnabled() {
        // A disposed handler or memory server always gives false, and the cached field is left
        // untouched. Otherwise the first available source wins: the property, then the MMU-aware
        // driver, then the enable decoder. Each hit also updates the cache. With none of the
        // three, the value set in the constructor or by the last setIsMmuEnabled call is returned.
        if (   !isDisposed()
            && memoryServer != null
            && !memoryServer.isDisposed()) {
            if (mmuEnableProperty != null) {
                isMmuEnabled = mmuEnableProperty.getCurValue();
            }
            else
            if (memoryServer.getMmuHandler().isDriverMmuAware()) {
                this.isMmuEnabled = memoryServer.getMmuHandler().isMmuEnabled();
            }
            else
            if (this.regDecoderMmuEnableConfig != null) {
                this.isMmuEnabled = this.regDecoderMmuEnableConfig.decode_Boolean();
            }
            return isMmuEnabled;
        }
        else {
            return false;
        }
    }
    /**
     * Writes to the same single source that isMmuEnabled reads first, so a following get returns
     * value. The property is only written when its value differs. The cached field is updated even
     * when no source exists.
     */
    public void setIsMmuEnabled(boolean value) {
        if (   !isDisposed()
            && !memoryServer.isDisposed()) {
            if (mmuEnableProperty != null) {
                if (mmuEnableProperty.getCurValue() != value) {
                    mmuEnableProperty.setCurValue(value);
                }
            }
            else
            if (memoryServer.getMmuHandler().isDriverMmuAware()) {
                memoryServer.getMmuHandler().setIsMmuEnabled(value);
            }
            else
            if (this.regDecoderMmuEnableConfig != null) {
                this.regDecoderMmuEnableConfig.encode_Boolean(value, true);
            }
            this.isMmuEnabled = value;
        }
    }
    /**
     * Cache behind isMmuEnabled. It is the only answer on targets with no property, no MMU-aware
     * driver and no enable decoder.
     */
    private boolean isMmuEnabled = false;

    /**
     * The MMU config is supported if all mmu versions are supported, or, failing
     * that, if the "current version not supported" decoder does not report otherwise.
     */
    public boolean isMmuConfigurationSupported() {
        boolean result = this.areAllMmuVersionConfigsSupported;
        // Worked cases: areAll true gives true without decoding. areAll false with a decoder that
        // decodes true gives false, and with one that decodes false gives true. areAll false with
        // no decoder gives false.
        if (   result == false
            && this.regDecoderMmuConfigNotSupported != null) {
            result = !this.regDecoderMmuConfigNotSupported.decode_Boolean();
        }
        return result;
    }

    /**
     * A manual MMU disable is required when the memory server does not
     * support MMU bypass.
     */
    public boolean isManualMmuDisableRequired() {
        boolean result = false;
        if (this.memoryServer.isMmuBypassSupported() == false) {
            result = true;
        }
        return result;
    }

    /**
     * Get MMU version string
     */
    public String getStrMmuVersionConfiguration() {
        /*
         * If we don't have a decoder, assume version 5.
         */
        String result = "MMU v5"; 
        // When the decoder is configured, its decoded text replaces the default every time, even
        // if that text is empty.
        if (this.regDecoderMmuVersionString != null) {
            result = this.regDecoderMmuVersionString.decode_String();
        }
        return result;
    }

    /**
     * True while there are zero or one master page table controllers, and false once there are two
     * or more.
     */
    public boolean isMMU_ARMv5() {boolean result = true; if (this.listOfMasterPageTableControllers.size() > 1) result = false; return result;}

    /*** non-bit-field related info */

    public boolean areAllMmuVersionConfigsSupported() {return this.areAllMmuVersionConfigsSupported;}
    private boolean areAllMmuVersionConfigsSupported = true;

    /*** MMU version related */

    public RegisterHandler getRegHdlrMmuVersionConfig() {return this.regHdlrMmuVersionConfig;}
    private RegisterHandler regHdlrMmuVersionConfig = null;

    public RegisterDecoder getRegDecoderMmuConfigNotSupported() {return this.regDecoderMmuConfigNotSupported;}
    private RegisterDecoder regDecoderMmuConfigNotSupported = null;
    
    public RegisterDecoder getRegDecoderMmuVersionString() {return this.regDecoderMmuVersionString;}
    private RegisterDecoder regDecoderMmuVersionString = null;

    /*** Enable related */

    public RegisterHandler getRegHdlrMmuEnableConfig() {return this.regHdlrMmuEnableConfig;}
    private RegisterHandler regHdlrMmuEnableConfig = null;
    
    /**
     * Returns the decoder that both isMmuEnabled and setIsMmuEnabled fall back to when neither the
     * property nor the driver is available.
     */
    public RegisterDecoder getRegDecoderMmuEnable() {return this.regDecoderMmuEnableConfig;}
    private RegisterDecoder regDecoderMmuEnableConfig = null;
    public RegisterHandler getRegHdlrMmuEnableStatus() {return this.regHdlrMmuEnableStatus;}
    private RegisterHandler regHdlrMmuEnableStatus = null;
    public RegisterDecoder getRegDecoderMmuEnableStatus() {return this.regDecoderMmuEnableConfig;}
    private RegisterDecoder regDecoderMmuEnableStatus = null;

    /*** System Read Permissions */

    public boolean isSystemReadAccessSupported() {return this.isSystemReadAccessSupported;}
    private boolean isSystemReadAccessSupported = false;

    /**
     * With a decoder, the register value is decoded on every call and cached. Without one, the
     * value last given to setIsSystemReadAccessEnabled is returned.
     */
    public boolean isSystemReadAccessEnabled() {
        if (this.regDecoderSystemReadAccessEnabled != null) {
            this.isSystemReadAccessEnabled = this.regDecoderSystemReadAccessEnabled.decode_Boolean();
        }
        return this.isSystemReadAccessEnabled;
    }
    /**
     * The cache is set before the decoder write, so the getter returns value even when no decoder
     * exists.
     */
    public void setIsSystemReadAccessEnabled(boolean value) {
        this.isSystemReadAccessEnabled = value;
        if (this.regDecoderSystemReadAccessEnabled != null) {
            this.regDecoderSystemReadAccessEnabled.encode_Boolean(value, true);
        }
    }
    private boolean isSystemReadAccessEnabled = false;

    public RegisterHandler getRegHdlrSystemReadAccess() {return this.regHdlrSystemReadAccess;}
    private RegisterHandler regHdlrSystemReadAccess = null;
    public RegisterDecoder getRegDecoderSystemReadAccessEnabled() {return this.regDecoderSystemReadAccessEnabled;}
    private RegisterDecoder regDecoderSystemReadAccessEnabled = null;

    /*** Read Only Access */

    public boolean isReadOnlyAccessSupported() {return this.isReadOnlyAccessSupported;}
    private boolean isReadOnlyAccessSupported = false;

    /**
     * Same as system read access: the register is decoded when a decoder exists, and otherwise the
     * cached value is returned.
     */
    public boolean isReadOnlyAccessEnabled() {
        if (this.regDecoderReadOnlyAccess != null) {
            this.isReadOnlyAccessEnabled = this.regDecoderReadOnlyAccess.decode_Boolean();
        }
        return this.isReadOnlyAccessEnabled;
    }
    /**
     * Updates the cache first, then encodes into the read-only-access register when its decoder
     * was resolved in the constructor.
     */
    public void setIsReadOnlyAccessEnabled(boolean value) {
        this.isReadOnlyAccessEnabled = value;
        if (this.regDecoderReadOnlyAccess != null) {
            this.regDecoderReadOnlyAccess.encode_Boolean(value, true);
        }
    }
    private boolean isReadOnlyAccessEnabled = false;

    public RegisterHandler getRegHdlrReadOnlyAccess() {return this.regHdlrReadOnlyAccess;}
    private RegisterHandler regHdlrReadOnlyAccess = null;

    public RegisterDecoder getRegDecoderReadOnlyAccess() {return this.regDecoderReadOnlyAccess;}
    private RegisterDecoder regDecoderReadOnlyAccess = null;

    /*** Process ID */

    public boolean isProcessIdSupported() {return this.isProcessIdSupported;}
    private boolean isProcessIdSupported = false;

    public boolean isProcessIdDecodedFromLogicalAdrs() {return this.isProcessIdDecodedFromLogicalAdrs;}
    private boolean isProcessIdDecodedFromLogicalAdrs = false;
    public RegisterDecoder getLogicalAdrsDecoder_ProcessId() {return this.logicalAdrsDecoder_ProcessId;}
    private RegisterDecoder logicalAdrsDecoder_ProcessId = null;

    /*** Domain Access Permissions */

    public ArrayList<RegisterDecoder> getListOfDecodersForDomainAP() {return this.listOfDecodersForDomainAP;}
    /**
     * Indexed by domain ID in both permission lookups. It stays null when no MMU info item was
     * read, and otherwise holds only the decoders that were found.
     */
    private ArrayList<RegisterDecoder> listOfDecodersForDomainAP = null;

    public boolean isDomainAccessPermissionSupported() {return this.isDomainAccessPermissionSupported;}
    private boolean isDomainAccessPermissionSupported = false;

    /**
     * On an MMU-aware driver the driver's count overwrites the XML value in the field. A later
     * non-aware call therefore returns the driver's last count, not the XML one.
     */
    public int getNumDomains() {
        if (memoryServer.getMmuHandler().isDriverMmuAware()) {
            this.numDomains = memoryServer.getMmuHandler().getNumDomains();
        }
        return this.numDomains;
    }
    private int numDomains = 0;

    public RegisterHandler getRegHdlrDomainAccessPermissions() {return this.regHdlrDomainAccessPermissions;}
    private RegisterHandler regHdlrDomainAccessPermissions = null;

    /*** MMU Configuration Information */

    public long getTranslationTableBaseAdrs() {
        // The first template's table address takes priority. With no templates, the result is
        // translationTableBaseAdrs, which is 0 in the shown code.
        long result = this.translationTableBaseAdrs;
        if (this.listOfPageTableHdlrTemplates.size() > 0) {
            MptvPageTableHdlr pgTblHdlr = this.listOfPageTableHdlrTemplates.get(0);
            result = pgTblHdlr.getTableAdrs();
        }
        return result;
    }
    private long translationTableBaseAdrs = 0;

    public long getMaxVirtualAdrs() {return this.maxVirtualAdrs;}
    public void setMaxVirtualAdrs(long value) {this.maxVirtualAdrs = value;}
    /**
     * Long.MAX_VALUE means no limit until setMaxVirtualAdrs is called; the physical limit below
     * works the same way.
     */
    private long maxVirtualAdrs = Long.MAX_VALUE;

    public long getMaxPhysicalAdrs() {return this.maxPhysicalAdrs;}
    public void setMaxPhysicalAdrs(long value) {this.maxPhysicalAdrs = value;}
    private long maxPhysicalAdrs = Long.MAX_VALUE;

    /*** Page Table Information */
    /*@{*/
    public int getNumPageTablesLeftToRead() {return this.numPageTablesLeftToRead;}
    public void setNumPageTablesLeftToRead(int value) {this.numPageTablesLeftToRead = value;}
    /**
     * readL2PageTables resets this to 0 and adds one for each L2 page table it queues for reading.
     */
    private int numPageTablesLeftToRead = 0;

    public long getNumL2PtesLeftToRead() {return this.numL2PtesLeftToRead;}
    public void setNumL2PtesLeftToRead(long value) {this.numL2PtesLeftToRead = value;}
    /**
     * readL2PageTables sums the entries of every queued L2 table into this count. Each completed
     * region then subtracts the entries it held, and the count is clamped at 0.
     */
    private long numL2PtesLeftToRead = 0;

    public int getNumReadErrors() {return this.numReadErrors;}
    /**
     * Incrementing also refreshes the status text, using the region count cached by the last
     * status update, so the error count appears without waiting for the next completion.
     */
    public void incrementNumReadErrors() {
        this.numReadErrors += 1;
        this.updateTimeToCompletionAndErrorsStatus();
    }
    /**
     * Reset at the start of readL2PageTables and increased for each failed memory request. It is
     * shown in the status text as "bad table addresses".
     */
    private int numReadErrors = 0;
    
    // pte display handlers
    
    public MptvListOfPteDisplayHdlrs getListOfPteDisplayHdlrs() {return this.listOfPteDisplayHdlrs;}
    private MptvListOfPteDisplayHdlrs listOfPteDisplayHdlrs = null;

    public MptvAdrsRegionMergeList getListOfPageTableAdrsRegions() {return this.listOfPageTableAdrsRegions;}
    /**
     * Memory ranges still to be read for L2 tables. Each region is used as the client tag of its
     * memory request and lists the page tables it covers.
     */
    private MptvAdrsRegionMergeList listOfPageTableAdrsRegions = null;
    
    /**
     * Index of last address region requested.  
     * This is reset each time we do a refresh of page tables.
     */
    public int getIndexOfLastRequestedPageTableAdrsRegion() {return this.indexOfLastRequestedPageTableAdrsRegion;}
    public void setIndexOfLastRequestedPageTableAdrsRegion(int value) {this.indexOfLastRequestedPageTableAdrsRegion = value;}
    /**
     * Holds the index of the next region makeNextAdrsRegionRequest will request, because it is
     * advanced right after the region is taken. A value of 0 also selects the longer 200 ms job
     * delay.
     */
    private int indexOfLastRequestedPageTableAdrsRegion = 0;

    /**
     * Page Table Handler templates
     * (used for new instance creation when reading page tables)
     * This is read from the memory server XML file.  Each template
     * is used to create an MptvPageTableHdlr for each page table
     * built from the run time info.
     */
    public ArrayList<MptvPageTableHdlr> getListOfPageTableHdlrTemplates() {return this.listOfPageTableHdlrTemplates;}
    /**
     * readL2PageTables picks the template for each L2 table by decoding the pointing entry with
     * the proxy's template-index decoder, so template order must match that decoder's values.
     */
    protected ArrayList<MptvPageTableHdlr> listOfPageTableHdlrTemplates = null;

    // multiple master page table support
    public ArrayList<MptvL1PageTableController> getListOfMasterPageTableControllers() {return this.listOfMasterPageTableControllers;}
    protected ArrayList<MptvL1PageTableController> listOfMasterPageTableControllers = null;

    /**
     * Page Table Handler proxy that we give out to the
     * clients and let them think that this is the
     * only Page Table Handler instance.
     */
    public MptvPageTableHdlr getMasterPageTableHdlrProxy() {return this.masterPageTableHdlrProxy;}
    /**
     * Only created by the constructor. When it is null, readPageTables cannot start and
     * readL2PageTables cannot build tables.
     */
    private MptvPageTableHdlr masterPageTableHdlrProxy = null;

    public boolean isMasterPageTableDataReady() {return this.isMasterPageTableDataReady;}
    public void setIsMasterPageTableDataReady(boolean value) {this.isMasterPageTableDataReady = value;}
    private boolean isMasterPageTableDataReady = false;
    
    public boolean isAllPageTableDataReady() {return this.isAllPageTableDataReady;}
    public void setIsAllPageTableDataReady(boolean value) {this.isAllPageTableDataReady = value;}
    private boolean isAllPageTableDataReady = false;

    public boolean isAllPageTableDataRequired() {return this.isAllPageTableDataRequired;}
    public void setIsAllPageTableDataRequired(boolean value) {this.isAllPageTableDataRequired = value;}
    /**
     * Starts true. flushMmu clears it, readMmu sets it from its argument, and readL2PageTables
     * forces it true when there are few L2 tables.
     */
    private boolean isAllPageTableDataRequired = true;

    /**
     * Re-reads the sort option from the owner's properties on every call, so a changed preference
     * reaches the proxy's entry list the next time any code asks. When the properties are null,
     * the last value is kept.
     */
    public EnumSortOptions getSortBy() {
        if (owner.getProperties() != null) {
            this.setSortBy(owner.getProperties().getSortBy());
        }
        return this.sortBy;
    }
    /**
     * The proxy's entry list is only re-sorted when the option actually changes, and only once the
     * proxy exists.
     */
    public void setSortBy(EnumSortOptions value) {
        if (this.sortBy != value) {
            this.sortBy = value;
            if (this.masterPageTableHdlrProxy != null) {
                this.masterPageTableHdlrProxy.getListOfPteHdlrs().setSortBy(value);
            }
        }
    }
    private EnumSortOptions sortBy = EnumSortOptions.PHYSICAL_START_ADRS;

    public boolean isProgressBarToBeDisplayed() {return this.isProgressBarToBeDisplayed;}
    public void setIsProgressBarToBeDisplayed(boolean value) {this.isProgressBarToBeDisplayed = value;}
    private boolean isProgressBarToBeDisplayed = true;

    /**
     * Set to the merged region count in readL2PageTables and lowered by one per completed request,
     * clamped at 0. It is also used by the estimate fallback and the trace output.
     */
    public int numAdrsRegionsToRead = 0;

    /*@}*/
    /*** end Page Table Information */

    /**
     * Start job to read page tables
     */
    public void startJobToReadPageTables(int delay) {
        
        
        // A previous job is finished with OK status and dropped before the new one is created, so
        // at most one read job is referenced at a time.
        if (this.readPgTblForDebugContextJob != null) {
            this.readPgTblForDebugContextJob.done(Status.OK_STATUS);
        }
        this.readPgTblForDebugContextJob = null;

        this.readPgTblForDebugContextJob = new Job("Reading MMU page tables") {

            // The job ignores its own monitor parameter and reports to activeProgressMonitor
            // instead. That monitor may be null, in which case no progress is shown.
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                IStatus result = Status.OK_STATUS;
                try {
                    if ( MptvMmuHdlr.this.activeProgressMonitor != null) {
                        MptvMmuHdlr.this.activeProgressMonitor.beginTask("Reading MMU Page Tables",
                            100);
                    }
                    result = MptvMmuHdlr.this.readPageTables( MptvMmuHdlr.this.activeProgressMonitor);
                }
                finally {
                    // done() runs in finally, so the active monitor is closed whether or not
                    // readPageTables throws.
                    if ( MptvMmuHdlr.this.activeProgressMonitor != null) {
                        MptvMmuHdlr.this.activeProgressMonitor.done();
                    }
                }
                return result;
            }
        };
        // A system job, not a user job; schedule takes the delay in milliseconds. readL2PageTables
        // and the completion handler pass 200 for the first region and 50 for later ones.
        this.readPgTblForDebugContextJob.setUser(false);
        this.readPgTblForDebugContextJob.schedule(delay);
    }
    
    private Job readPgTblForDebugContextJob = null;
    
    /**
     * ProgressBar object for this page table read job
     */
    public IProgressMonitor getActiveProgressMonitor() {
        return activeProgressMonitor;
    }

    /**
     * A monitor being replaced by a different one is told done() first. Setting the same monitor
     * again leaves it running.
     */
    public void setActiveProgressMonitor(IProgressMonitor value) {
        if (activeProgressMonitor != null
            && value != activeProgressMonitor) {
            activeProgressMonitor.done();
        }
        activeProgressMonitor = value;
    }

    private IProgressMonitor activeProgressMonitor = null;

    public String getPhysicalAdrsFromLogical( //
        long logicalAdrs // IN: logical address being looked for
    ) {
        long pteEndAdrs = 0;
        long pteStartAdrs = 0;
        long physicalAdrs = 0;
        boolean found = false;
        String result = "";
        // Linear scan over the display rows. The first row whose logical range contains the
        // address and is a page fault or a physical page ends the search. A row that is a page
        // table pointer clears found, so the scan goes on to the rows for that pointer's L2 table.
        for (MptvPteDisplayHdlr pteDisplayHdlr : this.listOfPteDisplayHdlrs) {
            pteStartAdrs = 0xffffffffL & pteDisplayHdlr.getLogicalStartAdrs();
            pteEndAdrs = 0xffffffffL
                & (pteDisplayHdlr.getLogicalStartAdrs() + pteDisplayHdlr
                    .getLengthOfSubPage());
            if (logicalAdrs >= pteStartAdrs && logicalAdrs < pteEndAdrs) {
                found = true;
                if (pteDisplayHdlr.isPageFault()) {
                    result = " maps to a page fault";
                    found = true;
                }
                else if (pteDisplayHdlr.isPageTablePointer() == false) {
                    pteStartAdrs = 0xffffffffL & pteDisplayHdlr.getLogicalStartAdrs();
                    physicalAdrs = 0xffffffffL & pteDisplayHdlr.getPhysicalStartAdrs();
                    // Offset arithmetic: with a logical start of 0x1000, a physical start of
                    // 0x80001000 and an address of 0x1234, the result is 0x1234 - 0x1000 +
                    // 0x80001000 = 0x80001234.
                    physicalAdrs = logicalAdrs - pteStartAdrs + physicalAdrs;
                    result = " maps to physical adrs 0x" + Long.toHexString(0xffffffffL & physicalAdrs);
                    found = true;
                }
                else { // it is an L1 page table pointer, which can't be resolved yet  
                    found = false;
                    
                }
                if (found) {
                    break;
                }
            }
        }
        // When no row matches, result is still empty, so the text is only the logical address, for
        // example "Logical Adrs 0x1234". Both addresses are masked to 32 bits.
        result = "Logical Adrs 0x" + Long.toHexString(logicalAdrs & 0xffffffffL) + result;
        return result;
    }

    /**
     * This method reads the Page Tables.
     * This can be called either by the context menu command to read page tables, or by a job.
     * @param monitor
     * @return the job status (always OK).
     */
    public IStatus readPageTables ( //
        IProgressMonitor monitor)
    {
        // Every branch returns OK status. A stop is signalled through setIsJobCanceled and the
        // status text instead.
        IStatus result = Status.OK_STATUS;
        boolean isCanceled = this.isJobCanceled();
        // Cancellation is only checked here when a monitor is passed. It then ends the whole read
        // cycle at once through mmuInfoIsReady.
        if (    monitor != null 
            &&  isCanceled) {
            if (MptvTrace.IsTraceInfoEnabled) {
                MptvTrace.logInfo(
                    "Aborting - ProgressMonitor.isCanceled.",
                    "MptvMmuHdlr.readPageTables", target.info);
            }
            this.mmuInfoIsReady();
            result = Status.OK_STATUS;
        }
        else
        if (   this.target != null
            && this.isMmuConfigurationSupported()) {
            
            // Start the asynchronous reading of MMU Page Tables
            if (this.isMasterPageTableDataReady() == false) {
                /*
                 * Re-init lists (we are starting from scratch or were reset)
                 */
                this.listOfPteDisplayHdlrs.clear();
                // The proxy read is asynchronous. Its completion arrives through
                // handleMasterPageTableReadCompleteEvent, which then moves on to the L2 tables.
                if (this.getMasterPageTableHdlrProxy() != null) {
                    this.getMasterPageTableHdlrProxy().requestPageTableRead();
                }
                else {
                    if (MptvTrace.IsTraceErrorsEnabled) {
                        MptvTrace.logError(
                            "getMasterPageTableHdlrProxy() returned null",
                            "MptvMmuHdlr.readPageTables", target.info);
                    }
                    // Without a proxy the read is marked canceled, which also raises a warning
                    // status. That warning is then replaced by the error message below.
                    this.setIsJobCanceled(true);
                    this.setProgressDescription(
                        "Problem reading master page table info from XML file "
                            + target.info
                                .getXmlDeviceDescriptionFileName(), 
                        EnumStatusIcon.ERROR);
                    result = Status.OK_STATUS;
                }
            }
            else {
                // After the master tables are ready, each call issues exactly one region request.
                // The next call comes from onMemoryRequestCompleteHandler when that request
                // completes.
                this.makeNextAdrsRegionRequest();
            }
        }
        else {
            // An unsupported MMU configuration stops the read and shows the version string as a
            // warning.
            this.setIsJobCanceled(true);
            this.setProgressDescription(getStrMmuVersionConfiguration(), EnumStatusIcon.WARNING);
            result = Status.OK_STATUS;
        }
        
        return result;
	}

    // used to remember which row in table should be highlighted
    public MptvPteDisplayHdlr getBookMarkPteHdlr() {return this.bookMarkPteHdlr;}
    public void setBookMarkPteHdlr(MptvPteDisplayHdlr value) {this.bookMarkPteHdlr = value;}
    private MptvPteDisplayHdlr bookMarkPteHdlr = null;
    
	/**
	 * Used by job that reads page tables to indicate when the read should be
	 * cancelled
	 */
	public boolean isJobCanceled() 
	{
	    // The flag is true, or the active monitor is canceled. Clearing the flag with
	    // setIsJobCanceled(false) therefore has no effect while a canceled monitor is still
	    // active.
	    boolean result = this.isJobCanceled;
	    if (   result == false 
	        && this.activeProgressMonitor != null) {
	        result= this.activeProgressMonitor.isCanceled();
	    }
	    return result;
	}
	/**
	 * Setting the flag to true also cancels the active monitor, shows a "Canceled" warning and
	 * traces the transaction. Setting it to false only clears the flag.
	 */
	public void setIsJobCanceled(boolean value) {
	    this.isJobCanceled = value;
        if (this.isJobCanceled) {
            if (this.activeProgressMonitor != null) {
                this.activeProgressMonitor.setCanceled(true);
            }
            if (this.onStatusRefreshRequiredEvent != null) {
                this.onStatusRefreshRequiredEvent.raise(
                    "MMU Page Table Read Canceled", EnumStatusIcon.WARNING);
            }
            if (MptvTrace.IsTraceTransactionsEnabled) {
                MptvTrace.logTransaction("MMU Page Table Read Canceled",
                    "MptvMmuHdlr.DownloadCancelled property", target.info);
            }
        }
	}
	private boolean isJobCanceled = false;
	
	// events
    public MptvStatusRefreshRequiredEvent onStatusRefreshRequiredEvent = null;
    /**
     * Raised once at the end of each read cycle by mmuInfoIsReady. dispose sets both events to
     * null, so every raise site checks for null first.
     */
    public MmuInfoReadyEvent onMmuInfoReadyEvent = null;

	/**
	 * Helper method used to read page table info from an element in the memory server xml file.
	 * @param xmlMemMgtNode XmlElement containing the page table information
	 * @param listOfPageTableHdlrTemplates ArrayList of MptvPageTableHdlr objects to which page table handlers are to be added
	 * @param listOfRegHandlers ArrayList of RegisterHandler objects that may be the owner of page table
	 *                          decoders if the page table address is spread out and stored in multiple registers.
	 * @return true if the page table information was successfully read
	 */
	protected boolean readPageTableInfoFromXmlFile(//
	    XmlElement xmlMemMgtNode,//
	    ArrayList<MptvPageTableHdlr> listOfPageTableHdlrTemplates,//
	    RegisterList listOfRegHandlers)
	{
		boolean result = false;

		MyXPathNodeIterator nodeIterator = null;
		MyXPathNodeIterator pageTableIterator = null;
		
		MptvPageTableHdlr pageTableHandler = null;
		try
		{
			// Adds a template for each PageTable child element without clearing the list first, so
			// repeated calls keep adding to it. The result is true whenever the list is not empty
			// afterwards, even after an exception, because the size check runs after the catch
			// block.
			nodeIterator = xmlMemMgtNode.getIteratorForChildNodes();
			if (nodeIterator.hasNext())
			{
				pageTableIterator = nodeIterator.getIteratorForNodesWithName("PageTable", true);
				while (pageTableIterator.hasNext())
				{
				    XmlElement pageTableNode = pageTableIterator.next();
					
					pageTableHandler = new MptvPageTableHdlr(this, 
					    -1L, // pageTableId
					    pageTableNode);
					if (pageTableHandler != null)
					{
						listOfPageTableHdlrTemplates.add(pageTableHandler);
					}
				}
			}
		}
		catch (Exception e)
		{
			MptvTrace.logException("Failure reading xml Memory Hierarchy description file "
				+ this.target.info.getXmlDeviceDescriptionFileName() + " : " + e.getMessage(),
				"MptvMmuHdlr.ReadPageTableInfoFromXmlFile", e, this.target.info);
			result = false;
		}

		if (listOfPageTableHdlrTemplates.size() > 0) {
			result = true;
		}
		
		return result;
	}
	
    /**
     * Helper method used to read page table info from an element in the memory server xml file.
     * @param xmlMemMgtNode MemoryManagementInfoItem object containing the page table information
     * @param listOfPageTableHdlrTemplates ArrayList of MptvPageTableHdlr objects to which page table handlers are to be added
     * @param listOfRegHandlers ArrayList of RegisterHandler objects that may be the owner of page table
     *                          decoders if the page table address is spread out and stored in multiple registers.
     * @return true if the page table information was successfully read
     */
    protected boolean readPageTableInfoFromXmlFile(//
        DeviceXMLReader.MemoryManagementInfoItem xmlMemMgtNode,//
        ArrayList<MptvPageTableHdlr> listOfPageTableHdlrTemplates,//
        RegisterList listOfRegHandlers)
    {
        // Does nothing and returns false on a null list or a disposed handler. Otherwise the list
        // is cleared and rebuilt with one template per page table info item, in item order and
        // with id -1. The result is true when at least one template exists, even if an exception
        // stopped the loop part way.
        boolean result = false;

        
        MptvPageTableHdlr pageTableHandler = null;
        
        if (    listOfPageTableHdlrTemplates != null
            &&  this.isDisposed() == false) {
            
            listOfPageTableHdlrTemplates.clear();
            
            try
            {
                if (xmlMemMgtNode.pageTableInfoItems != null) {
                    for (int i = 0; i < xmlMemMgtNode.pageTableInfoItems.size(); i++) {
                        DeviceXMLReader.MemoryPageTableInfoItem item = (DeviceXMLReader.MemoryPageTableInfoItem) xmlMemMgtNode.pageTableInfoItems.get(i);
                        
                        pageTableHandler = new MptvPageTableHdlr(this, 
                            -1L, // pageTableId
                            item);
                        if (pageTableHandler != null)
                        {
                            listOfPageTableHdlrTemplates.add(pageTableHandler);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                MptvTrace.logException("Failure reading xml Memory Hierarchy description file "
                    + this.target.info.getXmlDeviceDescriptionFileName() + " : " + e.getMessage(),
                    "MptvMmuHdlr.ReadPageTableInfoFromXmlFile", e, this.target.info);
                result = false;
            }

            if (listOfPageTableHdlrTemplates.size() > 0) {
                result = true;
            }
        }
        
        return result;
    }

	/**
	 * Helper method to read the list of decoders that are inside this node.
	 * @param node the node that has a set of decoders inside it.
	 * @param regHdlr the owner of the list-of-decoders information
	 * @param listOfDecodersForElement the list of RegisterDecoder references that will be filled in upon return
	 * @return true if the last decoder listed was found
	 */
	public boolean readListOfDecodersForThisElement(//
		XmlElement node, // IN: node for the element that has a list of decoders
		RegisterHandler regHdlr, // IN: register handler that owns the decoders
		ArrayList<RegisterDecoder> listOfDecodersForElement)
	{
		// Each RegDecoder child's text is trimmed and lowercased, then matched against regHdlr's
		// own decoders. Found decoders are appended in document order and missing ones are traced.
		// The return value only reflects the last name: with "A" then "missing", A is added and
		// false is returned. With no children the result is false.
		boolean decoderFound = false;
		String decoderName = "";
		String xmlDecoderName = "";
		XmlElement xmlDecoderNode = null;

		MyXPathNodeIterator nodeIterator = null;
		
		nodeIterator = node.select("RegDecoder", true);
		while (nodeIterator.hasNext()) {
			xmlDecoderNode = nodeIterator.next();
			xmlDecoderName = xmlDecoderNode.getValue();

			decoderName = xmlDecoderName.trim().toLowerCase();
			decoderFound = false;
			RegisterDecoder deviceDecoder = findDecoderByName(
			    decoderName, 
			    regHdlr.getListOfDecoders());
			
			if (deviceDecoder != null) {
				decoderFound = true;
				listOfDecodersForElement.add(deviceDecoder);
				if (MptvTrace.IsTraceInfoEnabled) {
					MptvTrace.logInfo("RegisterDecoder " + xmlDecoderName + " added to register "
						+ regHdlr.getName(), "MptvMmuHdlr.ReadListOfDecodersForThisElement",
						this.target.info);
				}
			}
			if (decoderFound == false) {
				if (MptvTrace.IsTraceErrorsEnabled) {
					MptvTrace.logError("ERROR reading xml file for register "
						+ regHdlr.getName() + ": could not find decoder " + xmlDecoderName,
						"CcsXmlHelper.ReadListOfDecodersForThisRegister", this.target.info);
				}
			}
		}

		return decoderFound;
	}

	/**
	 * Helper method to read the list of decoders named in this list.
	 * @param node the list of decoder names.
	 * @param regHdlr the owner of the list-of-decoders information
	 * @param listOfDecodersForElement the list of RegisterDecoder references that will be filled in upon return
	 * @return true if the last decoder listed was found
	 */
	public boolean readListOfDecodersForThisElement(//
        ArrayList<String> node, // IN: names of the decoders
	    RegisterHandler regHdlr, // IN: register handler that owns the decoders
		ArrayList<RegisterDecoder> listOfDecodersForElement)  // IN/OUT: the list of decoders
	{
	    // The string-list form of the method above, with the same matching, trace output and
	    // last-name result. An empty list adds nothing and returns false.
	    boolean decoderFound = false;
	    String decoderName = "";
	    String xmlDecoderName = "";
        
	    for (int i  = 0; i < node.size(); i++) {
	        xmlDecoderName = node.get(i);

	        decoderName = xmlDecoderName.trim().toLowerCase();
	        decoderFound = false;
	        RegisterDecoder deviceDecoder = findDecoderByName(
	            decoderName, 
	            regHdlr.getListOfDecoders());
	        
	        if (deviceDecoder != null) {
	            decoderFound = true;
	            listOfDecodersForElement.add(deviceDecoder);
	            if (MptvTrace.IsTraceInfoEnabled) {
	                MptvTrace.logInfo("RegisterDecoder " + xmlDecoderName + " added to register "
	                    + regHdlr.getName(), "MptvMmuHdlr.ReadListOfDecodersForThisElement",
	                    this.target.info);
	            }
	        }
	        if (decoderFound == false) {
	            if (MptvTrace.IsTraceErrorsEnabled) {
	                MptvTrace.logError("ERROR reading xml file for register "
	                    + regHdlr.getName() + ": could not find decoder " + xmlDecoderName,
	                    "CcsXmlHelper.ReadListOfDecodersForThisRegister", this.target.info);
	            }
	        }
	    }
	
	    return decoderFound;
	}

	/**
	 * Find a decoder by name (case-insensitive)
	 * @param decoderName name of the register decoder
	 * @return a RegisterDecoder handler reference if found in the register handler's listOfDecoders, null if not
	 * found
	 */
	private RegisterDecoder findDecoderByName(//
		String decoderName) // input
	{
	    // Searches the combined decoder list of all register handlers. Decoders of different
	    // registers can share a name, and then the first in that list is returned.
	    return findDecoderByName(
	        decoderName, 
	        this.getListOfRegHandlers().getListOfDecoders());
	}

	private RegisterDecoder findDecoderByName(//
	    String decoderName,
	    ArrayList<RegisterDecoder> listOfDecoders)
	{
		RegisterDecoder result = null;
		// Both sides are lowercased, but only the stored decoder name is trimmed. An empty name
		// returns null without scanning, and the first match wins.
		String lowerCaseName = decoderName.toLowerCase();

		if (decoderName.length() > 0)
		{
		    for (RegisterDecoder decoder : listOfDecoders) {
                if (decoder.getName().trim().toLowerCase().equals(lowerCaseName))
                {
                    result = decoder;
                    break;
                }
            }
		}
		return result;
	}

    /**
     * Method to reset all page tables
     */
    public void flushMmu()
    {
        // Does nothing once the memory server is gone or disposed. On an MMU-aware driver the MMU
        // status is refreshed when domains are already known, and the MMU properties are requested
        // from the debug server when they are not.
        if (   this.getMemoryServer() != null
            && !this.getMemoryServer().isDisposed()) {
            if (this.getMemoryServer().getMmuHandler().isDriverMmuAware()) {
                if (this.getMemoryServer().getMmuHandler().getNumDomains() > 0) {
                    this.getMemoryServer().getMmuHandler().updateMmuStatus();
                }
                else {
                    this.getMemoryServer().getMmuHandler().requestMmuPropertiesFromDebugServer();
                }
                
            }
            this.listOfPteDisplayHdlrs.clear();
            if (this.getMasterPageTableHdlrProxy() != null)
            {
                // The proxy's entry list is emptied without releasing its handlers. The
                // controllers are then re-initialized, and all three page table flags go false, so
                // the next read starts again from the master tables.
                this.getMasterPageTableHdlrProxy().getListOfPteHdlrs().clearListWithoutReleasingHandlers();
            }
            this.initMasterPageTableControllers();
            this.isMasterPageTableDataReady = false;
            this.isAllPageTableDataRequired = false;
            this.isAllPageTableDataReady = false;
    
            int index = 0;
            // The regions came from the recycling adrsRegionFactory in readL2PageTables. Each one
            // is released before the list is cleared.
            while (index < this.listOfPageTableAdrsRegions.size()) {
                MptvAdrsRegion adrsRegion = this.listOfPageTableAdrsRegions.get(index++);
                adrsRegion.release();
            }
            this.listOfPageTableAdrsRegions.clear();
        }
    }

    /**
     * Method to reset all Master Page Table Controllers
     */
    public void initMasterPageTableControllers()
    {
        // Calls init on every controller in list order. flushMmu uses this before the next master
        // page table read.
        for (int index = 0; index < this.listOfMasterPageTableControllers.size(); index++) {
            MptvL1PageTableController pgTblCtrl = this.listOfMasterPageTableControllers.get(index);
            pgTblCtrl.init();
        }
    }

    /**
     *  Read page tables from the target
     */
    public boolean readMmu
    (
        boolean isAllPageTableDataRequired
    )
    {
    
        // Always returns true, because the read continues asynchronously; the outcome arrives
        // through onMmuInfoReadyEvent and the status events. The cancel flag, the region index and
        // the region list are reset before the read starts.
        boolean result = true;

        this.setIsJobCanceled(false);
        this.setIndexOfLastRequestedPageTableAdrsRegion(0);
        this.setIsAllPageTableDataRequired(isAllPageTableDataRequired);
        this.getListOfPageTableAdrsRegions().clear();
        this.setProgressDescription("Reading Page Tables...", EnumStatusIcon.PROGRESS);

        // When the master tables are already known, only the L2 tables are read, which is cheaper
        // than a full read after flushMmu.
        if (this.isMasterPageTableDataReady() == false) {
            this.readPageTables(this.getActiveProgressMonitor());
        }
        else {
            this.readL2PageTables(this.getActiveProgressMonitor());
        }
        return result;
    }

    /**
     * Get the access permission of the specified domain
     * @param domainId domain number
     * @return access privilege for the specified domain
     */
    public EnumDomainAccessControlPrivilege getAccessPrivilegeForDomain(int domainId) {
        // NO_ACCESS is the default for an unknown domain or an out-of-range index. Test data comes
        // first when fake page table data is enabled and the fake value is not RESERVED; that
        // value starts as CLIENT.
        EnumDomainAccessControlPrivilege result = EnumDomainAccessControlPrivilege.NO_ACCESS;
        if (   MptvPageTableEntryHdlr.useFakePageTableEntryData()
            && getFakeDomainAccessControlPrivilegeForTesting() != EnumDomainAccessControlPrivilege.RESERVED) {
            result = getFakeDomainAccessControlPrivilegeForTesting();
        }
        else
        {
            IMmuHandler mmuHandler = memoryServer.getMmuHandler();
            if (mmuHandler != null && mmuHandler.isDriverMmuAware()) {
                result = EnumDomainAccessControlPrivilege.fromEnumMmuDomainAccessPermission(mmuHandler.getDomainAP(domainId)); 
            }
            else
            {
                // The domain ID is used as an index into the resolved decoders. For example, with
                // three decoders, IDs 0 to 2 decode the register and ID 3 gives NO_ACCESS.
                if (domainId >= 0 && domainId < listOfDecodersForDomainAP.size()) {
                    RegisterDecoder decoder = listOfDecodersForDomainAP.get(domainId);
                    result = EnumDomainAccessControlPrivilege.fromInt((int)decoder.decode());
                }
            }
        }
        return result;
    }
    
    /**
     * For test and debug purposes
     */
    public EnumDomainAccessControlPrivilege getFakeDomainAccessControlPrivilegeForTesting() {return this.fakeDomainAccessControlPrivilegeForTesting;}
    public void setFakeDomainAccessControlPrivilegeForTesting(EnumDomainAccessControlPrivilege value) {this.fakeDomainAccessControlPrivilegeForTesting = value;} 
    private EnumDomainAccessControlPrivilege fakeDomainAccessControlPrivilegeForTesting = 
        EnumDomainAccessControlPrivilege.CLIENT;

    /**
     * Continuation of {@link MptvMmuHdlr#readPageTables(IProgressMonitor)}
     */
    public void mmuInfoIsReady()
    {
        // Ends a read cycle, whether it completed or was canceled.
        if (MptvTrace.IsTraceEventsEnabled) {
            MptvTrace.logEvent("MMU Info Ready", "MptvMmuHdlr.mmuInfoIsReady",
                this.target.info);
        }
        if (this.activeProgressMonitor != null) {
            this.activeProgressMonitor.worked(this.getProgressBarMaxValue());
        }
        
        // The job is finished with CANCEL or OK status to match the cancel state, and then
        // dropped, so a later startJobToReadPageTables does not finish it a second time.
        if (this.readPgTblForDebugContextJob != null) {
            if (this.isJobCanceled()) {
                this.readPgTblForDebugContextJob.done(Status.CANCEL_STATUS);
            }
            else {
                this.readPgTblForDebugContextJob.done(Status.OK_STATUS);
            }
            this.readPgTblForDebugContextJob = null;
        }
        // The monitor is finished and cleared before the event is raised. Later progress calls
        // therefore go nowhere until a new monitor is set.
        if (this.activeProgressMonitor != null) {
            this.activeProgressMonitor.done();
            this.activeProgressMonitor = null;
            
        }
        if (this.onMmuInfoReadyEvent != null) {
            this.onMmuInfoReadyEvent.raise();
        }
    }

    /**
     * Get domain access permission
     */
    public EnumDomainAccessControlPrivilege getDomainAccessPermission(int domainId)
    {
        /*
         * Initialize result to allow all access (sometimes these registers are not supported)
         */
        EnumDomainAccessControlPrivilege result = EnumDomainAccessControlPrivilege.MANAGER;
        
        if (domainId >= 0)
        {
            IMmuHandler mmuHandler = this.memoryServer.getMmuHandler();
            
            if (mmuHandler.isDriverMmuAware() && mmuHandler.getNumDomains() >= domainId) {
                result = EnumDomainAccessControlPrivilege.fromEnumMmuDomainAccessPermission(this.memoryServer.getMmuHandler().getDomainAP(domainId));
            }
            else
            {
                // Decoder path: an index beyond the resolved decoders, or a null entry, keeps
                // MANAGER.
                if (domainId < this.listOfDecodersForDomainAP.size())
                {
                    RegisterDecoder domainAPRegDcdr = this.listOfDecodersForDomainAP.get(domainId);
                    if (domainAPRegDcdr != null) {
                        result = EnumDomainAccessControlPrivilege.fromInt((int) domainAPRegDcdr.decode());
                    }
                }
            }
            
        }
        
        return result;
    }

    /**
     * Build a string that gives updated work-to-do information
     */
    public String getStrEstimatedSecondsToReadPageTables(double timeToComplete)
    {
        // Whole seconds, plus one tenth digit only below 3 seconds, truncated and not rounded. For
        // example, 2.37 gives "2.3", 0.95 gives "0.9" and 5.8 gives "5".
        long numSeconds = (long) timeToComplete;
        long numTenthsRemainder = (long) ((timeToComplete - (double)numSeconds) * 10.0);
        String result = Long.toString(numSeconds);
        if (numSeconds < 3) {

            result = result + "." + Long.toString(numTenthsRemainder); 
        }
        return result;
    }

    /**
     * Estimate time it will take to read the page tables for the specified 
     * number of adrs regions
     */
    public double getEstimatedTimeToReadPageTables(int numAdrsRegionsToRead)
    {
        // Half the average per-request time for each region, in seconds. For example, 10 regions
        // with a 200 ms average give 0.5 × 10 × 200 / 1000 = 1.0 second.
        double estimatedTimeToCompletion = 0.5
            * (numAdrsRegionsToRead
                * averageElapsedMillisecondsPerMemoryReadRequest) / 1000.0;

        if (estimatedTimeToCompletion <= 0.0) {
            estimatedTimeToCompletion = 0.2 * this.numAdrsRegionsToRead;
        }
        
        return estimatedTimeToCompletion;
    }

    public void updateListOfUnreadL2PageTables() {
        // Rebuilt from scratch. It collects L1 entries that are valid page table pointers and do
        // not yet have an L2 table handler, in display-row order.
        this.listOfUnreadL2PageTables.clear();
        for (MptvPteDisplayHdlr hdlr : this.listOfPteDisplayHdlrs) {
            if (   hdlr != null
                && hdlr.isL1PageTableEntry()
                && hdlr.isPageTablePointer()
                && hdlr.isPageTablePointerValid()
                && hdlr.getPageTableEntryHdlr().getHdlrForPageTablePointedToByThisPte() == null) {
                this.listOfUnreadL2PageTables.add(hdlr.getPageTableEntryHdlr());
            }
        }
    }
    public Vector<MptvPageTableEntryHdlr> getListOfUnreadL2PageTables() {return this.listOfUnreadL2PageTables;}
    private Vector<MptvPageTableEntryHdlr> listOfUnreadL2PageTables = null;

    /**
     * Error text from the last failed region request. An empty tip, or one starting with "OK",
     * lets the status show the default "left to read" text.
     */
    private String strProgressTip = "";
    /**
     * Continuation of the getPageTables method: This starts or continues the reading of the second
     * level of page tables, the ones that are pointed to by the Master Page Table.
     */
	public void readL2PageTables( //
		IProgressMonitor monitor
	)
	{
	    // Counts the proxy entries that point to page tables. This count decides lazy loading
	    // below and appears in the trace output.
	    int numL2PageTablesToRead = this.masterPageTableHdlrProxy.getListOfPteHdlrs().getNumPtesThatPointToPageTables();
	    this.masterPageTableHdlrProxy.getListOfPteHdlrs().getNumL2PtesInPointedToPageTables();
	    
	    // The counters, the error count and the cached status values are reset before the loop
	    // adds up the work for this pass.
	    this.setNumPageTablesLeftToRead(0);
	    this.setNumL2PtesLeftToRead(0L);

	    this.numReadErrors = 0;
	    this.cacheNumAdrsRegionsLeftToRead = 0;
	    this.strProgressTip = "";

		int templateIndex = -1;
		int maxNumPageTableReadsBeforeEnablingLazyUpdate = 3; 
		
		boolean done = this.isJobCanceled();
		
		int[] pteIndex = {0};
		
		// Lazy loading is turned off when there are few L2 tables. For example, 2 pointing entries
		// make all data required, while 5 leave it optional. In that case the unread list is not
		// rebuilt below, and the loop works on whatever it held from the last update.
		if (    this.isAllPageTableDataReady == false
		    &&  this.isAllPageTableDataRequired == false
		    &&  numL2PageTablesToRead < maxNumPageTableReadsBeforeEnablingLazyUpdate) {
		    this.isAllPageTableDataRequired = true;
		}
		
		if (this.isAllPageTableDataRequired()) {
		    updateListOfUnreadL2PageTables();
		}

		MptvAdrsRegion adrsRegion = null;
		MptvPageTableEntryHdlr pteHdlr = null;
		MptvPageTableHdlr templateHdlr = null;
		MptvPageTableHdlr L2pageTableHdlr = null;
		// Decodes a page table entry into the index of the template to copy for the table it
		// points to.
		RegisterDecoder getTemplateIndex =
		    this.getMasterPageTableHdlrProxy().
		        getDecoder_GetIndexOfPageTableHandler();
		
		// When already canceled, the monitor is closed and the loop is skipped. The cancel check
		// after the loop then sends control to mmuInfoIsReady.
		if (done) {
			if (activeProgressMonitor != null) {
			    activeProgressMonitor.done();
			}
		}
		else {
		    done = pteIndex[0] >= listOfUnreadL2PageTables.size();
		}

		this.setNumL2PtesLeftToRead(0);
		
		while (done == false)
		{

		    if (pteIndex[0] >= listOfUnreadL2PageTables.size()) {
		        done = true;
		        continue;
		    }
		    
		    pteHdlr = this.getListOfUnreadL2PageTables().get(pteIndex[0]);
		    
		    // Only valid pointers that still have no L2 handler get a table. Entries that fail
		    // this check are skipped but still advance pteIndex.
		    if (    pteHdlr != null
		        &&  pteHdlr.isPageTablePointer()
		        &&  pteHdlr.isPageTablePointerValid()
		        &&  pteHdlr.getHdlrForPageTablePointedToByThisPte() == null)
		    {

		        // The template index comes from the entry's own data. For example, a decoded value
		        // of 1 selects the second template.
		        templateIndex = (int) getTemplateIndex.decode(pteHdlr.getPageTableEntryData());
		        templateHdlr = this.getListOfPageTableHdlrTemplates().get(templateIndex);
		        // The new handler copies the template and takes the entry's domain ID, the pointer
		        // value as its table address, and the entry as its parent. L2 tables get no
		        // master-read-complete event.
		        L2pageTableHdlr = this.getPageTableHdlrFactory().createPageTableHdlr(
		            templateHdlr,
		            pteHdlr.getDomainId(),
		            pteHdlr.getPageTablePointerValue(),
		            pteHdlr);
		        L2pageTableHdlr.onMasterPageTableReadCompleteEvent = null;
		        
		        // Linking the handler to the entry means updateListOfUnreadL2PageTables will not
		        // select this entry again, and setDisplayableAttribute hides the pointer row.
		        pteHdlr.setHdlrForPageTablePointedToByThisPte(L2pageTableHdlr);
		        this.masterPageTableHdlrProxy.getListOfPageTableHdlrs().add(L2pageTableHdlr);
		        this.setNumL2PtesLeftToRead(this.getNumL2PtesLeftToRead() + L2pageTableHdlr.getNumEntries());
		        
		        // Each table gets its own region from the recycling factory, sized from the
		        // handler. The regions are merged after the loop.
		        adrsRegion = (MptvAdrsRegion) this.getAdrsRegionFactory().createInstance();
		        adrsRegion.config(L2pageTableHdlr);
		        this.getListOfPageTableAdrsRegions().add(adrsRegion);
		        
		        this.setNumPageTablesLeftToRead(this.getNumPageTablesLeftToRead() + 1);
		    }
		    pteIndex[0] += 1;
		}
        
        // Merging can combine regions, so numAdrsRegionsToRead is taken after the merge and can be
        // smaller than the number of tables. With nothing to read, or after a cancel, control goes
        // to the else branch instead.
        if (!this.isJobCanceled() && this.getListOfPageTableAdrsRegions().size() != 0) {

            this.getListOfPageTableAdrsRegions().mergeAdjacentRegions();

            this.numAdrsRegionsToRead = this.getListOfPageTableAdrsRegions().size();

            double estimatedTimeToCompletion = this.getEstimatedTimeToReadPageTables(this.numAdrsRegionsToRead);

            if (estimatedTimeToCompletion <= 0.0) {
                estimatedTimeToCompletion = 0.2 * this.getNumPageTablesLeftToRead();
            }

            // Only estimates above one second are shown. For example, 6 regions with no
            // measurement yet give 6 × 0.2 = 1.2 seconds, shown as "1.2".
            if (estimatedTimeToCompletion > 1.0) {
                this
                    .setProgressDescription(
                        "Estimated time to completion: "
                            + this.getStrEstimatedSecondsToReadPageTables(estimatedTimeToCompletion)
                            + " seconds", EnumStatusIcon.PROGRESS); 
            }
            
            if (MptvTrace.IsTraceInfoEnabled) {
                MptvTrace.logInfo("About to start reading " + Integer.toString(numL2PageTablesToRead) + " L2 Page Tables ["
                    + Integer.toString(this.getListOfPageTableAdrsRegions().size())
                    + " Adrs Regions] : Estimated time to completion = "
                    + this.getStrEstimatedSecondsToReadPageTables(estimatedTimeToCompletion),
                    "MptvMmuHdlr.ReadL2PageTables", this.target.info);
            }
            
            // The bar gets one step per region plus one, and starts at step 1 so some progress is
            // visible before the first request completes.
            this.setProgressBarCurrentValue(0);
            this.setProgressBarMaxValue( this.listOfPageTableAdrsRegions.size() + 1);
            this.setProgressBarCurrentValue(1);
            // With a DSP user the first request is issued by a background job, after 200 ms when
            // no region has been requested yet and 50 ms otherwise. Without one, readPageTables
            // runs straight away on this thread.
            if (this.getMemoryServer().targetHdlr.getDspUser() != null) {
                if (this.getIndexOfLastRequestedPageTableAdrsRegion() == 0) {
                    this.startJobToReadPageTables(200);
                }
                else {this.startJobToReadPageTables(50);}
            }
            else {
                this.readPageTables(monitor);
            }
        }
		else {
		    // Nothing to read, or canceled. All data is marked ready only when it was required;
		    // then the cycle ends.
		    if (this.isAllPageTableDataRequired()) {
		        this.setIsAllPageTableDataReady(true);
		    }
            this.mmuInfoIsReady();
		}
	}

    /**
	 * Continuation of {@link MptvPageTableHdlr#requestPageTableRead()}
	 */
    @Override
    public void handleMasterPageTableReadCompleteEvent(EventObject sourceObj, MptvPageTableHdlr masterPageTableHdlr) {
		if (MptvTrace.IsTraceInfoEnabled) {
			MptvTrace.logInfo("Master Page Table Read Complete [ID="+ Long.toString(masterPageTableHdlr.getId()) + "]", 
				"MptvMmuHdlr.MasterPageTableHdlr_OnMasterPageTableReadCompleteEvent",
				target.info);
		}
        // The event source must be one of the controllers this handler registered with in the
        // constructor.
        MptvL1PageTableController mptController = (MptvL1PageTableController)sourceObj.getSource();
		int index = 0;
        int listIndex = 0;
        int numNotReady = listOfMasterPageTableControllers.size();
        
		while (listIndex < listOfMasterPageTableControllers.size()) {
		    MptvL1PageTableController controller = listOfMasterPageTableControllers.get(listIndex);
		    
		    if (mptController == controller) {
		        index = index;
		    }
		    
		    listIndex++;
		    
		    // A disabled controller counts as ready. An enabled one without a handler is never
		    // subtracted, so numNotReady stays above zero and the merge step below does not run.
		    if (   !controller.isEnabled()
				|| (   controller.getMasterPageTableHdlr() != null
				    && controller.getMasterPageTableHdlr().isPageTableReadComplete())) {
		        numNotReady--;
		    }
		    index++;
		}
        
        // The completing controller's entry list is sorted right away, even while other
        // controllers are still reading.
        mptController.getMasterPageTableHdlr().getListOfPteHdlrs().setSortBy(this.getSortBy());
        mptController.getMasterPageTableHdlr().getListOfPteHdlrs().sort();
        // Once every enabled controller is complete, the master data is marked ready. The entries
        // of the enabled controllers are then appended to the proxy in list order, with display
        // rows for each.
        if (numNotReady == 0) {
            this.setIsMasterPageTableDataReady(true);
            long virtualAdrs = 0;
            MptvPageTableEntryHdlr pteHdlr;
            int pteIndex = 0;
            pteHdlr = null;
            getMemoryServer().getTargetHdlr().getInfo().getMaxAdrsInMemoryPage(this.getMemoryPageNumber());
            int ctrlIndex = 0;
            while (ctrlIndex < listOfMasterPageTableControllers.size()) {
                MptvL1PageTableController controller = listOfMasterPageTableControllers.get(ctrlIndex);
                ctrlIndex++;
                
                if (controller.isEnabled()) {
                    // virtualAdrs adds up across controllers, and a controller stops adding
                    // entries once the total reaches its getMaxVirtualAdrs. For example, a limit
                    // of 0x80000000 with 1 MB entries stops after 2048 entries. The >= 0 test
                    // stops the loop if the sum overflows.
                    while ((virtualAdrs >= 0) && (virtualAdrs < controller.getMaxVirtualAdrs()) && (pteIndex < controller.getMasterPageTableHdlr().getListOfPteHdlrs().size())) {
                        pteHdlr = controller.getMasterPageTableHdlr().getListOfPteHdlrs().get(pteIndex++);
                        this.getMasterPageTableHdlrProxy().getListOfPteHdlrs().add(pteHdlr);
                    
                        int numSubPagesToDisplay = 1;
                        boolean isSubPageDisplay = false;
                        MptvPteDisplayHdlr pteDisplayHdlr = null;
                        // A physical page whose sub-pages have different access permissions gets
                        // one display row per sub-page, so four sub-pages give four rows. Any
                        // other entry gets a single row.
                        if (pteHdlr.isPhysicalPagePointer()) {
                            if (pteHdlr.areAllSubPageAccessPermissionsTheSame() == false)
                            {
                                numSubPagesToDisplay = pteHdlr.getNumSubPagesInFrame();
                                isSubPageDisplay = true;
                            }
                        }
                        for (int subPageIndex = 0; subPageIndex < numSubPagesToDisplay; subPageIndex++) {
                            pteDisplayHdlr = (MptvPteDisplayHdlr) this.getPteDisplayHdlrFactory().createInstance();
                            pteDisplayHdlr.config(pteHdlr, EnumSortOptions.VIRTUAL_START_ADRS, true, isSubPageDisplay, subPageIndex);
                            getListOfPteDisplayHdlrs().add(pteDisplayHdlr);
                        }
                        virtualAdrs += pteHdlr.getNumMausInFrame();
                    }
                }
            }
            
            // Showing only the master page table ends the read here, and so does a cancel.
            // Otherwise the L2 tables are queued next.
            boolean isCanceled = this.isJobCanceled();
            if (    isCanceled 
                    &&  MptvTrace.IsTraceInfoEnabled) {
                MptvTrace.logInfo("Aborting - ProgressMonitor.isCanceled.",
                    "MptvMmuHdlr.MasterPageTableHdlr_OnMasterPageTableReadCompleteEvent", target.info);
            }
            // if only reading Master Page Table, we are done reading the MMU Configuration
            if (this.owner.getProperties().isShowOnlyMasterPageTableEnabled()
                || isCanceled
                ) {
                if (MptvTrace.IsTraceInfoEnabled) {
                    MptvTrace.logInfo("Skipping readL2PageTables (this.owner.getProperties().isShowOnlyMasterPageTableEnabled() = " 
                        + Boolean.toString(this.owner.getProperties().isShowOnlyMasterPageTableEnabled()),
                        "MptvMmuHdlr.MasterPageTableHdlr_OnMasterPageTableReadCompleteEvent", target.info);
                }
                
                this.mmuInfoIsReady();
            }
            else // we read all page tables
            {
                this.readL2PageTables(this.activeProgressMonitor);
            }
        }
	} // end handleMasterPageTableReadCompleteEvent

	   public void onCExpressionEvaluationCompleteHandler(
	       CExprRequestDescriptor cExprEvalRequestDescriptor)
	    {
	    }


    /**
     * Called after each completed region request to update the two running averages behind the
     * time estimates.
     */
    public void updateAverageTimeElapsedPerRead(
        MemoryRequestDescriptor req,
        long numPtesRead)
    {
        double elapsedTimePerPte = 0;
        int numAdrsRegions = this.listOfPageTableAdrsRegions.size();
        int numAdrsRegionsRead = numAdrsRegions - this.numAdrsRegionsToRead;
        if (numAdrsRegionsRead < 0) numAdrsRegionsRead = 0;
        try {
            long elapsedTime = req.getTimeStamp()
                    .getElapsedTimeInMilliseconds() * 10;
            if (elapsedTime > 0) {
                // The first measurement seeds the average, and later ones are blended as (avg × 24
                // + new) / 25. For example, an average of 200 and a new value of 450 give (4800 +
                // 450) / 25 = 210.
                if (this.averageElapsedMillisecondsPerMemoryReadRequest < 0.001) {
                    this.averageElapsedMillisecondsPerMemoryReadRequest = (elapsedTime);
                }
                else {
                    this.averageElapsedMillisecondsPerMemoryReadRequest = ((this.averageElapsedMillisecondsPerMemoryReadRequest * 24.0 + elapsedTime) / 25.0);
                }
            }
            if (numPtesRead > 0) {
                // Per-entry time is the request time divided by the number of entries in the
                // region's tables. For example, 2048 over 1024 entries gives 2.0.
                elapsedTimePerPte = (double) elapsedTime / numPtesRead;
            }
            if (this.averageElapsedMillisecondsToReadPageTableEntry < 0.001) {
                this.averageElapsedMillisecondsToReadPageTableEntry = elapsedTimePerPte;
            }
            else {
                this.averageElapsedMillisecondsToReadPageTableEntry = ((this.averageElapsedMillisecondsToReadPageTableEntry * 24.0 + elapsedTimePerPte) / 25.0);
            }
            if (MptvTrace.IsTraceInfoEnabled) {
                // Uses the same half-average-per-region formula as
                // getEstimatedTimeToReadPageTables, but keeps the result in milliseconds for the
                // trace.
                double estimate = (0.5 * this.averageElapsedMillisecondsPerMemoryReadRequest * this.numAdrsRegionsToRead);
                MptvTrace
                    .logInfo(
                        "Num address regions left to read: "
                            + this.numAdrsRegionsToRead+ ", elapsed time for last memory read request ("
                            + numPtesRead+ " ptes)= "
                            + req.getTimeStamp().getElapsedTimeInMilliseconds() 
                            + " ms, avg per memory request = "
                            + this.averageElapsedMillisecondsPerMemoryReadRequest
                            + " ms, estimate = "
                            + estimate + " ms",
                    "MptvMmuHdlr.updateAverageTimeElapsedPerPteRead",
                    null);
            }

        }
        catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Handle "memory request complete" event
     */
    public void onMemoryRequestCompleteHandler(
        MemoryRequestDescriptor memoryRequestDescriptor,
        long requestStartAdrs,
        long requestLengthInMAUs
    )
    {
        // Memory server callback for each region request made in makeNextAdrsRegionRequest. It
        // either requests the next region or ends the cycle.
        if (MptvTrace.IsTraceInfoEnabled)
        {
            MptvTrace.logInfo("MMU Page Table Address Region [0x"
                        + Long.toHexString(requestStartAdrs) + ", Length=0x"
                        + Long.toHexString(requestLengthInMAUs)
                        + "] Request Complete.  ErrorInfo ="
                        + memoryRequestDescriptor.getErrorInfoString(),
                    "MmuPageTableViewer.MptvMmuHdlr.onMemoryRequestCompleteHandler",
                    this.target.info);
            
        }
        
        MemoryRequestDescriptor req = memoryRequestDescriptor;

        // The client tag is the region passed as the tag in makeNextAdrsRegionRequest.
        MptvAdrsRegion adrsRegion = (MptvAdrsRegion) req.getClientTagObject();

        this.numAdrsRegionsToRead -= 1;
        if (this.numAdrsRegionsToRead < 0) this.numAdrsRegionsToRead = 0;
        
        if (req.getErrorCode().ordinal() != 0) {
            req.getErrorInfoString();
        }

        if (this.isMmuConfigurationSupported())
        {
            long numPtesRead = 0;
            // The entries of every table in the region are counted before any table is notified,
            // for the per-entry average and the remaining-entries count.
            for (MptvPageTableHdlr pageTblHdlr : adrsRegion.getListOfPageTablesInThisRegion())
            {
                numPtesRead += pageTblHdlr.getNumEntries();
            }

            for (int index = 0; index < adrsRegion.getListOfPageTablesInThisRegion().size(); index++) {
                
                MptvPageTableHdlr pageTblHdlr =
                    adrsRegion.getListOfPageTablesInThisRegion().get(index);
                
                // Each table in the region gets this handler as its MMU handler before it is given
                // the completed request.
                if (pageTblHdlr.getMmuHdlr() != this) {
                    pageTblHdlr.setMmuHdlr(this);
                }
                
                pageTblHdlr.onPageTableReadComplete(req);
            }

            // The request is marked completed before updateAverageTimeElapsedPerRead reads its
            // elapsed time.
            req.getTimeStamp().completed();
            
            this.updateAverageTimeElapsedPerRead(req, numPtesRead);
            
            // Reading continues unless this was the last region or the read was canceled. The
            // regions left are size - 1 - next index. For example, with 10 regions and regions 0
            // to 4 requested, the index is 5, leaving 10 - 1 - 5 = 4.
            if (   adrsRegion.isLastInList() == false
                && this.isJobCanceled() == false) {

                int numAdrsRegionsLeftToRead = this.listOfPageTableAdrsRegions.size()
                    - 1 - this.getIndexOfLastRequestedPageTableAdrsRegion();
                
                double estimatedTimeToCompletion = 
                    this.getEstimatedTimeToReadPageTables(numAdrsRegionsLeftToRead);
                
                this.setNumL2PtesLeftToRead(this.getNumL2PtesLeftToRead() - numPtesRead);
                if (this.getNumL2PtesLeftToRead() < 0) this.setNumL2PtesLeftToRead(0);
                
                this.updateTimeToCompletionAndErrorsStatus(numAdrsRegionsLeftToRead, estimatedTimeToCompletion);
                
                // The next region is requested the same way as in readL2PageTables: through a
                // delayed job when a DSP user exists, or directly otherwise.
                if (this.getMemoryServer().targetHdlr.getDspUser() != null) {
                    if (this.getIndexOfLastRequestedPageTableAdrsRegion() == 0) {
                        this.startJobToReadPageTables(200);
                    }
                    else {this.startJobToReadPageTables(50);}
                }
                else {
                    this.readPageTables(this.activeProgressMonitor);
                }
            }
            else {
                // The last region, or a cancel: all data is marked ready only when it was
                // required, and then the cycle ends.
                if (this.isAllPageTableDataRequired()) {
                    this.setIsAllPageTableDataReady(true);
                }
                this.mmuInfoIsReady();
            }
            
            // When master data is still not ready and there are several controllers, the last
            // controller's master table read is started from here.
            if (this.isMasterPageTableDataReady() == false) {
                /*
                 * If we have not finished reading the Master Page Tables, then we must be reading 
                 * a second master page table, so launch that one now.
                 */
                if (this.listOfMasterPageTableControllers.size() > 1) { 
                    MptvL1PageTableController controller = 
                        this.listOfMasterPageTableControllers.get(
                            this.listOfMasterPageTableControllers.size() - 1);

                    controller.getMasterPageTableHdlr().requestPageTableRead();
                }
            }
        }
        else // the MMU Version Configuration is not supported - the MmuPageTableViewer does
             // not know how to handle this type of MMU yet.
        {
            // The configuration became unsupported during the read. Reading stops, the bar is
            // reset and the version string is shown as an error.
            this.setIsJobCanceled(true);
            this.setProgressBarCurrentValue(0);
            this.setProgressDescription(getStrMmuVersionConfiguration(), EnumStatusIcon.ERROR);
        }
    }

    /**
     * Repeats the last status update with the cached region count. incrementNumReadErrors uses it
     * outside a completion callback.
     */
    private void updateTimeToCompletionAndErrorsStatus() {
        this.updateTimeToCompletionAndErrorsStatus(this.cacheNumAdrsRegionsLeftToRead, 
            this.getEstimatedTimeToReadPageTables(this.cacheNumAdrsRegionsLeftToRead));
    }
    
    /**
     * The region count is always cached, but the text is only shown for estimates of one second or
     * more. For example, 4 regions, 2.5 seconds and one error give "Estimated time to completion:
     * 2.5 seconds, 4 L2 Page Tables left to read. [1 bad table addresses]". An error tip replaces
     * the count text.
     */
    private void updateTimeToCompletionAndErrorsStatus(int numAdrsRegionsLeftToRead, double estimatedTimeToCompletion) {
        String tip = ", " + Long.toString(numAdrsRegionsLeftToRead) + " L2 Page Tables left to read.";
        this.cacheNumAdrsRegionsLeftToRead = numAdrsRegionsLeftToRead;
        if (estimatedTimeToCompletion >= 1.0)
        {
            if ((this.strProgressTip.length() > 0)
                && (!this.strProgressTip.startsWith("OK")))
            {
                tip = this.strProgressTip;
            }
            if (this.numReadErrors > 0) {
                tip += " [" + Integer.toString(this.numReadErrors) + " bad table addresses]";
            }
            
            String progressDescription = "Estimated time to completion: "
                + this.getStrEstimatedSecondsToReadPageTables(estimatedTimeToCompletion)
                + " seconds" + tip;

            this.setProgressDescription(progressDescription, EnumStatusIcon.PROGRESS);
        }
    }
    private int cacheNumAdrsRegionsLeftToRead = 0;
    
	/**
	 * Requests a read of the next page table address region from the memory server.
	 * A failed request is recorded in the progress tip and the read error count.
	 */
	protected void makeNextAdrsRegionRequest()
    {
	    // Requests at most one region. Nothing happens when the read is canceled or the index is
	    // past the last region.
	    if (this.isJobCanceled() == false) {
	    
	        MptvTrace.logInfo("About to request address region " +
	                Integer.toString(this.getIndexOfLastRequestedPageTableAdrsRegion()) + "/" +
	                Integer.toString(this.listOfPageTableAdrsRegions.size()),
	            "MptvMmuHdlr.MakeNextAdrsRegionRequest", this.target.info);
	        if (this.getIndexOfLastRequestedPageTableAdrsRegion() >= 0
	                && this.getIndexOfLastRequestedPageTableAdrsRegion() < this.listOfPageTableAdrsRegions.size()) {
	            MptvAdrsRegion region = 
	                this.listOfPageTableAdrsRegions.get(this.getIndexOfLastRequestedPageTableAdrsRegion());
	            // The index is advanced before the request is issued.
	            // onMemoryRequestCompleteHandler works out the regions left from this advanced
	            // index.
	            this.setIndexOfLastRequestedPageTableAdrsRegion(this.getIndexOfLastRequestedPageTableAdrsRegion() + 1);
	            
	            /*
	             * The memory server manages the requests - we only handle the memory read complete callback.
	             */
	            String[] strErrorInfo = { "" };
	            long[] requestId = new long[1];
	            strProgressTip = "";
	            // This handler is passed twice, as the requester and as the completion client,
	            // with the region as the tag. Every region uses the master proxy's request
	            // parameters.
	            EnumMemoryRequestErrorCodes errCode =
	                this.getMemoryServer().requestTargetMemoryRead(
	                        this,
	                        region.getStartAdrs(),
	                        (int) region.getLengthInMAUs(),
	                        masterPageTableHdlrProxy.getMemRequestParameters(),
	                        this,
	                        region,
	                        requestId,
	                        strErrorInfo);
	            // A refused request stores the server's error text as the progress tip and counts
	            // a read error. The request ID is recorded either way.
	            if (errCode != EnumMemoryRequestErrorCodes.OK)
	            {
	                strProgressTip = strErrorInfo[0];
	                this.numReadErrors += 1;
	            }
	            region.setRequestId(requestId[0]);
	        }
	    }

    }
	
	/**
	 * Sets whether each display row is shown, then re-sorts the rows.
	 */
	public void setDisplayableAttribute() {
        boolean isVisible = false;
        long physicalEndAdrs = 0;
	    for (MptvPteDisplayHdlr displayHdlr : this.getListOfPteDisplayHdlrs()) {
	        isVisible = false;
            physicalEndAdrs = displayHdlr.getPhysicalStartAdrs() + displayHdlr.getLengthOfSubPage() - 1;
            // Rows of L2 tables are hidden while only the master table is shown. Page fault rows
            // need the show-page-faults option. Other rows are shown when their physical range
            // overlaps the display limits. For example, a 0x1000-byte page at 0x1000 ends at
            // 0x1FFF and is shown for a range of 0x1800 to 0x3000.
            if (   displayHdlr.isL1PageTableEntry()
                || owner.getProperties().isShowOnlyMasterPageTableEnabled() == false) {
                if (displayHdlr.isPageFault()) {
                    isVisible = owner.getProperties().isShowPageFaultEntriesEnabled()
                        && (   displayHdlr.isL1PageTableEntry()
                            || owner.getProperties().isShowOnlyMasterPageTableEnabled() == false);
                }
                else {
                    isVisible = !(   (displayHdlr.getPhysicalStartAdrs() > owner.getProperties().getMaxAdrsToDisplay())
                            || (physicalEndAdrs < owner.getProperties().getMinAdrsToDisplay()));
                }
                // A valid pointer row whose L2 table has been read is hidden, unless only the
                // master table is shown.
                if (   isVisible
                    && displayHdlr.isPageTablePointer()
                    && displayHdlr.isPageTablePointerValid()) {
                    isVisible = (   displayHdlr.getPageTableEntryHdlr().getHdlrForPageTablePointedToByThisPte() == null
                                  || owner.getProperties().isShowOnlyMasterPageTableEnabled());
                }
            }
	        displayHdlr.setIsDisplayable(isVisible);
	    }
	    this.getListOfPteDisplayHdlrs().setSortBy(this.getSortBy());
	    this.getListOfPteDisplayHdlrs().sort();
	}
    
    public boolean isProgressBarShared() {return this.isProgressBarShared;}
    public void setIsProgressBarShared(boolean value) {this.isProgressBarShared = value;}
    private boolean isProgressBarShared = false;
    
    public int getProgressBarMaxValue() {return this.maxProgress;}
    public void setProgressBarMaxValue(int value) {this.maxProgress = value;}
    private int maxProgress = 0;

    public int getProgressBarCurrentValue() {return this.progressBarCurrentValue;}

    /**
     * The value is passed to the monitor's worked as is, and also stored.
     */
    public void setProgressBarCurrentValue(int value) {
        if (this.activeProgressMonitor != null)
        {
            this.activeProgressMonitor.worked(value);
        }
        this.progressBarCurrentValue = value;
    }
    int progressBarCurrentValue = 0;

    public String getProgressDescription() {return this.progressDescription;}
    /**
     * Stores the text and raises it as a status refresh with the given icon, unless the events
     * were disposed.
     */
    public void setProgressDescription(String value, EnumStatusIcon icon) {
        this.progressDescription = value;
        if (this.onStatusRefreshRequiredEvent != null) {
            this.onStatusRefreshRequiredEvent.raise(value, icon);
        }
    }
    private String progressDescription = "";

	/**
	 * Single-table completion path: the master data is marked ready, then either the L2 tables are
	 * read, when all data is required, or the cycle ends.
	 */
	@Override
	public void handlePageTableReadCompleteEvent(EventObject sender) {
		if (MptvTrace.IsTraceEventsEnabled) {
			MptvTrace.logEvent("Master Page Table Read Complete", 
				"MptvMmuHdlr.MasterPageTableHdlr_OnMasterPageTableReadCompleteEvent",
				this.target.info);
		}

		this.setIsMasterPageTableDataReady(true);
		if (this.isAllPageTableDataRequired) {
		    this.readL2PageTables(this.activeProgressMonitor);
		}
		else {
		    this.mmuInfoIsReady();
		}
	} // end handlePageTableReadCompleteEvent
	
	   /**
     * Methods for flushing out Instruction and Data TLBs
     */
    public void flushInstructionTlbs() {}
    public void flushDataTlbs() {}
    public void flushAllTlbs() {
        this.flushInstructionTlbs();
        this.flushDataTlbs();
    }
    
    
    
    // must be volatile to allow multi-threaded usage
    public boolean isDisposed() {return this.disposed;};
    private volatile boolean disposed = false;
    /**
     * Synchronized and run only once. An active read is canceled first, so its warning is raised
     * while the events still exist. The events are then disposed and set to null, so later raise
     * calls are skipped by their null checks.
     */
    public synchronized void dispose() {
        if (this.disposed == false) {
            this.disposed = true;
            if (this.getActiveProgressMonitor() != null) {
                this.setIsJobCanceled(true);
            }
            if (this.onMmuInfoReadyEvent != null && this.onMmuInfoReadyEvent.isDisposed() == false) {
                this.onMmuInfoReadyEvent.dispose();
            }
            this.onMmuInfoReadyEvent = null;
            
            if (this.onStatusRefreshRequiredEvent != null && this.onStatusRefreshRequiredEvent.isDisposed() == false) {
                this.onStatusRefreshRequiredEvent.dispose();
            }
            this.onStatusRefreshRequiredEvent = null;
        }
    }

}
