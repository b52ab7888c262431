/*
 * Lets the user pick FindDialogElement items from a filtered list fed by a raw array that can be
 * swapped at any time. setRawItems stores the array under a lock and posts triggerSearch to the UI
 * thread. triggerSearch bumps a filter version and reapplies the filter; fillContentProvider then
 * snapshots the array and pushes each element through ElementSearchRequestor into the content
 * provider. If the array is empty and an extension is present, the extension fills the content
 * through the IFill callbacks instead. An optional FindDialogExtension also supplies sorting,
 * history persistence, settings, menus, an extra area, help and validation.
 */
package com.ti.ccstudio.leru.model;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SearchPattern;

class FilteredElementSelectionDialog extends FilteredItemsSelectionDialog {
	/**
	 * Name reported by getElementName for anything that is not a FindDialogElement; also used as
	 * the message of the null-item error status.
	 */
	static final String EMPTY_NAME= "";

	private IDialogSettings fDialogSettings;

	final FindDialogExtension fExtension;
	final ElementInfoUtil fElementInfoUtil;

	private final ElementLabelProvider fElementLabelProvider;
	private Comparator<FindDialogElement> elementComparator;
	/**
	 * Incremented by triggerSearch. Each new ElementFilter captures it, and filters with different
	 * versions are never equal or sub-filters, so a bump forces a full refill instead of narrowing
	 * old results.
	 */
	private int fElementFilterVersion= 0;
	/**
	 * Latest filter built by createFilter. The label provider reads its pattern for bolding, and
	 * requestRefresh compares it by identity to detect a stale search.
	 */
	ElementFilter   fFilter;

	/**
	 * Guards rawItems, which setRawItems writes (possibly off the UI thread) and
	 * fillContentProvider reads once per fill.
	 */
	private Object rawItemsLock = new Object();
	private static final FindDialogElement[] emptyItems = new FindDialogElement[0];
	private FindDialogElement[] rawItems = emptyItems;

	/**
	 * Comparator
	 */
	static class ElementComparator implements Comparator<FindDialogElement> {
		ElementComparator() {}

		/*
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(FindDialogElement leftInfo, FindDialogElement rightInfo) {
			// Keys in order: simple name, full-name prefix, category, container name. Each later
			// key only breaks ties left by the earlier ones.
			int result= compareName(leftInfo.getSimpleName(), rightInfo.getSimpleName());
			if (result != 0)
				return result;

			result= compareFullNamePrefix(leftInfo, rightInfo);
			if (result != 0)
				return result;

			result= compareCategory(leftInfo, rightInfo);
			if (result != 0)
				return result;

			return compareContainerName(leftInfo, rightInfo);
		}

		private static int compareCategory(FindDialogElement leftInfo, FindDialogElement rightInfo) {
			final int leftCategory= leftInfo.getCategory();
			final int rightCategory= rightInfo.getCategory();
			if (leftCategory < rightCategory)
				return -1;

			if (leftCategory > rightCategory)
				return 1;

			return 0;
		}

		static boolean isLowerCase(char ch) {
			// Also true for characters without case, such as '1' or '_', since toLowerCase leaves
			// them unchanged.
			if (Character.toLowerCase(ch) == ch)
				return true;

			return false;
		}

		private static int compareName(String leftString, String rightString) {
			// Sort element which begins with lower case to the end of the list.
			final int result= leftString.compareToIgnoreCase(rightString);
			// A zero from compareToIgnoreCase implies equal lengths, so a non-empty right string
			// means both charAt(0) calls are in range.
			if (result == 0 && rightString.length() != 0) {
				// Example: "foo" vs "Foo" ties ignoring case; the left starts lowercase and the
				// right does not, so 1 is returned and "Foo" sorts first.
				if (isLowerCase(leftString.charAt(0)) && !isLowerCase(rightString.charAt(0)))
					return 1;
				if (isLowerCase(rightString.charAt(0)) && !isLowerCase(leftString.charAt(0)))
					return -1;
				// Both start with the same case, e.g. "FOo" vs "Foo": plain compareTo sees 'O'
				// before 'o', so "FOo" sorts first.
				return leftString.compareTo(rightString);
			}
			return result;
		}

		private static int compareFullNamePrefix(FindDialogElement leftInfo, FindDialogElement rightInfo) {
			final String leftString= leftInfo.getFullNamePrefix();
			final String rightString= rightInfo.getFullNamePrefix();

			final int leftLength= leftString.length();
			final int rightLength= rightString.length();
			// An element without a prefix sorts before one with a prefix; two empty prefixes tie.
			if (leftLength == 0 && rightLength > 0)
				return -1;

			if (leftLength == 0 && rightLength == 0)
				return 0;

			if (leftLength > 0 && rightLength == 0)
				return 1;

			return compareName(leftString, rightString);
		}

		private static int compareContainerName(FindDialogElement leftInfo, FindDialogElement rightInfo) {
			// Case-sensitive final tie-breaker.
			return leftInfo.getContainerName().compareTo(rightInfo.getContainerName());
		}
	}


	/**
	 * The pattern filter
	 */
	private class ElementFilter extends ItemsFilter {
		// whether every item matches regardless of the pattern
		private boolean fMatchEverything= false;
		private final int fFilterVersion;

		ElementFilter(final int version) {
			// After super() the pattern is read back; if it is empty it becomes "*", so an empty
			// entry field lists every item.
			super(new SearchPattern());
			this.fFilterVersion= version;

			// an empty pattern matches everything
			final String pattern= patternMatcher.getPattern();
			if (pattern.length() == 0)
				patternMatcher.setPattern("*"); //$NON-NLS-1$
		}

		@Override
		public boolean isSubFilter(ItemsFilter filter) {
			if (!(filter instanceof ElementFilter))
				return false;

			ElementFilter elementfilter= (ElementFilter)filter;

			// A filter from an older version is never a sub-filter, so results gathered from a
			// replaced raw array are not reused.
			if (fFilterVersion != elementfilter.getFilterVersion())
				return false;

			return super.isSubFilter(elementfilter);
		}

		@Override
		public boolean equalsFilter(ItemsFilter iFilter) {
			if (!(iFilter instanceof ElementFilter))
				return false;

			final ElementFilter elementfilter= (ElementFilter)iFilter;
			// Equality requires the same pattern text and the same version, in addition to the
			// base class checks.
			if (!getPattern().equals(elementfilter.getPattern()))
				return false;

			if (fFilterVersion != elementfilter.getFilterVersion())
				return false;

			return super.equalsFilter(iFilter);
		}

		int getFilterVersion() {
			return fFilterVersion;
		}

		void setMatchEverythingMode(boolean matchEverything) {
			fMatchEverything= matchEverything;
		}

		@Override
		public boolean isConsistentItem(Object item) {
			// Every item is reported consistent, so none is dropped on that check.
			return true;
		}

		@Override
		public boolean matchItem(Object item) {
			// Match-everything mode bypasses the pattern. Otherwise only a FindDialogElement's
			// simple name is tested, and all other objects are rejected.
			if (fMatchEverything)
				return true;

			if (item instanceof FindDialogElement) {
				final FindDialogElement element= (FindDialogElement)item;
				return matches(element.getSimpleName());
			}
			return false;
		}

		@Override
		public boolean matchesRawNamePattern(Object item) {
			return super.matchesRawNamePattern(item);
			}

		@Override
		protected boolean matches(String text) {
			return super.matches(text);
		}
	}

	/**
	 * Selection history
	 *
	 */
	class ElementSelectionHistory extends SelectionHistory {
		@Override
		public synchronized void accessed(Object object) {
			super.accessed(object);
		}

		@Override
		public synchronized boolean remove(Object element) {
			return super.remove(element);
		}

		@Override
		public void load(IMemento memento) {
			super.load(memento);
		}

		@Override
		public void save(IMemento memento) {
			// History is persisted only when the dialog ended with OK, so a cancelled session
			// leaves the stored history unchanged.
			if (getReturnCode() == Window.OK) {
				super.save(memento);
			}
		}

		@Override
		protected Object restoreItemFromMemento(IMemento element) {
			// Item encoding is delegated to the extension; with no extension, nothing is restored
			// or stored.
			if (fExtension != null)
				return fExtension.restoreItemFromMemento(element);

			return null;
		}

		@Override
		protected void storeItemToMemento(Object item, IMemento element) {
			if (fExtension != null)
				fExtension.storeItemToMemento(item, element);
		}
	}


	/**
	 * Search requestor
	 */
	private class ElementSearchRequestor implements FindDialogExtension.IFill {
		private volatile boolean fStop;

		private final AbstractContentProvider fContentProvider;
		final ElementFilter  elementFilter;

		private final IProgressMonitor progressMonitor;

		ElementSearchRequestor(AbstractContentProvider contentProvider,
				ElementFilter filter, IProgressMonitor monitor) {
			fContentProvider= contentProvider;
			elementFilter= filter;
			progressMonitor= monitor;
		}

		/**
		 * With 1000 items, reportEvery is 10 and worked(1) fires every 10th item, giving 100
		 * ticks. With fewer than 100 items, reportEvery is 0 and no ticks are reported.
		 * Cancellation ends the loop early.
		 */
		void searchContent(FindDialogElement[] items) {
			progressMonitor.beginTask("Searching", 100);
			// The loop runs when there is no extension or items exist. An extension with an empty
			// array instead fills content itself, calling back acceptMatch and progressWorked on
			// this object.
			if (fExtension == null || items.length != 0) {
				int reportEvery= items.length / 100;
				for (int i= 0; i < items.length && !progressMonitor.isCanceled(); i++) {
					acceptMatch(items[i]);
					if (reportEvery != 0)
						if ((i + 1) % reportEvery == 0)
							progressMonitor.worked(1);
				}
			} else {
				fExtension.fillContent(this, elementFilter.getPattern());
			}
			progressMonitor.done();
		}

		@Override
		public void acceptMatch(FindDialogElement match) {
			if (fStop)
				return;

			if ((progressMonitor != null) && progressMonitor.isCanceled())
				return;

			fContentProvider.add(match, elementFilter);
		}

		@Override
		public void progressWorked(int work) {
			if (progressMonitor != null)
				progressMonitor.worked(work);
		}

		@Override
		public boolean isProgressCanceled() {
			if (progressMonitor != null)
				return progressMonitor.isCanceled();
			return false;
		}

		@Override
		public void setLazyProvider(ILazyProvider lazyProvider) {
			((ContentProvider)fContentProvider).lazyProvider= lazyProvider;
		}

		@Override
		public void requestRefresh() {
			if ((progressMonitor != null) && progressMonitor.isCanceled())
				return;

			// If this search's filter is still current, a plain refresh suffices. Otherwise the
			// filter is stale, so a new search with a bumped version is posted to the UI thread.
			if (fFilter == elementFilter)
				scheduleRefresh();
			else {
				Display display= PlatformUI.getWorkbench().getDisplay();
				if ((display == null) || display.isDisposed())
					return;

				Shell activeShell= getShell();
				if ((activeShell == null) || activeShell.isDisposed())
					return;

				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// the dialog may have been closed meanwhile
						final Shell s= getShell();
						if (s == null || s.isDisposed())
							return;
						triggerSearch();
					}
				});
			}
		}
	}

	/**
	 * Label provider that shows the matched part of the name in bold.
	 */
	private class ElementLabelProvider extends LabelProvider implements ILabelDecorator, DelegatingStyledCellLabelProvider.IStyledLabelProvider {
		/**
		 * Owns every image created by getImage; they are released together in dispose.
		 */
		private LocalResourceManager fImageManager= new LocalResourceManager(JFaceResources.getResources());
		private Font fBoldFont;
		/**
		 * The styler is built eagerly, but the bold font is created only when a style is first
		 * applied, because it derives from the dialog area's font.
		 */
		private StyledString.Styler fBoldStyler= createBoldStyler();

		ElementLabelProvider() {
		}

		@Override
		public void dispose() {
			super.dispose();
			fImageManager.dispose();
			if (fBoldFont != null) {
				fBoldFont.dispose();
				fBoldFont= null;
			}
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof FindDialogElement) {
                final ImageDescriptor descriptor= ((FindDialogElement)element).getImageDescriptor();

				if (descriptor != null) {
					return fImageManager.createImage(descriptor);
				}
			}

			return super.getImage(element);
		}

		@Override
		public String getText(Object element) {
			if (element instanceof FindDialogElement) {
				final FindDialogElement e= (FindDialogElement)element;
				// Names that the dialog flags as duplicates get the fully qualified text so the
				// entries can be told apart.
				if (isDuplicateElement(element)) {
					return fElementInfoUtil.getFullyQualifiedText(e);
				}
				return e.getSimpleName();
			}
			return super.getText(element);
		}

		/*
		 * @see ILabelDecorator#decorateImage(Image, Object)
		 */
		@Override
		public Image decorateImage(Image image, Object element) {
			return image;
		}

		/*
		 * @see ILabelDecorator#decorateText(String, Object)
		 */
		@Override
		public String decorateText(String text, Object element) {
			if (element instanceof FindDialogElement) {
				final FindDialogElement e= (FindDialogElement)element;
				// Elements always get the fully qualified text here, whether or not they are
				// duplicates.
				return fElementInfoUtil.getFullyQualifiedText(e);
			}
			return text;
		}

		@Override
		public StyledString getStyledText(Object element) {
			String text = getText(element);
			final StyledString string = new StyledString(text);
			final String namePattern= (fFilter != null) ? fFilter.getPattern() : null;

			// "*" is skipped because it is the pattern substituted for an empty entry. Example:
			// pattern "*ab*" becomes regex "ab", and in "CabX" chars 1..3 are bolded; only the
			// first case-insensitive match is styled.
			if (namePattern != null && !"*".equals(namePattern)) { //$NON-NLS-1$
				try {
					final Pattern ptn = Pattern.compile(toRegex(namePattern), Pattern.CASE_INSENSITIVE);
					final Matcher mt = ptn.matcher(text);
					if (mt.find()) {
						final int start = mt.start();
						final int end = mt.end();
						string.setStyle(start, end - start, fBoldStyler);
					}
				} catch (Exception ex) {

				}
			}
			return string;
		}

		private String toRegex(String pattern) {
			// Leading and trailing asterisks are stripped, listed metacharacters are escaped, '*'
			// becomes ".*" and '?' becomes ".?". Example: "*a*b?.c*" yields "a.*b.?\.c".
			String s = pattern.replaceAll("^\\**", ""); //$NON-NLS-1$ //$NON-NLS-2$
			s = s.replaceAll("\\**$", ""); //$NON-NLS-1$ //$NON-NLS-2$
			final int len = s.length();
			final StringBuilder sb = new StringBuilder(len + 16);
			for (int at = 0; at < len; ++at) {
				final char ch = s.charAt(at);
				switch (ch) {
				case '(':
				case ')':
				case '[':
				case ']':
				case '}':
				case '\\':
				case '|':
				case '.':
				case '^':
				case '$':
				case '+':
					sb.append("\\").append(ch); //$NON-NLS-1$
					break;
				case '*':
				case '?':
					sb.append(".").append(ch); //$NON-NLS-1$
					break;
				default:
					sb.append(ch);
					break;
				}
			}
			return sb.toString();
		}

		Font getBoldFont() {
			if (fBoldFont == null) {
				// Copies each FontData of the dialog area font with the style set to bold. The
				// font is created once and disposed with the provider.
				final Font font= getDialogArea().getFont();
				final FontData[] data= font.getFontData();
				for (int i= 0; i < data.length; i++) {
					data[i].setStyle(SWT.BOLD);
				}
				fBoldFont= new Font(font.getDevice(), data);
			}
			return fBoldFont;
		}


		private StyledString.Styler createBoldStyler() {
			return new StyledString.Styler() {
				@Override
				public void applyStyles(TextStyle textStyle) {
					textStyle.font= getBoldFont();
				}
			};
		}
	}

	/**
	 * DetailsLabelProvider
	 */
	private class ElementDetailsLabelProvider extends LabelProvider {
		/**
		 * Details line label: the extension's container image plus the qualification text.
		 */
		private LocalResourceManager fImageManager= new LocalResourceManager(JFaceResources.getResources());
		ElementDetailsLabelProvider() {
		}

		@Override
		public void dispose() {
			super.dispose();
			fImageManager.dispose();
		}

		@Override
		public Image getImage(Object element) {
			// Without an extension, the base provider's image is used.
			if (element instanceof FindDialogElement && fExtension != null) {
				final ImageDescriptor descriptor= fExtension.getContainerImageDescriptor((FindDialogElement)element);
				if (descriptor != null) {
					return fImageManager.createImage(descriptor);
				}
			}
			return super.getImage(element);
		}
		@Override
		public String getText(Object element) {
			if (element instanceof FindDialogElement)
				return fElementInfoUtil.getQualificationText((FindDialogElement)element);
			return super.getText(element);
		}
	}

	@SuppressWarnings("unused")
	static class ConsistencyRunnable implements IRunnableWithProgress {
		public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		}

		private void refreshSearchIndices(final IProgressMonitor monitor) throws InvocationTargetException {

		}

		/**
		 * reloadCache consults this before running the runnable.
		 */
		static boolean needsExecution() {

			return false;
		}
	}

	private static class ElementInfoUtil {
		final static String CONCAT_STRING= " - "; //$NON-NLS-1$

		ElementInfoUtil() {}

		/**
		 * Example: simple name "Foo", prefix "pkg", container "lib" gives "Foo - pkg - lib". Empty
		 * parts are skipped along with their separator.
		 */
		String getFullyQualifiedText(FindDialogElement element) {
			StringBuilder result = new StringBuilder();
			result.append(element.getSimpleName());

			String text= element.getFullNamePrefix();
			if (text.length() > 0) {
				result.append(CONCAT_STRING);
				result.append(text);
			}
			text= element.getContainerName();
			if (text.length() > 0) {
				result.append(CONCAT_STRING);
				result.append(text);
			}
			return result.toString();
		}

		/**
		 * Like getFullyQualifiedText but without the simple name; "pkg - lib", or just the one
		 * non-empty part, or "" if both are empty.
		 */
		String getQualificationText(FindDialogElement element) {
			StringBuilder result = new StringBuilder();

			String text= element.getFullNamePrefix();
			if (text.length() > 0) {
				result.append(text);
			}
			text= element.getContainerName();
			if (text.length() > 0) {
				if (result.length() > 0)
					result.append(CONCAT_STRING);
				result.append(text);
			}
			return result.toString();
		}
	}

	/**
	 * extension may be null. Selection history is installed only if the extension supports it; the
	 * extension's comparator is used if non-null. The same label provider serves as both the list
	 * labels and the selection decorator.
	 */
	FilteredElementSelectionDialog(Shell shell,
			boolean multi,
			String title,
			IDialogSettings dlgsettings, FindDialogExtension extension) {
		super(shell, multi);

		setTitle(title);

		fExtension= extension;
		if (fExtension != null) {
			if (fExtension.supportSelectionHistory())
				setSelectionHistory(new ElementSelectionHistory());

			this.elementComparator= fExtension.getItemsComparator();
		}

		fElementInfoUtil= new ElementInfoUtil();
		fElementLabelProvider= new ElementLabelProvider();

		setListLabelProvider(fElementLabelProvider);
		setListSelectionLabelDecorator(fElementLabelProvider);
		setDetailsLabelProvider(new ElementDetailsLabelProvider());

		// fall back to the default comparator
		if (this.elementComparator == null)
			this.elementComparator= new ElementComparator();

		fDialogSettings= dlgsettings;
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		// Returns the settings passed to the constructor, which may be null.
		return fDialogSettings;
	}

	@Override
	protected void storeDialog(IDialogSettings settings) {
		super.storeDialog(settings);
		if (fExtension !=null) fExtension.storeDialog(settings);
	}

	@Override
	protected void restoreDialog(IDialogSettings settings) {
		super.restoreDialog(settings);
		if (fExtension !=null) fExtension.restoreDialog(settings);
	}

	@Override
	protected void fillViewMenu(IMenuManager menuManager) {
		super.fillViewMenu(menuManager);
		if (fExtension !=null) fExtension.fillViewMenu(menuManager);
	}

	@Override
	protected Control createExtendedContentArea(Composite parent, int which) {
		Control addition = null;
		if (fExtension != null) {
			addition = fExtension.createContentArea(parent, which);
			if (addition != null) {
				GridData gd= new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan= 2;
				addition.setLayoutData(gd);
			}
		}
		return addition;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void setResult(List newResult) {
		super.setResult(newResult);
	}

	@Override
	public void create() {
		super.create();
	}

	/**
	 * 0 means never opened, 1 means open, 2 means closed. setRawItems uses it to report whether
	 * stored items can still be shown.
	 */
	private int openclosestate= 0;

	@Override
	public int open() {
		openclosestate= 1; // opened
		return super.open();
	}

	@Override
	public boolean close() {
		openclosestate= 2; // closed
		return super.close();
	}

	@Override
	protected ItemsFilter createFilter() {
		// Captures the current version, so a later triggerSearch makes this filter unequal to the
		// next one.
		fFilter= new ElementFilter(fElementFilterVersion);
		return fFilter;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (fExtension != null) {
			final String helpId= fExtension.getHelpId();
			// Attaches the extension's help context to the shell when it provides one.
			if (helpId != null)
				PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, helpId);
		}
	}

	/**
	 * Stores the items, then posts triggerSearch when a live display and shell exist. Returns true
	 * in that case, or when there is no usable shell but the dialog is not closed, since the next
	 * fill still reads rawItems. Returns false otherwise.
	 */
	boolean setRawItems(FindDialogElement[] elements) {
		synchronized (rawItemsLock) {
			rawItems = elements;
		}
		Display display= PlatformUI.getWorkbench().getDisplay();
		if ((display != null) && !display.isDisposed()) {
			Shell activeShell= getShell();
			if ((activeShell != null) && !activeShell.isDisposed()) {
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// the dialog may have been closed meanwhile
						final Shell s= getShell();
						if (s == null || s.isDisposed())
							return;
						triggerSearch();
					}
				});
                return true;
             } else if (openclosestate != 2) {
			   return true;
		    }
		}
		return false;
	}

	@Override
	protected void fillContentProvider(AbstractContentProvider provider,
			ItemsFilter itemsFilter,
			IProgressMonitor progressMonitor)
			throws CoreException {
		FindDialogElement[] local;
		synchronized (rawItemsLock) {
			// Only the reference is read under the lock, so iteration does not block setRawItems;
			// a later swap does not affect this fill.
			local = rawItems;
		}
		if (local == null) {
			local = emptyItems;
		}
		// The cast relies on the filter coming from createFilter.
		final ElementSearchRequestor requestor = new ElementSearchRequestor(provider,
				(ElementFilter)itemsFilter, progressMonitor);
		requestor.searchContent(local);
	}

	@Override
	protected Comparator getItemsComparator() {
		return elementComparator;
	}

	@Override
	public String getElementName(Object item) {
		if (item instanceof FindDialogElement)
			return ((FindDialogElement)item).getSimpleName();
		return EMPTY_NAME;
	}

	private ISelectionStatusValidator getValidator() {
		if (fExtension != null)
			return fExtension.getSelectionValidator();
		return null;
	}

	@Override
	protected IStatus validateItem(Object item) {
		// A null item yields an error status. Otherwise the extension's validator sees a
		// one-element array, and OK is returned when no validator exists.
		if (item == null)
			return new Status(IStatus.ERROR, "com.ti.ccstudio", IStatus.ERROR, EMPTY_NAME, null); //$NON-NLS-1$

		final ISelectionStatusValidator validator= getValidator();
		if (validator != null) {
			final Object[] elements= new Object[] { item };
			return validator.validate(elements);
		}
		return Status.OK_STATUS;
	}

	@Override
	public void reloadCache(boolean checkDuplicates, IProgressMonitor monitor) {
		IProgressMonitor remainingMonitor= monitor;
		// When the runnable is needed it gets 1 unit of the monitor and the cache reload gets 9. A
		// failure or interruption closes the dialog instead of reloading.
		if (ConsistencyRunnable.needsExecution()) {
			try {
				final ConsistencyRunnable runnable= new ConsistencyRunnable();
				runnable.run(new SubProgressMonitor(monitor, 1));
			} catch (InvocationTargetException e) {
				close();
				return;
			} catch (InterruptedException e) {
				close();
				return;
			}
			remainingMonitor= new SubProgressMonitor(monitor, 9);
		}
		super.reloadCache(checkDuplicates, remainingMonitor);
		monitor.done();
	}

	void triggerSearch() {
		// The version is bumped before applyFilter so the new filter is neither equal to nor a
		// sub-filter of the previous one. Both callers post this to the UI thread.
		fElementFilterVersion++;
		applyFilter();
	}
}
