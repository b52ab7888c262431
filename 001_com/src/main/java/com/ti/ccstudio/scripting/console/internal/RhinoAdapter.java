package com.ti.ccstudio.scripting.console.internal;

import com.ti.ccstudio.rhino.IRhinoOutput;
import com.ti.ccstudio.rhino.RhinoPlugin;
import com.ti.ccstudio.rhino.SafeRunnable;
import com.ti.ccstudio.scripting.console.command.AbstractCommand;
import com.ti.ccstudio.scripting.console.command.CommandHandler;
import com.ti.ccstudio.scripting.console.command.LoadJSFileCmd;
import com.ti.common.ui.scripting.console.CTIActiveContext;
import com.ti.common.ui.scripting.console.CTIScriptableObject;
import com.ti.common.ui.scripting.console.CTIScriptingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.custom.ConsoleText;
import org.eclipse.ui.IWorkbenchWindow;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

/**
 * A Rhino adapter for evaluating scripting console expressions and commands.
 */
@SuppressWarnings("restriction")
public class RhinoAdapter implements IRhinoOutput
{
	/**
	 * Scriptable objects contributed by scripting service extensions; filled on the Rhino thread
	 * during construction and disposed on the Rhino thread in dispose().
	 */
	private Set<CTIScriptableObject> fScriptableObjects = new HashSet<CTIScriptableObject>();

	private IExpressionListener fListener;

	private CommandHandler fCommandHandler;

	/**
	 * Set in a finally block, so it becomes true even when initialization throws or is cancelled;
	 * it marks that the init runnable has finished, not that it succeeded.
	 */
	private boolean fInitialized = false;

	private ArrayList<Exception> fRestoringPreferencesExceptions = new ArrayList<Exception>();

	/**
	 * Static, so shared by every console; output() only writes when this matches the adapter's own
	 * JLine adapter, which routes Rhino output to the console that issued the last command.
	 */
	private static JLineAdapter fActiveJLineAdapter;

	private JLineAdapter fjLineAdapter;

	/**
	 * Initializes the scriptable objects, the command handler and the
	 * service script files on the Rhino thread.
	 *
	 * @param workbenchWindow
	 *            The workbench window that launched the Console
	 */
	public RhinoAdapter(final ConsoleText ctrl, final JLineAdapter jLineAdapter,
			final IWorkbenchWindow workbenchWindow,
			final IExpressionListener listener)
	{
		addListener(listener);
		fjLineAdapter = jLineAdapter;

		// Read here on the calling thread so the runnable below sees a fixed list.
		final String[] commandFiles = Activator.getServiceScriptFiles();
		
		Runnable r = new Runnable() {
			public void run() {
				try
				{					
					IndicatorJob indicator = new IndicatorJob(ScriptingConsoleMessages.Title);
					indicator.setMainTaskName(ScriptingConsoleMessages.InitJob_MainTask);
					// Two work units cover scriptable object setup and command handler creation;
					// the file loads add one unit each only when they have not already been
					// loaded.
					if (!Activator.isCommandFilesLoaded())
					{
						indicator.setTotalWork(commandFiles.length + 2);
					}
					else
					{
						indicator.setTotalWork(2);
					}
					indicator.schedule();
					indicator.setSubtaskName(ScriptingConsoleMessages.InitJob_ConfigScriptableObjects);

					// Registered before anything is evaluated so output from the service scripts
					// reaches this console.
					RhinoPlugin.addOutputListener(RhinoAdapter.this);
					// Initialize ScriptableObjects defined by third parties
					initScriptableObjects(workbenchWindow);
					// Must follow initScriptableObjects, because it only walks objects already
					// added to fScriptableObjects.
					setActiveContext();

					indicator.incWorkCount();
					
					indicator.setSubtaskName(ScriptingConsoleMessages.InitJob_InitUserScriptFiles);
					fCommandHandler = new CommandHandler(ctrl, fScriptableObjects,
					RhinoPlugin.getScriptingContext(),	RhinoPlugin.getScriptableScope(), jLineAdapter);
					// Replaces the empty list created at field initialization, so callers may see
					// either list depending on timing.
					fRestoringPreferencesExceptions = fCommandHandler.getRestorePreferencesExceptions();
					indicator.incWorkCount();

					// Evaluate command script files
					for (int i = 0; !indicator.isCancelled() && i < commandFiles.length; i++)
					{
						final String file = commandFiles[i];
						indicator.setSubtaskName(ScriptingConsoleMessages.InitJob_Loading + " " + file); //$NON-NLS-1$
						// Example: a file of scripts/a.js becomes the load command plus the
						// internal suffix followed by "scripts/a.js" in double quotes.
						evaluateCommand(LoadJSFileCmd.COMMAND
								+ AbstractCommand.INTERNAL_COMMAND_SUFFIX
								+ " \"" + file + "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						indicator.incWorkCount();
					}

					// Reached even if the loop stopped on cancel, so the remaining files are not
					// loaded later.
					Activator.setCommandFilesLoaded();
				}
				catch (Exception x)
				{
					// Do nothing
				}
				finally
				{
					fInitialized = true;
				}
			}
		};
		
		// The constructor returns before this runs; callers poll initialized() to know when
		// fCommandHandler is set.
		RhinoPlugin.execute(r);
	}

	/**
	 * Remove the console listener from the script file so that it is no longer
	 * referenced.
	 */
	public void dispose()
	{
		// Removed at once rather than on the Rhino thread, so no more output reaches this console
		// after dispose returns.
		RhinoPlugin.removeOutputListener(this);
		
		Runnable r = new Runnable() {
			public void run() {
				for(Iterator<CTIScriptableObject> scriptableObject=fScriptableObjects.iterator(); scriptableObject.hasNext() ;){
					scriptableObject.next().dispose();
				}
			}
		};
		
		RhinoPlugin.execute(r);
		
	}

	public boolean initialized()
	{
		return fInitialized;
	}


	public ArrayList<Exception> getRestorePreferenceExceptions()
	{
		return fRestoringPreferencesExceptions;
	}

	/**
	 * Add a listener.
	 *
	 * @param listener
	 *            The listener
	 */
	private void addListener(final IExpressionListener listener)
	{
		fListener = listener;
	}

	/**
	 * This method is called when a command needs to be evaluated. The command
	 * is first given to the command handler; if it is not handled there, it
	 * is evaluated by Rhino. If Rhino fails to evaluate it and its first
	 * dotted token matches no runtime ID, the command is converted from
	 * command handler syntax to function call format and evaluated again.
	 *
	 * @param command
	 *            The command to evaluate
	 */
	public synchronized void evaluateCommand(final String command)
	{
		
		//Store jline instance for running command
		fActiveJLineAdapter = fjLineAdapter;
		
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				try
				{
					setActiveContext();
					int ret = 0;
					// A negative result means the handler did not take the command; zero is an
					// internal command with no result, positive yields an empty result.
					if ((ret = fCommandHandler.processCommand(command, new ArrayList<Exception>())) >= 0) {
						if (ret > 0) {
							result = ""; //$NON-NLS-1$
						}
						// else this was an internal command
					}
					else
					{
						try
						{
							result = handleRhinoCommand(command);
						}
						catch (WrappedException e1)
						{
							failure = new ExecutionException(e1.getMessage());
						}
						catch (EvaluatorException e)
						{
							failure = new ExecutionException(e.getMessage());

							// check if Rhino has runtime ID
							StringTokenizer st = new StringTokenizer(command, "."); //$NON-NLS-1$
							// Only dotted input such as x.y is checked; the first token is matched
							// as a prefix of scope IDs.
							if (st.hasMoreTokens() && st.countTokens() > 1)
							{
								String prefix = st.nextToken();
								for (Object id : RhinoPlugin.getScriptableScope().getAllIds())
								{
									if (((String) id).startsWith(prefix))
									{
										// A matching ID means the text was meant as JavaScript, so
										// the Rhino error stands and the command is not retried as
										// handler syntax.
										return;
									}
								}
							}

							// ID not found assume Command Handler syntax
							String rhinoCommand = convertTICommand(command);
							result = handleRhinoCommand(rhinoCommand);
							// The retry succeeded, so the first error is dropped; if the retry
							// throws, the outer catch sets a new failure.
							failure = null;
						}
					}
				}
				catch (Exception e)
				{
					failure = new ExecutionException(e.getMessage());
					if (e instanceof WrappedException)
					{
						Throwable t = ((WrappedException) e).getWrappedException();
						String message = t.getMessage();
						// An interrupted execution is reported as a plain result rather than a
						// failure.
						if (message != null && message.contains("Execution interrupted!")) //$NON-NLS-1$
						{
							result = "Execution interrupted!"; //$NON-NLS-1$
							failure = null;
						}
					}
				}
				finally
				{
					// Runs on every path, including the early return above, so the listener always
					// hears once per command.
					if (fListener != null)
					{
						fListener.expressionEvalulated((String) result, (ExecutionException) failure);
					}
				}
			}
		};
		
		RhinoPlugin.execute(r);
	}

	public void output(int b) throws IOException
	{
		// Reference comparison: only the console whose adapter is active writes the byte.
		if (fActiveJLineAdapter == fjLineAdapter)
		{
			fActiveJLineAdapter.fOutputStream.writeAndLog(b);
			fActiveJLineAdapter.fOutputStream.flush();	
		}
	}

	/**
	 * Puts the context object of each active context into the scope under
	 * its context alias.
	 */
	private void setActiveContext ()
	{
		Iterator<CTIScriptableObject> iterator = fScriptableObjects.iterator();
		while (iterator.hasNext()) {
			final CTIScriptableObject object = iterator.next();
			if (object instanceof CTIActiveContext)
			{
				final String contextAlias = ((CTIActiveContext) object).getContextAlias();
				Object contextObject = ((CTIActiveContext) object).getContextObject();

				contextObject = Context.javaToJS(contextObject, RhinoPlugin.getScriptableScope());
				
				// Update the scope with Active Context Alias
				ScriptableObject.putProperty(RhinoPlugin.getScriptableScope(), contextAlias, contextObject);
			}
		}
	}

	/**
	 * Add each registered ScriptableObject from a third party. Use it
	 * to extend what Rhino can evaluate.
	 *
	 * @param workbenchWindow
	 *            The workbench window that launched the Console
	 */
	private void initScriptableObjects(final IWorkbenchWindow workbenchWindow)
	{
		for (CTIScriptingService service : ExtensionPointProvider.getScriptingServerExtension())
		{
			try
			{
				CTIScriptableObject scriptableObject =
					service .getScriptableObject();

				// Added before the calls below, so a service that later throws is still kept and
				// still disposed.
				fScriptableObjects.add(scriptableObject);

				final String name = scriptableObject.getName();
				Object scriptObject = scriptableObject.getScriptObject(workbenchWindow);
				
				// Get property
				Object property = ScriptableObject.getProperty(RhinoPlugin.getScriptableScope(), name);
				
				// Test if the property exists
				if (property != null)
				{
					// Remove
					ScriptableObject.deleteProperty(RhinoPlugin.getScriptableScope(), name);
				}

				// Any existing property with the same name is deleted first so the new object
				// replaces it.
				Object javaScriptObject = Context.javaToJS(scriptObject, RhinoPlugin.getScriptableScope());
				
				// Update the scope with Scripting Object
				ScriptableObject.putProperty(RhinoPlugin.getScriptableScope(), name, javaScriptObject);
			}
			catch (Throwable t) // capture all failures, log and continue
			{
				// One failing service is logged as a warning and does not stop the others.
				Activator.log("Failed to initScriptableObjects for " + service.getClass(), IStatus.WARNING, t); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Send a command to Rhino to be evaluated.
	 *
	 * @param command
	 *            The command to Rhino
	 */
	private String handleRhinoCommand(final String command)
	{
		Object result = null;

		try
		{
			result = evaluateString(command);
		}
		catch (Throwable t)
		{
			if (t instanceof WrappedException)
			{
				// WrappedException passes through unchanged so evaluateCommand can inspect the
				// wrapped cause; all other errors become EvaluatorException.
				throw (WrappedException) t;
			}
			else
			{
				throw new EvaluatorException(t.getMessage());
			}
		}
		final String contextResultString = Context.toString(result);
		/*
		 *  If the command only names a function, treat it as if it was not a valid Rhino command.
		 */
		if ((contextResultString != null) &&
				contextResultString.trim().startsWith("function " + command)) //$NON-NLS-1$
		{
			throw new EvaluatorException(null);
		}
		else if (result != null)
		{
			return OutputTextFilter.filterReturnText(result.toString());
		}
		else
		{
			return ""; //$NON-NLS-1$
		}
	}


	/**
	 * Turns handler syntax into a call. Example: x = cmd a b becomes x =cmd(a,b) when the parser
	 * returns cmd and the arguments a and b; the text before '=' is kept as an assignment only if
	 * every character is a Java identifier part.
	 */
	private String convertTICommand(final String tiCommand)
	{
		String command = tiCommand;
		String assignment = ""; //$NON-NLS-1$
		int i = command.indexOf('=');
		// An '=' at position 0 or missing is not treated as an assignment.
		if (i > 0)
		{
			boolean valid = true;
			String variable = command.substring(0, i).trim();
			for (int j = 0; j < variable.length(); j++)
			{
				if (!Character.isJavaIdentifierPart(variable.charAt(j)))
				{
					valid = false;
					break;
				}
			}
			if (valid)
			{
				assignment = command.substring(0, i + 1);
				command = command.substring(i + 1);
			}
		}

		String rhinoCommand = ""; //$NON-NLS-1$
		try
		{
			ArgumentParser parser = new ArgumentParser(command);
			rhinoCommand = parser.getCommand() + "("; //$NON-NLS-1$
			Iterator<String> it = parser.getArguments().iterator();
			while (it.hasNext())
			{
				rhinoCommand = rhinoCommand + it.next() + (it.hasNext() ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}

		}
		catch (ParseException ex)
		{
			// non issue that we fall through
		}
		// On a parse error rhinoCommand is still empty, so the result is just ")" after any
		// assignment.
		rhinoCommand = rhinoCommand + ")"; //$NON-NLS-1$
		return assignment + rhinoCommand;
	}

	/**
	 * Uses Rhino to evaluate a string to a value.
	 *
	 * @param input
	 *            The value to evaluate
	 * @return The solution (a value)
	 */
	private Object evaluateString(final String input)
	{
		return RhinoPlugin.getScriptingContext().evaluateString(RhinoPlugin.getScriptableScope(),
				input, "Scripting Console", 0, null); //$NON-NLS-1$
	}

	/**
	 *  From the given input string provide a list
	 *  of run times Objects, which the user can use.
	 *
	 * @param input
	 *            The input string
	 * @return Array of strings
	 */
	public String[] getRuntimeObjects(final String input)
	{
		// The scope's ids are read on the Rhino thread, whose Context the scope's lazy members need;
		// the completion asks from the JLine thread and waits at most one second, as for a class.
		FutureTask<String[]> task = new FutureTask<String[]>(new Callable<String[]>() {
			public String[] call() {
				ArrayList<String> result = new ArrayList<String>();
				for (Object id : RhinoPlugin.getScriptableScope().getAllIds())
				{
					// Scope IDs are assumed to be strings; a non-string ID would throw ClassCastException.
					if (((String) id).startsWith(input))
					{
						result.add((String) id);
					}
				}
				return result.toArray(new String[0]);
			}
		});
		RhinoPlugin.execute(task);
		try
		{
			return task.get(1, TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
			return new String[0];
		}
	}

	/**
	 * Returns the Class of the Java object wrapped by the
	 * {@link NativeJavaObject} bound to the given name, or null.
	 */
	public Class<?> getRuntimeClasses(final String input)
	{
		/* Used to retrieve a RunTime class */
		final Object[] retObj = new Object[1];
		final Object lock = new Object();

		Runnable r = new Runnable() {
			public void run() {
				final Object attribute = RhinoPlugin.getScriptableScope().get(input, RhinoPlugin.getScriptableScope());
				if (attribute != null)
				{
					final Scriptable object = Context.toObject(attribute, RhinoPlugin.getScriptableScope());
					if (object instanceof NativeJavaObject)
					{
						retObj[0] = ((NativeJavaObject) object).unwrap();
					}
				}

				synchronized (lock)
				{
					lock.notify();
				}
			}
		};
		
		RhinoPlugin.execute(r);

		try
		{
			synchronized (lock)
			{
				// Waits at most one second; on timeout or interrupt the method returns null or
				// whatever was set by then.
				lock.wait(1000);
			}
		}
		catch (InterruptedException e)
		{
			// do Nothing
		}

		Class<?> retval = null;
		if (retObj[0] != null)
		{
			// Returns the class of the unwrapped Java object, not of the Rhino wrapper.
			retval = retObj[0].getClass();
		}
		return retval;
	}
}
