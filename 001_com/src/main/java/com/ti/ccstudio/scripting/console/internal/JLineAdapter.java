/*
 * Bridges a console control to a JLine ConsoleReader: characters and virtual keys go into a
 * ConsoleInputStream the reader consumes, reader output goes through a ConsoleOutputStream to the
 * text listener, and a thread started by startProcessingInput hands each line read to the
 * listener's executeCommand. Completion keywords come from every scripting service's keyword files
 * and are filtered by the control's selected service menu items. Readers, keywords and command
 * history live in static fields shared by all adapters, so completors are rebuilt on every live
 * reader, and the last adapter disposed clears the keywords and saves the history to preferences.
 */
package com.ti.ccstudio.scripting.console.internal;

import com.ti.ccstudio.scripting.console.control.ConsoleControl;
import com.ti.common.ui.scripting.console.CTIScriptingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import jline.ArgumentCompletor;
import jline.CandidateListCompletionHandler;
import jline.CompletionHandler;
import jline.Completor;
import jline.ConsoleReader;
import jline.History;
import jline.SimpleCompletor;
import jline.UnsupportedTerminal;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Connects the console control's input and output streams to a JLine ConsoleReader.
 * @see ConsoleReader
 * @see WindowsVirtualKeys, UnixVirtualKeys
 */
public class JLineAdapter implements ConsoleReader.IConsoleReaderListener
{
    /**
     * Pairs a completion keyword with the set of service names it belongs to; a null or empty set
     * makes it an unspecified command.
     */
    public static class KEYWORD
    {
        public KEYWORD(String keyword, HashSet<String> service)
        {
            this.keyword = keyword;
            this.service = service;
        }

        String                                 keyword;
        HashSet<String>                        service;

        public String getKeyword()
        {
            return keyword;
        }
    }

    /**
     * Every keyword known to all adapters; replaced by merged arrays and emptied when the last
     * adapter is disposed.
     */
    static KEYWORD[]                           fKeywords                   = {};
    /**
     * Readers of all undisposed adapters; updateCompletor rewrites the completors of each one.
     */
    static HashSet<ConsoleReader>              fReaders                    = new HashSet<ConsoleReader>();										//$JL-SER$
    /**
     * Class-name prefixes gathered from all services in the constructor and passed to each
     * ClassNameCompletor.
     */
    static String[]                            fAutoCompleteClassPrefix    = {};

    //The key for current history
    static final String					    COMMAND_HISTORY_KEY	= "CommandHistory";							//$JL-SER$

    ITextListener                              fTextListener;
    ConsoleInputStream                         fInputStream;
    ConsoleOutputStream                        fOutputStream;
    VirtualKeys                                fVirtualKeyProcessor;
    RhinoAdapter                               fRhionAdapter;
    ConsoleReader                              fReader;
    ConsoleControl                             fControl;
    File                                       fHistoryFile;

    /**
     * Shared by all readers; null until the first adapter loads it and again after the last
     * adapter saves it, with gsHistoryLock held around every access in this class.
     */
    static History							   gsHistory;
    static Object							   gsHistoryLock = new Object();
    
    public JLineAdapter(ConsoleControl control)
    {
        fControl = control;
        fInputStream = new ConsoleInputStream();
        fOutputStream = new ConsoleOutputStream();

        // Only Windows and Linux get a virtual key processor; on any other system it stays null
        // and appendVirtualKey throws.
        String os = System.getProperty("os.name").toLowerCase();

        if (os.indexOf("windows") != -1)
        {
            fVirtualKeyProcessor = new WindowsVirtualKeys(fInputStream);
        }
        else if (os.indexOf("linux") != -1)
        {
            fVirtualKeyProcessor = new UnixVirtualKeys(fInputStream);
        }
        try
        {
            // Run in unsupported mode with our own terminal
            fReader = new ConsoleReader(fInputStream, new OutputStreamWriter(fOutputStream), null, new UnsupportedTerminal());
            initHistory(fReader);
            
            fReaders.add(fReader);
            //$JL-BEGIN$
            CompletionHandler completionHandler = fReader.getCompletionHandler();

            if (completionHandler instanceof CandidateListCompletionHandler)
            {
                ((CandidateListCompletionHandler) completionHandler).setAlwaysIncludeNewline(false);
            }
            //$JL-END$

            java.util.Set<CTIScriptingService> services = ExtensionPointProvider.getScriptingServerExtension();

            // Each keyword file triggers appendKeywords, which rebuilds completors right away;
            // fRhionAdapter is still null here, so those ClassNameCompletors get null until
            // startProcessingInput rebuilds them.
            for(CTIScriptingService s : services)
            {
                //Populate keyword searching paths
                final String[] kFiles = s.getKeywordFiles();

                //Populate "autoCompleteClassPrefix" from plugins and merge them into fAutoCompleteClassPrefix
                final String[] autoCompleteClassPrefix = s.getAutoCompleteClassPrefix();

                fAutoCompleteClassPrefix = ClassNameCompletor.mergeStringArray(fAutoCompleteClassPrefix, autoCompleteClassPrefix);

                // A service may return null for its keyword files, which the loop condition skips.
                for (int i = 0; kFiles!= null &&  i < kFiles.length; i++)
                {
                    // This first will populate keyword without any plugin association
                    appendKeywords(kFiles[i]);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        fReader.addListener(this);
    }

    /**
     * Stores the adapter first because updateCompletor hands it to each ClassNameCompletor;
     * merging fKeywords with itself adds nothing, so the call only refilters keywords against the
     * current service selection and reinstalls completors. Then one thread reads lines until
     * readLine returns null.
     */
    public void startProcessingInput(RhinoAdapter rhionAdapter)
    {
        fRhionAdapter = rhionAdapter;
        //Merge keyword and set a list of keywords
        mergeAndUpdateCompletorKeyword(fKeywords);

        // spawn a thread to dispatch
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    String line;

                    while (fReader != null)
                    {
                        // Blocks until the reader has a full line from fInputStream; lines read
                        // while no text listener is set are dropped.
                        line = fReader.readLine("js:> ");									//$JL-INPUT$

                        if (line == null)
                        {
                            break;
                        }

                        String command = line;

                        if (fTextListener != null)
                        {
                            fTextListener.executeCommand(command);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        Thread t = new Thread(r, "Scripting Console - JLine");					//$JL-THREAD$
        t.start();
    }

    /**
     * Reads whitespace-separated keywords from a file, ungzipping it when the path ends in .gz,
     * and merges them with no service, so they are offered only while Unspecified Commands is
     * selected. An IOException is printed and the keywords are left unchanged.
     */
    synchronized public void appendKeywords(String keywordFilePath)
    {
        if(keywordFilePath == null) return;

        try
        {
            String[] keywords = {};

            InputStream keywordStream = new FileInputStream(keywordFilePath);

            if (keywordFilePath.endsWith(".gz"))
            {
                keywords = getStrings(new InputStreamReader(new GZIPInputStream(keywordStream)));
            }
            else
            {
                keywords = getStrings(new InputStreamReader(keywordStream));
            }

            keywordStream.close();

            // We don't have the information of the owner of these keywords
            // so we need to add it to unspecified command if the corresponding
            // service is found selected.
            mergeAndUpdateCompletorKeyword(keywords);

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Merges the given keywords into fKeywords, then builds the list the completors offer: a
     * keyword with services is added once for each of its services the control has selected, and
     * one with no services only while Unspecified Commands is selected. Null or empty input just
     * refilters. Example: a with {s1, s2} and b with null, only s2 selected, gives [a].
     */
    synchronized public void mergeAndUpdateCompletorKeyword(KEYWORD[] keywords)
    {
        ArrayList<String> newStrKeywords;

        if(keywords != null && keywords.length > 0)
            fKeywords = mergeKeywordArray(fKeywords, keywords);

        newStrKeywords = new ArrayList<String>();

        for(KEYWORD k : fKeywords)
        {
            boolean addToUnspecified = true;

            if(k.service != null)
            {
                for(String s : k.service)
                {
                    if (fControl.isServiceMenuItemSeleced(s))
                        newStrKeywords.add(k.keyword);            
                    // Cleared for any service entry, selected or not, so only a null or empty set
                    // leaves the keyword unspecified.
                    addToUnspecified = false;
                }
            }

            if(addToUnspecified)
            {
                if (fControl.isServiceMenuItemSeleced("Unspecified Commands"))
                    newStrKeywords.add(k.keyword);
            }
        }
        updateCompletor(newStrKeywords.toArray(new String[0]));
    }

    /**
     * Wraps plain strings as keywords with no service before merging.
     */
    synchronized public void mergeAndUpdateCompletorKeyword(String[] keywords)
    {
        KEYWORD[] newKeyword = new KEYWORD[keywords.length];

        for (int i = 0; i < keywords.length; i++)
        {
            newKeyword[i] = new KEYWORD(keywords[i], null);
        }

        mergeAndUpdateCompletorKeyword(newKeyword);
    }

    /**
     * @param keywords
     * update Completor with keywords
     */
    protected void updateCompletor(String[] keywords)
    {
        // Each reader loses all its completors and gets the same three: a SimpleCompletor over
        // keywords, an ArgumentCompletor over it, and a ClassNameCompletor using this adapter's
        // fRhionAdapter and the shared class prefixes.
        for(ConsoleReader reader : fReaders)
        {
            //$JL-BEGIN$
            Collection<Completor> completors = reader.getCompletors();

            // Copied to an array first so removing does not change the collection being iterated.
            for(Completor c : completors.toArray(new Completor[completors.size()]))
            {
                reader.removeCompletor(c);
            }

            SimpleCompletor simpleCompletor = new SimpleCompletor(keywords);
            reader.addCompletor(simpleCompletor);

            ArgumentCompletor argCompletor = new ArgumentCompletor(simpleCompletor);
            reader.addCompletor(argCompletor);

            //Add class name completor
            ClassNameCompletor classNameCompletor = new ClassNameCompletor(fRhionAdapter, keywords, fAutoCompleteClassPrefix);
            //Add it to every ConsoleReader.
            reader.addCompletor(classNameCompletor);
            //$JL-END$
        }
    }

    /**
     * Unregisters this reader and pushes -1, the end-of-stream value of InputStream.read, into the
     * input buffer. Only when no readers remain are the shared keywords emptied and the history
     * saved.
     */
    public void dispose()
    {
        if (fReader != null)
        {
            fReader.removeListener(this);
        }

        fInputStream.appendToBuffer(-1);

        fReaders.remove(fReader);
        if(fReaders.size() == 0)
        {
            fKeywords = new KEYWORD[0];
            
            disposeHistory();
        }
    }

    public void addTextListener(ITextListener listener)
    {
        fTextListener = listener;
        fOutputStream.addTextListener(listener);
    }

    /**
     * Throws when no processor was created for this operating system.
     */
    public void appendVirtualKey(int key) throws UnsupportedOperationException
    {
        if (fVirtualKeyProcessor == null)
        {
            throw new java.lang.UnsupportedOperationException("Virtual Key Processor is undefined.");	//$JL-EXC$
        }

        fVirtualKeyProcessor.sendKey(key);
    }

    public void appendChar(int b)
    {
        fInputStream.appendToBuffer(b);
    }

    public void clearLine()
    {
        fReader.clearLine();
    }

    /**
     * Splits every line on whitespace into one flat array; for example lines "a b" and "c" give
     * [a, b, c]. The cast below holds because reader is always a BufferedReader.
     */
    private static String[] getStrings(Reader in) throws IOException
    {
        Reader reader = (in instanceof BufferedReader) ? in : new BufferedReader(in);
        List<String> words = new LinkedList<String>();					//$JL-HIDDEN$
        String line;

        while ((line = ((BufferedReader) reader).readLine()) != null)
        {
            StringTokenizer tok = new StringTokenizer(line);				//$JL-HIDDEN$

            while (tok.hasMoreTokens())
            {
                words.add(tok.nextToken());
            }
        }

        return (words.toArray(new String[words.size()]));
    }

    public void beginUpdate()
    {
        if (fTextListener != null)
        {
            fTextListener.setRedraw(false);
        }
    }

    public void endUpdate()
    {
        if (fTextListener != null)
        {
            fTextListener.setRedraw(true);
        }
    }

    /**
     * Returns 0 until a text listener is added; getTerminalWidth does the same.
     */
    public int getTerminalHeight()
    {
        if (fTextListener != null)
        {
            return (fTextListener.getHeight());
        }

        return (0);
    }

    public int getTerminalWidth()
    {
        if (fTextListener != null)
        {
            return (fTextListener.getWidth());
        }

        return (0);
    }

    /**
     * Concatenates both arrays and keeps the first keyword seen for each keyword string, so an
     * entry of first wins over one of second with the same text. The result comes out of a
     * HashSet, so its order is unspecified. Example: first [a(s1)] and second [a(null), b] give
     * a(s1) and b.
     */
    public KEYWORD[] mergeKeywordArray(KEYWORD[] first, KEYWORD[] second)
    {
        KEYWORD[] retArray;

        // A null side returns the other array itself, without removing duplicates.
        if(first != null && second == null) return first;
        if(first == null && second != null) return second;
        if(first == null && second == null)
        {
            retArray = new KEYWORD[0];
            return retArray;
        }

        retArray = new KEYWORD[first.length + second.length];		//$JL-HIDDEN$

        System.arraycopy(first, 0, retArray, 0, first.length);
        System.arraycopy(second, 0, retArray, first.length, second.length);

        HashSet<KEYWORD> singleton = new HashSet<KEYWORD>();
        HashSet<String> existingKeys = new HashSet<String>();


        for(KEYWORD s : retArray)
        {
            if(!existingKeys.contains(s.keyword))
            {
                singleton.add(s);
                existingKeys.add(s.keyword);
            }
        }

        retArray = singleton.toArray(new KEYWORD[singleton.size()]);  //Don't able to do singleton.toArray() directly.

        return retArray;
    }
    
    /**
     * Load command history from preferences and set it in command reader.
     * @param reader
     */
    private void initHistory(ConsoleReader reader)
    {
    	// Only the first adapter loads history: preference text is split on newlines, skipping
    	// empty lines, into a History capped at 50 entries; later adapters reuse it.
    	synchronized(gsHistoryLock)
		{
    		if (gsHistory == null)
    		{
				IPreferenceStore store = Activator.getDefault().getPreferenceStore();
				
				String historyValues = store.getString(COMMAND_HISTORY_KEY);	
				StringTokenizer historyToken = new StringTokenizer(historyValues,"\n");
				
				gsHistory = new History();
				// Limit history to 50 entries.
				gsHistory.setMaxSize(50);
				
				while(historyToken.hasMoreElements())
					gsHistory.addToHistory(historyToken.nextToken());
    		}
			
			reader.setHistory(gsHistory);
		}
    }
    
    /**
     * Save current history to preferences.
     */
    private void disposeHistory()
    {
    	// Joins all entries with a trailing newline each, matching the split in initHistory,
    	// stores them under COMMAND_HISTORY_KEY, and clears gsHistory so the next adapter reloads
    	// from preferences.
    	synchronized(gsHistoryLock)
    	{
			if (gsHistory == null)
			{
				return;
			}
			
			String historyValue = "";
			
			Iterator it = gsHistory.getHistoryList().iterator();			
			while(it.hasNext())
			{
				historyValue += it.next() + "\n"; 
			}			
			
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();			
			store.putValue(COMMAND_HISTORY_KEY, historyValue);
			gsHistory = null;
    	}
	}
    
    
    /**
     * clear current history in command reader 
     */
    public void clearHistory()
    {
    	// Empties the shared history for every reader, then gives this reader a fresh History of
    	// its own, which disposeHistory does not save; does nothing when no history is loaded.
    	synchronized(gsHistoryLock)
    	{
			if (gsHistory == null)
			{
				return;
			}
			gsHistory.clear();
			
			fReader.setHistory(new History());
    	}
    }
}
