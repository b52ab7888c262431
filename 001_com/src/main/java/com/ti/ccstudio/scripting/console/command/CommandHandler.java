/*
 * Registers the built-in console commands and dispatches each typed line to them. The constructor
 * fills a shared CommandContext and registers the commands in a fixed order, collecting their help
 * as it goes. It then replays paths saved in the preference store through the same dispatch, and
 * finally feeds every help entry's name to the completion keywords. processCommand parses a line
 * into a name and arguments and offers it to each command in registration order until one accepts.
 * Each preference key holds a ';'-separated list of paths, which storePreference appends to and
 * restoreCommandPreferences replays.
 */
package com.ti.ccstudio.scripting.console.command;

import com.ti.ccstudio.scripting.console.internal.Activator;
import com.ti.ccstudio.scripting.console.internal.ArgumentParser;
import com.ti.ccstudio.scripting.console.internal.JLineAdapter;
import com.ti.ccstudio.scripting.console.internal.ParseException;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.DocNode;
import com.ti.common.core.internal.javascript.JavaScriptDocParser.Tag;
import com.ti.common.ui.scripting.console.CTIScriptableObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.ConsoleText;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class CommandHandler {
    // stores the preference keys
    public static String USER_LOADED_COMMAND_PREFERENCE = "UserLoadedScript";
    /**
     * These preference keys hold ';'-separated file paths: this one for keyword dictionaries
     * replayed through LoadKeywordCmd, and the one above for scripts replayed through
     * LoadJSFileCmd.
     */
    public static String USER_LOADED_DICTIONARY_PREFERENCE = "UserDictionary";

    private CommandContext fCommandContext;
    /**
     * Insertion-ordered, so dispatch tries commands in the order initInternalCommands registers
     * them; the keys are command names.
     */
    private Map<String, AbstractCommand> fCommands;
    private Context fContext;
    private ScriptableObject fScriptableObject;
    private JLineAdapter fJLineAdapter;
    private ConsoleText fCtrl;
    private Set<CTIScriptableObject> fScriptableObjs;
    private JavaScriptDocParser fDocParser;
    private HashMap<String, DocNode> fHelpDoc;

    /**
     * Collects failures from replaying stored script paths only; failures from replaying
     * dictionaries are not kept.
     */
    private ArrayList<Exception> fRestorePreferenceExceptions = new ArrayList<Exception>();

    public CommandHandler(ConsoleText ctrl,
            Set<CTIScriptableObject> scriptableObjs, Context context,
            ScriptableObject scriptableObject, JLineAdapter jLineAdapter) {
        // short-cut members
        fCtrl = ctrl;
        fScriptableObjs = scriptableObjs;
        fScriptableObject = scriptableObject;
        fJLineAdapter = jLineAdapter;
        fContext = context;

        fCommands = new LinkedHashMap<String, AbstractCommand>();
        fDocParser = new JavaScriptDocParser();
        fHelpDoc = new HashMap<String, DocNode>();

        // The context must be complete before initInternalCommands, because replaying stored paths
        // executes commands that read it.
        fCommandContext = new CommandContext();
        fCommandContext.handler = this;
        fCommandContext.jLineAdapter = fJLineAdapter;
        fCommandContext.textCtrl = fCtrl;
        fCommandContext.docParser = fDocParser;
        fCommandContext.scriptable = fScriptableObject;
        fCommandContext.scriptContext = fContext;
        fCommandContext.helpDoc = fHelpDoc;
        fCommandContext.scriptableObjects = fScriptableObjs;

        initInternalCommands();

        // Every help entry's services here are AbstractCommand.fServices, because appendHelpDoc
        // substitutes them.
        Iterator<String> docIT = fHelpDoc.keySet().iterator();
        while (docIT.hasNext()) {
            String keyword = docIT.next();
            DocNode docNode = fHelpDoc.get(keyword);
            if (docNode != null) {
                HashSet<String> services = new HashSet<String>();
                Tag[] serviceTag = docNode.getServices();
                for (Tag t : serviceTag) {
                    String service = t.getValue();
                    // A blank tag value falls back to the tag name, so every tag yields one
                    // service string.
                    if (service == null || service.trim().length() == 0) {
                        service = t.getName();
                    }
                    services.add(service);
                }
                // Keywords are merged one at a time under the command name, such as cls, not under
                // the prototype key cls().
                jLineAdapter.mergeAndUpdateCompletorKeyword(new JLineAdapter.KEYWORD[] { new JLineAdapter.KEYWORD(
                        docNode.getSymbolName(), services) });
            }
        }
    }

    public ArrayList<Exception> getRestorePreferencesExceptions() {
        return fRestorePreferenceExceptions;
    }

    private void initInternalCommands() {
        // Guards against registering the commands twice if this is called again.
        if (fCommands.size() != 0)
            return;

        AbstractCommand command = new HelpCmd();
        fCommands.put(command.getCommand(), command);
        // Help is keyed by name plus argument text, such as disableLog(file) for DisableLogCmd.
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new PrintCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new CLSCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new LoadJSFileCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());
        // Runs only after LoadJSFileCmd is in fCommands, because the replay dispatches through it;
        // commands registered later cannot be reached yet.
        restoreCommandPreferences(USER_LOADED_COMMAND_PREFERENCE, command
                .getCommand(), fRestorePreferenceExceptions);

        command = new UnloadJSFileCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new LoadKeywordCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());
        // Failures here go to a throwaway list and are dropped.
        restoreCommandPreferences(USER_LOADED_DICTIONARY_PREFERENCE, command.getCommand(), new ArrayList<Exception>());
        
        command = new UnloadKeywordCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());
        
        command = new ServicesCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new SetWindowBufferCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new EnableLogCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new DisableLogCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new ExecCmdFileCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());

        command = new MRUJSFilesCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());
        
        command = new ClearHistoryCmd();
        fCommands.put(command.getCommand(), command);
        appendHelpDoc(command.getCommand() + "(" + command.getArguments()
                + ")", command.getHelpDoc());
    }

    /**
     * Returns the matching command's result, or CMD_FAILED for empty input, a ParseException, or a
     * name no command accepts. Other exceptions, such as Rhino errors raised by commands, leave
     * this method.
     */
    public int processCommand(String input, ArrayList<Exception> exceptions) {
        // process basic command strings in Java
        if (input.length() <= 0) {
            return AbstractCommand.CMD_FAILED;
        }

        try {
            ArgumentParser argParser = new ArgumentParser(input);

            List<String> args = argParser.getArguments();
            String command = argParser.getCommand();
            int result = AbstractCommand.CMD_FAILED;

            Iterator<AbstractCommand> cmdIT = fCommands.values().iterator();
            while (cmdIT.hasNext()) {
                AbstractCommand cmd = cmdIT.next();

                try {
                    // Each command either handles the line or throws
                    // UnsupportedOperationException, and the first one that handles it ends the
                    // loop.
                    result = cmd.execute(command, args, fCommandContext);
                    List<Exception> executionExceptions = cmd
                            .getExecutionExceptions();
                    // Only the accepting command's execution exceptions are added to the caller's
                    // list.
                    for (Exception e : executionExceptions) {
                        exceptions.add(e);
                    }
                    break;
                } catch (UnsupportedOperationException e) {
                    // continue
                }
            }
            return result;
        } catch (ParseException e) {
        }

        return AbstractCommand.CMD_FAILED;
    }

    /**
     * Keeps the first entry for a prototype and returns false for later ones. The stored node
     * copies the given one, but with its services replaced by AbstractCommand.fServices.
     */
    boolean appendHelpDoc(String prototype, DocNode node) {
        if (!fHelpDoc.containsKey(prototype)) {
            DocNode docNode = new DocNode(node.getSymbolName(),
                    AbstractCommand.fServices, node.getArguments(), node
                            .getReturnValue(), node.getDescription());
            fHelpDoc.put(prototype, docNode);
            return true;
        }
        return false;
    }

    /**
     * For each stored path, the command is dispatched with the internal suffix and the path in
     * quotes. For example, the value a.js;b.js; with command X dispatches X_InternalCmd "a.js" and
     * then X_InternalCmd "b.js". An empty preference value dispatches nothing.
     */
    void restoreCommandPreferences(String key, String command, ArrayList<Exception> exceptions) {
        IPreferenceStore preferences = Activator.getDefault()
                .getPreferenceStore();

        String paths = preferences.getString(key);
        StringTokenizer st = new StringTokenizer(paths, ";");
        while (st.hasMoreElements()) {
            // Tokenizing on ';' skips empty segments, so the trailing separator adds no entry.
            String path = "\"" + st.nextToken() + "\"";

            ArrayList<Exception> tmp = new ArrayList<Exception>();
            processCommand(command + AbstractCommand.INTERNAL_COMMAND_SUFFIX + " " + path, tmp);
            for (Exception e : tmp)
                exceptions.add(e);
        }
    }

    /**
     * Appends the value and a ';' unless an equal path, ignoring case, is already stored. For
     * example, a.js; plus B.js becomes a.js;B.js;, while adding A.JS leaves it unchanged.
     */
    void storePreference(String key, String value) {
        IPreferenceStore preferences = Activator.getDefault()
                .getPreferenceStore();

        String paths = preferences.getString(key);
        StringTokenizer st = new StringTokenizer(paths, ";");
        boolean exist = false;
        while (st.hasMoreElements()) {
            String path = st.nextToken();
            if (path.equalsIgnoreCase(value)) {
                exist = true;
                break;
            }
        }
        if (!exist)
            preferences.setValue(key, paths + value + ";");
    }
}
