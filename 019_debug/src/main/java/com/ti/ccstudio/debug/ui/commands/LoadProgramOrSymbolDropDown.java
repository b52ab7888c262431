/*
 * Builds the drop-down menu of recently used programs and symbol files for the selected container.
 * Each entry in the MRU list becomes an action labelled with a shortened path. Its icon and
 * enabled state depend on whether the entry is a program, a loaded symbol file or an added one.
 * Running an entry repeats that load in a background job, after the same save-and-build check the
 * load dialogs use, and shows any error in a dialog.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.MRUProgramsList;
import com.ti.ccstudio.debug.internal.ui.MRUProgramsListSerializer;
import com.ti.ccstudio.debug.internal.ui.program.load.options.BuildBeforeLoadCheck;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;

public class LoadProgramOrSymbolDropDown extends AbstractDropDown {
	
	/**
	 * Copies every value it needs from the serialized entry when it is built, so running it later
	 * does not read the entry again.
	 */
	private class MyAction extends Action {
		final ContainerDMContext ctx;
		final boolean isSymbol, isAdded;
		final String path;
		final long codeOffset, dataOffset;
		MyAction(MRUProgramsList.SerializedData data, ContainerDMContext ctx)
		{
			super(compressPath(data.getPath()));
			this.ctx = ctx;
			this.isSymbol = data.isSymbol();
			this.isAdded = data.isAdded();
			this.path = data.getPath();
			this.codeOffset = data.getCodeOffset();
			this.dataOffset = data.getDataOffset();
			// An entry is enabled only when there is a container and that container reports it can
			// load this kind of file; with a null container it is shown disabled.
			boolean enabled = ctx!=null;
	        if (data.isSymbol())
	        {
				if (data.isAdded())
				{
		            setImageDescriptor( CCSDebugUIPlugin.getDefault().getImageDesc( "ADD_E_SYMBOL" ) );
		            setDisabledImageDescriptor( CCSDebugUIPlugin.getDefault().getImageDesc( "ADD_D_SYMBOL" ) );					
				}
				else
				{
					setImageDescriptor( CCSDebugUIPlugin.getDefault().getImageDesc( "LOAD_E_SYMBOL" ) );
					setDisabledImageDescriptor( CCSDebugUIPlugin.getDefault().getImageDesc( "LOAD_D_SYMBOL" ) );
				}
				if (enabled) enabled = ctx.canAnyLoadSymbol();
	        }
	        else
	        {
	            setImageDescriptor( CCSDebugUIPlugin.getDefault().getImageDesc( "LOAD_E_PROGRAM" ) );
	            setDisabledImageDescriptor( CCSDebugUIPlugin.getDefault().getImageDesc( "LOAD_D_PROGRAM" ) );
	            if (enabled) enabled = ctx.canAnyLoadProgram();
	        }
	        setEnabled(enabled);
		}
		
		@Override
		public void run() {
			if (ctx == null) return;
			// The load runs in a Job rather than in the menu action itself. The job returns OK
			// status even when the load fails, so failures reach the user only through the error
			// dialog.
			Job job = new Job("Reloading "+path) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
		    		BuildBeforeLoadCheck check = new BuildBeforeLoadCheck(path);
		    		if (check.saveAndBuildIfNeeded()) {		    		
						String error = null;
						if (isSymbol)
						{
							// Added symbol entries go through addSymbol and other symbol entries
							// through loadSymbol, both with the stored offsets; program entries
							// use loadProgram and ignore the offsets.
							if (isAdded)
							{
								error = ctx.addSymbol(path, codeOffset, dataOffset);
							}
							else
							{
								error = ctx.loadSymbol(path, codeOffset, dataOffset);
							}
						}
						else
						{
							error = ctx.loadProgram(path);
						}
						if (error!=null) {
							String title = isSymbol ? CCSDebugUIMessages.LoadSymbolsHandler_error_dialog_title :
								CCSDebugUIMessages.LoadProgramHandler_error_dialog_title;
							CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(title, error);
				    	}
		    		}
		    		return Status.OK_STATUS;
				}
			};
			job.schedule();				
		}
	}
	
	
	/**
	 * One separator instance, with group id "mru_group", is shared by every menu this drop-down
	 * builds.
	 */
	final IContributionItem separator = new Separator("mru_group");
	
	public LoadProgramOrSymbolDropDown() {
		super(false);
	}
	
	@Override
	protected IContributionItem[] getContributionItems(ContainerDMContext ctx) {
		ArrayList<IContributionItem> items = new ArrayList<IContributionItem>();
		MRUProgramsListSerializer.instance().addSerializedEntries();// make sure the MRUProgramsList is up to date
		if (MRUProgramsList.instance().hasEntries()){
			// Copies the MRU list into an array and builds one action per entry, in list order.
			MRUProgramsList.SerializedData[] mruDataArray = MRUProgramsList.instance().mruOutFiles.toArray(new MRUProgramsList.SerializedData[0]);
			for (MRUProgramsList.SerializedData m : mruDataArray)
			{
				MyAction action = new MyAction(m, ctx);
				items.add(new ActionContributionItem(action));
			}
		}
		// With no entries the result is an empty array; otherwise the separator is placed first,
		// above the entries.
		if (items.size() > 0) items.add(0, separator);// add separator if there are MRU programs
		return items.toArray(new IContributionItem[items.size()]);
	}

	/**
	 * Shortens a path of more than four segments to the device, the first and third segments, an
	 * ellipsis, and the last two segments. For example, with '/' as the separator,
	 * /home/u/ws/proj/Debug/app.out (six segments) becomes /home/ws/.../Debug/app.out. Shorter
	 * paths are returned unchanged, and a missing device counts as empty.
	 */
	private String compressPath(String fullPath)
	{
		Path path = new Path(fullPath);
		String device = path.getDevice();
		if (device == null) device = "";
		if(path.segmentCount() > 4)
		{
			return device+File.separatorChar+path.segment(0)+File.separatorChar+path.segment(2)+
			       File.separatorChar+"..."+File.separatorChar+path.segment(path.segmentCount()-2)+
			       File.separatorChar+path.lastSegment();
		}
		else
		{
			return fullPath;
		}
	}
}
