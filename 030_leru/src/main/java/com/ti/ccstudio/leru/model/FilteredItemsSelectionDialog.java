package com.ti.ccstudio.leru.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.dialogs.SearchPattern;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

/**
 * The part's selection dialog with a name filter: the user types a pattern (with * and ?), a
 * background search fills the list with the matching items, sorted, and the details line
 * describes the selected one. Besides items added one by one, a search may hand over a lazy
 * provider (ILazyProvider) that gives the list's rows on demand, for results too many to add. Subclasses
 * may add areas above (which = 0) and below (which = 1) the list.
 */
public abstract class FilteredItemsSelectionDialog extends SelectionStatusDialog {

	/**
	 * Gives the rows of the list on demand.
	 */
	public interface ILazyProvider {
		/** Puts the element of the row into the viewer (TableViewer.replace). */
		void updateElement(int index, TableViewer v);

		int getNumberOfElements();
	}

	private static final String HISTORY_SETTINGS = "History"; //$NON-NLS-1$
	/**
	 * The history keeps at most 60 items, and older ones are dropped from the end.
	 */
	private static final int MAX_HISTORY = 60;

	private final boolean multi;
	private Text pattern;
	private TableViewer list;
	private Label details;
	private Label progress;
	private ILabelProvider listLabelProvider = new LabelProvider();
	private ILabelDecorator selectionDecorator;
	private ILabelProvider detailsLabelProvider = new LabelProvider();
	private SelectionHistory history;
	private final ContentProvider contentProvider = new ContentProvider();
	/**
	 * This is volatile because it is written on the UI thread and read by search jobs. They drop
	 * their results once it is no longer their filter.
	 */
	private volatile ItemsFilter currentFilter;
	private Job searchJob;

	public FilteredItemsSelectionDialog(Shell shell, boolean multi) {
		super(shell);
		this.multi = multi;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	// ---- what subclasses give

	/** @return an area above (which = 0) or below (which = 1) the list, or null */
	protected abstract Control createExtendedContentArea(Composite parent, int which);

	protected abstract IDialogSettings getDialogSettings();

	protected abstract IStatus validateItem(Object item);

	/** @return a filter for the current pattern */
	protected abstract ItemsFilter createFilter();

	@SuppressWarnings("rawtypes")
	protected abstract Comparator getItemsComparator();

	/** Adds the items matching the filter to the provider; runs in the background. */
	protected abstract void fillContentProvider(AbstractContentProvider provider, ItemsFilter itemsFilter,
			IProgressMonitor progressMonitor) throws CoreException;

	public abstract String getElementName(Object item);

	// ---- settings

	public void setListLabelProvider(ILabelProvider provider) {
		listLabelProvider = provider;
	}

	public void setListSelectionLabelDecorator(ILabelDecorator decorator) {
		selectionDecorator = decorator;
	}

	public void setDetailsLabelProvider(ILabelProvider provider) {
		detailsLabelProvider = provider;
	}

	public void setSelectionHistory(SelectionHistory selectionHistory) {
		history = selectionHistory;
	}

	/** @return the pattern typed, "" before the dialog opened */
	public String getPattern() {
		return pattern == null || pattern.isDisposed() ? "" : pattern.getText(); //$NON-NLS-1$
	}

	/** Reads the selection history from the dialog settings. */
	protected void restoreDialog(IDialogSettings settings) {
		String saved = settings == null ? null : settings.get(HISTORY_SETTINGS);
		if (history != null && saved != null) {
			try {
				history.load(XMLMemento.createReadRoot(new java.io.StringReader(saved)));
			} catch (WorkbenchException e) {
				// an unreadable history is dropped
			}
		}
	}

	/** Writes the selection history into the dialog settings. */
	protected void storeDialog(IDialogSettings settings) {
		if (history == null || settings == null)
			return;
		XMLMemento memento = XMLMemento.createWriteRoot(HISTORY_SETTINGS);
		history.save(memento);
		java.io.StringWriter w = new java.io.StringWriter();
		try {
			memento.save(w);
			settings.put(HISTORY_SETTINGS, w.toString());
		} catch (java.io.IOException e) {
			// the history is not kept
		}
	}

	/** Adds entries to the dialog's view menu. */
	protected void fillViewMenu(IMenuManager menuManager) {
	}

	// ---- the dialog

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		content.setLayout(new GridLayout(2, false));

		Label header = new Label(content, SWT.NONE);
		header.setText("Enter a name or pattern (? = any character, * = any string):"); //$NON-NLS-1$
		// The view menu button takes the second column of the header row. The pattern field below
		// spans both columns of the 2-column grid.
		createViewMenu(content);

		pattern = new Text(content, SWT.SINGLE | SWT.BORDER | SWT.SEARCH);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		pattern.setLayoutData(gd);
		// Each edit of the pattern starts a new search.
		pattern.addModifyListener(e -> applyFilter());

		// The returned control is not used here, so the subclass lays it out in the 2-column grid
		// itself.
		createExtendedContentArea(content, 0);

		Label listLabel = new Label(content, SWT.NONE);
		listLabel.setText("Matching items:"); //$NON-NLS-1$
		progress = new Label(content, SWT.RIGHT);
		progress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// SWT.VIRTUAL means rows are filled on demand through the content provider's
		// updateElement. A large result needs no table item built per element.
		list = new TableViewer(content, (multi ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER | SWT.V_SCROLL | SWT.VIRTUAL);
		// A styled label provider draws its styles only through the delegating wrapper.
		if (listLabelProvider instanceof DelegatingStyledCellLabelProvider.IStyledLabelProvider)
			list.setLabelProvider(new DelegatingStyledCellLabelProvider((DelegatingStyledCellLabelProvider.IStyledLabelProvider) listLabelProvider));
		else
			list.setLabelProvider(listLabelProvider);
		// Hash lookup finds an element's row by hashCode and equals, so list elements need
		// consistent ones.
		list.setUseHashlookup(true);
		list.setContentProvider(contentProvider);
		// The input itself is never read. Setting it calls inputChanged, which is how the content
		// provider gets the viewer.
		list.setInput(new Object[0]);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		// The list is about 15 rows high.
		gd.heightHint = list.getTable().getItemHeight() * 15;
		list.getTable().setLayoutData(gd);
		list.addSelectionChangedListener(e -> selectionChanged());
		list.addDoubleClickListener(e -> {
			// A double click confirms only when OK is enabled, that is, when the selection is
			// valid.
			if (getOkButton() != null && getOkButton().isEnabled())
				okPressed();
		});

		details = new Label(content, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		details.setLayoutData(gd);

		createExtendedContentArea(content, 1);

		// The settings are read once the controls exist. The first search then runs with the empty
		// pattern.
		restoreDialog(getDialogSettings());
		applyFilter();
		return area;
	}

	private void createViewMenu(Composite parent) {
		final ToolBar bar = new ToolBar(parent, SWT.FLAT);
		bar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		final ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText("\u25BE"); //$NON-NLS-1$
		item.setToolTipText("Menu"); //$NON-NLS-1$
		final MenuManager menuManager = new MenuManager();
		fillViewMenu(menuManager);
		// The menu opens under the button, at its lower left corner.
		item.addListener(SWT.Selection, e -> {
			Menu menu = menuManager.createContextMenu(getShell());
			org.eclipse.swt.graphics.Rectangle b = item.getBounds();
			menu.setLocation(bar.toDisplay(b.x, b.y + b.height));
			menu.setVisible(true);
		});
		// The menu manager lives as long as the tool bar.
		bar.addDisposeListener(e -> menuManager.dispose());
	}

	/** Starts a new search for the current pattern. */
	protected void applyFilter() {
		// The filter takes the pattern typed now. Each search keeps its own filter, so results of
		// an older pattern can be told apart.
		final ItemsFilter filter = createFilter();
		currentFilter = filter;
		// A cancelled search may still add items. add drops them because currentFilter was already
		// replaced above.
		if (searchJob != null)
			searchJob.cancel();
		// The provider is cleared only after currentFilter is replaced. An older search's add is
		// then either cleared here or refused, never kept.
		contentProvider.reset();
		if (progress != null && !progress.isDisposed())
			progress.setText("Searching..."); //$NON-NLS-1$
		searchJob = new Job("Searching") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					fillContentProvider(contentProvider, filter, monitor);
				} catch (CoreException e) {
					return e.getStatus();
				}
				// Results are shown only if this search is still the current one and was not
				// cancelled.
				if (!monitor.isCanceled() && filter == currentFilter)
					reloadCache(true, monitor);
				return Status.OK_STATUS;
			}
		};
		// A system job does not appear in the progress views.
		searchJob.setSystem(true);
		searchJob.schedule();
	}

	/**
	 * Sorts the items found and shows them.
	 * @param checkDuplicates kept for subclasses: the list marks items of the same name itself
	 */
	public void reloadCache(boolean checkDuplicates, IProgressMonitor monitor) {
		contentProvider.sort();
		scheduleRefresh();
	}

	/** Shows the items found so far. */
	public void scheduleRefresh() {
		// This may be called from the search job. The refresh itself runs on the UI thread through
		// asyncExec, and nothing happens before the list exists.
		Display display = list == null ? null : list.getControl().getDisplay();
		if (display == null || display.isDisposed())
			return;
		display.asyncExec(() -> {
			if (list.getControl().isDisposed())
				return;
			// The items are sorted again because a search may have added more since reloadCache
			// sorted.
			contentProvider.sort();
			int count = contentProvider.count();
			// Setting 0 first drops the rows the virtual table has already filled, so every row
			// asks for its element again.
			list.setItemCount(0);
			list.setItemCount(count);
			list.refresh();
			progress.setText(count + " items"); //$NON-NLS-1$
			// The first row is selected when nothing is, so OK can be enabled without a click.
			if (count > 0 && list.getSelection().isEmpty())
				list.getTable().select(0);
			selectionChanged();
		});
	}

	private void selectionChanged() {
		List<Object> selected = selectedItems();
		IStatus status = Status.OK_STATUS;
		// Nothing chosen is an error with an empty message. This keeps OK disabled without showing
		// any text.
		if (selected.isEmpty())
			status = new Status(IStatus.ERROR, "com.ti.ccstudio.leru", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// The first selected item that fails validation decides the status.
		for (Object o : selected) {
			IStatus s = validateItem(o);
			if (!s.isOK()) {
				status = s;
				break;
			}
		}
		updateStatus(status);
		if (details != null && !details.isDisposed()) {
			Object first = selected.isEmpty() ? null : selected.get(0);
			details.setText(first == null ? "" : String.valueOf(detailsLabelProvider.getText(first))); //$NON-NLS-1$
			details.setImage(first == null ? null : detailsLabelProvider.getImage(first));
		}
	}

	private List<Object> selectedItems() {
		ArrayList<Object> found = new ArrayList<Object>();
		if (list == null || list.getControl().isDisposed())
			return found;
		// Selection goes by index, because rows of a virtual table have no element until they are
		// filled.
		for (int index : list.getTable().getSelectionIndices()) {
			// get gives null for every row while a lazy provider is set, and for an index out of
			// range.
			Object o = contentProvider.get(index);
			if (o == null && index < list.getTable().getItemCount()) {
				// a row of the lazy provider that the table has not shown since the last refresh
				// has no element yet: ask the provider for it
				if (list.getTable().getItem(index).getData() == null)
					contentProvider.updateElement(index);
				o = list.getTable().getItem(index).getData();
			}
			if (o != null)
				found.add(o);
		}
		return found;
	}

	@Override
	protected void computeResult() {
		List<Object> selected = selectedItems();
		// On OK, each chosen item moves to the front of the history.
		if (history != null)
			for (Object o : selected)
				history.accessed(o);
		setResult(selected);
	}

	@Override
	public boolean close() {
		// Stops a search still running so that it stops filling the list once the dialog closes.
		if (searchJob != null)
			searchJob.cancel();
		// The history is kept only when the dialog is confirmed, which is also the only time it
		// changes.
		if (getReturnCode() == OK)
			storeDialog(getDialogSettings());
		return super.close();
	}

	/** @return true when another item shown has the same name */
	public boolean isDuplicateElement(Object item) {
		// Counts the shown items with this name, the item itself included, so a second one makes
		// it a duplicate. Only items added one by one are counted, not lazy rows.
		String name = getElementName(item);
		int same = 0;
		for (Object o : contentProvider.snapshot())
			if (name.equals(getElementName(o)) && ++same > 1)
				return true;
		return false;
	}

	/** @return the decorated text of the selected item, as the list shows it */
	protected String decorateSelected(Object item) {
		String text = listLabelProvider.getText(item);
		return selectionDecorator == null ? text : selectionDecorator.decorateText(text, item);
	}

	// ---- filter, history, content

	/**
	 * Decides which items match the pattern typed.
	 */
	protected abstract class ItemsFilter {
		protected SearchPattern patternMatcher;

		public ItemsFilter() {
			this(new SearchPattern());
		}

		public ItemsFilter(SearchPattern searchPattern) {
			patternMatcher = searchPattern;
			// The pattern is read when the filter is made, so a filter keeps the text of its own
			// search.
			patternMatcher.setPattern(FilteredItemsSelectionDialog.this.getPattern());
		}

		public String getPattern() {
			return patternMatcher.getPattern();
		}

		/** @return true when this filter narrows the other one down */
		public boolean isSubFilter(ItemsFilter filter) {
			return filter != null && patternMatcher.isSubPattern(filter.patternMatcher);
		}

		public boolean equalsFilter(ItemsFilter filter) {
			return filter != null && filter.patternMatcher.equalsPattern(patternMatcher);
		}

		protected boolean matches(String text) {
			return patternMatcher.matches(text);
		}

		/** @return true when the item's name starts with the pattern as typed */
		public boolean matchesRawNamePattern(Object item) {
			// The wildcards are stripped, so "ab*c?" gives the prefix "abc", which is compared
			// ignoring case.
			String prefix = getPattern().replace("*", "").replace("?", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return getElementName(item).toLowerCase().startsWith(prefix.toLowerCase());
		}

		public abstract boolean matchItem(Object item);

		public abstract boolean isConsistentItem(Object item);
	}

	/**
	 * The items the user chose before, most recent first.
	 */
	protected abstract class SelectionHistory {
		private static final String ITEM = "historyItem"; //$NON-NLS-1$
		private final LinkedList<Object> items = new LinkedList<Object>();

		public synchronized void accessed(Object object) {
			// An item already present moves to the front instead of appearing twice. equals
			// decides which item that is.
			items.remove(object);
			items.addFirst(object);
			while (items.size() > MAX_HISTORY)
				items.removeLast();
		}

		public synchronized boolean contains(Object object) {
			return items.contains(object);
		}

		public synchronized boolean remove(Object element) {
			return items.remove(element);
		}

		public synchronized Object[] getHistoryItems() {
			return items.toArray();
		}

		/**
		 * Items are appended in stored order, which save writes most recent first. Items that
		 * cannot be restored are skipped. The list is trimmed to MAX_HISTORY only by the next
		 * accessed call.
		 */
		public void load(IMemento memento) {
			for (IMemento child : memento.getChildren(ITEM)) {
				Object item = restoreItemFromMemento(child);
				if (item != null)
					synchronized (this) {
						items.addLast(item);
					}
			}
		}

		public void save(IMemento memento) {
			// This works on a copy, so the memento is written outside the lock.
			for (Object item : getHistoryItems())
				storeItemToMemento(item, memento.createChild(ITEM));
		}

		protected abstract Object restoreItemFromMemento(IMemento memento);

		protected abstract void storeItemToMemento(Object item, IMemento memento);
	}

	/**
	 * Receives the items a search finds.
	 */
	protected abstract class AbstractContentProvider {
		public abstract void add(Object item, ItemsFilter itemsFilter);
	}

	/**
	 * The list's items: those added that the filter matches, sorted, or the rows of a lazy
	 * provider when a search handed one over.
	 */
	class ContentProvider extends AbstractContentProvider implements ILazyContentProvider {
		/** The lazy provider of the rows, or null. */
		volatile ILazyProvider lazyProvider;
		private final ArrayList<Object> items = new ArrayList<Object>();
		private TableViewer viewer;

		@Override
		public synchronized void add(Object item, ItemsFilter itemsFilter) {
			// Items of a search that is no longer current are dropped. A null filter adds the item
			// without matching it.
			if (itemsFilter != null && itemsFilter != currentFilter)
				return;
			if (itemsFilter == null || itemsFilter.matchItem(item))
				items.add(item);
		}

		synchronized void reset() {
			items.clear();
			lazyProvider = null;
		}

		@SuppressWarnings("unchecked")
		synchronized void sort() {
			Comparator<Object> c = getItemsComparator();
			if (c != null)
				Collections.sort(items, c);
		}

		synchronized int count() {
			// While a lazy provider is set, it decides the row count, and the items added one by
			// one are not shown.
			return lazyProvider != null ? lazyProvider.getNumberOfElements() : items.size();
		}

		synchronized Object get(int index) {
			return lazyProvider == null && index >= 0 && index < items.size() ? items.get(index) : null;
		}

		synchronized List<Object> snapshot() {
			return new ArrayList<Object>(items);
		}

		/**
		 * The virtual table calls this for each row it shows. lazyProvider is read once, so a
		 * reset in between cannot leave a null to call.
		 */
		public void updateElement(int index) {
			ILazyProvider lazy = lazyProvider;
			if (lazy != null)
				lazy.updateElement(index, viewer);
			else {
				Object o = get(index);
				if (o != null)
					viewer.replace(o, index);
			}
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			// This is the only way the viewer reaches this provider, triggered by setInput in
			// createDialogArea.
			viewer = (TableViewer) v;
		}

		public void dispose() {
		}
	}
}
