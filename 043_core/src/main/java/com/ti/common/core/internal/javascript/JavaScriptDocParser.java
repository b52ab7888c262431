package com.ti.common.core.internal.javascript;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The class is used to parse JavaScript and returns a map of pairs of symbol/documentation
 * The symbol will be an id representative of the function/function expression or var. Each
 * documentation node also holds the additional attributes which are represented using the
 * various tags. This can then be used to determine the function etc.. based on the ID as well as
 * the attributes that are specified within the Document.
 */
public class JavaScriptDocParser
{
    static final String EMPTY_STR = ""; //$NON-NLS-1$
    /**
     * The states are plain ints compared with ==; each value must stay distinct for the state
     * machine in parseFile to work.
     */
    private static int SEARCHING_STATE = -1;
    private static int DOC_STATE = 0;
    private static int DECLARATION_STATE = 1;
    private static int NO_DOC_STATE = 2;
    private static int SKIP_DECLARATION_STATE = 3;

    /**
     * Tag, representative of a name/value pair parsed from a tag starting with @ (ex. for
     * "@param arg1 description" the name will be arg1 and the value will be the description)
     */
    public static class Tag
    {
        String fName, fValue;

        /**
         * Returns the name of the tag
         */
        public String getName()
        {
            return fName;
        }

        /**
         * Returns the value for the name
         */
        public String getValue()
        {
            return fValue;
        }

        /**
         * Constructor for name/tag pair
         */
        public Tag(String name, String value)
        {
            fName = name;
            fValue = value;
        }
    } // end Tag

    /**
     * Representative of a parameter tag, which should be represented by the @param tag. If the
     * following is defined within a doc: @param int arg1 -This is the value for arg1
     * @param(String) name = "int"
     * @param(String) value = "arg1 -This is the value for arg1"
     * When retrieving this information, get the first parameter up until the first space. This
     * should be the type, followed by a single cleaned string that corresponds to the parameter
     * type according to the document.
     */
    public static class ParameterTag extends Tag
    {
        /**
         * Constructor for ParameterTag
         */
        public ParameterTag(String name, String value)
        {
            super(name, value);
        }
    } // end ParameterTag

    /**
     * Representative of all the tags parsed out of the documentation
     */
    public static class DocTags
    {
        Tag[] fParameters = new Tag[0];
        Tag[] fServices = new Tag[0];
    } // end DocTags

    /**
     * Representative of the doc node which consists of the symbol representation of the following
     * java script:
     * /*FuncName*
     * This is the description of the function <p>
     * @param(String) String param1 -This is the description for param1 <p>
     * @return(String) String return value.
     * function FuncName(arg1, arg2){ }
     * symbolName = FuncName
     * parameter(String) name = "String"
     * parameter(String) value = "param1 -This is ther description for param1"
     * returnType = String
     * returnDesc = "return value."
     * desc = "This is the description of the function."
     */
    public static class DocNode
    {
        String fDescription;
        Tag[] fArguments;
        Tag[] fServices;
        String fReturnValue;
        String fSymbolName;

        /**
         * Constructor for DocNode
         */
        DocNode()
        {
        }

        /**
         * Constructor for DocNode object
         * @param symbolName name of the symbol
         * @param services list of service tags
         * @param arguments list of argument names and types
         * @param returnValue return value of this symbol
         * @param description desription of this symbol
         */
        public DocNode(String symbolName, Tag[] services, Tag[] arguments, String returnValue,
            String description)
        {
            // The delegated constructor sets fServices to an empty array, so services must be
            // assigned after this call or they would be overwritten.
            this(symbolName, arguments, returnValue, description);

            fServices = services;
        }

        /**
         * Constructor for DocNode object
         * @param symbolName name of the symbol
         * @param arguments list of argument names and types
         * @param returnValue return value of this symbol
         * @param description desription of this symbol
         */
        public DocNode(String symbolName, Tag[] arguments, String returnValue, String description)
        {
            fSymbolName = symbolName;
            fArguments = arguments;
            fServices = new Tag[0];
            fReturnValue = returnValue;
            fDescription = description;
        }

        /**
         * Returns the description for this node
         * @return description in the document
         */
        public String getDescription()
        {
            return fDescription;
        }

        /**
         * Returns a list of Tags, which represents the arguments of this symbol
         * @return list of Tags(name,value) representing the arguments of this symbol
         */
        public Tag[] getArguments()
        {
            return fArguments;
        }

        /**
         * Returns the return value in the documentation
         * @return return value in documentation
         */
        public String getReturnValue()
        {
            return fReturnValue;
        }

        /**
         * Returns the name of the symbol
         * @return name of the symbol
         */
        public String getSymbolName()
        {
            return fSymbolName;
        }

        /**
         * Returns a list of Tag objects which define the services defined in the documentation
         * @return list of Tag objects which represent the services defined in the
         * documentation
         */
        public Tag[] getServices()
        {
            return fServices;
        }
    } // end DocNode

    /**
     * Representation of the DocNode and its symbol
     */
    static class SymbolNodePair
    {
        public String symbol;
        public DocNode node;

        public SymbolNodePair(String symbol, DocNode node)
        {
            this.symbol = symbol;
            this.node = node;
        }
    }

    /**
     * Method for parsing the Java Script file and populating the List of DocNode(s)
     * TODO: determine if this should return an error as well
     */
    public synchronized HashMap<String, DocNode> parse(String jsFile) throws Exception
    {
        FileInputStream stream = null;
        try
        {
            stream = new FileInputStream(jsFile);
            HashMap<String, DocNode> nodes = parseFile(stream);
            stream.close();
            return nodes;
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        catch (Exception e)
        {
            // Any non-IO failure during parsing is replaced by this generic exception and its
            // cause is dropped. A missing or unreadable file returns null instead.
            throw new Exception(
                "Exception occurred while parsing the documentation, please verify the documentation is conforms to the javadoc standard.");
        }
        return null;
    }

    /**
     * Parses the stream from the file
     * TODO: one of the aspects that could be done in the future is to pass back the error
     * information, if an exception occurs or if it looks like the parsing could not correctly
     * identify JavaScript middle sections.
     */
    protected HashMap<String, DocNode> parseFile(FileInputStream stream)
    {
        int state = SEARCHING_STATE;
        HashMap<String, DocNode> nodes = new HashMap<String, DocNode>();
        DocNode node = null;
        if (stream != null)
        {

            try
            {
                String fragment = EMPTY_STR;
                char lastCh = ' ';
                char ch;
                int input;
                boolean startSkipDeclarationSearch = false;
                int numBracket = 0;
                while ((input = stream.read()) != -1)
                {
                    ch = (char) input;
                    // Every character is kept even outside a doc comment, because an undocumented
                    // var or function declaration is later parsed out of this same buffer.
                    fragment += ch; // add all characters, even if not searching, because if it
                    // is a var, then we need to extract the variable.
                    if (ch == '*' && lastCh == '/' && state == SEARCHING_STATE &&
                            state != NO_DOC_STATE && state != SKIP_DECLARATION_STATE)
                    {
                        state = DOC_STATE;
                        fragment = EMPTY_STR;
                    }
                    else if (ch == '/' && lastCh == '*' && state == DOC_STATE &&
                            state != NO_DOC_STATE && state != SKIP_DECLARATION_STATE)
                    {
                        state = DECLARATION_STATE;

                        //parse document from the fragment string
                        node = parseDoc(fragment);
                        fragment = EMPTY_STR;
                    }
                    else if (state == SEARCHING_STATE &&
                            (fragment.trim().contains("function") || fragment.trim().startsWith("var")))
                    {
                        int function = fragment.indexOf("function");
                        if (function > 0)
                        {
                            fragment = fragment.substring(function);
                        }
                        state = NO_DOC_STATE;
                    }
                    else if (state == DECLARATION_STATE)
                    {
                        //starting to parse the declaration in this state, and look to extract
                        //the text and then populate the association map.
                        SymbolNodePair ret = parseDeclaration(fragment, node);
                        // parseDeclaration is tried again on every new character until a name can
                        // be extracted. For a function, that happens once the '(' has been read.
                        if (ret != null)
                        {
                            nodes.put(ret.symbol, ret.node);
                            state = SKIP_DECLARATION_STATE;
                        }
                    }
                    else if (state == SKIP_DECLARATION_STATE)
                    {
                        //if this is an ending with a ';' then set the end that way
                        String declaration = fragment.trim();
                        // A documented var ending in ';' finishes the skip at once, because
                        // numBracket is still 0. A function skips until its braces balance.
                        if (declaration.startsWith("var") && declaration.endsWith(";"))
                        {
                            startSkipDeclarationSearch = true;
                        }
                        else
                        {
                            if (ch == '{')
                            {
                                startSkipDeclarationSearch = true;
                                numBracket++;
                            }
                            else if (ch == '}')
                            {
                                numBracket--;
                            }
                        }
                        if (startSkipDeclarationSearch)
                        {
                            // The brace counter is shared with NO_DOC_STATE and is never reset. An
                            // unbalanced '}' can leave it negative, which ends the next skip
                            // early.
                            if (numBracket <= 0)
                            {
                                state = SEARCHING_STATE;
                                fragment = EMPTY_STR;
                                startSkipDeclarationSearch = false;
                            }
                        }
                    }
                    else if (state == NO_DOC_STATE)
                    {
                        //skip parsing the remainder, but add to doc list
                        String declaration = fragment.trim();
                        if (declaration.startsWith("var") && declaration.endsWith(";"))
                        {
                            startSkipDeclarationSearch = true;
                        }
                        if (ch == '{')
                        {
                            startSkipDeclarationSearch = true;
                            numBracket++;
                        }
                        else if (ch == '}')
                        {
                            numBracket--;
                        }
                        if (startSkipDeclarationSearch)
                        {
                            if (numBracket <= 0)
                            {
                                // Undocumented symbols still get a node with a placeholder
                                // description and no arguments, so their id is "name()" for
                                // functions.
                                node = new DocNode(EMPTY_STR, new Tag[0], EMPTY_STR, "This symbol does not have any description.");
                                SymbolNodePair ret = parseDeclaration(fragment, node);
                                if (ret != null)
                                {
                                    nodes.put(ret.symbol, ret.node);
                                }
                                state = SEARCHING_STATE;
                                fragment = EMPTY_STR;
                                startSkipDeclarationSearch = false;
                            }
                        }
                    }
                    lastCh = ch;
                }
            }
            catch (IOException e)
            {
            }
        }
        return nodes;
    }

    /**
     * Returns the symbol/node pair for the function or var declared in the fragment, or null if
     * neither is found.
     */
    protected SymbolNodePair parseDeclaration(String text, DocNode node)
    {
        SymbolNodePair ret = null;
        String symbolName = EMPTY_STR;
        // The function name is tried first and the var name only as a fallback, so a var assigned
        // a function expression is read as a function.
        String funcName = symbolName = parseFunction(text);
        if (symbolName.length() <= 0)
        {
            symbolName = parseVariable(text);
        }
        if (symbolName.length() > 0)
        {
            //if length > 0, then this is a function or a variable.
            node.fSymbolName = symbolName;
            String id = symbolName;
            if (funcName.length() > 0)
            {
                //append func args
                id += "(";
                // Functions are keyed by name plus documented parameter names, for example "f"
                // with @param a and @param b gives "f(a,b)". Overloads with different parameters
                // therefore do not collide in the map.
                for (int i = 0; node.fArguments != null && i < node.fArguments.length; i++)
                {
                    String name = node.fArguments[i].getName();
                    id += name + ",";
                }
                if (id.charAt(id.length() - 1) == ',')
                {
                    id = id.substring(0, id.length() - 1);
                }
                id += ")";
            }
            ret = new SymbolNodePair(id, node);
        }
        return ret;
    }

    /**
     * Returns the function name from the 'function' token
     */
    protected String parseFunction(String text)
    {
        final String FUNCTION_TOKEN = "function ";
        final int FUNCTION_LENGTH = FUNCTION_TOKEN.length();
        int funcIndex = text.indexOf(FUNCTION_TOKEN);
        if (funcIndex >= 0)
        {
            int openBracket = text.indexOf('(', funcIndex + FUNCTION_LENGTH);
            // This uses the first '(' after the keyword, so a '(' before "function " is ignored.
            if (openBracket > 0)
            {
                return text.substring(funcIndex + FUNCTION_LENGTH, openBracket).trim();
            }
        }
        return EMPTY_STR;
    }

    /**
     * Returns the simple variable found from the text.
     */
    protected String parseVariable(String text)
    {
        String trimmedText = text.trim();
        // trimmedText.replace removes every "var " occurrence, not just the leading one. The name
        // is the text before the first '='.
        if (trimmedText.startsWith("var ") && text.endsWith(";"))
        {
            trimmedText = trimmedText.replace("var ", EMPTY_STR);
            int equal = trimmedText.indexOf("=");
            if (equal > 0)
            {
                return trimmedText.substring(0, equal).trim();
            }
        }
        return EMPTY_STR;
    }

    /**
     * Returns the parsed DocNode that represents the parsed document
     */
    protected DocNode parseDoc(String text)
    {
        DocNode node = new DocNode();

        node.fDescription = parseDesc(text);
        DocTags docTags = parseTag(text);
        node.fArguments = docTags.fParameters;
        node.fServices = docTags.fServices;
        node.fReturnValue = parseReturn(text);
        return node;
    }

    /**
     * Returns the description from the document node
     * Cleans and formats the string passed back to:
     * -Removes * from each line, and assumed to be the first character, with any of and all
     * preceeding spaces.
     * -concatenates a multi-line description into one description concatenated by space
     */
    protected String parseDesc(String text)
    {
        String description = EMPTY_STR;

        //Strip all strings from the beginning to the first occurrence of '@' tag
        int tagIndex = text.indexOf('@');

        // An '@' at index 0 falls through to the else branch, so the whole text, including the
        // tags, becomes the description.
        if (tagIndex > 0)
        {
            //if the '@' is found, then strip
            description += text.substring(0, tagIndex);

            description = cleanAndFormat(description);
        }
        else
        {
            //no '@', use the entire string
            description = cleanAndFormat(text);
        }

        return description;
    }

    /**
     * Returns the tags extracted from the document
     * Currently supports '@param' and '@service'
     */
    protected DocTags parseTag(String text)
    {
        DocTags docTags = new DocTags();

        //Strip all strings from the beginning to the first occurrence of '@' tag
        int tagIndex = text.indexOf('@');
        if (tagIndex >= 0)
        {
            docTags = new DocTags();

            //Strip out the string that handles only the tags portion
            //all portions after '@' will be splitted for tags (validation can be done here)
            text = text.substring(tagIndex);
            docTags.fParameters = parseParameterTag(text);
            docTags.fServices = parseServiceTag(text);
        }

        return docTags;
    }

    /**
     * Returns the return value from the document for the declaration
     * The return value should be '@return' followed by a type, followed by any text, to be used
     * as a description
     */
    protected String parseReturn(String text)
    {
        final String TOKEN = "@return";
        final int LENGTH = TOKEN.length();
        int start = text.lastIndexOf(TOKEN);
        String ret = EMPTY_STR;
        // lastIndexOf is used, so only the last @return counts, and one at index 0 is ignored. The
        // value runs up to the next '*', normally the closing comment.
        if (start > 0)
        {
            int end = text.indexOf('*', start);
            if (end > start)
            {
                ret = text.substring(start + LENGTH, end);
            }
            else
            {
                ret = text.substring(start + LENGTH);
            }

            ret = cleanAndFormat(ret);
        }
        return ret;
    }

    /**
     * Returns a list of ParameterTag(s) from tags extracted from the document
     */
    protected Tag[] parseParameterTag(String text)
    {
        return parseTag(text, "@param");
    }

    /**
     * Returns a list of Tag(s) from tags extracted from the document
     */
    protected Tag[] parseServiceTag(String text)
    {
        return parseTag(text, "@service");
    }

    /**
     * @param text text to parse in which to look for a tag pair(name/value)
     * @param tagName tag name, simple string with '@' included that represents the name in the
     * pair
     * @return list of Tag(s) which are name/value pairings from the string
     */
    protected Tag[] parseTag(String text, String tagName)
    {
        ArrayList<Tag> tag = new ArrayList<Tag>();
        String PARAM = tagName;
        int PARAM_LENGTH = PARAM.length();
        int start;
        // Each match consumes text up to the next '@' (or '*'), and the remainder restarts the
        // search. If no end was found, text becomes empty, which ends the loop.
        while ((start = text.indexOf(PARAM)) >= 0)
        {
            //Get the next tag's starting value
            int end = text.indexOf('@', start + 1);
            if (end < 0)
            {
                //if there is no more tags left, use the end of the doc stop search
                end = text.indexOf('*', start + 1);
            }
            String nameAndDesc = EMPTY_STR;
            if (end > start)
            {
                nameAndDesc = text.substring(start + PARAM_LENGTH, end);
            }
            else
            {
                nameAndDesc = text.substring(start + PARAM_LENGTH);
            }

            nameAndDesc = cleanAndFormat(nameAndDesc);

            //split by first ' ', which should be the node name, then after will be description
            String name = null;
            String desc = EMPTY_STR;
            int sep = nameAndDesc.indexOf(' ');
            // For "@param int arg1 desc" the name is "int" and the value is "arg1 desc". A tag
            // with nothing after it is dropped, because its name stays null.
            if (sep > 0)
            {
                name = nameAndDesc.substring(0, sep);
                desc = nameAndDesc.substring(sep + 1);
            }
            else if (nameAndDesc.length() > 0)
            {
                //no space, the whole text is the name, only accept length > 0
                name = nameAndDesc;
            }

            if (name != null)
            {
                tag.add(new Tag(name.trim(), desc.trim()));
            }

            if (end > 0)
            {
                text = text.substring(end);
            }
            else
            {
                text = EMPTY_STR;
            }
        }
        return tag.toArray(new Tag[0]);
    }

    /**
     * Strips the leading spaces and '*' from each line and joins the lines with a space.
     */
    protected String cleanAndFormat(String text)
    {
        String ret = EMPTY_STR;
        int newLineIndex = text.indexOf('\n');
        if (newLineIndex < 0)
        {
            //no new lines found
            ret = cleanHead(text);

            ret = ret.trim();
            return ret;
        }

        // A final newline guarantees the last line is handled by the loop below.
        if (text.charAt(text.length() - 1) != '\n')
        {
            //if the last character is not a '\n' then append to the end for ending sequence
            text += '\n';
        }

        //multi-line string, split and clean
        while ((newLineIndex = text.indexOf('\n')) > 0)
        {
            // A '\r' before the '\n' is removed by the trim below.
            String line = text.substring(0, newLineIndex);
            text = text.substring(newLineIndex + 1);

            ret += cleanHead(line).trim() + " ";
        }

        ret = ret.trim();
        return ret;
    }

    /**
     * Cleans out the space and '*' characters at the beginning of the string
     * Characters to strip are:
     * -any space
     * -any '*', such as the initial '*' of a JavaDoc line
     */
    protected String cleanHead(String line)
    {
        for (int i = 0; i < line.length(); i++)
        {
            char ch = line.charAt(i);
            if (ch != ' ' && ch != '*')
            {
                //found a valid character
                return line.substring(i);
            }
            else if (i == line.length() - 1)
            {
                //reached end of string, all characters stripped, so just return empty string
                return EMPTY_STR;
            }
        }

        //only reached for an empty string
        return line;
    }

    /**
     * Adds all elements of the array to the list
     */
    protected void appendArrayToList(ArrayList<Tag> list, Tag[] tag)
    {
        for (int i = 0; i < tag.length; i++)
        {
            list.add(tag[i]);
        }
    }
}
