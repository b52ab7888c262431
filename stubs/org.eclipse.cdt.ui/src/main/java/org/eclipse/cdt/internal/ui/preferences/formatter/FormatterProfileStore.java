/*
 * Stand-in for CDT UI's FormatterProfileStore: reads and writes custom formatter profiles as XML,
 * in the preferences or in a file:
 * <profiles version="1"><profile kind="CodeFormatterProfile" name="N" version="1">
 * <setting id="key" value="value"/>...</profile></profiles>
 */
package org.eclipse.cdt.internal.ui.preferences.formatter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FormatterProfileStore {

	/** The node of the CDT UI preferences */
	static final String UI_NODE = "org.eclipse.cdt.ui"; //$NON-NLS-1$

	/** The key that holds the custom profiles */
	private static final String PROFILES_KEY = "org.eclipse.cdt.ui.formatterprofiles"; //$NON-NLS-1$

	private static final String PROFILE_KIND = "CodeFormatterProfile"; //$NON-NLS-1$

	private final ProfileVersioner fVersioner;

	public FormatterProfileStore(ProfileVersioner versioner) {
		fVersioner = versioner;
	}

	/**
	 * @return the custom profiles stored in the scope, or <code>null</code> if none are stored
	 */
	public List<ProfileManager.Profile> readProfiles(IScopeContext scope) throws CoreException {
		String xml = scope.getNode(UI_NODE).get(PROFILES_KEY, null);
		if (xml == null) {
			return null;
		}
		return read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * @return the custom profiles in the file
	 */
	public List<ProfileManager.Profile> readProfilesFromFile(File file) throws CoreException {
		try (InputStream in = new FileInputStream(file)) {
			return read(in);
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, UI_NODE, e.getMessage(), e));
		}
	}

	/**
	 * Stores the custom profiles among the given ones in the scope.
	 */
	public void writeProfiles(Collection<ProfileManager.Profile> profiles, IScopeContext scope) throws CoreException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("profiles"); //$NON-NLS-1$
			root.setAttribute("version", Integer.toString(fVersioner.getCurrentVersion())); //$NON-NLS-1$
			doc.appendChild(root);
			for (ProfileManager.Profile p : profiles) {
				if (!(p instanceof ProfileManager.CustomProfile)) {
					continue;
				}
				ProfileManager.CustomProfile profile = (ProfileManager.CustomProfile) p;
				Element e = doc.createElement("profile"); //$NON-NLS-1$
				e.setAttribute("kind", PROFILE_KIND); //$NON-NLS-1$
				e.setAttribute("name", profile.getName()); //$NON-NLS-1$
				e.setAttribute("version", Integer.toString(profile.getVersion())); //$NON-NLS-1$
				for (Map.Entry<String, String> s : profile.getSettings().entrySet()) {
					Element setting = doc.createElement("setting"); //$NON-NLS-1$
					setting.setAttribute("id", s.getKey()); //$NON-NLS-1$
					setting.setAttribute("value", s.getValue()); //$NON-NLS-1$
					e.appendChild(setting);
				}
				root.appendChild(e);
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			IEclipsePreferences node = scope.getNode(UI_NODE);
			node.put(PROFILES_KEY, out.toString());
			node.flush();
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, UI_NODE, e.getMessage(), e));
		}
	}

	private List<ProfileManager.Profile> read(InputStream in) throws CoreException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			List<ProfileManager.Profile> result = new ArrayList<ProfileManager.Profile>();
			NodeList profiles = doc.getElementsByTagName("profile"); //$NON-NLS-1$
			for (int i = 0; i < profiles.getLength(); i++) {
				Element e = (Element) profiles.item(i);
				Map<String, String> settings = new HashMap<String, String>();
				NodeList list = e.getElementsByTagName("setting"); //$NON-NLS-1$
				for (int j = 0; j < list.getLength(); j++) {
					Element s = (Element) list.item(j);
					settings.put(s.getAttribute("id"), s.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				String version = e.getAttribute("version"); //$NON-NLS-1$
				result.add(new ProfileManager.CustomProfile(e.getAttribute("name"), settings, //$NON-NLS-1$
						version.length() == 0 ? 1 : Integer.parseInt(version), e.getAttribute("kind"))); //$NON-NLS-1$
			}
			return result;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, UI_NODE, e.getMessage(), e));
		}
	}
}
