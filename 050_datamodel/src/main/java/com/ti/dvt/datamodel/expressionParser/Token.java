/*
 * Lexical token carrying a kind code, the start and end positions of its text in the expression,
 * and the text itself. Parse errors use the positions to mark a source range, and
 * `TriggerIdentifier` merges two tokens' positions into one span. Literal classes read the value
 * from `toString`, e.g. `ULongLiteral` decodes it and `StringLiteral` unescapes it. Kinds are
 * plain int constants compared with `getID`.
 */
package com.ti.dvt.datamodel.expressionParser;

final class Token
{
    /**
     * Start of the token's text within the expression, passed to `ParseException` as the beginning
     * of an error range.
     */
    private int startPos;
    /**
     * End of the token's text, used as the end of an error range.
     */
    private int endPos;
    private int id;
    private String text;
    
    /**
     * The kind comes first, then the span, then the text.
     */
    Token(int id, int startPos, int endPos, String text) 
    { 
        this.startPos = startPos;
        this.endPos = endPos;
        this.id = id; 
        this.text = text; 
    }
    int getStartPos() { return startPos; }
    void setStartPos(int pos) { startPos = pos; }
    int getEndPos() { return endPos; }
    void setEndPos(int pos) { endPos = pos; }
    int getID() { return id; }
    void setID(int tokenID) { id = tokenID; }
    /**
     * Returns the raw token text, which literal nodes parse or unescape to get their value.
     */
    public String toString() { return text; }
    void setText(String s) { text = s; }
        
    /**
     * Kind codes are distinct ints, so each token kind can be identified by a simple equality test
     * on `getID`.
     */
    static final int Null = 0;
    static final int LeftBrace = 1;         //    (
    static final int RightBrace = 2;        //    )
    static final int LeftBracket = 3;       //    {
    static final int RightBracket = 4;      //    }
    static final int Period = 5;            //    .
    static final int Plus = 6;              //    +
    static final int Minus = 7;             //    -
    static final int Tilde = 8;             //    ~
    static final int Exclamation = 9;       //    !
    static final int Asterisk = 10;         //    *
    static final int Slash = 11;            //    /
    static final int Percent = 12;          //    %
    static final int ShiftLeft = 13;        //    <<
    static final int ShiftRight = 14;       //    >>
    static final int LessThan = 15;         //    <
    static final int LessThanEqual = 16;    //    <=
    static final int GreaterThan = 17;      //    >
    static final int GreaterThanEqual = 18; //    >=
    /**
     * A single '=' has its own kind, separate from `DoubleEquals` (28).
     */
    static final int Equal = 19;            //    =
    static final int NotEqual = 20;         //    !=
    static final int Ampersand = 21;        //    &
    static final int Circumflex = 22;       //    ^
    static final int VerticalBar = 23;      //    |
    static final int DoubleAmpersand = 24;  //    &&
    static final int DoubleVerticalBar = 25;//    ||
    static final int DoublePlus = 26;       //    ++
    static final int DoubleMinus = 27;      //    --
    static final int DoubleEquals = 28;     //    ==
    static final int Identifier = 29;       //    identifier
    /**
     * `StringLiteral` builds its `Label` from the text of a token with this kind after unescaping
     * it.
     */
    static final int StringLiteral = 30;    //    literal
    static final int FloatLiteral = 31;     //    literal
    /**
     * `ULongLiteral` decodes the text of a token with this kind through `Long.decode`.
     */
    static final int ULongLiteral = 32;     //    literal
    static final int BitFieldOperator = 33;
    static final int DoubleAsterisk = 34;   //    **
    static final int LongIntLiteral = 35;   //    literal
    static final int QuestionMark = 36;     //    conditional operator
    static final int Colon = 37;            //    conditional operator
    static final int Float = 38;            //    keyword
    static final int Int = 39;              //    keyword
    static final int Unsigned = 40;         //    keyword
    static final int True = 41;             //    keyword
    static final int False = 42;            //    keyword
    static final int DoublePeriod = 43;     //    ..
    static final int Like = 44;             //    LIKE operator
    static final int NAN = 45;              //    keyword
    /**
     * `StringLiteral` maps this kind to a `Label` holding null instead of reading the token text.
     */
    static final int NullString = 46;       //    keyword
    static final int Contains = 47;         //    CONTAINS operator
}
