// Stand-in for CDT DSF's RegisterBitFieldCellModifier: edits bit-field values, as text or by choosing a mnemonic.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.register;

import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.AbstractValueCellModifier;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;

public class RegisterBitFieldCellModifier extends AbstractValueCellModifier {

	/** How the value is edited: a mnemonic combo or a text. */
	public static enum BitFieldEditorStyle {
		NOTHING, BITFIELDCOMBO, BITFIELDTEXT
	}

	private final BitFieldEditorStyle fStyle;
	private final SyncRegisterDataAccess fDataAccess;

	public RegisterBitFieldCellModifier(AbstractCachingVMProvider provider, BitFieldEditorStyle style,
			SyncRegisterDataAccess access) {
		super(provider);
		fStyle = style;
		fDataAccess = access;
	}

	@Override
	protected boolean canWrite(Object element) {
		IRegisters.IBitFieldDMData data = fDataAccess.readBitField(element);
		return fStyle != BitFieldEditorStyle.NOTHING && data != null && data.isWriteable();
	}

	@Override
	public Object getValue(Object element, String property) {
		if (fStyle == BitFieldEditorStyle.BITFIELDCOMBO) {
			IRegisters.IBitFieldDMData data = fDataAccess.readBitField(element);
			if (data != null && data.getMnemonics() != null && data.getCurrentMnemonicValue() != null) {
				IRegisters.IMnemonic[] mnemonics = data.getMnemonics();
				for (int i = 0; i < mnemonics.length; i++) {
					if (mnemonics[i].getLongName().equals(data.getCurrentMnemonicValue().getLongName())) {
						return i;
					}
				}
			}
			return 0;
		}
		return super.getValue(element, property);
	}

	@Override
	public void modify(Object element, String property, Object value) {
		if (fStyle == BitFieldEditorStyle.BITFIELDCOMBO && value instanceof Integer) {
			IRegisters.IBitFieldDMData data = fDataAccess.readBitField(element);
			int index = (Integer) value;
			if (data != null && data.getMnemonics() != null && index >= 0 && index < data.getMnemonics().length) {
				fDataAccess.writeBitField(element, data.getMnemonics()[index]);
				getProvider().refresh();
			}
			return;
		}
		super.modify(element, property, value);
	}

	@Override
	protected String readValue(Object element, String formatId) {
		return fDataAccess.getFormattedValue(element, formatId);
	}

	@Override
	protected void writeValue(Object element, String value, String formatId) {
		fDataAccess.writeBitField(element, value, formatId);
	}
}
