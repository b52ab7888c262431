/*
 * Builds the Tools drop-down of the target-specific view from the contributions registered with
 * TargetSpecificPlugin. getContributionItems reads the active debug thread to get the task, CPU
 * wrapper, full path and ISA name, and returns an empty menu when none is found. Each contribution
 * is kept if it is generic or supports that ISA, with extra checks for the ARM options and flash
 * programming entries. Kept entries are enabled and placed either at top level or in a sub menu
 * named by their parent menu, and isDynamic returning true makes the menu ask for a fresh list
 * rather than reuse an old one.
 */
package com.ti.ccstudio.multi.purpose.view.ui;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.server.PropertiesEngineFactory;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.multi.purpose.view.TargetSpecificPlugin;
import com.ti.ccstudio.multi.purpose.view.internal.TargetSpecificViewMessages;
import com.ti.ccstudio.multi.purpose.view.model.ContributorDetails;
import com.ti.ccstudio.ui.multiline.tooltip.Util;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.armproperties.impl.ArmManager;
import com.ti.debug.properties.IDebugProperties;
import com.ti.debug.properties.IDebugPropertiesManager;
import com.ti.debug.properties.IProperty;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionManager;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Populates the tools drop down in the MP view
 */
public class ToolsDropDown extends CompoundContributionItem {

    
    @Override
    protected IContributionItem[] getContributionItems(){
        // Top-level items in display order; a sub menu is added here once, when its first entry is
        // found.
        ArrayList<IContributionItem> CItems=new ArrayList<IContributionItem>();
        // Maps a parent menu name to its MenuManager, so entries that share a parent end up in one
        // sub menu.
        HashMap<String, IContributionItem> subMenus = new HashMap<String,IContributionItem>();
  
        
        
        // Variables to hold data related to current target
        String isaName = null;
        String fullPathName = null;
        ThreadDMContext threadContext = DebugUIUtils.getActiveDebugThreadDMContext();
        CPUWrapper cpuWrapper = null;
        IDspTask dspTask = null;
                
        // Getting debug context for current active debug session
        try {

            if (threadContext != null) {
                
                dspTask = threadContext.getTask();
                if (dspTask != null) {
                    cpuWrapper = threadContext.getCPUWrapper();
                    cpuWrapper.getCpu();
                    

                    // Getting target type string for selected frame
                    isaName = dspTask.getTargetType();
                    fullPathName=cpuWrapper.getFullPath();
                    // A C64x task whose CPU wrapper reports a different ISA is treated as that
                    // ISA, so contributions are matched against the wrapper's value instead.
                    if (isaName.equals("TMS320C64XX") && !isaName.equals(cpuWrapper.getISA())) { //$NON-NLS-1$
                        isaName = cpuWrapper.getISA();
                    }
                }
            }
        } catch (XPCOMException exception) {
            // Treated as if no active debug task could be found.
        }
        
        // if isaName is not provided it means that current active session is not valid
        if (isaName == null) {
            // Without an ISA nothing can be matched, so the drop-down gets no items at all.
            return new IContributionItem[0];
        }
        
        
        
        Map<String, ContributorDetails> menuItems = TargetSpecificPlugin.getContributedItems();
        Iterator<String> iter = menuItems.keySet().iterator();

        while(iter.hasNext()) {
          ContributorDetails it = menuItems.get(iter.next());
          // Both flags start true, so only the ARM options and flash programming entries can be
          // filtered out by them.
          boolean checkARMAvailability = true;
          boolean checFlashProgrammingMAvailability = true;
          
          if(TargetSpecificViewMessages.ARMOptions_Label.equals(it.getName())) {

              ArmManager armManager = null;
              try {
                  // The ARM options entry is shown only when ArmManager reports the target as
                  // supported; any exception leaves the flag true, so the entry stays visible.
                  armManager = new ArmManager(dspTask);
                  checkARMAvailability = armManager.isTargetSupported();
                  armManager.dispose();
              } catch (Exception e) {
              }
          }
          if(TargetSpecificViewMessages.FlashProgramming_label.equals(it.getName())) {
              // we will support this contribution only if  a DB is specified for this contribution.
              // Or device database file has an entry for the flash
              
              if (it.isGeneric() || it.supports(isaName)) {
                  // Flash programming starts hidden and is shown only once the target's debug
                  // properties are found to contain the contribution's node name.
                  checFlashProgrammingMAvailability = false;
                  if (threadContext != null) {
                      if (cpuWrapper != null) {
                    
                          ContributorDetails.DataBaseDetails dbDetails = it.getDataBaseDetails();
              
                          String dbName = dbDetails.getRawDatabaseName();
                          String nodeName = dbDetails.getNodeName();
                    
                          IDebugProperties debugProperties = null;
                          try {
                              IDebugPropertiesManager debugPropertiesManager = PropertiesEngineFactory.createInstance();
                              // A named database supplies the properties directly; with a null or
                              // empty name they come from the device properties in the launch's
                              // target configuration file for this CPU.
                              if (dbName != null && dbName.length() > 0) {
                                 debugProperties = debugPropertiesManager.getDebugPropertiesWithDB(dspTask.getFullPathName(), dspTask.getTargetType(), null, dbName, dspTask);
                              }else {
                                      ApplicationDMContext appDmc = DMContexts.getAncestorOfType(threadContext, ApplicationDMContext.class);
                                      ILaunchConfigurationWorkingCopy workingCopy = appDmc.getLaunch().getLaunchConfiguration().getWorkingCopy();
                          
                                      String targetConfigFile = new CCSLaunchConfigWorkingCopy(workingCopy).getTargetConfigFile();
                                      Map<String, String> deviceProperties = TargetConfigurationManager.INSTANCE.getDeviceProperties(targetConfigFile, cpuWrapper.getCpu());
                                      debugProperties = debugPropertiesManager.getDebugPropertiesWithAttribute(fullPathName, isaName, deviceProperties);
                              }
                          }catch (Exception e) {
                          }finally {
                              // If no properties were obtained, whether through an exception or
                              // because no thread or CPU wrapper was available, the flash entry
                              // stays hidden.
                              if (debugProperties != null) {
                                  IProperty property = debugProperties.getProperty(nodeName);
                                  checFlashProgrammingMAvailability = !(property == null);
                              }
                          }
                      }
                  }
                
              }
          }
          if((it.isGeneric() || it.supports(isaName)) && checkARMAvailability && checFlashProgrammingMAvailability) {    //check if instance of support
              
              // The contribution itself serves as the action, which is why it can be wrapped in
              // ActionContributionItem or added straight to a menu manager.
              it.setEnabled(true);
              String parentMenu=it.getParentMenu();
              if(Util.isStringValid(parentMenu)){
                  // sub menu
                  
                  IContributionItem subMenuitem=subMenus.get(parentMenu);
                  // The first entry for a parent menu creates it, using the name as both label and
                  // id.
                  if(subMenuitem==null){
                      subMenuitem=new MenuManager(parentMenu,parentMenu);
                      subMenus.put(parentMenu, subMenuitem);
                      CItems.add(subMenuitem);
                  }
                  if(subMenuitem instanceof IMenuManager){
                      IMenuManager manager = (IMenuManager)subMenuitem;
                      // Looking the id up first keeps the same action from being added twice to
                      // one sub menu when the list is rebuilt.
                      if(manager.find(it.getId())== null)
                    	  if(manager instanceof SubContributionManager){
                    		  // For a SubContributionManager the action is added to its parent
                    		  // manager instead of the sub manager itself.
                    		  IContributionManager parent=((SubContributionManager) manager).getParent();
                    		  parent.add(it);	                    	  
                    	  }else
                    		  manager.add(it);
                  }
              }else{
                  CItems.add(new ActionContributionItem(it));
              }
          }
        }
        // A trailing separator splits these items from what follows in the drop-down; it is
        // skipped when there are no items, so no lone separator appears.
        if(CItems.size()>0)
        	CItems.add(new Separator());

        // An empty list gives a zero-length array, matching the early return above.
        IContributionItem[] result=new IContributionItem[CItems.size()];
        if(CItems.size()>0)
        	CItems.toArray(result);
        return result;
        
    }
    
    @Override
    public boolean isDynamic(){
        // Dynamic, so the items are rebuilt whenever the menu is shown and reflect the current
        // debug context.
        return true;
    }
}
