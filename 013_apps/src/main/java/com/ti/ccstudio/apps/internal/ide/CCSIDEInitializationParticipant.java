/*
 * Loads the device and build models, then scans the command-line arguments for a
 * semicolon-separated tool discovery path and, if one was given, adds those paths to the codegen
 * tool discovery path. processArguments must run before the null check in run, because it alone
 * assigns toolDiscoveryPath. Without the option, the field stays null and the discovery path is
 * left untouched.
 */
package com.ti.ccstudio.apps.internal.ide;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.ccstudio.devicemodel.DeviceModelLoader;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.common.core.internal.headless.IIDEInitializationParticipant;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("nls")
public class CCSIDEInitializationParticipant implements IIDEInitializationParticipant {
    public static final String ARG__TOOL_DISCOVERY_PATH = "-ccs.toolDiscoveryPath";
    
    /**
     * Null until the discovery option is seen with a value after it; otherwise an ordered,
     * duplicate-free set of non-empty paths.
     */
    private Set<IPath> toolDiscoveryPath;
    
    @Override
    public void run(String[] args) throws CoreException {
        // Make sure the device and build models are loaded when running headless
        DeviceModelLoader.INSTANCE.initialize(true);
        // The models are initialized before argument processing, so they are loaded even when no
        // arguments are given.
        BuildModelLoader.initialize();
        
        processArguments(args);
        if (toolDiscoveryPath != null) {
            // Add the tool discovery path to the current environment
            CodegenToolDiscoveryManager.INSTANCE.addToToolDiscoveryPath(toolDiscoveryPath, null);
        }
    }
    
    // Process the arguments specified on the command line
    private void processArguments(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (ARG__TOOL_DISCOVERY_PATH.equals(arg)) {
                // Step onto the value that follows the flag; if the flag is the last argument, it
                // is ignored and the field keeps its previous value.
                i++;
                if (i < args.length) {
                    // Each occurrence of the flag replaces the earlier set rather than merging
                    // with it.
                    toolDiscoveryPath = new LinkedHashSet<IPath>(); 
                    for (String token : args[i].split(";")) {
                        IPath path = Path.fromOSString(token);
                        // Empty tokens are dropped: "a;;b" yields two paths, because the empty
                        // middle token becomes an empty path.
                        if (!path.isEmpty()) {
                            toolDiscoveryPath.add(path);
                        }
                    }
                }
            }
            
        }
    }
}
