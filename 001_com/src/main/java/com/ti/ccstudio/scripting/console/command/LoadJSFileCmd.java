/*
 * Implements the loadJSFile console command, which compiles and runs one JavaScript file, or every
 * matching file in a directory, in the console's Rhino context. The functions documented in those
 * files are then merged into the auto-complete keywords and help documents. execute drives each
 * file through reading, compiling via load, running, doc parsing via addHelpDoc and an optional
 * MRU update. The internal name variant skips the empty-path error and the MRU update, and returns
 * its failures through getExecutionExceptions. getMRU and addToMRU share one semicolon-separated
 * preference value.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.control.StyledTextHelper;
import com.ti.ccstudio.scripting.console.internal.Activator;
import com.ti.ccstudio.scripting.console.internal.JLineAdapter.KEYWORD;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Path;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;

/**
 * Load a javascript text file and update the keyword table
 * 
 * 
 */
public class LoadJSFileCmd extends AbstractCommand
{

    static public String                 COMMAND            = "loadJSFile";             //$NON-NLS-1$
    // Duplicated external command collection
    private HashSet<String>              fExternalCommand   = new HashSet<String>();

    // if there is any exception being thrown while execution
    private ArrayList<Exception>         executionExceptions = new ArrayList<Exception>();

    public JavaScriptDocParser.DocNode getHelpDoc()
    {
        JavaScriptDocParser.DocNode doc = new JavaScriptDocParser.DocNode(
                getCommand(), new JavaScriptDocParser.Tag[] {
                        new JavaScriptDocParser.ParameterTag("file", "the JavaScript file or a directory."), //$NON-NLS-1$ //$NON-NLS-2$
                        new JavaScriptDocParser.ParameterTag(
                                "store", "[optional] true, store the file(s) to the preference, the script will auto reload the next time the view is open.") //$NON-NLS-1$ //$NON-NLS-2$
                }, null,
                "Load a JavaScript file or all the JavaScript files in the directory. Example: loadJSFile c:\\myDirectory\\myJavaScript.js"); //$NON-NLS-1$
        return doc;
    }

    @Override
    public String getCommand()
    {
        return COMMAND;
    }

    @Override
    public String getArguments()
    {
        return "file,store"; //$NON-NLS-1$
    }

    @Override
    public ArrayList<Exception> getExecutionExceptions()
    {
        // Returns the live list, not a copy; execute clears it on every call and only the internal
        // variant fills it, so it holds just the last call's failures.
        return executionExceptions;
    }

    public int execute(String command, List<String> arguments, final CommandContext context) throws UnsupportedOperationException
    {
        this.executionExceptions.clear();
        
        if( command.equalsIgnoreCase(getCommand()) || command.equalsIgnoreCase(getCommand() + INTERNAL_COMMAND_SUFFIX) )
        {
            // The command takes one or two arguments.
            if( arguments.size() > 2 || arguments.size() < 1 )
                Context.reportError("Invalid argument count.");
            else
            {
                // keywords lives across the loop, so each merge after a file passes every keyword
                // collected so far; exceptions gathers per-file failures so that one bad file does
                // not stop the rest.
                HashSet<KEYWORD> keywords = new HashSet<KEYWORD>();
                ArrayList<Exception> exceptions = new ArrayList<Exception>();
                String[] javaScriptFiles = this.getJavaScriptFiles(arguments.get(0));
                // Only the public command reports a path that yields no files; the internal
                // variant loads nothing without reporting.
                if( !command.equalsIgnoreCase(getCommand() + INTERNAL_COMMAND_SUFFIX) && (javaScriptFiles.length <= 0) )
                    Context.reportError("path does not contains a valid JavaScript file");
                for( int i = 0; i < javaScriptFiles.length; i++ )
                {
                    String path = javaScriptFiles[i];
                    String scriptSource = ""; //$NON-NLS-1$

                    try
                    {
                        // Each byte read is cast straight to a char, so bytes map to characters 0
                        // to 255 one for one and a multi-byte UTF-8 sequence becomes several
                        // characters.
                        int ch = 0;
                        FileInputStream input = new FileInputStream(path);
                        while( (ch = input.read()) != -1 )
                            scriptSource += (char)ch;
                        input.close();
                    }
                    catch( IOException e )
                    {
                        Activator.log(e);
                        exceptions.add(e);
                        continue;
                    }

                    try
                    {
                        // Compiling and running use the context's Rhino Context and scope, so
                        // top-level functions a file defines land in that shared scope for later
                        // input and later files.
                        Script script = load(context.scriptContext, scriptSource, path);

                        /* Execute the script */
                        final Object result = script.exec(context.scriptContext, context.scriptable);
                        // A String result of the script is echoed to the console one character at
                        // a time on the display thread; results of other types are not shown.
                        if( result instanceof String )
                        {
                            Runnable r = new Runnable()
                            {
                                public void run()
                                {
                                    for( char ch : result.toString().toCharArray() )
                                    {
                                        StyledTextHelper.putChar(context.textCtrl, ch);
                                    }
                                }

                            };
                            PlatformUI.getWorkbench().getDisplay().syncExec(r);
                        }
                    }
                    catch( Exception e )
                    {
                        // A compile or run failure skips the help-document and MRU steps for this
                        // file.
                        exceptions.add(e);
                        continue;
                    }
                    keywords.addAll(this.addHelpDoc(context, path));
                    context.jLineAdapter.mergeAndUpdateCompletorKeyword(keywords.toArray(new KEYWORD[0]));
                    /* it's loaded from MRU list, no need to update MRU */
                    if( !command.equalsIgnoreCase(getCommand() + INTERNAL_COMMAND_SUFFIX) && arguments.size() == 2 && arguments.get(1).equalsIgnoreCase("true"))
                        addToMRU(path);
                }

                // The internal variant logs every failure and copies it into executionExceptions.
                // It returns CMD_FAILED if at least one file failed and CMD_PROCESSED otherwise.
                if( command.equalsIgnoreCase(getCommand() + INTERNAL_COMMAND_SUFFIX) )
                {
                    for( Exception e : exceptions )
                    {
                        Activator.log(e);
                        this.executionExceptions.add(e);
                    }
                    if( exceptions.size() > 0 )
                        return CMD_FAILED;
                    return CMD_PROCESSED;
                }
                else
                {
                    // The public command joins all failure messages with no separator and reports
                    // them as one error.
                    String errorMsg = "";
                    for( int i = 0; i < exceptions.size(); i++ )
                    {
                        errorMsg += exceptions.get(i).getMessage();
                    }
                    if( errorMsg.length() > 0 )
                        Context.reportError(errorMsg);
                }
                return CMD_PROCESSED_NEWLINE;
            }
        }
        throw new UnsupportedOperationException();
    }

    /*
     * Report warning for any key that can overwrite the existing method 
     */
    void reportDuplicatedKeyword(HashSet<KEYWORD> keywords)
    {
        // Each keyword name is added to fExternalCommand, which lasts as long as this command
        // object, so a name seen in any earlier call counts as a duplicate. For example, {foo,
        // bar} after foo was seen builds "foo, ", and the trailing comma and space are cut before
        // the warning.
        String duplicatedExternalCommand = "";
        Iterator<KEYWORD> keywordIT = keywords.iterator();
        while( keywordIT.hasNext() )
        {
            KEYWORD key = keywordIT.next();
            if( !fExternalCommand.add(key.getKeyword()) )
            {
                duplicatedExternalCommand += key.getKeyword() + ", ";
            }
        }
        if( duplicatedExternalCommand.length() > 0 )
        {
            duplicatedExternalCommand = duplicatedExternalCommand.substring(0, duplicatedExternalCommand.length() - 2);
            Context.reportError("Warning: The following function(s) has been over written - " + duplicatedExternalCommand
                    + ".");
        }
    }

    /*
     * Return a list of filename that ends with the extension js 
     */
    String[] getJavaScriptFiles(String path)
    {
        ArrayList<String > files = new ArrayList<String>();
        // All double quotes are removed first. A directory is listed one level deep, keeping
        // entries whose lower-cased name ends in "js". A plain file is returned alone as an
        // absolute path, and a path that is neither gives an empty array.
        File file = new File(path.replaceAll("\"", ""));
        if( file.isDirectory() )
        {
            File[] children = file.listFiles(new FileFilter()
            {
                public boolean accept(File pathname)
                {
                    String name = pathname.getName().toLowerCase();
                    return name.endsWith("js"); //$NON-NLS-1$
                }
            });
            for( File f : children )
            {
                files.add(f.getAbsolutePath());
            }
        }
        else if( file.isFile() )
            files.add(file.getAbsolutePath());
        return files.toArray(new String[0]);
    }

    /*
     * Load Javascript file
     */
    private Script load(Context cx, String scriptSource, String path)
    {
        Script script = null;
        try
        {
            /* Compile the script */
            script = cx.compileString(scriptSource, path, 1, null);
        }
        catch( EvaluatorException ee )
        {
            Context.reportError(ee.getMessage());
        }
        catch( RhinoException rex )
        {
            Context.reportError(rex.getMessage());
        }
        catch( VirtualMachineError ex )
        {
            // Treat StackOverflow and OutOfMemory as runtime errors
            Context.reportError(ex.getMessage());
        }

        return script;
    }

    /*
     * Retrieve and parse help document embedded in Javascript file
     */
    private HashSet<KEYWORD> addHelpDoc(CommandContext context, String file)
    {
        HashSet<KEYWORD> keywords = new HashSet<KEYWORD>();
        HashMap<String, JavaScriptDocParser.DocNode> nodes = null;
        try
        {
            /* parse java script document and retrieve the node name */
            nodes = context.docParser.parse(file);
        }
        catch( Exception e )
        {
            Context.reportError(e.getMessage());
        }

        /* update the auto complete dictionary */
        Iterator<String> keyIterator = nodes.keySet().iterator();
        while( keyIterator.hasNext() )
        {
            String prototype = keyIterator.next();
            JavaScriptDocParser.DocNode node = nodes.get(prototype);
            // Each documented prototype becomes one KEYWORD built from its symbol name and its
            // service tags, and a tag with a blank value contributes its name instead. The node is
            // then registered with the command handler under the prototype string.
            JavaScriptDocParser.Tag[] servicesTag = node.getServices();
            HashSet<String> services = new HashSet<String>();
            for( int i = 0; servicesTag != null && i < servicesTag.length; i++ )
            {
                String service = servicesTag[i].getValue();
                if( service == null || service.trim().length() == 0 )
                    service = servicesTag[i].getName();
                services.add(service);
            }
            keywords.add(new KEYWORD(node.getSymbolName(), services));
            context.handler.appendHelpDoc(prototype, node);
        }
        return keywords;
    }

    /**
     * Return most recently loaded list of file
     * @return List of filename where each string points to a different file
     */
    public static List<String> getMRU()
    {
        List<String> mru = new ArrayList<String>();
        // StringTokenizer drops empty tokens, so the trailing semicolon that addToMRU writes adds
        // no entry.
        String mruList = Activator.getDefault().getPreferenceStore().getString(
                CommandHandler.USER_LOADED_COMMAND_PREFERENCE);
        StringTokenizer st = new StringTokenizer(mruList, ";"); //$NON-NLS-1$
        while( st.hasMoreTokens() )
        {
            String token = st.nextToken();
            mru.add(token);
        }
        return mru;
    }

    private static void addToMRU(final String file)
    {
        List<String> mru = getMRU();
        // Entries equal to the new file as Eclipse Path values, with double quotes removed from
        // both, are dropped so the file appears only once.
        Iterator<String> itr = mru.iterator();
        while( itr.hasNext() )
        {
            Path filePath = new Path(file.replaceAll("\"", ""));
            Path itrPath = new Path(itr.next().replace("\"", ""));
            if( filePath.equals(itrPath) )
            {
                itr.remove();
            }
        }
        // The file goes to the front and the list is cut back to 20 entries by dropping the
        // oldest; for example "a.js;b.js;" plus b.js gives "b.js;a.js;".
        mru.add(0, file);
        if( mru.size() > 20 )
            mru.remove(mru.size() - 1);
        String mruList = ""; //$NON-NLS-1$
        for( int i = 0; i < mru.size(); i++ )
        {
            mruList += mru.get(i) + ";"; //$NON-NLS-1$
        }
        Activator.getDefault().getPreferenceStore().putValue(CommandHandler.USER_LOADED_COMMAND_PREFERENCE,
                mruList);
    }
}
