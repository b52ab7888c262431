/*
 * Exposes a Resource Explorer editor to scripts. Most public methods fetch the editor's page from
 * the wrapped editor part, run a query or action on the SWT UI thread inside a SafeRunnable passed
 * to Display.syncExec, and return the value the runnable left in its result field. Navigation
 * links are driven by synthetic mouse-down and mouse-up events. The select methods also wait until
 * the page reports the requested value. debugURL walks the resource packages whose label matches a
 * pattern, probes every node that has an href, and reports the failing ones to a file or to the
 * returned string.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.browser.ITIBrowser;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.ResourceInputProvider;
import com.ti.ccstudio.internal.resource.explorer.editors.ResourceExplorerEditor;
import com.ti.ccstudio.internal.resource.explorer.editors.ResourceExplorerPage;
import com.ti.ccstudio.internal.resource.explorer.elements.BaseItem;
import com.ti.ccstudio.internal.resource.explorer.elements.ResourcePackage;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IResourceExplorer;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.impl.ToolbarAction;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.control.impl.WebBrowser;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.view.impl.Editor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

/**
 * ResourceExplorer implementation.
 */
public class ResourceExplorer extends Editor implements IResourceExplorer {
	/**
	 * Constructor
	 * @param part IEditorPart
	 */
	public ResourceExplorer(final IEditorPart part) {
		super(part, new WorkbenchWindow(part));
	}

	@Override
	public IWebBrowser getBrowserControl() throws ScriptingException {
		// Unlike most methods here, this reads the page's browser on the calling thread rather
		// than through syncExec, and wraps it in a scripting web-browser control bound to this
		// editor.
		ITIBrowser browser = this.getPage().getBrowser();
		return new WebBrowser(browser, this);
	}
	
	private ResourceExplorerPage getPage() {
		// The wrapped part must be a ResourceExplorerEditor whose explorer is a
		// ResourceExplorerPage; any other part makes these casts throw ClassCastException.
		ResourceExplorerEditor editor = (ResourceExplorerEditor)fEditorPart;
		return (ResourceExplorerPage)editor.getResourceExplorer();
	}
	
	private void syncExec(final SafeRunnable r) {
		// Display.syncExec blocks the caller until the runnable has finished on the UI thread, so
		// r.result is set by the time this returns.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
	}
	
	private void execWaiter(final SafeRunnable r) throws ScriptingException { 
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				syncExec(r);
				// Each check runs the runnable on the UI thread and counts as satisfied only when
				// it stored Boolean.TRUE; null or any non-Boolean result counts as not yet
				// satisfied.
				return (r.result instanceof Boolean) ? (Boolean) r.result : false;
			}
		});
	}
	
	private void clickLink(final ImageHyperlink link) {
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// A disabled link is skipped without any error, so goHome, goBack and goForward do
				// nothing when navigation is unavailable.
				if (link.isEnabled()) {
					Event e = new Event();
					e.type = SWT.MouseDown;
					e.doit = true;
					e.button = 1;
					// One Event object is sent twice, first as a left-button MouseDown and then,
					// after its type is changed, as a MouseUp, which together form a full click.
					CommandExecutor.executeEventCommand(link, e);
					e.type = SWT.MouseUp;
	                CommandExecutor.executeEventCommand(link, e);
				}
			}
		};
		syncExec(r);
	}
	
	@Override
	public ITree getControl() throws ScriptingException {
		UIScripting.log();
		TreeViewer viewer = this.getPage().getViewer();
		// Wraps the page's SWT tree, taken from its TreeViewer, so scripts can work on the
		// explorer's node tree.
		return new Tree(viewer.getTree(), this);
	}
	
	public void reinitialize() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				getPage().reinitialize(true);
			}
		};
		syncExec(r);
	}
	
	@Override
	public boolean canGoHome() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Home counts as available only when the link's current image equals the plugin's
				// home icon image; any other image on the link yields false.
				result = ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_HOME).
						equals(getPage().getHomeLink().getImage());
			}
		};
		syncExec(r);
		return (boolean) r.result;
	}
	
	@Override
	public void goHome() throws ScriptingException {
		UIScripting.log();
		clickLink(this.getPage().getHomeLink());
	}

	@Override
	public boolean canGoBack() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Same image test as canGoHome, made against the back icon and the back link.
				result = ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_BACK).
						equals(getPage().getBackLink().getImage());
			}
		};
		syncExec(r);
		return (boolean) r.result;
	}
	
	@Override
	public void goBack() throws ScriptingException {
		UIScripting.log();
		clickLink(this.getPage().getBackLink());
	}
	
	@Override
	public boolean canGoForward() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Same image test as canGoHome, made against the forward icon and the forward
				// link.
				result = ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_FORWARD).
						equals(getPage().getForwardLink().getImage());
			}
		};
		syncExec(r);
		return (boolean) r.result;
	}
	
	@Override
	public void goForward() throws ScriptingException {
		UIScripting.log();
		clickLink(this.getPage().getForwardLink());
	}
	
	@Override
	public boolean canStop() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Unlike the navigation links, stopping is judged by the enabled state of the stop
				// tool item.
				result = getPage().getStopToolItem().isEnabled();
			}
		};
		syncExec(r);
		return (boolean) r.result;
	}
	
	@Override
	public void stop() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				ToolItem item = getPage().getStopToolItem();
				// The stop tool item is triggered through a ToolbarAction bound to this editor
				// rather than by calling the page directly.
				ToolbarAction action = new ToolbarAction(item, ResourceExplorer.this);
				action.run();
			}
		};
		syncExec(r);
	}
	
	@Override
	public boolean canSelectPackage() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().canSelectPackage();
			}
		};
		syncExec(r);
		return (boolean) r.result;
	}
	
	@Override
	public void selectPackage(final String name) throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				getPage().selectPackage(name);
			}
		};
		syncExec(r);
		SafeRunnable check = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// After the selection request, this check makes the method return only once the
				// page reports exactly the requested package name.
				result = getPage().getSelectedPackage().equals(name);
			}
		};
		execWaiter(check);
	}
	
	@Override
	public String getSelectedPackage() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getSelectedPackage();
			}
		};
		syncExec(r);
		return (String) r.result;
	}

	@Override
	public String[] getPackages() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getAvailablePackages();
			}
		};
		syncExec(r);
		return (String[]) r.result;
	}

	@Override
	public boolean canSelectDevice() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override 
			protected void safeRun() throws Exception {
				result = getPage().canSelectDevice();
			}
		};
		syncExec(r);
		return (boolean) r.result;
	}
	
	@Override
	public void selectDevice(final String device) throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override 
			protected void safeRun() throws Exception {
				getPage().selectDevice(device);
			}
		};
		syncExec(r);
		SafeRunnable check = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Same wait as selectPackage: the method returns only once the page's selected
				// device equals the requested one.
				result = getPage().getSelectedDevice().equals(device);
			}
		};
		execWaiter(check);
	}
	
	@Override
	public String getSelectedDevice() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getSelectedDevice();
			}
		};
		syncExec(r);
		return (String) r.result;
	}
	
	@Override
	public String[] getDevices() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getDevices();
			}
		};
		syncExec(r);
		return (String[]) r.result;
	}
	
	@Override
	public boolean canSelectTopic() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().canSelectTopic();
			}
		};
		syncExec(r);
		return (boolean) r.result;
	}

	@Override
	public void selectTopic(final String topic) throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				getPage().selectTopic(topic);
			}
		};
		syncExec(r);
		SafeRunnable check = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Same wait as selectPackage, applied to the selected topic.
				result = getPage().getSelectedTopic().equals(topic);
			}
		};
		execWaiter(check);
	}
	
	@Override
	public String getSelectedTopic() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getSelectedTopic();
			}
		};
		syncExec(r);
		return (String) r.result;
	}

	@Override
	public String[] getTopics() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getTopics();
			}
		};
		syncExec(r);
		return (String[]) r.result;
	}
	
	@Override
	public void setFilterText(final String text) throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				getPage().setFilterText(text);
			}
		};
		syncExec(r);
	}
	
	@Override
	public String getFilterText() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getFilterText();
			}
		};
		syncExec(r);
		return (String) r.result;
	}
	
	@Override
	public void selectNode(final String node) throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				getPage().selectNode(node);
			}
		};
		syncExec(r);
	}
	
	@Override
	public void setURL(final String url) throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				getPage().setURL(url);
			}
		};
		syncExec(r);
	}
	
	@Override
	public String getURL() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = null;
		syncExec(r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getURL();
			}
		});
		// This method and selectURLHistory re-raise a failure recorded by the runnable as a
		// ScriptingException; the other accessors return r.result as it stands.
		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}
		return (String) r.result;
	}
	
	@Override
	public String[] getURLHistory() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = getPage().getURLHistory();
			}
		};
		syncExec(r);
		return (String[]) r.result;
	}
	
	@Override
	public void selectURLHistory(final int index) throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				getPage().selectURLHistory(index);
			}
		};
		syncExec(r);
		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}
	}
	
	@Override
	public void waitUntilURLHasText(final String text) throws ScriptingException {
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
			public boolean check() throws Exception {
				String url = getURL();
				String tmp = text;
				// Plain text is turned into a regular expression that matches anywhere in the URL.
				// For example, "docs" becomes "<regexp>.*docs.*". Text already starting with
				// "<regexp>" is used unchanged.
				if (!text.startsWith("<regexp>")) {
					tmp = "<regexp>" + ".*" + tmp + ".*";
				}
				// getURL runs on the UI thread on every check, so each poll reads the page's
				// current URL.
				return StringUtils.match(url, tmp);
			}
		});
	}
	
	/**
	 * Validate the resources of the packages whose label matches the given pattern.
	 * @param thePackage  The pattern of the Package names to be validated.
	 * @param filePath  The name of the result file.
	 * @param timeout  The connect and read timeout for each URL.
	 * @return String
	 * @throws ScriptingException
	 */
	public String debugURL(String thePackage, String filePath, int timeout) throws ScriptingException {
		String result = "";	
		// A null or empty pattern becomes ".*", which matches every label. String.matches needs
		// the whole label to match, so "MSP" selects only a package labelled exactly MSP, while
		// "MSP.*" selects all that start with it.
		if (thePackage == null || thePackage.length() == 0) {
			thePackage = ".*";
		}
		// All resource packages are read from the shared input provider, not from this editor's
		// page, and filtered by label below.
		ResourcePackage[] packages = ResourceInputProvider.INSTANCE.getResourcePackages(false);

		try {
			Writer writer = null;
			if (filePath != null && filePath.length() != 0) {
				// When a file path is given, package headers and failure lines go to the file and
				// the returned string holds only the note on the next lines; otherwise every line
				// is appended to the returned string.
				writer = new BufferedWriter(new FileWriter(filePath));	
			}
			
			if (writer != null) {
				result += "Result is saved into " + filePath + ".\n";
			}
			
			for (ResourcePackage p : packages) {
				if (p.getLabel().matches(thePackage)) {
					String line = "Validating '" + p.getLabel() + "' Package\n";
					// Each package header is printed to standard output as well as to the chosen
					// report.
					System.out.print(line);
					if (writer != null) {
						writer.write(line);
						writer.flush();
					} else {
						result += line;
					}

					List<BaseItem> itemList = getItemList(p);
					for (BaseItem item : itemList) {
						line = null;					
						if (!isURLValid(item.getHref(), timeout)) {
							String label = item.getLabel();
							BaseItem parent = item;
							// Builds the node's path by prepending ancestor labels up to the root.
							// An item "Guide" under "Docs" under package "Pkg" gives
							// "Pkg/Docs/Guide".
							while ((parent = parent.getParent()) != null) {
								label = parent.getLabel() + "/" + label;
							}	
							line = "\tRequest failed::: node = " + label + " | href = " + item.getHref() + "\n";
						} 

						if (line != null) {
							if (writer != null) {
								writer.write(line);
								writer.flush();
							} else {
								result += line;
							}
						}
					}
				}
			} 
			
			if (writer != null) {
				writer.close();
			}
		} catch (Exception e) {
			// Any I/O or runtime failure during the scan is re-raised as a ScriptingException.
			UIScripting.throwException(e);
		}
			
		return result;
	}
	
	private boolean isURLValid(String item, int timeout) {
		boolean result;
		String url = item;
		int respondCode = -1;
		System.out.print("\tchecking: " + url);
		
		if (url.startsWith("file://")) {
			url = url.replaceFirst("file://", "");
			File file = new File(url);
			result = file.exists();
			System.out.println(" [result = " + result + "]");
		} else {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
						
			try {
				URLConnection urlConnection = new URL(url).openConnection();
				if (!(urlConnection instanceof HttpURLConnection)) {
					return false;
				} else {
					HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
					// The same millisecond timeout bounds both connecting and reading; under
					// HttpURLConnection's rules, 0 means no limit.
					httpConnection.setConnectTimeout(timeout);
					httpConnection.setReadTimeout(timeout);
					// A HEAD request fetches the status line without downloading the body.
					httpConnection.setRequestMethod("HEAD");
					respondCode = httpConnection.getResponseCode();
					System.out.println(" [respondCode =  " + respondCode+ "]");
					// Only status 200 counts as valid, so any other code, a redirect status
					// included, is reported as a failed request.
					result = (respondCode == 200) ? true : false;
				}
			} catch (Exception e) {
				// Any exception, not only a timeout, is printed as a timeout and treated as an
				// invalid URL.
				System.out.println(" [respondCode =  " + "timeout]");
				result = false;
			}
		}
		
		return result;
	}
	
	private List<BaseItem> getItemList(BaseItem item) {
		List<BaseItem> items = new ArrayList<BaseItem>();
		
		// collect this item and, recursively, all descendants that have an href
		String href = item.getHref();
		// Whitespace-only hrefs are skipped. The list is built depth-first in preorder: the item
		// comes first, then each child's subtree in child order, so the package itself is included
		// when it has an href.
		if (href != null && href.trim().length() > 0) {
			items.add(item);		
		}

		for (BaseItem child : item.getChildren()) {
			items.addAll(getItemList(child));
		}
		
		return items;
	}
}
