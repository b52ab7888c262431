// Stand-in for CDT DSF's debug service interface IExpressions: expressions, their data, sub-expressions and writing them.
package org.eclipse.cdt.dsf.debug.service;

import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;

public interface IExpressions extends IFormattedValues {

	interface IExpressionDMContext extends IFormattedDataDMContext {
		String getExpression();
	}

	/** Where an expression lives in memory. */
	interface IExpressionDMAddress {
		IAddress getAddress();

		int getSize();
	}

	/** An expression's location that may be a register or a memory location. */
	interface IExpressionDMLocation extends IExpressionDMAddress {
		/** The address of an expression that has none. */
		IAddress INVALID_ADDRESS = new org.eclipse.cdt.utils.Addr64("0xFFFFFFFFFFFFFFFF"); //$NON-NLS-1$

		String getLocation();
	}

	interface IExpressionDMData extends IDMData {
		enum BasicType {
			unknown, basic, pointer, array, composite, enumeration, function
		}

		String getName();

		BasicType getBasicType();

		String getTypeName();

		String getEncoding();

		String getTypeId();

		Map<String, Integer> getEnumerations();

		IRegisters.IRegisterDMContext getRegister();
	}

	interface IExpressionChangedDMEvent extends IDMEvent<IExpressionDMContext> {
	}

	IExpressionDMContext createExpression(IDMContext ctx, String expression);

	void getBaseExpressions(IExpressionDMContext exprContext, DataRequestMonitor<IExpressionDMContext[]> rm);

	void getExpressionData(IExpressionDMContext dmc, DataRequestMonitor<IExpressionDMData> rm);

	void getExpressionAddressData(IExpressionDMContext dmc, DataRequestMonitor<IExpressionDMAddress> rm);

	void getSubExpressions(IExpressionDMContext exprCtx, DataRequestMonitor<IExpressionDMContext[]> rm);

	void getSubExpressions(IExpressionDMContext exprCtx, int startIndex, int length,
			DataRequestMonitor<IExpressionDMContext[]> rm);

	void getSubExpressionCount(IExpressionDMContext exprCtx, DataRequestMonitor<Integer> rm);

	void canWriteExpression(IExpressionDMContext expressionContext, DataRequestMonitor<Boolean> rm);

	void writeExpression(IExpressionDMContext expressionContext, String expressionValue, String formatId,
			RequestMonitor rm);
}
