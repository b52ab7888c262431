/*
 * Passes each input record to the output unchanged when a boolean condition evaluates true, or
 * when no condition is set. The output format is the input format set in configure, and
 * setCondition parses against that format, so configure must run first. Any parse failure or
 * non-boolean result clears the condition to null, after which every record passes.
 * Discontinuities are forwarded as they come.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;

public class Filter
                extends Translator
{
   @Override
   public void configure(IChannelDescriptor inputFormat)
   {
      // Records pass through untouched, so the output format equals the input; setCondition binds
      // field names against it.
      output.setFormat(inputFormat);
   }

   private ExpressionParser condition = new ExpressionParser();
   
   public String getCondition()
   {
      return (condition == null) ? null : condition.getExpression();
   }
   
   public void setCondition(String expression, DataModel dataModel) throws ParseException
   {
      try
      {
         // Recreated here because an earlier failed setCondition leaves condition null.
         if (condition == null)
         {
            condition = new ExpressionParser();
         }
         condition.setExpression(expression);
         // The returned field reveals the expression's result type, which must be a BooleanFlag.
         IDataField result = condition.parseExpression(output.getFormat(), dataModel);
         if (!(result instanceof BooleanFlag))
         {
            condition = null;
            throw new ParseException("This expression does not evaluate to a boolean", 0, expression.length());
         }
      }
      catch(ParseException e)
      {
         // Clearing on every failure means processInput then passes all records instead of using a
         // half-set expression.
         condition = null;
         throw e;
      }
   }

   @Override
   public int getNumInputs()
   {
      return 1;
   }

   @Override
   public void processInput(IDataField[] data)
   {
      // Send output, only if connection is not null and either of:
      //    1. condition is null, or
      //    2. expression in condition satisfies.
      if (output.getConnection() != null)
      {
         // Short-circuit order matters: the cast and evaluate run only when a parsed expression
         // exists, and a record is dropped only when it evaluates false.
         if ((condition == null) || (condition.getExpression() == null) || ((BooleanFlag)condition.evaluate(data)).getFlag())
         {
            output.sendInput(data);
         }
      }
   }

   @Override
   public void processDiscontinuity(String msg)
   {
      output.sendDiscontinuity(msg);
   }

   @Override
   public void reset()
   {
   }
}
