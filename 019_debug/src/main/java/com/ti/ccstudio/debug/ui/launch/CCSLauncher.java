/*
 * Resolves launch configurations from a selection, an editor, a project with an output file, a
 * target configuration file or a script description. It launches the first configuration found, or
 * reports the validation error the factory left in a one-element cause array. Selections and
 * editors are wrapped in a LaunchableObject, whose project is preferred over its target
 * configuration. It also terminates running CCSLaunch sessions that meet a condition. It builds
 * simple ITargetConfigurationFile objects for files whose name ends in .ccxml, in any case.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.core.target.config.ITargetConfigurationFile;
import com.ti.ccstudio.debug.internal.ui.CCSDebugUIDelegate;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.launch.LaunchValidationException;
import com.ti.ccstudio.debug.launch.ScriptedLaunchInfo;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.io.File;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;

/**
 * This class provides utility methods for getting launches and launching a new session.
 *   We need to do some work to determine the best launch in cases where the call
 *   doesn't explicitly state one.
 */
public class CCSLauncher {

    /**
     * File names are lowercased before this suffix test, so "Board.CCXML" matches as well; the
     * constant itself must stay lowercase.
     */
    private static String CCXML_EXTENTION = ".ccxml";
    
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    
    private interface ICondition {
        /**
         * Decides, for each live CCSLaunch, whether terminate(ICondition) should end it.
         */
        boolean match(CCSLaunch launch);
    }
    
    /**
     * Minimal ITargetConfigurationFile that holds only a path and a name; PlatformObject supplies
     * getAdapter, so these objects can still be adapted.
     */
    private static class TargetConfigurationFileStub extends PlatformObject implements ITargetConfigurationFile {

        private IPath location;
        private String name;
        
        private TargetConfigurationFileStub(IPath location, String name) {
            this.location = location;
            this.name = name;
        }
        
        public IPath getLocation() {
            return location;
        }
        
        public String getName() {
            return name;
        }
        
    }
    
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    
    private static ILaunchConfiguration[] getLaunchConfiguationFromLaunchableObject(LaunchableObject lo, boolean createIfDoesntExist, LaunchValidationException[] cause) {
        // The project takes precedence: the target configuration is consulted only when the
        // LaunchableObject has no project, and with neither one configs stays null.
        ILaunchConfiguration[] configs = null;
        if( lo.getProject() != null ){
            configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(lo.getProject(), createIfDoesntExist, cause);
        }
        
        else if( lo.getTargetConfig() != null ){
            configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(lo.getTargetConfig().getName(), lo.getTargetConfig().getLocation(), createIfDoesntExist, cause);
        }

        // Callers get an empty array instead of null, so a length check alone decides whether
        // there is anything to launch.
        if( configs == null )
            configs = new ILaunchConfiguration[0];
        
        return configs;
    }
    
    // This will return the appropriate launchConfiguration for the object the editor pane governs.
    public static ILaunchConfiguration[] getLaunchConfiguationFromEditorPart(IEditorPart editorpart, boolean createIfDoesntExist, LaunchValidationException[] cause) {
        // Same resolution as for a selection, but the LaunchableObject is built from the editor.
        LaunchableObject lo = new LaunchableObject(editorpart);
        return getLaunchConfiguationFromLaunchableObject(lo, createIfDoesntExist, cause);
    }
        
    // This will return the appropriate launchConfiguration for the object the selection currently points at.
    public static ILaunchConfiguration[] getLaunchConfiguationFromSelection(ISelection selection, boolean createIfDoesntExist, LaunchValidationException[] cause) {
        // The createIfDoesntExist flag and the cause array are passed straight through to the
        // factory.
        LaunchableObject lo = new LaunchableObject(selection);
        return getLaunchConfiguationFromLaunchableObject(lo, createIfDoesntExist, cause);
    }
    
    /**
     * Examines the current processes and terminates sessions that match 
     *   the input condition. 
     */
    private static void terminate(ICondition condition) {
        // Walks every launch the launch manager knows; launches that are not CCSLaunch, or are
        // already terminated, are skipped, so terminate is only called on live CCS sessions.
        ILaunchManager mgr = DebugPlugin.getDefault().getLaunchManager();
        for( ILaunch l : mgr.getLaunches() ){
            if( (l instanceof CCSLaunch) == false )
                continue;
            if( l.isTerminated() == true )
                continue;
            final CCSLaunch ccsLaunch = (CCSLaunch)l;
            if( condition.match(ccsLaunch) ){
                try {
                    l.terminate();
                } catch (DebugException e) {
                    // If one launch fails to terminate, the error is logged and the loop goes on
                    // with the remaining launches.
                    CCSDebugUIPlugin.log(e);
                }
            }
        }
    }
    
    public static void terminate(final ITargetConfigurationFile targetConfigFile) {
        // A null file ends nothing, rather than acting as a wildcard.
        if( targetConfigFile == null )
            return;
        
        terminate(new ICondition() {
            public boolean match(CCSLaunch launch) {
                // A launch with no target configuration file never matches.
                String targetConfig = launch.getTargetConfigFile();
                if( targetConfig == null )
                    return false;
                // The launch keeps its file as a String, so it is made into a Path before being
                // compared with the IPath location.
                if( new Path(targetConfig).equals(targetConfigFile.getLocation() ) )
                    return true;
                return false;
            }
        });
    }
    
    public static void terminateAll() {
        // Matches every live CCSLaunch, so all CCS sessions are ended.
        terminate(new ICondition() {
            public boolean match(CCSLaunch launch) {
                return true;
            }
        });
    }
    
    public static void terminateScriptBased() {
        terminate(new ICondition() {
            public boolean match(CCSLaunch launch) {
                // Launches with no configuration are left running; the others end only if
                // CCSLaunchConfig reports them as script based.
                ILaunchConfiguration lc = launch.getLaunchConfiguration();
                if( lc == null )
                    return false;
                if( new CCSLaunchConfig(lc).isScriptBased() )
                    return true;
                return false;
            }
        });
    }
    
    /**
     * Launches a debug session for the provided selection.
     */
    public static void launch(ISelection selection) {
        // Debug mode is the default when no mode is given.
        launch(selection, ILaunchManager.DEBUG_MODE);
    }
    
    public static void launch(ITargetConfigurationFile targetConfigFile) {
        ILaunchConfiguration[] configs = null;
        // One-element out-parameter: the factory can store a LaunchValidationException in slot 0,
        // and that slot is read only when no configuration came back.
        LaunchValidationException[] cause = new LaunchValidationException[1];
        if( targetConfigFile != null ){
            // With a null file, configs and cause both stay null, so the method returns without
            // launching or prompting.
            configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(targetConfigFile.getName(), targetConfigFile.getLocation(), true, cause);
        }
        
        // Only the first configuration is launched. When there is none and no cause was recorded,
        // nothing happens and the user sees nothing.
        if( configs != null && configs.length > 0 )
            DebugUITools.launch(configs[0], ILaunchManager.DEBUG_MODE);
        else if (cause[0] != null) {
            CCSDebugUIDelegate.INSTANCE.promptLaunchFailed(cause[0], false);
        }
    }
    
    public static void launchScript(ScriptedLaunchInfo info) {
        LaunchValidationException[] cause = new LaunchValidationException[1];
        // The scripted path yields a single configuration instead of an array; null with a cause
        // prompts the user in the same way.
        ILaunchConfiguration config = LaunchConfigurationFactory.INSTANCE.getScriptedLaunchConfig(info, cause);
        
        if (config != null) {
            DebugUITools.launch(config, ILaunchManager.DEBUG_MODE);
        }
        else if (cause[0] != null) {
            CCSDebugUIDelegate.INSTANCE.promptLaunchFailed(cause[0], false);
        }
    }
    
    public static void launch(ISelection selection, String mode) {
        LaunchValidationException[] cause = new LaunchValidationException[1];
        // Passes true for createIfDoesntExist, whereas CCSLaunchShortcut.getLaunchConfigurations
        // passes false when it only inspects a selection.
        ILaunchConfiguration[] configs = getLaunchConfiguationFromSelection(selection, true, cause);
        if( configs != null && configs.length > 0 )
            DebugUITools.launch(configs[0],  mode);
        else if (cause[0] != null) {
            CCSDebugUIDelegate.INSTANCE.promptLaunchFailed(cause[0], false);
        }
    }
    
    /**
     * This will launch a session using EditPart subject as targetConfig.
     */
    public static void launch(IEditorPart editorpart, String mode) {
        LaunchValidationException[] cause = new LaunchValidationException[1];
        // Same flow as for a selection, with the LaunchableObject taken from the editor.
        ILaunchConfiguration[] configs = getLaunchConfiguationFromEditorPart(editorpart, true, cause);
        if( configs != null && configs.length > 0 )
            DebugUITools.launch(configs[0],  mode);
        else if (cause[0] != null) {
            CCSDebugUIDelegate.INSTANCE.promptLaunchFailed(cause[0], false);
        }
    }

    /**
     * Will launch based on a project and out file..
     */
    public static void launch(IProject project, IFile outFile, String mode) {
        LaunchValidationException[] cause = new LaunchValidationException[1];
        // This factory overload takes no create flag; the project and output file are passed as
        // given.
        ILaunchConfiguration[] configs = LaunchConfigurationFactory.INSTANCE.getLaunchConfiguration(project, outFile, cause);
                
        if (configs != null && configs.length > 0) {
            DebugUITools.launch(configs[0], mode);
        }
        else if (cause[0] != null) {
            CCSDebugUIDelegate.INSTANCE.promptLaunchFailed(cause[0], false);
        }
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    
    /**
     * Retrieves the target configuration file associated with the
     *   current selection or creates a dummy storage unit using the provide file.
     */
    public static ITargetConfigurationFile getTargetConfigurationFile(ISelection selection) {
        
        // Can we find the target configuration we want to launch with?
        if( selection instanceof StructuredSelection){
            // Only the first element of a structured selection is examined; other selection types
            // give null.
            StructuredSelection ss = (StructuredSelection)selection;
            Object object = ss.getFirstElement();
            if( object instanceof IAdaptable ){
                ITargetConfigurationFile targetConfigFile = null;
                IAdaptable adaptable = (IAdaptable)object;
                // A direct adapter to ITargetConfigurationFile wins over the file-name test below.
                targetConfigFile = adaptable.getAdapter(ITargetConfigurationFile.class);
                if( targetConfigFile != null )
                    return targetConfigFile;
                
                // Otherwise the element's IFile is accepted only when its name ends in .ccxml;
                // elements that adapt to neither give null.
                IFile file  = adaptable.getAdapter(IFile.class);
                if( file != null )
                    targetConfigFile = getTargetConfigurationFile(file);
                if( targetConfigFile != null )
                    return targetConfigFile;
            }
        }
        return null;
    }
    
    public static ITargetConfigurationFile getTargetConfigurationFile(IEditorPart editorpart) {
        if( editorpart == null )
            return null;
        // A null editor gives null before its input is read.
        return getTargetConfigurationFile(editorpart.getEditorInput());
    }
    
    /**
     * Used to get the target configuration file that the session will be based on.
     *   The input file must be a configuration file.
     */
    public static ITargetConfigurationFile getTargetConfigurationFile(IEditorInput editorInput) {

        // Workspace file inputs reuse the IFile rule; URI inputs are handled on the file system.
        if( editorInput instanceof IFileEditorInput ){
            IFile file = ((IFileEditorInput)editorInput).getFile();
            return getTargetConfigurationFile(file);
        }
        
        else if( editorInput instanceof IURIEditorInput ){
            URI uri = ((IURIEditorInput)editorInput).getURI();
            // new File(URI) throws IllegalArgumentException for a URI that is not an absolute
            // file: URI, and that exception reaches the caller.
            File file = new File(uri);
            IPath location = new Path(file.getPath());
            String name = file.getName();
            // For example, /cfg/Board.CCXML gives name "Board.CCXML", which passes because the
            // test lowercases it.
            if( name.toLowerCase().endsWith(CCXML_EXTENTION) )
                return new TargetConfigurationFileStub(location, name);
        }        
        
        // Other input types, and URI inputs with another extension, give null.
        return null;
    }

    public static ITargetConfigurationFile getTargetConfigurationFile(String configFile) {
    	// No existence check is made: the stub is built from the string alone, so a relative path
    	// stays relative in the location.
    	File file = new File(configFile);
        IPath location = new Path(file.getPath());
        String name = file.getName();
        if( name.toLowerCase().endsWith(CCXML_EXTENTION) )
            return new TargetConfigurationFileStub(location, name);

        return null;
    }

    public static ITargetConfigurationFile getTargetConfigurationFile(IFile file) {

        if( file != null ){
            
            // Unless this file ends in .ccxml then we don't support it.
            String name = file.getName();
            if( name.toLowerCase().endsWith(CCXML_EXTENTION) == false )
                return null;
            
            // IResource.getLocation can return null when the location cannot be determined, and
            // that null is stored in the stub as is.
            IPath location = file.getLocation();
            
            return new TargetConfigurationFileStub(location, name);
        }
        
        // A null file gives null.
        return null;
    }
    
}
