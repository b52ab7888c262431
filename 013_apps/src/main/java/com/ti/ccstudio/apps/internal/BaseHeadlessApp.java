/*
 * Base for headless Eclipse command-line applications. start() prepares the workspace: system
 * console, postponed CDT indexing, auto-build off, build model loaded, and a wait for build and
 * refresh jobs. It then parses the command line into a map from argument name to parameter values,
 * and runs the subclass hooks processArguments, start, validateArguments, doRun (by default inside
 * a workspace operation) and end. Arguments may also come from files named by -ccs.args, which are
 * tokenized with quote and backslash escaping and parsed recursively into the same map. In batch
 * mode a delimiter argument splits the command line into several maps, and the run sequence
 * repeats for each one until a run fails. Subclasses read values through the get*Arg and
 * process*Argument helpers, which turn ";"-terminated parameter groups with "@" annotations into
 * callback calls.
 */
package com.ti.ccstudio.apps.internal;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.common.project.core.services.AServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IndexerSetupParticipant;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;

/**
 * @warn This class is part of an internal implementation and thus does not belong to a published
 *      API. Clients must code against the published interfaces
 */
public abstract class BaseHeadlessApp implements IApplication
{
	/*
	 * GLOBAL APPLICATION ARGUMENTS
	 */
	public static final String ARG__ARGS = "-ccs.args";
	/**
	 * -ccs.help ends parsing at once and makes start print the help and return EXIT_OK; -ccs.args
	 * consumes the single following token as the path of an arguments file.
	 */
	public static final String ARG__HELP = "-ccs.help";

	/*
	 * ARGUMENT ANNOTATION PREFIX
	 */

	public static final String ANN__DIR = "@dir";
	/**
	 * Annotation names are matched literally, including the leading "@", as keys of the map built
	 * by extractAnnotations; each one collects the tokens after it up to the next "-" or "@"
	 * token.
	 */
	public static final String ANN__TYPE = "@type";
	public static final String ANN__SCOPE = "@scope";
	public static final String ANN__PREPEND = "@prepend";
	public static final String ANN__VIRTUAL = "@virtual";
	public static final String ANN__FILES = "@files";
	public static final String ANN__FOLDERS = "@folders";
	public static final String ANN__CONFIGURATIONS = "@configurations";

	/*
	 * BUILD VARIABLE ANNOTATION VALUES
	 */
	public static final String TYPE__STRING = "string";
	public static final String TYPE__FILE = "file";
	public static final String TYPE__DIR = "dir";

	public static final String SCOPE__GLOBAL = "global";
	public static final String SCOPE__PROJECT = "project";
	public static final String SCOPE__CONFIGURATION = "configuration";

	/*
	 * TEXTUAL OUTPUT FORMATTING
	 */
	protected static final String HEADER_SEPARATOR = "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%";
	protected static final String MAJOR_SEPARATOR = "================================================================================";
	protected static final String MINOR_SEPARATOR = "--------------------------------------------------------------------------------";

	protected static final String TAB = "\t";
	protected static final String QUOTE = "\"";

	/*
	 * RETURN CODES
	 */
	protected static Integer EXIT_ERROR = 1;

	/**
	 * Appended by parseArguments after each run of parameters, so a repeated argument keeps its
	 * groups apart; getListArg drops these markers and getAnnotatedListArg splits on them.
	 */
	private static final String PARAM_DELIMITER = ";";
	/**
	 * A token starting with this prefix is read as an argument name, which ends the optional
	 * parameters of the argument before it.
	 */
	private static final String PARAM_PREFIX = "-";
	private static final String ANNOTATION_PREFIX = "@";

	/**
	 * Printed last by printHelp, one tab-indented line per entry, after the subclass listing; the
	 * lone TAB entry prints as a spacer line.
	 */
	private static final String[] ARG_LISTING = {
	    "-ccs.args < file>", TAB + AppsMessages.arg_args,
	    TAB,
	    "-ccs.help", TAB + AppsMessages.arg_help
	};

	/**
	 * One ";"-terminated parameter group. params holds the unescaped tokens before the first "@"
	 * token, and annotations maps each "@" token to the tokens after it; both are built by
	 * getAnnotatedListArg.
	 */
	protected static final class AnnotatedParams
	{
		public final List<String> params;
		public final Map<String, List<String>> annotations;

		public AnnotatedParams(List<String> params, Map<String, List<String>> annotations)
		{
			this.params = params;
			this.annotations = annotations;
		}
	}

	/**
	 * Sends service messages to the console printers. Errors also set the outer instance's
	 * hasErrors flag, while warnings and infos are only printed; codes and extra arguments are
	 * ignored.
	 */
	protected class CommonHeadlessServiceCallback extends AServiceCallback
	{
		public CommonHeadlessServiceCallback()
		{
		}

		@Override
		public void handleError(String msg, int code, Object... args)
		{
			printError(msg);
			hasErrors = true;
		}

		@Override
		public void handleWarning(String msg, int code, Object... args)
		{
			printWarning(msg);
		}

		@Override
		public void handleInfo(String msg, int code, Object... args)
		{
			printNote(msg);
		}
	}

	protected interface IBuildVariableArgumentProcessor
	{
		void process(String name, String value, int type, int contextType,
		    Set<String> applicableConfigurationNames);
	}

	protected interface IFileArgumentProcessor
	{
		void process(URI location, IPath targetDirectory, boolean createVirtualFolders,
		    Set<String> applicableConfigurationNames);
	}

	protected interface IKeyValueArgumentProcessor
	{
		void process(String key, String value, boolean prepend,
		    Set<String> applicableConfigurationNames);
	}

	protected interface ILineArgumentProcessor
	{
		void process(String line, boolean prepend, Set<IPath> files, Set<IPath> folders,
		    Set<String> applicableConfigurationNames);
	}

	protected interface IPathVariableArgumentProcessor
	{
		void process(String name, String value, boolean isProjectScope);
	}

	/**
	 * Set by start and cleared by stop; internalRun uses it to report applicationRunning.
	 */
	protected IApplicationContext context;
	/**
	 * True only when batch mode was requested and at least one delimiter argument name was
	 * supplied.
	 */
	protected final boolean isBatchMode;
	protected final Set<String> batchDelimiterArgs;
	/**
	 * The first delimiter name actually met on the command line. After that only this name opens
	 * new argument sets, so other names in batchDelimiterArgs are parsed as ordinary arguments.
	 */
	protected String batchDelimiterArg;
	/**
	 * Read by internalRun after processArguments, start and validateArguments, so any of these
	 * hooks can still change it for the current run.
	 */
	protected boolean runAsWorkspaceOperation;

	/**
	 * Maps each argument name, and each namespace before the first dot (with an empty list), to
	 * its parameters in command-line order; in batch mode it is swapped for each set before
	 * internalRun.
	 */
	private Map<String, List<String>> args = new LinkedHashMap<String, List<String>>();
	/**
	 * Argument sets in batch mode; the first is the map that was current when the first argument
	 * was parsed.
	 */
	private List<Map<String, List<String>>> batchModeArgs = new LinkedList<Map<String, List<String>>>();;
	private boolean doPrintHelp;

	protected boolean hasErrors = false;

	protected BaseHeadlessApp()
	{
		this(false);
	}

	/**
	 * Example: new Sub(true, "-import") enables batch mode, while new Sub(true) or a null array
	 * falls back to single mode with an empty delimiter set.
	 */
	protected BaseHeadlessApp(boolean isBatchMode, String... batchDelimiterArgs)
	{
		this.isBatchMode = isBatchMode && (batchDelimiterArgs != null)
		    && (batchDelimiterArgs.length > 0);

		if (this.isBatchMode)
		{
			this.batchDelimiterArgs = new HashSet<String>(Arrays.asList(batchDelimiterArgs));
		}
		else
		{
			this.batchDelimiterArgs = Collections.emptySet();
		}

		// By default, launch app operations in workspace lock
		runAsWorkspaceOperation = true;
	}

	/*
	 * APPLICATION LIFE CYCLE METHODS
	 */

	@Override
	public final Object start(IApplicationContext context) throws Exception
	{
		// Stored first because internalRun later reports applicationRunning through this context.
		this.context = context;

		/*
		 * Execute the application unless we have insufficient data
		 */
		Object args = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);

		// With no String[] of application arguments, the app exits OK without touching the
		// workspace.
		if (!(args instanceof String[]))
		{
			return IApplication.EXIT_OK;
		}

		/*
		 * Use the system console and postpone indexer setup
		 */
		System.setProperty("org.eclipse.cdt.core.console",
		    "org.eclipse.cdt.core.systemConsole");

		// Answering true for every project postpones indexer setup for all C/C++ projects; the
		// participant is not removed afterward.
		CCorePlugin.getIndexManager().addIndexerSetupParticipant(new IndexerSetupParticipant()
		{
			@Override
			public boolean postponeIndexerSetup(ICProject project)
			{
				return true;
			}
		});

		/*
		 * Disable auto-building
		 */
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription workspaceDescription = workspace.getDescription();
		// The setting is written back to the workspace description only when it was on, and it is
		// left off after the run.
		if (workspaceDescription.isAutoBuilding())
		{
			workspaceDescription.setAutoBuilding(false);
			workspace.setDescription(workspaceDescription);
		}

		BuildModelLoader.initialize();

		/*
		 * Wait for running top-level jobs to finish
		 */
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		// Blocks until pending auto-build and auto-refresh jobs are done, so parsing and the run
		// start from a quiet workspace.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_REFRESH, null);

		/*
		 * Begin executing
		 */

		boolean success = true;

		try
		{
			// Parsing fails only when an arguments file cannot be found or read.
			if (!parseArguments((String[]) args, null))
			{
				return EXIT_ERROR;
			}

			// Help takes priority over running, and an empty command line is turned into a help
			// request by parseArguments.
			if (doPrintHelp)
			{
				printHelp();
				return IApplication.EXIT_OK;
			}

			/*
			 * Actually run the application
			 */
			if (isBatchMode)
			{
				// Each set goes through the whole internalRun sequence with this.args swapped in,
				// so getArgs sees only that set; the loop stops at the first set whose run returns
				// false.
				for (Map<String, List<String>> currentArgs : batchModeArgs)
				{
					this.args = currentArgs;

					success = internalRun() && success;
					if (!success)
					{
						break;
					}
				}
			}
			else
			{
				success = internalRun();
			}
		}
		catch (Exception x)
		{
			// Any exception from parsing or a run is printed and becomes EXIT_ERROR; the finally
			// block still saves the workspace.
			x.printStackTrace();
			success = false;
		}
		finally
		{
			// A full save runs whether or not the run succeeded; the joins that follow let builds
			// or refreshes started by the run finish before exit.
			workspace.save(true, null);

			/*
			 * Wait for running top-level jobs to finish
			 */
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_REFRESH, null);
		}

		System.setProperty("eclipse.exitdata", "");

		if (!success)
		{
			return EXIT_ERROR;
		}

		// After a successful run the subclass chooses the exit code, which is EXIT_OK by default.
		return getReturnCode();
	}

	public final void stop()
	{
		context = null;
	}

	/**
	 * Order per argument set: processArguments (false prints help and fails), applicationRunning,
	 * the start hook, validateArguments (false fails without help), doRun, then end. end is
	 * reached only when doRun returns normally; a CoreException propagates to start's catch block.
	 */
	private boolean internalRun() throws CoreException
	{
		if (!processArguments())
		{
			printHelp();
			return false;
		}

		// Called again for each argument set in batch mode.
		context.applicationRunning();

		start();

		if (!validateArguments())
		{
			return false;
		}

		// With the flag off, doRun runs directly; otherwise it runs inside IWorkspace.run with
		// AVOID_UPDATE, which holds the workspace lock and defers resource change notifications
		// until the operation ends.
		if (!runAsWorkspaceOperation)
		{
			doRun();
		}
		else
		{
			/*
			 * We need to run the application in workspace operation
			 */
			ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable()
			{
				@Override
				public void run(IProgressMonitor monitor) throws CoreException
				{
					doRun();
				}
			}, null, IWorkspace.AVOID_UPDATE, null);
		}

		end();
		return true;
	}

	/**
	 * Reads tokens left to right into this.args. For each "-" argument it first takes
	 * getNumRequiredParameters tokens, even ones starting with "-", then every further token up to
	 * the next "-" token, and closes the group with ";" if it took any. Example: ["-ccs.loc", "a",
	 * "b", "-ccs.flag"] gives {-ccs=[], -ccs.loc=[a, b, ;], -ccs.flag=[]}.
	 */
	private boolean parseArguments(String[] args, File containingArgsFile)
	{
		// An empty array, on the command line or from an empty arguments file, requests help.
		if (args.length == 0)
		{
			doPrintHelp = true;
		}

		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];

			/*
			 * Register the namespace of the argument (the part before the first dot).
			 */
			if (arg.startsWith(PARAM_PREFIX))
			{
				// Mapping happens before namespace registration and storage, so every stored key
				// uses the mapped name.
				arg = mapLegacyArgument(arg);

				int i_dot = arg.indexOf('.');
				if (i_dot != -1)
				{
					// Example: -ccs.build.config registers -ccs. The key is reset to an empty list
					// each time, so getFlagArg("-ccs") is true for any -ccs.* argument.
					String namespace = arg.substring(0, i_dot);

					// Setting the key value indicates that the corresponding key has been processed
					this.args.put(namespace, new LinkedList<String>());
				}
			}

			/*
			 * Handle common arguments
			 */
			if (ARG__ARGS.equals(arg) && isParameterAvailable(args, i))
			{
				// The file is parsed recursively into the same this.args, and the path token is
				// consumed so it is not stored. If no non-"-" token follows, -ccs.args falls
				// through and is stored like an ordinary flag.
				if (!loadArgsFile(args[++i], containingArgsFile))
				{
					return false;
				}

				continue;
			}
			else if (ARG__HELP.equals(arg))
			{
				// Returns at once, so later tokens are not parsed.
				doPrintHelp = true;
				return true;
			}

			if (isBatchMode)
			{
				// The current map becomes the first set when batch mode meets its first token.
				if (batchModeArgs.isEmpty())
				{
					// Create the initial argument set
					batchModeArgs.add(this.args);
				}

				if ((batchDelimiterArg == null) && batchDelimiterArgs.contains(arg))
				{
					batchDelimiterArg = arg;
				}

				// A new set starts only when the delimiter appears again in the current set. For
				// -import a -import b, the second -import finds its key already present and opens
				// a fresh map, giving two sets. A dotted delimiter's namespace is still registered
				// in the previous set.
				if ((batchDelimiterArg != null) && batchDelimiterArg.equals(arg)
				    && this.args.containsKey(arg))
				{
					// Switch to a new argument set
					batchModeArgs.add(this.args = new LinkedHashMap<String, List<String>>());
				}
			}

			/*
			 * Store parameter values
			 */
			List<String> params = this.args.get(arg);

			// A repeated argument keeps one list, and its new group is appended after the earlier
			// ";".
			if (params == null)
			{
				this.args.put(arg, params = new LinkedList<String>());
			}

			boolean hasParams = false;

			// Example: with one required parameter, "-x -5 -y" stores -5 for -x, and the following
			// loop stops at -y.
			for (int j = 0; j < getNumRequiredParameters(arg)
			    && isParameterAvailable(args, i, true); j++)
			{
				params.add(args[++i]);
				hasParams = true;
			}

			while (isParameterAvailable(args, i))
			{
				params.add(args[++i]);
				hasParams = true;
			}

			// Flags without parameters get no marker, so their list stays empty.
			if (hasParams)
			{
				// Parameter list terminator
				params.add(PARAM_DELIMITER);
			}
		}

		return true;
	}

	/**
	 * Called before argument validation and {@link #doRun()}.
	 */
	protected void start()
	{
	}

	/**
	 * Called upon successful completion of {@link #doRun()}.
	 */
	protected void end()
	{
		// Runs only after doRun returns normally; an override drops the trailing done message
		// unless it calls super.
		printLine();
		printLine(AppsMessages.msg_done);
	}

	/*
	 * SPECIALIZED IMPLEMENTATION METHODS
	 */

	protected String mapLegacyArgument(String name)
	{
		// By default, do not map anything
		return name;
	}

	/**
	 * Runs first for every argument set, before applicationRunning and before the start hook;
	 * returning false prints help and fails that run.
	 */
	protected boolean processArguments()
	{
		return true;
	}

	/**
	 * Runs after the start hook and outside the workspace operation; returning false fails the run
	 * without printing help.
	 */
	protected boolean validateArguments() throws CoreException
	{
		return true;
	}

	/**
	 * A CoreException thrown here propagates to start, which prints it and returns EXIT_ERROR.
	 */
	protected abstract void doRun() throws CoreException;

	/**
	 * Shown in the -application line of the help text.
	 */
	protected abstract String getAppId();

	/**
	 * Each entry is printed on its own line after two tabs; null prints none.
	 */
	protected abstract String[] getArgUsage();

	/**
	 * Entries may contain newlines; printHelp repeats the entry's leading whitespace on each
	 * wrapped line.
	 */
	protected abstract String[] getArgListing();

	/*
	 * ARGUMENT PROCESSING HELPERS
	 */

	protected static void processLineArgument(List<AnnotatedParams> params,
	    ILineArgumentProcessor processor)
	{
		// Null means the argument was absent or had no parameters, as returned by
		// getAnnotatedListArg.
		if (params == null)
		{
			return;
		}
		for (AnnotatedParams p : params)
		{
			// Groups with no plain parameter are skipped, and only the first parameter is used as
			// the line.
			if (p.params.size() < 1)
			{
				continue;
			}

			String line = p.params.get(0);
			// @prepend is a flag: its presence counts, and any tokens after it are ignored.
			boolean prepend = p.annotations.containsKey(ANN__PREPEND);
			Set<IPath> files = null;
			List<String> annFiles = p.annotations.get(ANN__FILES);
			if (annFiles != null)
			{
				files = new LinkedHashSet<IPath>();
				for (String annFile : annFiles)
				{
					files.add(Path.fromOSString(annFile));
				}
			}
			Set<IPath> folders = null;
			List<String> annFolders = p.annotations.get(ANN__FOLDERS);
			if (annFolders != null)
			{
				folders = new LinkedHashSet<IPath>();
				for (String annFolder : annFolders)
				{
					folders.add(Path.fromOSString(annFolder));
				}
			}
			Set<String> applicableConfigurations = null;
			List<String> annConfigurations = p.annotations.get(ANN__CONFIGURATIONS);
			if (annConfigurations != null)
			{
				// Duplicate configuration names collapse while keeping the order given.
				applicableConfigurations = new LinkedHashSet<String>(annConfigurations);
			}

			processor.process(line, prepend, files, folders, applicableConfigurations);
		}
	}

	protected static void processKeyValueArgument(List<AnnotatedParams> params,
	    IKeyValueArgumentProcessor processor)
	{
		if (params == null)
		{
			return;
		}
		for (AnnotatedParams p : params)
		{
			// A group needs a key and a value; shorter groups are skipped silently and any third
			// parameter is ignored.
			if (p.params.size() < 2)
			{
				continue;
			}

			String key = p.params.get(0);
			String value = p.params.get(1);
			boolean prepend = p.annotations.containsKey(ANN__PREPEND);
			Set<String> applicableConfigurations = null;
			List<String> annConfigurations = p.annotations.get(ANN__CONFIGURATIONS);
			if (annConfigurations != null)
			{
				applicableConfigurations = new LinkedHashSet<String>(annConfigurations);
			}

			processor.process(key, value, prepend, applicableConfigurations);
		}
	}

	protected static void processFileArgument(List<AnnotatedParams> params,
	    IFileArgumentProcessor processor)
	{
		if (params == null)
		{
			return;
		}
		for (AnnotatedParams p : params)
		{
			if (p.params.size() < 1)
			{
				continue;
			}

			URI location = CTIProjectCoreUtils.asURI(p.params.get(0));
			IPath targetDirectory = null;
			List<String> annDir = p.annotations.get(ANN__DIR);
			// @dir wins. Without it, a second plain parameter is the directory only when the group
			// has no annotations at all. Example: "a.c src" targets src, but "a.c src @virtual"
			// gives a null target.
			if ((annDir != null) && !annDir.isEmpty())
			{
				targetDirectory = CTIProjectCoreUtils.asPath(annDir.get(0));
			}
			else if (p.annotations.isEmpty() && (p.params.size() == 2))
			{
				targetDirectory = CTIProjectCoreUtils.asPath(p.params.get(1));
			}
			// @virtual is a flag, counted whether or not values follow it.
			boolean createVirtualFolders = p.annotations.get(ANN__VIRTUAL) != null;
			Set<String> applicableConfigurations = null;
			List<String> annConfigurations = p.annotations.get(ANN__CONFIGURATIONS);
			if (annConfigurations != null)
			{
				applicableConfigurations = new LinkedHashSet<String>(annConfigurations);
			}

			processor.process(location, targetDirectory, createVirtualFolders,
			    applicableConfigurations);
		}
	}

	protected static void processPathVariableArgument(List<AnnotatedParams> params,
	    IPathVariableArgumentProcessor processor)
	{
		if (params == null)
		{
			return;
		}
		for (AnnotatedParams p : params)
		{
			if (p.params.size() < 2)
			{
				continue;
			}

			String name = p.params.get(0);
			String value = p.params.get(1);
			boolean isProjectScope = false;
			List<String> annScope = p.annotations.get(ANN__SCOPE);
			// Any other scope, or a scope with zero or several values, leaves isProjectScope
			// false.
			if ((annScope != null) && (annScope.size() == 1))
			{
				if (SCOPE__PROJECT.equals(annScope.get(0)))
				{
					isProjectScope = true;
				}
			}

			processor.process(name, value, isProjectScope);
		}
	}

	protected static void processBuildVariableArgument(List<AnnotatedParams> params,
	    IBuildVariableArgumentProcessor processor)
	{
		if (params == null)
		{
			return;
		}
		for (AnnotatedParams p : params)
		{
			if (p.params.size() < 2)
			{
				continue;
			}

			String name = p.params.get(0);
			String value = p.params.get(1);
			// Type codes as labelled: 1 string, 3 file, 5 directory. Example: "NAME val @type dir
			// @scope project" gives type 5 and contextType 4.
			int type = 1; // string
			List<String> annType = p.annotations.get(ANN__TYPE);
			if ((annType != null) && (annType.size() == 1))
			{
				if (TYPE__DIR.equals(annType.get(0)))
				{
					type = 5; // directory
				}
				else if (TYPE__FILE.equals(annType.get(0)))
				{
					type = 3; // file
				}
			}
			// Context codes as labelled: 5 global by default, 4 project, 3 build configuration.
			int contextType = 5; // global
			List<String> annScope = p.annotations.get(ANN__SCOPE);
			if ((annScope != null) && (annScope.size() == 1))
			{
				if (SCOPE__PROJECT.equals(annScope.get(0)))
				{
					contextType = 4; // project
				}
				else if (SCOPE__CONFIGURATION.equals(annScope.get(0)))
				{
					contextType = 3; // build configuration
				}
			}
			Set<String> applicableConfigurations = null;
			List<String> annConfigurations = p.annotations.get(ANN__CONFIGURATIONS);
			if (annConfigurations != null)
			{
				applicableConfigurations = new LinkedHashSet<String>(annConfigurations);
			}

			processor.process(name, value, type, contextType, applicableConfigurations);
		}
	}

	protected static Map<String, List<String>> extractAnnotations(List<String> params)
	{
		Map<String, List<String>> annotations = new LinkedHashMap<String, List<String>>();
		for (int i = 0; i < params.size(); i++)
		{
			String param = params.get(i);
			if (param.startsWith(ANNOTATION_PREFIX))
			{
				List<String> paramAnnotations = new LinkedList<String>();
				while (isAnnotationAvailable(params, i))
				{
					paramAnnotations.add(params.get(++i));
				}
				annotations.put(param, paramAnnotations);
			}
		}
		return annotations;
	}

	protected static List<String> removeAnnotations(List<String> params)
	{
		List<String> newParams = new LinkedList<String>();
		for (String param : params)
		{
			if (param.startsWith(ANNOTATION_PREFIX))
			{
				break;
			}
			param = unescape(param);
			newParams.add(param);
		}
		return newParams;
	}

	private static boolean isParameterAvailable(String[] args, int argIndex)
	{
		return isParameterAvailable(args, argIndex, false);
	}

	/**
	 * True when a next token exists and, unless ignoreParamPrefix is set, that token does not
	 * start with "-".
	 */
	private static boolean isParameterAvailable(String[] args, int argIndex,
	    boolean ignoreParamPrefix)
	{
		if ((argIndex < args.length - 1)
		    && (ignoreParamPrefix || !args[argIndex + 1].startsWith(PARAM_PREFIX)))
		{
			return true;
		}

		return false;
	}

	/**
	 * Also rejects a next token starting with "@", so annotation values stop at the next
	 * annotation.
	 */
	private static boolean isAnnotationAvailable(List<String> params, int paramIndex)
	{
		if ((paramIndex < params.size() - 1)
		    && !params.get(paramIndex + 1).startsWith(PARAM_PREFIX)
		    && !params.get(paramIndex + 1).startsWith(ANNOTATION_PREFIX))
		{
			return true;
		}

		return false;
	}

	/**
	 * Number of leading parameters taken even when they start with "-"; the default of 0 means
	 * such values would be read as new arguments.
	 */
	protected int getNumRequiredParameters(String arg)
	{
		return 0;
	}

	/**
	 * A relative path is first tried against the folder of the arguments file that named it. At
	 * top level there is no such file, so it is tried as given, which is relative to the process
	 * working directory. If that fails it is tried against the workspace location; absolute paths
	 * are used unchanged.
	 */
	private boolean loadArgsFile(String pathString, File referencingArgsFile)
	{
		List<String> args = new LinkedList<String>();
		IPath path = Path.fromOSString(pathString);

		if (!path.isAbsolute()) // try relative to the referencing args file, then to the workspace
		{
			if ((referencingArgsFile != null) && (referencingArgsFile.getParentFile() != null))
			{
				path = Path.fromOSString(referencingArgsFile.getParentFile().getAbsolutePath()).append(
				    pathString);
			}

			if (!path.toFile().isFile())
			{
				path = Platform.getLocation().append(pathString);
			}
		}

		File file = path.toFile();
		if (!file.isFile())
		{
			printError(NLS.bind(AppsMessages.msg_badArgsFile, pathString));
			return false;
		}

		BufferedReader reader = null;

		try
		{
			// Each line is tokenized on its own, so a quoted value cannot span lines; all tokens
			// are gathered before parsing begins.
			reader = new BufferedReader(new FileReader(file));

			String line = null;

			while ((line = reader.readLine()) != null)
			{
				parseArgLine(line, args);
			}
		}
		catch (Exception x)
		{
			x.printStackTrace();
			return false;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException x)
				{
				}
			}
		}

		// Passing this file lets nested -ccs.args paths resolve against its folder.
		return parseArguments(args.toArray(new String[args.size()]), file);
	}

	/**
	 * Splits on whitespace and rejoins tokens inside unescaped quotes. A token with an odd quote
	 * count opens a run that ends at the next such token or at line end, and whitespace runs
	 * inside quotes collapse to one space. Example: -name "my  project" x gives [-name, my
	 * project, x].
	 */
	private void parseArgLine(String line, List<String> args)
	{
		String[] tokens = line.split("\\s+");

		for (int i = 0; i < tokens.length; i++)
		{
			String token = tokens[i].trim();
			if (token.length() == 0)
			{
				continue;
			}

			if (countQuotes(token) % 2 == 1)
			{
				StringBuilder sb = new StringBuilder(token);
				String nextToken;
				while (true)
				{
					if (++i >= tokens.length)
					{
						break;
					}

					nextToken = tokens[i];
					sb.append(" " + nextToken);

					if (countQuotes(nextToken) % 2 == 1)
					{
						break;
					}
				}
				args.add(unescape(sb.toString()));
			}
			else
			{
				args.add(unescape(token));
			}
		}
	}

	/**
	 * Counts quotes not escaped by a backslash. Example: in a\"b"c the first quote follows one
	 * backslash and is skipped, the second follows none, so the count is 1.
	 */
	private static int countQuotes(String s)
	{
		int count = 0;
		for (int i = s.indexOf(QUOTE); i != -1; i = s.indexOf(QUOTE, i + 1))
		{
			// If the quote is preceded by an even number of backslashes,
			// then its not escaped and thus, counts
			int nBackslashes = 0;
			for (int k = i - 1; (k >= 0) && (s.charAt(k) == '\\'); k--)
			{
				nBackslashes++;
			}

			if (nBackslashes % 2 == 0)
			{
				count++;
			}
		}

		return count;
	}

	private static String unescape(String s)
	{
		s = s.trim();

		// strip out surrounding quotes if token is a quoted
		if ((s.startsWith(QUOTE)) && s.endsWith(QUOTE) && (countQuotes(s) == 2))
		{
			s = s.substring(1, s.length() - 1);
		}

		s = s.replaceAll("\\\\\\\\", "\\\\");
		s = s.replaceAll("\\\\\"", QUOTE);
		s = s.replaceAll("\\\\@", ANNOTATION_PREFIX);
		s = s.replaceAll("\\\\!", "!"); // Handles "\!" in linux

		return s;
	}

	/*
	 * ARGUMENT QUERYING HELPERS
	 */

	protected Map<String, List<String>> getArgs()
	{
		// Returns the map for the current argument set itself, so changes to it are seen by later
		// get*Arg calls.
		return args;
	}

	protected boolean getFlagArg(String name)
	{
		// True for any argument or namespace that was seen, with or without parameters.
		return getArgs().containsKey(name);
	}

	protected String getStringArg(String name)
	{
		// Gives the first parameter of the first group only; a flag without parameters gives null.
		List<String> params = getArgs().get(name);

		if ((params == null) || params.isEmpty())
		{
			return null;
		}

		return params.get(0);
	}

	protected boolean getBooleanArg(String name, boolean defaultValue)
	{
		String arg = getStringArg(name);

		if (arg == null)
		{
			return defaultValue;
		}

		// Any value other than "true", ignoring case, reads as false.
		return Boolean.parseBoolean(arg);
	}

	protected IPath getPathArg(String name, boolean containsVariables)
	{
		return CTIProjectCoreUtils.asPath(getStringArg(name), containsVariables);
	}

	protected URI getURIArg(String name)
	{
		return CTIProjectCoreUtils.asURI(getStringArg(name));
	}

	protected IProjectTemplate.FileData getFileDataArg(String name,
	    IProjectTemplate.FileData.Action action)
	{
		URI arg = getURIArg(name);

		if (arg == null)
		{
			return null;
		}

		return new IProjectTemplate.FileData(arg, action);
	}

	protected List<String> getListArg(String name)
	{
		// Flattens every group of a repeated argument into one list and drops the ";" markers;
		// annotation tokens stay as ordinary values. Gives null when the argument is absent or has
		// no parameters.
		List<String> params = getArgs().get(name);
		if ((params == null) || params.isEmpty())
		{
			return null;
		}
		List<String> arg = new LinkedList<String>();
		for (String param : params)
		{
			if (!PARAM_DELIMITER.equals(param))
			{
				arg.add(param);
			}
		}
		return arg;
	}

	protected Set<String> getSetArg(String name)
	{
		List<String> arg = getListArg(name);

		if (arg == null)
		{
			return null;
		}

		// Keeps first-seen order and drops duplicates.
		return new LinkedHashSet<String>(arg);
	}

	protected Map<String, IPath> getPathMapArg(String name)
	{
		List<String> arg = getListArg(name);

		// Reads alternating key and value tokens across all groups, and a later duplicate key
		// overwrites an earlier one. Example: [A, /x, B, /y, C] gives {A=/x, B=/y}, dropping the
		// odd trailing key; fewer than two values gives null.
		if ((arg != null) && (arg.size() >= 2))
		{
			Map<String, IPath> map = new LinkedHashMap<String, IPath>();
			String key;
			String value;
			for (int i = 0; i < (arg.size() - 1); i++)
			{
				key = arg.get(i);
				value = arg.get(++i);

				if ((key != null) && (value != null))
				{
					map.put(key, Path.fromOSString(value));
				}
			}

			return map;
		}

		return null;
	}

	protected List<AnnotatedParams> getAnnotatedListArg(String name)
	{
		List<String> allAnnotatedParams = getArgs().get(name);
		if ((allAnnotatedParams == null) || allAnnotatedParams.isEmpty())
		{
			return null;
		}
		List<AnnotatedParams> arg = new LinkedList<AnnotatedParams>();
		List<String> annotatedParams = new LinkedList<String>();
		for (String param : allAnnotatedParams)
		{
			if (!PARAM_DELIMITER.equals(param))
			{
				annotatedParams.add(param);
			}
			else
			{
				if (!annotatedParams.isEmpty())
				{
					arg.add(new AnnotatedParams(removeAnnotations(annotatedParams),
					    extractAnnotations(annotatedParams)));
					annotatedParams = new LinkedList<String>();
				}
			}
		}
		return arg;
	}

	/*
	 * PRINTING CONFIGURED OUTPUT HELPERS
	 */

	protected void printHelp()
	{
		// The launcher name is eclipsec on Windows and eclipse elsewhere.
		String command = "eclipse"; //$NON-NLS-1$
		if ("win32".equals(Platform.getOS())) //$NON-NLS-1$
		{
			command = "eclipsec"; //$NON-NLS-1$
		}

		printLine(AppsMessages.lbl_usage);
		printLine(TAB + command + " -noSplash -data " + QUOTE + "<workspace_dir>" + QUOTE); //$NON-NLS-1$ //$NON-NLS-2$
		printLine(TAB(2) + "-application " + getAppId()); //$NON-NLS-1$ //$NON-NLS-2$
		String[] argUsage = getArgUsage();
		if (argUsage != null)
		{
			for (String s : argUsage)
			{
				printLine(TAB(2) + s);
			}
		}
		printLine();
		printLine(AppsMessages.lbl_options);
		String[] argListing = getArgListing();
		if (argListing != null)
		{
			for (String s : argListing)
			{
				String prefix = ""; //$NON-NLS-1$
				StringTokenizer st = new StringTokenizer(s, " \t"); //$NON-NLS-1$
				if (st.hasMoreTokens())
				{
					// Example: "\t-opt\nmore" prints "\t\t-opt" and "\t\tmore", so the entry's
					// indentation carries over to its wrapped lines.
					prefix = s.substring(0, s.indexOf(st.nextToken()));
					if (!prefix.matches("\\s*")) //$NON-NLS-1$
					{
						prefix = ""; //$NON-NLS-1$
					}
				}
				String[] wrapped = s.trim().split("\n"); //$NON-NLS-1$
				for (String l : wrapped)
				{
					printLine(TAB + prefix + l);
				}
			}
		}
		printLine();
		for (String s : ARG_LISTING)
		{
			printLine(TAB + s);
		}
		printLine();
	}

	protected static void printError(String msg)
	{
		printError(msg, null);
	}

	/**
	 * With a note, the error and note are framed by blank lines; without one, a single line is
	 * printed.
	 */
	protected static void printError(String msg, String note)
	{
		if (note != null)
		{
			printLine();
		}
		printLine(AppsMessages.token_error + msg);
		if (note != null)
		{
			printNote(note);
			printLine();
		}
	}

	protected static void printWarning(String msg)
	{
		printWarning(msg, null);
	}

	protected static void printWarning(String msg, String note)
	{
		if (note != null)
		{
			printLine();
		}
		printLine(AppsMessages.token_warning + msg);
		if (note != null)
		{
			printNote(note);
			printLine();
		}
	}

	protected static void printNote(String msg)
	{
		printLine(AppsMessages.token_note + msg);
	}

	protected static void printLine()
	{
		System.out.println();
	}

	protected static void printLine(String msg)
	{
		System.out.println(msg);
	}

	/*
	 * MISCELLANEOUS UTILITY METHODS
	 */

	protected static IStatus createErrorStatus(String msg, Throwable cause)
	{
		return new Status(IStatus.ERROR, "com.ti.ccstudio.project.core", 0, msg, cause); //$NON-NLS-1$
	}

	/**
	 * Deletes depth-first so each directory is empty before its own delete; a missing file is a
	 * no-op, and the first failed delete throws and ends the walk.
	 */
	protected static void delete(File file) throws CoreException
	{
		if (!file.exists())
		{
			return;
		}

		if (file.isDirectory())
		{
			for (File child : file.listFiles())
			{
				delete(child);
			}
		}

		if (!file.delete())
		{
			throw new CoreException(createErrorStatus(MessageFormat.format(
			    "Failed to delete file/directory ''{0}''!", file.getPath()), null)); //$NON-NLS-1$
		}
	}

	/**
	 * TAB(0) and TAB(1) both give one tab; TAB(3) gives three.
	 */
	protected static String TAB(int count)
	{
		StringBuilder sb = new StringBuilder(TAB);
		for (int i = 1; i < count; i++)
		{
			sb.append(TAB);
		}
		return sb.toString();
	}

	/**
	 * Consulted only after all runs succeed; help output and failures return their own codes.
	 */
	protected int getReturnCode()
	{
		return IApplication.EXIT_OK;
	}
}
