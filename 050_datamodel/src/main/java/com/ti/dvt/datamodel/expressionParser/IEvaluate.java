/*
 * One evaluation step that maps the input fields to a result field.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.IDataField;

interface IEvaluate {
	IDataField evaluate(IDataField[] input);
}
