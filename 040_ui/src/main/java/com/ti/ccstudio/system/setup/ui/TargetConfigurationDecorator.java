/*
 * Appends active and default markers to the labels of system setup files, and keeps those two
 * settings pointing at existing files as files are added, removed or moved. The constructor
 * registers with TargetConfigurationManager and the plugin's resource monitor, and dispose
 * unregisters from both. Resource callbacks update the project's active configuration property or
 * the workspace default file, falling back to the first matching file found on disk or in the
 * workspace. Every change ends in update, which refreshes labels on the display thread.
 */
package com.ti.ccstudio.system.setup.ui;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class TargetConfigurationDecorator extends LabelProvider implements ILabelDecorator,
	TargetConfigurationManager.ITargetConfigurationManagerListener, ISystemSetupResourceListener
{
    /**
     * Registers for configuration and resource events at once, so dispose must run to drop both
     * references.
     */
    public TargetConfigurationDecorator()
    {
    	TargetConfigurationManager.INSTANCE.addListener(this);
    	SystemSetupUIPlugin.getDefault().getResourceMonitor().addListener(this); 
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        SystemSetupUIPlugin.getDefault().getResourceMonitor().removeListener(this);
        TargetConfigurationManager.INSTANCE.removeListener(this);
    }

    public Image decorateImage(Image image, Object element)
    {
        return image;
    }

    /**
     * Decorates only IFile elements whose extension matches exactly (case-sensitive) and compares
     * each file's absolute location with both settings, e.g. a file that is the project's active
     * configuration and also the default gets the ActiveAndDefault suffix; other elements keep
     * their text unchanged.
     */
    public String decorateText(String text, Object element)
    {
        if (element instanceof IFile)
        {
            IFile file = (IFile) element;
            if (file.getFileExtension() != null)
            {
                if (file.getFileExtension().equals(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION))
                {
                    IProject project = file.getProject();
                    boolean isActive = false;
                    boolean isDefault = false;
                    IPath activeConfigPath = resolveTargetConfigRawPath(project);
                    // When no active property is set, the resolved path is empty, so it never
                    // equals a real file location.
                    if (activeConfigPath.equals(file.getLocation()))
                    {
                        isActive = true;
                    }
                    IPath configFile = TargetConfigurationManager.INSTANCE.getDefaultConfigFile();
                    if (configFile != null && configFile.equals(file.getLocation()))
                    {
                        isDefault = true;
                    }

                    if (isDefault && isActive)
                    {
                        return text + SystemSetupUIMessages.TargetConfiguration_ActiveAndDefault;
                    }
                    else if (isDefault)
                    {
                        return text + SystemSetupUIMessages.TargetConfiguration_Default;
                    }
                    else if (isActive)
                    {
                        return text + SystemSetupUIMessages.TargetConfiguration_Active;
                    }
                }
            }
        }
        return text;
    }
    
    /**
     * Runs asynchronously on the display thread because resource and manager events may arrive on
     * other threads; the event names no elements, which JFace treats as a refresh of all labels.
     */
    private void update()
    {
        Display.getDefault().asyncExec(new Runnable(){

            public void run()
            {
                fireLabelProviderChanged(new LabelProviderChangedEvent(
                    TargetConfigurationDecorator.this));
            }
        });
    }

    /**
     * Turns the project-relative active property into an absolute path, using the unresolved raw
     * location when that path is a linked resource, so decorateText can compare it with file
     * locations. Returns an empty path instead of null when the property is unset.
     */
    private IPath resolveTargetConfigRawPath(IProject project)
    {
        String configFile = TargetConfigurationManager.INSTANCE
            .getActiveTargetConfigurationProperty(project);
        IPath configPath = null;
        if (configFile != null)
        {
            configPath = project.getLocation().append(new Path(configFile));
            IResource linkedFile = getProjectResource(project, configPath.toString());
            if (linkedFile != null && linkedFile.isLinked())
            {
                configPath = linkedFile.getRawLocation();
            }
        }

        return configPath == null ? new Path("") : configPath;

    }

    /**
     * Converts an absolute path to a project-relative one by dropping the leading segments it
     * shares with the project location. Example: project /ws/proj and file /ws/proj/cfg/a.ccxml
     * share ws and proj, leaving cfg/a.ccxml. Once a segment differs, every later segment is kept,
     * even ones that match.
     */
    private IResource getProjectResource(IProject project, String filePath)
    {
        IPath subLoc = new Path("");
        if (filePath != null && project.isAccessible())
        {
            IPath projLoc = project.getLocation();
            IPath targetConfigLoc = new Path(filePath);
            boolean misMatchFound = false;
            for (int i = 0; i < targetConfigLoc.segmentCount(); i++)
            {
                if (!misMatchFound
                    && ((i >= projLoc.segmentCount()) || !projLoc.segment(i).equals(
                        targetConfigLoc.segment(i))))
                {
                    misMatchFound = true;
                }
                if (misMatchFound)
                {
                    subLoc = subLoc.append(targetConfigLoc.segment(i));
                }
            }
        }

        return project.findMember(subLoc);
    }
    
    /**
     * Walks every resource in the project (the visitor returns true so folders are entered) and
     * returns the project-relative path of the first file with the setup extension, ignoring case.
     * A CoreException stops the walk but keeps what was collected; with no match the path is
     * empty.
     */
    private IPath getAvaliableConfigurationPath(IProject project)
    {
        final ArrayList<IPath> paths = new ArrayList<IPath>();
        try
        {
            project.accept(new IResourceVisitor(){

                public boolean visit(IResource resource) throws CoreException
                {
                    if (DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION
                        .equalsIgnoreCase(resource.getFileExtension()))
                    {
                        paths.add(resource.getProjectRelativePath());
                    }
                    return true;
                }
            });
        }
        catch (CoreException e)
        {
            // do nothing

        }
        if (paths.size() > 0)
        {
            return paths.get(0);
        }
        else
        {
            return new Path("");
        }
    }
    
    /**
     * Looks first in the user configuration directory. listFiles returns null if that directory is
     * missing, and then the workspace's C projects are searched in order.
     */
    private IPath getAvaliableDefaultConfigurationPath()
    {
        IPath defaultPath = TargetConfigurationContentProvider.getUserConfigDir();
        File[] files = defaultPath.toFile().listFiles(new FilenameFilter(){

            public boolean accept(File dir, String name)
            {
                return name.endsWith(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION);
            }
        });
        
        if (files == null || files.length <= 0)
        {
            IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
            for (IProject p:projects)
            {
                if (isCNature(p))
                {
                    IPath path = getAvaliableConfigurationPath(p);
                    // An empty relative path resolves to the project folder itself, which fails
                    // isFile, so projects without a setup file are skipped.
                    File f = p.getLocation().append(path).toFile();
                    if (f.exists() && f.isFile())
                    {
                        files = new File[]{f};
                        break;
                    }
                }
            }
        }
        
        if (files != null && files.length > 0)
        {
            return new Path(files[0].getAbsolutePath());
        }
        else
        {
            return new Path("");
        }
    }
    
    /**
     * getNature throws CoreException for closed or missing projects; those are treated as non-C
     * projects.
     */
    private boolean isCNature(IProject project)
    {
    	try
    	{
    		if (project.getNature("org.eclipse.cdt.core.cnature") != null)
    		{
    			return true;
    		}
    	}
    	catch (CoreException e)
    	{
    	}
    	return false;
    }
    
    /**
     * Only C projects get an active property; for other projects or null, this does nothing.
     */
    private void setActiveConfiguration(IProject project, IPath path)
    {
        if (project != null && isCNature(project))
        {
            TargetConfigurationManager.INSTANCE.setActiveTargetConfigurationProperty(project, path.toString());
        }
    }
    
    /**
     * A path with the setup extension becomes the default; any other non-null path triggers a
     * search for a replacement, and a null path leaves the default unchanged. Labels are refreshed
     * in every case.
     */
    private void setDefaultConfiguration(IPath path)
    {
        if (path != null)
        {
            String fileExtension = path.getFileExtension();
            if (fileExtension != null
                    && fileExtension.equalsIgnoreCase(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION))
            {
                TargetConfigurationManager.INSTANCE.setDefaultConfigFilePath(path);
            }
            else
            {
                setNextAvaliableDefaultconfiguration();
            }
        }
        update();
    }
    
    /**
     * Picks a new active file only when the current one no longer exists on disk, so valid
     * selections survive unrelated events.
     */
    private void setNextAvaliableConfiguration(IProject project)
    {
        if (project != null && !resolveTargetConfigRawPath(project).toFile().exists())
        {
            IPath nextPath = getAvaliableConfigurationPath(project);
            setActiveConfiguration(project, nextPath);
        }
    }
    
    private void setNextAvaliableDefaultconfiguration()
    {
        // When nothing is found, the default is set to an empty path, not left pointing at a
        // missing file.
        IPath targetPath = getAvaliableDefaultConfigurationPath();
        TargetConfigurationManager.INSTANCE.setDefaultConfigFilePath(targetPath);
    }
    
    /**
     * Returns the stored property as written (project-relative) so resourceMoved can compare it
     * with the project-relative fromPath.
     */
    private IPath getProjectActiveConfig(IProject project)
    {
        String config = TargetConfigurationManager.INSTANCE.getActiveTargetConfigurationProperty(project);
        if (config != null)
        {
            return new Path(config);
        }
        else
        {
            return new Path("");
        }  
    }
    
    
    
    /**
     * Ignored; only add, remove and move events change the active or default configuration here.
     */
    public void resourceCreated(IProject project, IPath path)
    {
        // do nothing
        
    }

    /**
     * Fills in only settings that are still empty, so adding a second setup file never replaces an
     * existing choice. path arrives project-relative, so it is made absolute before it becomes the
     * default.
     */
    public void resourceAdded(IProject project, IPath path)
    {
        IPath activeConfig = TargetConfigurationManager.INSTANCE.getActiveTargetConfiguration(project);
        if (activeConfig == null || activeConfig.isEmpty())
        {
            setActiveConfiguration(project, path);
        }
        IPath defaultConfig = TargetConfigurationManager.INSTANCE.getDefaultConfigFile();
        if (defaultConfig == null || defaultConfig.isEmpty())
        {
            if (project != null)   // do not take care system setup in system directory
            {
                path = project.getLocation().append(path);
            }
            setDefaultConfiguration(path);
        }

        update();
    }

    /**
     * The active setting is repaired before the default check. path is made absolute so it can be
     * compared with the stored default, which is replaced only if the default is the removed file
     * and the file is really gone.
     */
    public void resourceRemoved(IProject project, IPath path)
    {
        setNextAvaliableConfiguration(project);
        IPath defaultConfig = TargetConfigurationManager.INSTANCE.getDefaultConfigFile();
        if (project != null)
        {
            IPath location = project.getLocation();
            if (location != null)
            {
                path = location.append(path);
            }
        }
        if (defaultConfig != null && defaultConfig.equals(path) && !defaultConfig.toFile().exists())
        {
            setNextAvaliableDefaultconfiguration();
        }
    }

    /**
     * Within one project, the active setting follows the file only if the moved file was the
     * active one. Across projects, the source project re-picks if its active file is gone, and the
     * destination takes the moved file as active.
     */
    public void resourceMoved(IProject fromProject, IProject toProject, IPath fromPath, IPath toPath)
    {
        if (toProject != null && toProject.equals(fromProject) )
        {
            if (fromPath.equals(getProjectActiveConfig(fromProject)))
            {
                setActiveConfiguration(toProject, toPath);
            }
        }
        else
        {
            setNextAvaliableConfiguration(fromProject);
            setActiveConfiguration(toProject, toPath);
            
        }
        IPath defaultConfig = TargetConfigurationManager.INSTANCE.getDefaultConfigFile();
        if (defaultConfig != null)
        {
            // If the default was the moved file, it follows to the new absolute location in the
            // destination project.
            if (fromProject != null && defaultConfig.equals(fromProject.getLocation().append(fromPath)))
            {
                setDefaultConfiguration(toProject.getLocation().append(toPath));
            }
            else if (defaultConfig != null && defaultConfig.equals(fromPath) && !defaultConfig.toFile().exists())
            {
                setNextAvaliableDefaultconfiguration();
            }
        }
        update();
    }

    public void resourceChanged(IProject project, IPath path)
    {
        // do nothing
        
    }

    public void fileRenamed(IPath oldPath, IPath newPath)
    {
        //do nothing
        
    }

    /**
     * Both manager callbacks only refresh labels, since decorateText reads the current settings
     * each time.
     */
    public void defaultConfigFileChanged(IPath path)
    {
        update();
    }

    public void activeConfigFileChanged(IProject project, IPath path)
    {
        update();
    }
}
