/*
 * Implements a substring test between two Label operands. It returns one shared BooleanFlag,
 * created in the constructor and reused for every evaluation.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;

public class ContainsOperator extends BinaryOperator {

    private BooleanFlag result;
    private static final String CASE_INSENSITIVE = "(?i)";

    @Override
    protected IDataField createResultStorage(IEvaluate evaluator) {
        return result;
    }

    @Override
    public String toString() {
        return "contains";
    }

    public ContainsOperator(Token token)
    {
        this.token = token;
        setPrecedence(9);
        result = new BooleanFlag();

        stringEvaluator = new IEvaluate() {
            public IDataField evaluate(IDataField[] input) {
                Label rValue = (Label)rParam.evaluate(input);
                Label lValue = (Label)lParam.evaluate(input);
                String lString = lValue.toString();
                String rString = rValue.toString();
                // A leading (?i) on the right operand is a marker, not a pattern: it is stripped
                // and both strings are lowercased, so "Timer0" contains "(?i)TIMER" is true.
                // Without it the test is case-sensitive, and an empty right string always matches.
                if(rString.startsWith(CASE_INSENSITIVE))
                {
                    lString = lString.toLowerCase();
                    rString = rString.substring(CASE_INSENSITIVE.length());
                    rString = rString.toLowerCase();
                }
                result.setFlag(lString.contains(rString));
                return result;
            }
        };
    }
}
