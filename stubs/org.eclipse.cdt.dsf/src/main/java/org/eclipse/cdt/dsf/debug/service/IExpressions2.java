// Stand-in for CDT DSF's debug service interface IExpressions2: expressions cast to another type or shown as arrays.
package org.eclipse.cdt.dsf.debug.service;

public interface IExpressions2 extends IExpressions {

	/** What an expression is cast to: a type and/or an array range. */
	class CastInfo {
		private final String fTypeString;
		private final int fArrayStartIndex;
		private final int fArrayCount;

		public CastInfo(String typeString, int arrayStartIndex, int arrayCount) {
			fTypeString = typeString;
			fArrayStartIndex = arrayStartIndex;
			fArrayCount = arrayCount;
		}

		public CastInfo(String typeString) {
			this(typeString, 0, 0);
		}

		public CastInfo(int arrayStartIndex, int arrayCount) {
			this(null, arrayStartIndex, arrayCount);
		}

		public String getTypeString() {
			return fTypeString;
		}

		public int getArrayStartIndex() {
			return fArrayStartIndex;
		}

		public int getArrayCount() {
			return fArrayCount;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof CastInfo)) {
				return false;
			}
			CastInfo o = (CastInfo) obj;
			return java.util.Objects.equals(fTypeString, o.fTypeString) && fArrayStartIndex == o.fArrayStartIndex
					&& fArrayCount == o.fArrayCount;
		}

		@Override
		public int hashCode() {
			return java.util.Objects.hash(fTypeString, fArrayStartIndex, fArrayCount);
		}
	}

	/** An expression context that is the cast of another. */
	interface ICastedExpressionDMContext extends IExpressionDMContext {
		CastInfo getCastInfo();
	}

	ICastedExpressionDMContext createCastedExpression(IExpressionDMContext context, CastInfo castInfo);
}
