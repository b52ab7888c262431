package com.ti.dvt.datamodel.expressionParser;

/**
 * Tokenizes the expression string.  The keywords in the expression parser are
 * <code>float</code>, <code>int</code>, <code>unsigned</code>,
 * <code>true</code>, <code>false</code>, <code>like</code>, 
 * <code>NAN</code>, <code>null</code>, and <code>contains</code>.
 *
 */
class Lexer 
{
    /**
     * Never reset, so one Lexer instance can tokenize only one expression.
     */
    private int curPos;
    
    // keyword text and the token ID assigned to it
    private static final Object [][] keywords = 
    {
        {"float",       new Integer(38)},
        {"int",         new Integer(39)},
        {"unsigned",    new Integer(40)},
        {"true",        new Integer(41)},
        {"false",       new Integer(42)},
        {"like",        new Integer(44)},
        {"NAN",         new Integer(45)},
        {"null",        new Integer(46)},
        {"contains",    new Integer(47)}
    };
    
    /**
     * Advances curPos until it either points past the end of the string or 
     * the string's character at curPos is not whitespace.
     * @param exp The expression string.
     */
    private void skipWhiteSpace(String exp) 
    {
        // skip white space
        while (curPos < exp.length() && 
               Character.isWhitespace(exp.charAt(curPos))) 
        {
            curPos++;
        }
    }

    /**
     * Skips the characters starting from <code>curPos</code> that
     * are digits using the given radix.
     * @param exp The expression string.
     * @param radix The base of the numerical digits in <code>exp</code>.
     * @return <code>true</code> if at least one digit was found, and 
     *         <code>false</code> otherwise.
     */
    private boolean parseDigits(String exp, int radix) 
    {
        // skip digits
        boolean retVal = false;
        
        // Character.digit accepts letters a-f for radix 16, so hex digits are consumed here.
        while (curPos < exp.length() && 
               Character.digit(exp.charAt(curPos), radix) >= 0) 
        {
            curPos++;
            retVal = true;
        }
        
        return retVal;
    }

    /**
     * Scans <code>exp</code> for an identifier and will set the token id to
     * one of the recognized keywords <code>float, int, unsigned, true, false,
     * like, NAN, null, contains</code> if the identifier is one of them.
     * @param exp The expression string.
     * @param parser Unused.
     * @param tok The token that accumulates information about the parsing of 
     *            this expression.  <code>tok.getStartPos()</code> specifies
     *            where the identifier starts.
     */
    private void parseIdentifier(String exp, IParser parser, Token tok) 
    {
        // skip identifier
        while (curPos < exp.length() && 
               Character.isJavaIdentifierPart(exp.charAt(curPos))) 
        {
            // Keywords are recognized only by an exact case-sensitive match, so "Float" stays an
            // identifier (ID 29).
            curPos++;
        }
        
        // set initial token type: assume it is not one of the recognized keywords
        tok.setID(29);
        
        // get the identifier
        String identifier = exp.substring(tok.getStartPos(), curPos);

        // check to see if a keyword is used
        for (int i = keywords.length; i-- > 0;)
        {
            // compare the two.  String.compareTo() is case-sensitive
            if (identifier.compareTo((String)keywords[i][0]) == 0)
            {
                // set the keyword's type
                tok.setID(((Integer)keywords[i][1]).intValue());
            }
        }
    }

    /**
     * Scans the fractional part and the exponent of a numeric literal, if
     * present, and checks their format.
     * @param exp The expression string.
     * @param radix The radix of any digits in the value to be parsed.
     * @return <code>true</code> if a float literal was correctly parsed and 
     *         <code>false</code> otherwise.
     * @throws ParseException if the scanned literal is not in the correct format.
     */
    private boolean parseFloatingPointLiteral(String exp, int radix) 
        throws ParseException 
    {
        boolean isFloat = false;
        
        // check for decimal point
        if (curPos < exp.length() && exp.charAt(curPos) == '.') 
        {
            // make sure this is not the range operator
            if (curPos + 1 < exp.length() && exp.charAt(curPos + 1) == '.')
            {
                // this is the range operator
                return isFloat;
            }
            else if (radix != 10) 
            {
                // hex values can't have .
                throw new ParseException("Hex values cannot have decimal " + 
                    "points.", curPos, curPos + 1);
            }
            
            // skip decimal point and digits
            curPos++;
            isFloat = true;
            // A trailing dot with no digits, as in "3.", is still accepted as a float.
            parseDigits(exp, 10);
            
            // can be only a single '.' in the value
            if (curPos < exp.length() && exp.charAt(curPos) == '.' &&
                exp.charAt(curPos - 1) != '.') 
            {
                // can have only one decimal point
                throw new ParseException("Values cannot have multiple " +
                    "decimal points.", curPos, curPos + 1);
            }
        }

        // check for exponent
        if (curPos < exp.length() && 
            Character.toLowerCase(exp.charAt(curPos)) == 'e') 
        {
            // skip exponent
            curPos++;
            isFloat = true;

            // check for sign
            if (curPos < exp.length() && exp.charAt(curPos) == '-') 
            {
                // exponent may be negative
                curPos++;
            }
              
            // the exponent must have digits
            if (!parseDigits(exp, 10)) 
            {
                // values with exponents must have an exponent
                throw new ParseException("Value is missing it's exponent.", 
                    curPos - 1, curPos);
            }
            else if (curPos < exp.length()) 
            {
                if (exp.charAt(curPos) == '.') 
                {   
                    // exponents can't have decimal points
                    throw new ParseException("A value's exponent cannot " + 
                        "have a decimal point.", curPos, curPos + 1);
                } 
                else if (Character.toLowerCase(exp.charAt(curPos)) == 'e') 
                {
                    // exponents can't have e or E
                    throw new ParseException("A value's exponent cannot " +
                        "have an exponent.", curPos, curPos + 1);
                }
            }
        }
        
        return isFloat;
    }

    /**
     * Scans <code>exp</code> for a numeric literal.  Identifiers cannot begin
     * with a digit, so when a digit is found, the number ends on the 
     * character that isn't part of it.  Integers may end in l or u (or L 
     * or U) to indicate a long or unsigned.
     * @param exp The expression string.
     * @param parser Unused.
     * @param tok The token that accumulates information about the parsing of 
     *            this expression.  <code>tok.getStartPos()</code> specifies
     *            where the literal starts.
     * @throws ParseException if the scanned literal is not in a correct format.
     */
    private void parseNumericLiteral(String exp, IParser parser, Token tok) 
        throws ParseException 
    {
        int radix = 10;

        // The 'x' is tested at curPos, which is one past the leading '0', so "0x1F" switches to
        // radix 16.
        if (curPos < exp.length() && exp.charAt(tok.getStartPos()) == '0' &&
            Character.toLowerCase(exp.charAt(curPos)) == 'x') 
        {
            // this is a hex value
            radix = 16;
            curPos++;
        } 

        // skip the digits
        parseDigits(exp, radix);
            
        // A hex value reaching here with a '.' throws rather than returning false.
        if (parseFloatingPointLiteral(exp, radix))
        {
            tok.setID(31);    
        } 
        else if (curPos < exp.length() && 
            Character.toLowerCase(exp.charAt(curPos)) == 'u') 
        {
            // the value is an unsigned long
            tok.setEndPos(curPos++);
            // The end position is set before the 'u' is skipped, so the token text excludes the
            // suffix; for "10ul" the text is "10".
            tok.setID(32);
            
            if (curPos < exp.length() && 
                Character.toLowerCase(exp.charAt(curPos)) == 'l') 
            {    
                // allow ul to be used for using ulong
                curPos++;
            }
        }
        else 
        {
            // the value is an int or a long
            tok.setID(35);

            if (curPos < exp.length() && 
                Character.toLowerCase(exp.charAt(curPos)) == 'l') 
            {    
                // we ate the l used to identify long values
                tok.setEndPos(curPos++);
            }
        }
    }

    /**
     * Scans <code>exp</code> for a string literal.  The string literal ends
     * at the next quote that is not preceded by a backslash.
     * @param exp The expression string.
     * @param parser Unused.
     * @param tok The token that accumulates information about the parsing of 
     *            this expression.
     * @throws ParseException if there is no matching quote.
     */
    private void parseStringLiteral(String exp, IParser parser, Token tok) 
        throws ParseException 
    {
        // set the initial search position
        tok.setStartPos(curPos);
        
        // search for matching quote
        while (true)
        {
            // skip quote
            curPos = exp.indexOf('\"', curPos);
            
            // curPos is already past the opening quote, so curPos - 1 is never negative when a
            // quote is found.
            if (curPos < 0) 
            {
                // problems
                throw new ParseException("No matching quote (\") found.", 
                        tok.getStartPos() - 1, tok.getStartPos());
            }
            else if (exp.charAt(curPos - 1) == '\\')
            {
                // this quote isn't valid: it's escaped
                curPos++;
            }
            else
            {
                // this quote ends the string
                break;
            }
        }
        
        // set the final position and type
        tok.setEndPos(curPos++);
        tok.setID(30);
    }
    
    /**
     * Parses <code>exp</code> and feeds tokens to parser. 
     * @param exp The expression string. 
     * @param parser Where the tokens are forwarded. 
     * @throws ParseException if the string cannot be tokenized.
     */
    public void parse(String exp, IParser parser) 
        throws ParseException 
    {    
        // check the expression
        if (exp == null) 
        {
            // problems
            throw new ParseException("No evaluation expression.", 0, 0);
        }
        
        // initialize the scanner
        Token tok = new Token(0, 0, 0, null);
        
        // Token ID 0 means no token, as for whitespace, and is never passed to the parser.
        while (curPos < exp.length()) 
        {
            // get the next token
            tok.setStartPos(curPos);
            // curPos now points past c, so two-character operators peek at exp.charAt(curPos).
            char c = exp.charAt(curPos++);
            
            if (Character.isWhitespace(c)) 
            {
                // whitespace produces no token
            } 
            else if (Character.isJavaIdentifierStart(c)) 
            {
                // save identifier
                parseIdentifier(exp, parser, tok);
            } 
            else if (Character.isDigit(c)) 
            {
                // save numeric literal
                parseNumericLiteral(exp, parser, tok);
            } 
            else 
            {
                // other character, multiple characters in some cases
                switch (c) 
                {
                    case '.':
                        // A zero char at the end of input can never match the second character of
                        // any operator.
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '.')
                        {
                            // range operator
                            tok.setID(43);
                            curPos++;
                        }
                        else
                        {
                            // structure member operator
                            tok.setID(5);
                        }
                        break;
                        
                    case '[':
                        tok.setID(3);
                        break;
                        
                    case ']':
                        tok.setID(4);
                        break;

                    case '(':
                        tok.setID(1);
                        break;
                        
                    case ')':
                        tok.setID(2);
                        break;
                        
                    case '+':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '+') 
                        {
                            // increment
                            tok.setID(26);
                            curPos++;
                        } 
                        else 
                        {
                            // addition operator or positive sign
                            tok.setID(6);
                        }
                        break;
                        
                    case '-':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '-') 
                        {
                            // decrement
                            tok.setID(27);
                            curPos++;
                        } 
                        else 
                        {
                            // subtraction operator or negative sign
                            tok.setID(7);
                        }
                        break;
                        
                    case '~':
                        // bitwise not
                        tok.setID(8);
                        break;
                        
                    case '!':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '=') {    
                            // inequality operator
                            tok.setID(20);
                            curPos++;
                        } 
                        else 
                        {    
                            // logical negation
                            tok.setID(9);
                        }
                        break;
                        
                    case '*':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '*') 
                        {
                            // exponent operator
                            tok.setID(34);
                            curPos++;
                        } 
                        else 
                        {
                            // multiplication operator
                            tok.setID(10);
                        }
                        break;
                        
                    case '/':
                        // division operator
                        tok.setID(11);
                        break;
                        
                    case '%':
                        // modulus operator
                        tok.setID(12);
                        break;
                        
                    case '<':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '<') 
                        {    
                            // bitshift left operator
                            tok.setID(13);
                            curPos++;
                        } 
                        else if (c == '=') 
                        {    
                            // less than or equal
                            tok.setID(16);
                            curPos++;
                        } 
                        else 
                        {    
                            // less than
                            tok.setID(15);
                        }
                        break;
                        
                    case '>':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '>') 
                        {    
                            // bitshift right
                            tok.setID(14);
                            curPos++;
                        }
                        else if (c == '=') 
                        {    
                            // greater than or equal
                            tok.setID(18);
                            curPos++;
                        } 
                        else 
                        {    
                            // greater than
                            tok.setID(17);
                        }
                        break;
                        
                    // A single '=' yields the assignment ID 19 and "==" yields equality 28.
                    case '=':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '=') 
                        {    
                            // equality
                            tok.setID(28);
                            curPos++;
                        } 
                        else 
                        {    
                            // assignment
                            tok.setID(19);
                        }
                        break;

                    case '&':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;
                            
                        if (c == '&') 
                        {    
                            // logical AND
                            tok.setID(24);
                            curPos++;
                        } 
                        else 
                        {    
                            // bitwise AND
                            tok.setID(21);
                        }
                        break;
                        
                    case '|':
                        c = (curPos < exp.length()) ? 
                            exp.charAt(curPos) : 0;

                        if (c == '|') 
                        {
                            // logical OR
                            tok.setID(25);
                            curPos++;
                        } 
                        else 
                        {
                            // bitwise OR
                            tok.setID(23);
                        }
                        break;
                        
                    case '^':    
                        // bitwise XOR
                        tok.setID(22);
                        break;
                        
                    case '?':    
                        // condition start
                        tok.setID(36);
                        break;
                        
                    case ':':    
                        // condition division
                        tok.setID(37);
                        break;
                        
                    case '\"':
                        // save string literal
                        parseStringLiteral(exp, parser, tok);
                        break;
                        
                    default:
                        // Any character not handled above, including '@' or '#', aborts the whole
                        // parse.
                        throw new ParseException("Invalid character '" + c + 
                            "' found.", tok.getStartPos(), curPos);
                }
            }

            if (tok.getID() != 0) 
            {
                // pass the token to the parser
                if (tok.getEndPos() == 0)
                {
                    // default to the current position
                    tok.setEndPos(curPos);
                }

                // set the token content
                tok.setText(exp.substring(tok.getStartPos(),
                                          tok.getEndPos()));
                parser.addToken(tok);
                
                // start a new token
                tok = new Token(0, 0, 0, null);
            }
        }
    }
}
