/*
 * Interactive console loop that reads expressions from standard input and parses each against a
 * six-field channel descriptor. It then prints the parse tree and evaluates the expression with a
 * fixed set of field values. When a `java.text.ParseException` occurs, it prints the message and
 * the expression, then two pointer lines that mark the error offset. The loop condition is tested
 * only after each pass, so it stops once `readLine` has returned null.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TestProgram
{
    public static void main(String[] args)
    {
        DataModel model = new DataModel();
        ExpressionParser parser = new ExpressionParser();
        ChannelDescriptor fmt = new ChannelDescriptor("Test");
        fmt.addField("A", FloatingPoint.class);
        fmt.addField("B", LongInt.class);
        fmt.addField("C", ULong.class);
        fmt.addField("X", FloatingPoint.class);
        fmt.addField("Y", LongInt.class);
        fmt.addField("Z", ULong.class);
        // Listed in the same order as the fields added above, so index 0 is A at 1.3 and index 3
        // is X at 789.4.
        IDataField[] values = {new FloatingPoint(1.3), new LongInt(7L), new ULong(255L),
                    		   new FloatingPoint(789.4), new LongInt(-24L), new ULong(272L)};
        
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String X = "";
            while (X!= null)
            {
                System.out.print("Enter Expression: ");
                X = in.readLine();
                try  
                {
                    parser.setExpression(X);
                    // Parsing needs both the descriptor and the model, so the tree can resolve
                    // field names and tap and trigger references before `evaluate` runs.
                    parser.parseExpression(fmt, model);
                    parser.printParseTree("   ", System.out);
                    System.out.println("Result = "+parser.evaluate(values).toString());
                }
                catch (java.text.ParseException ex)
                {
                    System.out.println(ex.getMessage());
                    System.out.println(X);
                    // Counts `i` down from the offset to 0, printing offset spaces and then a
                    // caret; an offset of 3 gives three spaces then '^', under the fourth
                    // character.
                    for (int i=ex.getErrorOffset()+1; i-->0;)
                    {
                        if (i == 0)
                            System.out.println('^');
                        else
                            System.out.print(' ');
                    }
                    // Same count as above, but draws dots and ends with '|', giving a second line
                    // that points at the same column.
                    for (int i=ex.getErrorOffset()+1; i-->0;)
                    {
                        if (i == 0)
                            System.out.println('|');
                        else
                            System.out.print('.');
                    }
                }
            }
        }
        catch(IOException e) {}
        
    }
    
    private void process(String expression, DataModel s)
    {
        
    }
    

}
