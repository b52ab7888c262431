package com.ti.ccstudio.rhino;

import com.ti.ccstudio.core.BaseCCSPlugin;
import com.ti.ccstudio.rhino.internal.CCSContextFactory;
import com.ti.ccstudio.rhino.internal.RhinoThreadExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.tools.shell.Global;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class RhinoPlugin extends BaseCCSPlugin{
	
	private static RhinoPlugin plugin;

	private static Context fScriptingContext;
	private static ScriptableObject fScriptableScope;
	private static RhinoThreadExecutor executor;
	private ArrayList<IRhinoOutput> outputListeners = new ArrayList<IRhinoOutput>();
	
	/**
	 * The constructor
	 */
	public RhinoPlugin() {
	}
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.core.BaseCCSPlugin#singletonInit()
	 */
	protected void singletonInit() {
		plugin = this;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.ccstudio.core.BaseCCSPlugin#singletonDispose()
	 */
	@Override
	protected void singletonDispose() {
		plugin = null;
	}
	
	/**
	 * This method is called upon plug-in activation
	 */
	protected void doStart(BundleContext context) throws Exception {
		// All Rhino work runs on one executor thread, because the Context entered there is bound
		// to that thread.
		createExecutor();
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static RhinoPlugin getInstance() {
		return plugin;
	}

	/**
	 * Create a single named Thread based executor
	 * for all Rhino code to be executed on. Re-entrant calls
	 * in the same Thread will be allowed to directly execute
	 * the call un-queued.
	 */
	private void createExecutor() {
		executor = RhinoThreadExecutor.getInstance();
	    // create a runnable on the thread to initialize the Rhino Context and scope
	    Runnable r = new Runnable() {
            public void run() {
                RhinoPlugin.getInstance().initializeScriptingScope();
            }
	    };
        // The scope is set up as the first queued task, so later queued Rhino work finds the
        // Context and scope in place.
        executor.execute(r);
	}
	
	/**
	 * Checks if the passed in thread is equals to the Thread
	 * that the Rhino code is executed on
     *
	 * @param thread an thread
	 * @return true if the Threads are equal, false otherwise
	 */
	public static boolean isEqualsExecutorThread(Thread thread){
	    // Returns false before the executor exists, or before its thread is created.
	    if(executor != null && executor.isEqualsThread(thread)){
	        return true;
	    }
	    return false;
	}
	
    /**
     * Returns the single scripting Context to use
     * @return the single scripting Context to use
     */
	public static Context getScriptingContext(){
        return fScriptingContext;
		
	}

    /**
     * Returns the single scope to use
     * @return the single scope to use
     */
	public static ScriptableObject getScriptableScope (){
		return fScriptableScope;
	}

	/**
	 * Sets up the Rhino scripting scope this is done once through out the scope of the plugin life cycle
	 * this is BOUND to a specified single threaded Executor that was created in the start up life cycle.
	 * It is expected that no other Rhino code will be ran un-queued upon any thread other then this Executor's thread   
	 */
	private void initializeScriptingScope() {
		//ensure the single Rhino context factory expected of all Rhino code is used in this plug-in and through
		//Runtime
		ContextFactory.initGlobal(new CCSContextFactory());

		//ensure the scripting Context is entered
		fScriptingContext = Context.enter();
		
		//set the Scriptable scope to the Global scope
		fScriptableScope = ScriptRuntime.getGlobal(fScriptingContext);
		// Only a Global scope has setOut, so other scopes keep their default output.
		if (fScriptableScope instanceof Global) {
			OutputStream outstream = new OutputStream() {
				public void write(int b) throws IOException {
					// Each byte is forwarded to every listener in order, and listener order
					// follows registration.
					for(int i=0; i < outputListeners.size(); i++){
						// An IOException from one listener stops delivery of that byte to the
						// listeners after it.
						outputListeners.get(i).output(b);
					}
				}
			};
			((Global)fScriptableScope).setOut(new PrintStream(outstream));
		}
	}
	
	public static void addOutputListener(IRhinoOutput listener){
		// Adds a listener only once, so a duplicate add still gives a single output.
		if(!getInstance().outputListeners.contains(listener)){
			getInstance().outputListeners.add(listener);
		}
	}
	
	public static void removeOutputListener(IRhinoOutput listener){
		// Removing a listener that was never added leaves the list unchanged.
		getInstance().outputListeners.remove(listener);
	}
	
	/**
	 * API to execute a Runnable, used to ensure that all Rhino code is
	 * ran from the single Rhino Thread Executor
	 * 
	 * @param command - the Runnable of Rhino code to execute
	 */
	public static void execute(Runnable command){
		// Fails with a NullPointerException if called before doStart has created the executor.
		executor.execute(command);
	}
	
	/**
	 * Interrupt the Scripting Thread, stopping execution
	 */
	public static void interrupt(){
		// Sets a system property as well as the factory flag; the next top call clears both.
		System.setProperty("js.interrupt", "true");
		// The flag is checked every 500 instructions, so a running script stops at its next check.
		CCSContextFactory.interrupt = true;
	}
	
}
