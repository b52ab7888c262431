package com.ti.ccstudio.debug.memoryserver.xml;

/**
 * The device description XML of a target. Its root element is &lt;Device&gt;; each CPU is a
 * &lt;Core name="..."&gt; element holding the CPU's caches, registers and MMU. The active core
 * is the one named like the debug task, else the first.
 */
public class XmlDeviceInfoHandler {

	private final MyXPathNavigator xpathNav;
	private final String coreName;

	public XmlDeviceInfoHandler(String xmlPath, String coreName) {
		MyXPathNavigator nav = new MyXPathNavigator(xmlPath);
		// The navigator is kept only when the file exists and parses, so null stands for "no
		// usable description".
		this.xpathNav = nav.exists() && nav.getXmlDoc() != null ? nav : null;
		this.coreName = coreName;
	}

	/**
	 * @return the navigator of the file, or null when the target has no device description
	 */
	public MyXPathNavigator getXpathNav() {
		return xpathNav;
	}

	public String getPathToActiveDeviceCore() {
		// Single quotes are removed so the name cannot close the quoted XPath literal early.
		if (xpathNav != null && coreName != null
				&& xpathNav.select("/Device/Core[@name='" + coreName.replace("'", "") + "']").getCount() > 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return "/Device/Core[@name='" + coreName.replace("'", "") + "']"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		// With no core named like the task, the XPath position 1 picks the first Core.
		return "/Device/Core[1]"; //$NON-NLS-1$
	}

	/**
	 * @return whether the active core has an MMU (a MemoryManagementUnit element)
	 */
	public boolean isVirtualMemorySupported() {
		return xpathNav != null && xpathNav.select(getPathToActiveDeviceCore() + "/MemoryManagementUnit").getCount() > 0; //$NON-NLS-1$
	}
}
