package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Dynamic variable resolver for the launch variables.
 * 
 * Resolves the build artifact variable and the target configuration
 * variables into OS path strings.
 * 
 */
public class DynamicVariableResolver implements IDynamicVariableResolver {
    
    /**
     * @param variable the variable to resolve the value of
     * @param argument the project name argument
     * 
     */
    public String resolveValue(IDynamicVariable variable, String argument) 
        throws CoreException {

        // If the variable is the build artifact
        if (variable.getName().equals(SUB_BUILD_ARTIFACT)) {
            
            // A null or invalid project name leaves the result null instead of failing the launch.
            IProject project = getProject(argument);
            String programName = null;
            
            // Use resolved project to resolve program name
            if (project != null) {
                
                IPath programPath = CTIProjectCoreUtils.getBuildArtifactLocation(project);
                
                // If a non-empty path was resolved, use it
                if (programPath != null && !programPath.isEmpty()) {
                    programName = programPath.toOSString();
                }
            }
            
            // Return resolved program name
            return programName;
            
        } 
        
        // If the variable is the active or default configuration
        if (SUB_TARGET_CONFIG_ACTIVEDEFAULT.equals(variable.getName())) {
            
            IPath config = null;
            IProject project = getProject(argument);
            
            // Project was resolved, check active config
            if (project != null) {
                
                config = TargetConfigurationManager.INSTANCE.getActiveTargetConfiguration(project);
                
            }
            
            // Validate the active config
            if (config != null && !config.isEmpty()) {
                try {
                    // A TARGET_CONFIG_FILE_INVALID error still keeps the project's active config,
                    // so a malformed but present file is returned as is; every other validation
                    // error drops it and falls through to the workspace default.
                    CCSLaunchConfig.validateTargetConfigFile(config.toOSString());
                } catch (LaunchValidationException e) {
                    if (LaunchValidationException.AttributeError.TARGET_CONFIG_FILE_INVALID.
                            equals(e.getError())) {
                        // Keep the active config
                    } else {
                        // Any other validation error, use the default below
                        config = null;
                    }
                }
            }
            
            // If no config set, or config was rejected, use default
            if (config == null || config.isEmpty()) {
                
                // Use the default config
                config = TargetConfigurationManager.INSTANCE.getDefaultConfigFile(); 
                
            }
            
            // Return config
            return (config != null && !config.isEmpty()) ?
                    config.toOSString() : null;
            
        }
        
        // If the variable is the active configuration
        if (SUB_TARGET_CONFIG_ACTIVE.equals(variable.getName())) {
            
            IProject project = getProject(argument);
            IPath config = null;
            
            // Project was resolved, check config.
            if (project != null) {
                
                config = TargetConfigurationManager.INSTANCE.getActiveTargetConfiguration(project);
                
            }
            
            // Return config
            return (config != null && !config.isEmpty()) ?
                    config.toOSString() : null ;
            
        }
 
        // If the variable is the default configuration
        if (SUB_TARGET_CONFIG_DEFAULT.equals(variable.getName())) {
            
            // Get default
            IPath config = TargetConfigurationManager.INSTANCE.getDefaultConfigFile();
            
            // Return config
            return (config != null && !config.isEmpty()) ?
                    config.toOSString() : null;
            
        }
        
        // Unrecognised variable names resolve to null rather than throwing.
        return null;
    }
    
    /**
     * Obtain a project from the project name argument
     * 
     * @param argument the project name argument
     */
    static IProject getProject(String argument) {
        
        // If the argument is null, return null
        if (argument == null) {
            return null;
        }
        
        // The argument must be a single valid path segment
        if (!Path.EMPTY.isValidSegment(argument)) {
            return null;
        }
        
        // If the workspace is null, return null
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        if (ws == null) {
            return null;
        }
        
        // If the workspace root is null, return null
        IWorkspaceRoot root = ws.getRoot();
        if (root == null) {
            return null;
        }
        // The returned handle may name a project that does not exist or is closed; callers get a
        // handle, not proof of existence.
        return root.getProject(argument);
        
    }
    
    /**
     * Returns the program substitution string for the given project
     */
    public static String getProgramSubstitution(IProject project) {
        if (project == null) {
            return null;
        }
        return VariablesPlugin.getDefault().getStringVariableManager().
                generateVariableExpression(SUB_BUILD_ARTIFACT, project.getName());
    }
    
    /**
     * Returns a string representing the Active or Default Configuration
     * substitution value for this dynamic resolver
     */
    public static String getActiveOrDefaultTargetConfigExpression(IProject project) {
        if (project == null) {
            return null;
        }
        return VariablesPlugin.getDefault().getStringVariableManager().
                generateVariableExpression(SUB_TARGET_CONFIG_ACTIVEDEFAULT, project.getName());
    }
    
    /**
     * Returns a string representing the Active Configuration
     * substitution value for this dynamic resolver
     */
    public static String getActiveTargetConfigExpression(IProject project) {
        if (project == null) {
            return null;
        }
        return VariablesPlugin.getDefault().getStringVariableManager().
                generateVariableExpression(SUB_TARGET_CONFIG_ACTIVE, project.getName());
    }
    
    /**
     * Returns a string representing the Default Configuration
     * substitution value for this dynamic resolver
     */
    public static String getDefaultTargetConfigExpression() {
        // The default config does not depend on a project, so no argument is added to the
        // expression.
        return VariablesPlugin.getDefault().getStringVariableManager().
                generateVariableExpression(SUB_TARGET_CONFIG_DEFAULT, null);
    }
    
    public static String performStringSubstitution(String expression) {
        
        // Null and empty input pass straight through without touching the variable manager.
        if (expression == null || expression.length() == 0) {
            return expression;
        }

        // Substitution is not reported as an error for undefined variables (second argument
        // false); on any CoreException the unresolved expression is returned unchanged.
        try {
            return VariablesPlugin.getDefault().getStringVariableManager().
                        performStringSubstitution(expression, false);
        } catch (CoreException e) {
            System.out.println("CCSLaunchConfig.performStringSubstitution()" + e);
            return expression;
        }

    }
    
    /** Extracts the project named in an active-or-default target config expression */
    public static IProject extractProjectFromActviveDefaultSubstitution(String expression) {
        
        if (expression == null) {
            return null;
        }
        
        if (!expression.contains(SUB_TARGET_CONFIG_ACTIVEDEFAULT)) {
            return null;
        }
        
        // The first ':' and the last '}' are used, so only one variable expression per string is
        // expected; text after the closing brace is ignored.
        int beginIndex = expression.indexOf(':');
        int endIndex = expression.lastIndexOf('}');
        
        // Requires a ':' after at least one character and a '}' after it, so
        // "${target_config_active_default:proj}" gives "proj"; an expression with no argument or
        // no closing brace yields null.
        if (beginIndex < 1 || endIndex <= beginIndex) {
            return null;
        }
        
        String projectName = expression.substring(beginIndex + 1, endIndex);
        
        return getProject(projectName);
        
    }
   
    /** Variable strings */
    static private String SUB_TARGET_CONFIG_DEFAULT = "target_config_default";
    /**
     * These names must match the dynamic variables this resolver is registered for, or
     * resolveValue returns null for them.
     */
    static private String SUB_BUILD_ARTIFACT = "build_artifact";
    static private String SUB_TARGET_CONFIG_ACTIVE = "target_config_active";
    static private String SUB_TARGET_CONFIG_ACTIVEDEFAULT = "target_config_active_default";
    
}
