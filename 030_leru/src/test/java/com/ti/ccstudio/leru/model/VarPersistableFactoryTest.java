package com.ti.ccstudio.leru.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.ui.XMLMemento;
import org.junit.Test;

/**
 * The number formats chosen for variables are saved with the view and come back through the
 * element factory when the workbench restores it.
 */
public class VarPersistableFactoryTest {

	@Test
	public void variableFormatsSurviveARestart() throws Exception {
		VarPersistable saved = new VarPersistable();
		saved.getMeta("counter", true).setFormat("org.eclipse.cdt.dsf.debug.ui.hex"); //$NON-NLS-1$ //$NON-NLS-2$
		saved.getMeta("flags", true); // no format chosen //$NON-NLS-1$
		XMLMemento memento = XMLMemento.createWriteRoot("persistable"); //$NON-NLS-1$
		// The memento goes to text and is parsed back, as when the workbench saves and restores
		// the view, so only what saveState writes survives.
		saved.saveState(memento);
		StringWriter out = new StringWriter();
		memento.save(out);

		VarPersistable restored = (VarPersistable) new VarPersistableFactory()
				.createElement(XMLMemento.createReadRoot(new StringReader(out.toString())));
		assertEquals("org.eclipse.cdt.dsf.debug.ui.hex", restored.getMeta("counter", false).getFormat()); //$NON-NLS-1$ //$NON-NLS-2$
		// A variable saved without a format must come back with no format, not with a default one.
		assertNull(restored.getMeta("flags", false).getFormat()); //$NON-NLS-1$
	}
}
