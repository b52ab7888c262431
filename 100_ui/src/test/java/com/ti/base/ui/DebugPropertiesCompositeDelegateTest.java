package com.ti.base.ui;

import static org.junit.Assert.assertTrue;

import com.ti.debug.engine.simulator.SimProperties;
import com.ti.debug.properties.IDebugProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class DebugPropertiesCompositeDelegateTest {

	@Test
	public void editedControlsAreWrittenIntoTheProperties() {
		IDebugProperties properties = new SimProperties.Manager().getDebugProperties("style", "C6000"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.loadSettings("ShowOpcodes=false\nSyntax=algebraic\n"); //$NON-NLS-1$
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			new DebugPropertiesCompositeDelegate(shell, properties, properties.getRootMenuElements());
			Composite fields = (Composite) shell.getChildren()[0];
			for (Control c : fields.getChildren()) {
				if (c instanceof Button) {
					((Button) c).setSelection(true);
					c.notifyListeners(SWT.Selection, null);
				} else if (c instanceof Text) {
					((Text) c).setText("mnemonic"); //$NON-NLS-1$
				}
			}
			String settings = properties.saveSettings();
			assertTrue(settings, settings.contains("ShowOpcodes=true") && settings.contains("Syntax=mnemonic")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			shell.dispose();
		}
	}
}
