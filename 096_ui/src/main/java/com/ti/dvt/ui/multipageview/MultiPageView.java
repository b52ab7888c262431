package com.ti.dvt.ui.multipageview;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import com.ti.dvt.ui.views.IPane;

/**
 * A view with one page a context (debug session): each page holds its own pane, and one page is
 * shown at a time.
 */
public abstract class MultiPageView extends ViewPart
{
	/**
	 * A page: its context, its pane and the control holding it.
	 */
	public static class PageInfo
	{
		public String context;
		public IPane page;
		public Composite control;
	}

	/**
	 * Told the context of the page shown after the shown page changed.
	 */
	public interface PaneSwitchingEventListener
	{
		void onEvent(String pageContext);
	}

	private Composite container;
	private StackLayout stack;
	/**
	 * Insertion order, so getPageContexts lists contexts in the order their pages were made.
	 */
	private final LinkedHashMap<String, PageInfo> pages = new LinkedHashMap<String, PageInfo>();
	private final ArrayList<PaneSwitchingEventListener> listeners = new ArrayList<PaneSwitchingEventListener>();
	private String currentContext;

	@Override
	public void createPartControl(Composite parent)
	{
		// Must run before activatePageContext, which uses the container and the stack.
		container = new Composite(parent, SWT.NONE);
		stack = new StackLayout();
		container.setLayout(stack);
	}

	/**
	 * @return a new pane for a page
	 */
	protected abstract IPane createPagePane(String context);

	/**
	 * Shows the page of the context, made when the context has none yet.
	 */
	public void activatePageContext(String context)
	{
		PageInfo info = pages.get(context);
		if (info == null)
		{
			info = new PageInfo();
			info.context = context;
			// Each pane gets its own composite in the stack; only that composite is swapped in and
			// out.
			info.control = new Composite(container, SWT.NONE);
			info.control.setLayout(new FillLayout());
			info.page = createPagePane(context);
			info.page.createControl(info.control);
			// Stored only after the pane built its control, so a failure there leaves no half-made
			// page.
			pages.put(context, info);
		}
		stack.topControl = info.control;
		// The new top control is shown only after the layout runs.
		container.layout();
		currentContext = context;
		// Iterates a copy so listeners may add or remove listeners during the event; they are told
		// even when the page was already shown.
		for (PaneSwitchingEventListener l : new ArrayList<PaneSwitchingEventListener>(listeners))
			l.onEvent(context);
	}

	public String getCurrentPageContext()
	{
		return currentContext;
	}

	public String[] getPageContexts()
	{
		return pages.keySet().toArray(new String[0]);
	}

	public PageInfo getPageInfo(String context)
	{
		return pages.get(context);
	}

	/** @return the pane of the page shown, or null */
	public IPane getPane()
	{
		// Null before any page is activated.
		PageInfo info = currentContext == null ? null : pages.get(currentContext);
		return info == null ? null : info.page;
	}

	public void addPaneSwitchingEventListener(PaneSwitchingEventListener listener)
	{
		listeners.add(listener);
	}

	public void removePaneSwitchingEventListener(PaneSwitchingEventListener listener)
	{
		listeners.remove(listener);
	}

	public void setViewTitle(String title)
	{
		setPartName(title);
	}

	@Override
	public void setFocus()
	{
		IPane pane = getPane();
		if (pane != null)
			pane.setFocus();
	}

	@Override
	public void dispose()
	{
		// Disposes every page's pane; the map itself is not cleared.
		for (PageInfo info : pages.values())
			info.page.dispose();
		super.dispose();
	}
}
