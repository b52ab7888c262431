package com.ti.ccstudio.ui.dialogs;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.List;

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
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.dialogs.SearchPattern;

/**
 * A class which is based on FilteredItemsSelectionDialog from
 * org.eclipse.ui.dialogs
 */
class FilteredElementSelectionDialog extends
        FilteredItemsSelectionDialog
{

	/**
	 * Name returned for items that are not dialog elements
	 */
	final static String EMPTY_NAME = ""; //$NON-NLS-1$

	private final int fElementKinds;
	private IDialogSettings fDialogSettings;

	/**
	 * Optional extension customizing this dialog (content, menus, history,
	 * validation, sorting)
	 */
	final FindDialogExtension fExtension;

	final ElementInfoUtil fElementInfoUtil;

	private final ElementLabelProvider fElementLabelProvider;

	private Comparator<FindDialogElement> elementComparator;

	/**
	 * Default comparator: simple name, then full name prefix, then category,
	 * then container name
	 */
	static class ElementComparator implements Comparator<FindDialogElement>
	{

		public int compare(FindDialogElement leftInfo,
		                   FindDialogElement rightInfo)
		{

			// compare names first
			int result =
			             compareName(leftInfo.getSimpleName(),
			                         rightInfo.getSimpleName());
			// Names equal ignoring case fall through to the prefix, category and container keys,
			// so those keys only decide ties of the simple name.
			if (result != 0)
			{
				return result;
			}
			// if names are the same, compare more
			result = compareFullNamePrefix(leftInfo, rightInfo);
			if (result != 0)
			{
				return result;
			}
			result = compareCategory(leftInfo, rightInfo);
			if (result != 0)
			{
				return result;
			}
			// if category is the same, compare more
			return compareContainerName(leftInfo, rightInfo);
		}

		/**
		 * Compares the categories of the two elements, lower categories first.
		 * 
		 * @param leftInfo
		 * @param rightInfo
		 * @return int
		 */
		private static int compareCategory(FindDialogElement leftInfo,
		                                   FindDialogElement rightInfo)
		{
			int leftCategory = leftInfo.getCategory();
			int rightCategory = rightInfo.getCategory();
			if (leftCategory < rightCategory)
			{
				return -1;
			}
			else if (leftCategory > rightCategory)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}

		/**
		 * Return <code>true</code> if the given character is lowercase.
		 * For non-letter characters, this method returns <code>true</code>.
		 * 
		 * @param ch the character to be tested
		 * @return <code>true</code> if the given character is lower case
		 *         letter or not a letter
		 */
		static boolean isLowerCase(char ch)
		{
			// A character counts as lower case when lowering it leaves it unchanged, so digits,
			// '_' and other non-letters count as lower case too.
			if (Character.toLowerCase(ch) == ch)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		/**
		 * Compares two names ignoring case; names equal ignoring case are
		 * ordered with an upper case first character first, then
		 * lexicographically.
		 * 
		 * @param leftString
		 * @param rightString
		 * @return int
		 */
		private static int compareName(String leftString, String rightString)
		{
			int result = leftString.compareToIgnoreCase(rightString);
			// An empty right name can only tie an empty left name here, so returning before
			// charAt(0) keeps two empty names from throwing.
			if (result != 0
			    || rightString.length() == 0)
			{
				return result;
			}
			// On a case-insensitive tie the name starting with upper case sorts first: "Foo"
			// before "foo", giving -1 for ("Foo", "foo").
			if (isLowerCase(leftString.charAt(0))
			    && !isLowerCase(rightString.charAt(0)))
			{
				return 1;
			}
			else if (isLowerCase(rightString.charAt(0))
			         && !isLowerCase(leftString.charAt(0)))
			{
				return -1;
			}
			else
			{
				// Both first characters have the same case, so the exact comparison settles the
				// rest, for example "FOo" against "Foo".
				return leftString.compareTo(rightString);
			}
		}

		/**
		 * @param leftInfo
		 * @param rightInfo
		 * @return int
		 */
		private static int compareFullNamePrefix(FindDialogElement leftInfo,
		                                         FindDialogElement rightInfo)
		{
			String leftString = leftInfo.getFullNamePrefix();
			String rightString = rightInfo.getFullNamePrefix();
			int leftLength = leftString.length();
			int rightLength = rightString.length();

			// Elements without a prefix sort before those with one, so ("", "a.b") gives -1, and
			// two empty prefixes count as equal.
			if (leftLength == 0
			    && rightLength > 0)
			{
				return -1;
			}
			else if (leftLength == 0
			         && rightLength == 0)
			{
				return 0;
			}
			else if (leftLength > 0
			         && rightLength == 0)
			{
				return 1;
			}
			return compareName(leftString, rightString);
		}

		/**
		 * If all methods above didn't match compare the containers
		 * 
		 * @param leftInfo
		 * @param rightInfo
		 * @return
		 */
		private static int compareContainerName(FindDialogElement leftInfo,
		                                        FindDialogElement rightInfo)
		{
			// Container names compare case-sensitively; the default getContainerName returns "",
			// so elements that override nothing compare as equal here.
			return leftInfo.getContainerName().compareTo(rightInfo.getContainerName());
		}

	}

	/**
	 * The dialog page's filter, computed by
	 * {@link #createFilter()}
	 */
	private ElementFilter fFilter;

	/**
	 * The version of the filter. It is incremented whenever a new search is
	 * triggered, so that filters of different versions are never treated as
	 * equal or as sub filters.
	 */
	private int fElementFilterVersion = 0;

	/**
	 * The element kinds value only reaches ElementFilter, which keeps the comparator and history
	 * setup below independent of it.
	 */
	FilteredElementSelectionDialog(Shell shell,
	                                          boolean multi,
	                                          String title,
	                                          int elementKinds,
	                                          IDialogSettings dlgsettings,
	                                          FindDialogExtension extension)
	{
		super(shell, multi);

		setTitle(title);

		fElementKinds = elementKinds;
		fExtension = extension;

		if (fExtension != null)
		{
			if (fExtension.supportSelectionHistory())
			{
				setSelectionHistory(new ElementSelectionHistory());
			}
			// An extension may return null here; the default ElementComparator is then installed
			// further down.
			elementComparator = extension.getItemsComparator();
		}

		fElementInfoUtil = new ElementInfoUtil();
		fElementLabelProvider = new ElementLabelProvider();
		// The same provider instance serves both list labels and the selection decorator, so its
		// image manager and bold font are shared by both.
		setListLabelProvider(fElementLabelProvider);
		setListSelectionLabelDecorator(fElementLabelProvider);

		setDetailsLabelProvider(new ElementDetailsLabelProvider());

		if (elementComparator == null)
		{
			elementComparator = new ElementComparator();
		}

		this.fDialogSettings = dlgsettings;

	}

	protected IDialogSettings getDialogSettings()
	{
		return fDialogSettings;
	}

	@Override
	protected void storeDialog(IDialogSettings settings)
	{
		super.storeDialog(settings);

		if (fExtension != null)
		{
			fExtension.storeDialog(settings);
		}
	}

	@Override
	protected void restoreDialog(IDialogSettings settings)
	{
		super.restoreDialog(settings);

		if (fExtension != null)
		{
			fExtension.restoreDialog(settings);
		}
	}

	@Override
	protected void fillViewMenu(IMenuManager menuManager)
	{
		super.fillViewMenu(menuManager);
		if (fExtension != null)
		{
			fExtension.fillViewMenu(menuManager);
		}
	}

	protected Control createExtendedContentArea(Composite parent)
	{
		Control addition = null;
		if (fExtension != null)
		{
			addition = fExtension.createContentArea(parent);

			if (addition != null)
			{

				// Span 2 makes the extension's control fill a full row of a two-column grid.
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 2;
				addition.setLayoutData(gd);
			}

		}
		return addition;
	}

	protected void setResult(List newResult)
	{
		super.setResult(newResult);
	}

	public void create()
	{
		super.create();
	}

	public int open()
	{
		// Set before super.open(), because open() blocks until the dialog closes and setRawItems
		// may be called from other threads meanwhile.
		openclosestate = 1;
		return super.open();
	}

	// 0 = never opened, 1 = opened, 2 = closed
	private int openclosestate = 0;

	public boolean close()
	{
		openclosestate = 2;
		return super.close();
	}

	protected ItemsFilter createFilter()
	{
		// Each filter takes the current version, so filters created after triggerSearch never
		// count as equal to or sub filters of older ones.
		fFilter = new ElementFilter(fElementKinds,
		                                fElementFilterVersion);
		return fFilter;
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		if (fExtension != null)
		{
			String helpId = fExtension.getHelpId();
			if (helpId != null)
			{
				PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, helpId);
			}
		}
	}

	/**
	 * rawItems is written by setRawItems and read in fillContentProvider on the search job thread,
	 * so both accesses go through this lock.
	 */
	private Object rawItemsLock = new Object();
	private final static FindDialogElement[] emptyItems = new FindDialogElement[0];
	private FindDialogElement[] rawItems = emptyItems;

	boolean setRawItems(FindDialogElement[] rawItemsF)
	{

		synchronized (rawItemsLock)
		{
			// Items are stored before the display and shell checks, so elements given before
			// open() are picked up by the first search.
			rawItems = rawItemsF;
		}

		final Display display = PlatformUI.getWorkbench().getDisplay();

		if (display == null
		    || display.isDisposed())
		{
			return false;
		}

		final Shell currentShell = getShell();

		if (currentShell == null
		    || currentShell.isDisposed())
		{
			// Without a shell the items stay stored; only a closed dialog reports false, so
			// callers can tell the items will never be shown.
			if (openclosestate == 2)
			{
				return false;
			}
			else
			{
				return true;
			}
		}

		// The search is restarted on the UI thread because triggerSearch touches the dialog; the
		// shell is checked again because it may close before the runnable runs.
		display.asyncExec(new Runnable()
		{

			public void run()
			{
				final Shell shellF = getShell();

				if (shellF == null
				    || shellF.isDisposed())
				{
					return;
				}

				triggerSearch();
			}
		});

		return true;
	}

	protected void fillContentProvider(AbstractContentProvider contentProvider,
	                                   ItemsFilter itemsFilter,
	                                   IProgressMonitor progressMonitor) throws CoreException
	{
		FindDialogElement[] rawItemsF;

		synchronized (rawItemsLock)
		{
			rawItemsF = rawItems;
		}

		// A null array from setRawItems becomes empty here, which lets an extension fill the
		// content instead.
		if (rawItemsF == null)
		{
			rawItemsF = emptyItems;
		}

		ElementSearchRequestor requestor =
		                                   new ElementSearchRequestor(contentProvider,
		                                                              (ElementFilter) itemsFilter,
		                                                              progressMonitor);

		requestor.searchContent(rawItemsF);
	}

	protected Comparator getItemsComparator()
	{
		return elementComparator;
	}

	public String getElementName(Object item)
	{
		String text = EMPTY_NAME;

		if (item instanceof FindDialogElement)
		{
			text = ((FindDialogElement) item).getSimpleName();
		}

		return text;
	}

	private ISelectionStatusValidator getValidator()
	{
		if (fExtension != null)
		{
			return fExtension.getSelectionValidator();
		}
		else
		{
			return null;
		}
	}

	protected IStatus validateItem(Object item)
	{
		if (item == null)
		{
			// A null item gives an ERROR status with an empty message, so nothing is chosen.
			return new Status(IStatus.ERROR,
			                  "com.ti.ccstudio.ui", IStatus.ERROR, //$NON-NLS-1$
			                  EMPTY_NAME,
			                  null);
		}

		ISelectionStatusValidator validator = getValidator();

		if (validator != null)
		{
			// The validator is handed a one-element array holding only the item being checked.
			Object[] selection = new Object[1];
			selection[0] = item;

			return validator.validate(selection);
		}

		return Status.OK_STATUS;
	}

	static class ConsistencyRunnable implements IRunnableWithProgress
	{

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException

		{
			refreshSearchIndices(monitor);
		}

		static boolean needsExecution()
		{
			return (false);
		}

		private void refreshSearchIndices(IProgressMonitor monitor) throws InvocationTargetException
		{
		}

	}

	public void reloadCache(boolean checkDuplicates,
	                        IProgressMonitor monitor)
	{

		IProgressMonitor remainingMonitor;

		// needsExecution always returns false, so the whole monitor passes straight to the
		// superclass.
		if (ConsistencyRunnable.needsExecution())
		{

			// reload cache
			try
			{
				ConsistencyRunnable runnable = new ConsistencyRunnable();
				runnable.run(new SubProgressMonitor(monitor, 1));
			}
			catch (InvocationTargetException e)
			{
				// if execution failed, don't reload the cache, but close
				close();
				return;
			}
			catch (InterruptedException e)
			{
				// reload was canceled
				close();
				return;
			}
			// The index refresh took 1 unit, so 9 are left for the cache reload, assuming the
			// caller started a task of 10 units.
			remainingMonitor = new SubProgressMonitor(monitor, 9);
		}
		else
		{
			remainingMonitor = monitor;
		}

		super.reloadCache(checkDuplicates, remainingMonitor);
		monitor.done();
	}

	private class ElementLabelProvider
	    extends
	    LabelProvider
	    implements
	    ILabelDecorator,
	    DelegatingStyledCellLabelProvider.IStyledLabelProvider
	{

		private LocalResourceManager fImageManager;
		private Font fBoldFont;
		private StyledString.Styler fBoldStyler;

		private StyledString.Styler fBoldQualifierStyler;

		ElementLabelProvider()
		{
			super();
			fImageManager =
			                new LocalResourceManager(JFaceResources.getResources());

			fBoldStyler = createBoldStyler();
			fBoldQualifierStyler = createBoldQualifierStyler();
		}

		public void dispose()
		{
			super.dispose();

			fImageManager.dispose();

			if (fBoldFont != null)
			{
				fBoldFont.dispose();
				fBoldFont = null;
			}

		}

		public Image getImage(Object element)
		{
			if (element instanceof FindDialogElement)
			{
				ImageDescriptor descriptor =
				                             ((FindDialogElement) element).getImageDescriptor();
				if (descriptor != null)
				{
					return fImageManager.createImage(descriptor);
				}
			}

			return super.getImage(element);
		}

		public String getText(Object element)
		{
			if (element instanceof FindDialogElement)
			{
				FindDialogElement e = (FindDialogElement) element;

				// Duplicate simple names are shown fully qualified so the entries can be told
				// apart in the list.
				if (isDuplicateElement(element))
				{
					return fElementInfoUtil.getFullyQualifiedText(e);
				}
				else
				{
					return e.getSimpleName();
				}
			}
			return super.getText(element);
		}

		public Image decorateImage(Image image, Object element)
		{
			return image;

		}

		public String decorateText(String text, Object element)
		{
			if (element instanceof FindDialogElement)
			{
				FindDialogElement e = (FindDialogElement) element;
				return fElementInfoUtil.getFullyQualifiedText(e);
			}
			return text;
		}

		public StyledString getStyledText(Object element)
		{
			String text = getText(element);
			StyledString string = new StyledString(text);

			// index is computed but unused; the styled string carries no extra styling.
			int index = text.indexOf(ElementInfoUtil.CONCAT_STRING);
			return string;
		}

		private void markMatchingRegions(StyledString string,
		                                 int index,
		                                 int[] matchingRegions,
		                                 StyledString.Styler styler)
		{
			if (matchingRegions == null)
				return;

			int startPos = -1;
			int length = 0;
			// matchingRegions holds (offset, length) pairs; adjacent pairs are joined, e.g.
			// {0,2,2,3} styles a single run from index+0 with length 5.
			for (int i = 0; i + 1 < matchingRegions.length; i = i + 2)
			{
				if (startPos == -1)
				{
					startPos = index + matchingRegions[i];
				}

				if (i + 2 < matchingRegions.length &&
				    matchingRegions[i]
				            + matchingRegions[i + 1]
				    == matchingRegions[i + 2])
				{
					length += matchingRegions[i + 1];
				}
				else
				{
					string.setStyle(startPos, length + matchingRegions[i + 1],
					                styler);
					startPos = -1;
					length = 0;
				}
			}
		}

		Font getBoldFont()
		{
			if (fBoldFont == null)
			{
				// Built lazily from the dialog area font, because the dialog area does not exist
				// yet when the provider is constructed; disposed in dispose().
				Font initialFont = getDialogArea().getFont();
				FontData[] data = initialFont.getFontData();
				for (int i = 0; i < data.length; i++)
					data[i].setStyle(SWT.BOLD);

				fBoldFont = new Font(initialFont.getDevice(), data);
			}

			return fBoldFont;
		}

		private StyledString.Styler createBoldStyler()
		{
			return new StyledString.Styler()
			{

				public void applyStyles(TextStyle textStyle)
				{
					textStyle.font = getBoldFont();
				}
			};
		}

		private StyledString.Styler createBoldQualifierStyler()
		{
			return new StyledString.Styler()
			{

				public void applyStyles(TextStyle textStyle)
				{
					// The qualifier style is applied first so the bold font set next replaces its
					// font and leaves the qualifier colour.
					StyledString.Styler qualifierStyler = StyledString.QUALIFIER_STYLER;
					qualifierStyler.applyStyles(textStyle);
					textStyle.font = getBoldFont();
				}
			};
		}
	}

	private class ElementDetailsLabelProvider
	    extends
	    LabelProvider
	{

		private LocalResourceManager fImageManager;

		ElementDetailsLabelProvider()
		{
			super();
			fImageManager =
			                new LocalResourceManager(JFaceResources.getResources());
		}

		public void dispose()
		{
			super.dispose();
			fImageManager.dispose();
		}

		public Image getImage(Object element)
		{
			if (element instanceof FindDialogElement)
			{
				if (fExtension != null)
				{
					ImageDescriptor descriptor =
					                             fExtension.getContainerImageDescriptor((FindDialogElement) element);
					if (descriptor != null)
					{
						return fImageManager.createImage(descriptor);
					}
				}
			}

			return super.getImage(element);
		}

		public String getText(Object element)
		{
			if (element instanceof FindDialogElement)
			{
				return fElementInfoUtil.getQualificationText((FindDialogElement) element);
			}
			return super.getText(element);
		}
	}

	private static class ElementInfoUtil
	{
		static final String CONCAT_STRING = " - "; //$NON-NLS-1$

		String getFullyQualifiedText(FindDialogElement element)
		{
			StringBuilder result = new StringBuilder();
			result.append(element.getSimpleName());

			String part = element.getFullNamePrefix();
			if (part.length() > 0)
			{
				result.append(CONCAT_STRING);
				result.append(part);
			}
			part = element.getContainerName();
			if (part.length() > 0)
			{
				result.append(CONCAT_STRING);
				result.append(part);
			}

			return result.toString();
		}

		/**
		 * Prefix and container are joined with " - " only when both are present, e.g. "a.b - lib";
		 * with both empty the result is "".
		 */
		String getQualificationText(FindDialogElement element)
		{
			StringBuilder result = new StringBuilder();

			String part = element.getFullNamePrefix();
			if (part.length() > 0)
			{
				result.append(part);
			}
			part = element.getContainerName();
			if (part.length() > 0)
			{
				if (result.length() > 0)
				{
					result.append(CONCAT_STRING);
				}
				result.append(part);
			}

			return result.toString();
		}

	}

	/**
	 * <p>
	 * A filter for the element selection dialog. It matches the simple name of
	 * each element against the dialog's pattern and carries a version, so that
	 * filters created for different searches are never considered equal.
	 * </p>
	 */
	private class ElementFilter
	    extends
	    ItemsFilter
	{

		private boolean fMatchEverything = false;
		private final int fFilterVersion;

		/**
		 * Creates <code>ElementFilter</code>. An empty pattern is replaced by
		 * <code>*</code>.
		 * 
		 * @param typesMask the kind mask (currently not used)
		 * @param filterVersion the version of the filter
		 */
		ElementFilter(int typesMask, int filterVersion)
		{
			// The kind mask is not used; only the simple name is matched.
			super(new SearchPattern());
			fFilterVersion = filterVersion;

			// TODO: support mask fields
			String pattern = patternMatcher.getPattern();

			// An empty pattern becomes "*" so that every element is listed before anything is
			// typed.
			if (pattern.length() == 0)
			{
				patternMatcher.setPattern("*"); //$NON-NLS-1$
			}
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * The given filter is a sub filter only when it is of the same type as
		 * this filter, has the same version and is otherwise a sub filter.
		 * </p>
		 */
		public boolean isSubFilter(ItemsFilter filter)
		{
			if (!(filter instanceof ElementFilter))
			{
				return false;
			}
			ElementFilter elementfilter = (ElementFilter) filter;

			// Different versions are never sub filters, so after triggerSearch the dialog searches
			// again rather than narrowing old results.
			if (fFilterVersion != elementfilter.getFilterVersion())
			{
				return false;
			}

			return super.isSubFilter(elementfilter);
		}

		/**
		 * {@inheritDoc}
		 * <p>
		 * The given filter equals this filter when the given filter is of the same
		 * type as this filter, has the same version as this filter and is otherwise
		 * equal.
		 * </p>
		 */
		public boolean equalsFilter(ItemsFilter iFilter)
		{
			if (!(iFilter instanceof ElementFilter))
			{
				return false;
			}

			ElementFilter elementfilter = (ElementFilter) iFilter;

			if (!getPattern().equals(elementfilter.getPattern()))
			{
				return false;
			}

			if (fFilterVersion != elementfilter.getFilterVersion())
			{
				return false;
			}

			return super.equalsFilter(iFilter);
		}

		/**
		 * @return the filter version
		 */
		int getFilterVersion()
		{
			return fFilterVersion;
		}

		void setMatchEverythingMode(boolean matchEverything)
		{
			fMatchEverything = matchEverything;
		}

		public boolean isConsistentItem(Object item)
		{
			// Every item is treated as consistent, so cached results are never dropped because of
			// staleness.
			return true;
		}

		public boolean matchItem(Object item)
		{
			if (fMatchEverything)
			{
				return true;
			}

			if (!(item instanceof FindDialogElement))
			{
				return false;
			}

			FindDialogElement element = (FindDialogElement) item;

			return matches(element.getSimpleName());
		}

		/**
		 * Returns whether this filter matches the given item. This is the case
		 * when the pattern matches the name.
		 * 
		 * @param item the item to test
		 * @return <code>true</code> if this filter matches the given item,
		 *         <code>false</code> otherwise
		 */
		public boolean matchesRawNamePattern(Object item)
		{
			return super.matchesRawNamePattern(item);
		}

		/**
		 * Returns whether this filter matches the given text. This is the case
		 * when the pattern matches the text.
		 * 
		 * @param text the text to test
		 * @return <code>true</code> if this filter matches the given text,
		 *         <code>false</code> otherwise
		 */
		protected boolean matches(String text)
		{
			return super.matches(text);
		}

	}

	/**
	 * <p>
	 * Search requestor for all elements.
	 * </p>
	 * <p>
	 * It implements {@link FindDialogExtension.IFill} so that the extension can
	 * also supply elements.
	 * </p>
	 */
	private class ElementSearchRequestor
	    implements
	    FindDialogExtension.IFill
	{

		private volatile boolean fStop;

		private final AbstractContentProvider fContentProvider;

		private final ElementFilter elementFilter;

		private final IProgressMonitor progressMonitor;

		/**
		 * Creates a <code>ElementSearchRequestor</code> which adds elements to
		 * the given content provider and filters them by the given filter.
		 * 
		 * @param contentProvider the content provider
		 * @param filter the item filter
		 * @param progressMonitor the progress monitor
		 */
		ElementSearchRequestor(AbstractContentProvider contentProvider,
		                           ElementFilter filter,
		                           IProgressMonitor progressMonitor)
		{
			fContentProvider = contentProvider;

			elementFilter = filter;

			this.progressMonitor = progressMonitor;

		}

		void searchContent(FindDialogElement[] rawItems)
		{
			progressMonitor.beginTask("Searching", 100); //$NON-NLS-1$

			// without raw items, the extension fills the content itself
			if (fExtension == null
			    || rawItems.length != 0)
			{
				// One tick per 1% of the items: 250 items give work 2 and a tick every second
				// item; with fewer than 100 items work is 0 and no ticks are reported.
				int work = rawItems.length / 100;

				int i = 0;
				while (i < rawItems.length
				       && !progressMonitor.isCanceled())
				{
					acceptMatch(rawItems[i]);
					if (work != 0
					    && (i + 1) % work == 0)
					{
						progressMonitor.worked(1);
					}
					i++;
				}
			}
			else
			{
				fExtension.fillContent(this);
			}

			progressMonitor.done();

		}

		public void acceptMatch(FindDialogElement match)
		{
			if (fStop)
			{
				return;
			}

			if (progressMonitor != null
			    && progressMonitor.isCanceled())
			{
				return;
			}

			fContentProvider.add(match, elementFilter);
		}

		public void progressWorked(int work)
		{
			if (progressMonitor != null)
			{
				progressMonitor.worked(work);
			}
		}

		public boolean isProgressCanceled()
		{
			if (progressMonitor != null)
			{
				return progressMonitor.isCanceled();
			}
			else
			{
				return false;
			}
		}

		public void requestRefresh()
		{

			if (progressMonitor != null
			    && progressMonitor.isCanceled())
			{
				return;
			}

			// If this requestor's filter is still current, a plain refresh is enough; otherwise a
			// newer filter exists and a fresh search with a new version is started on the UI
			// thread.
			if (fFilter == elementFilter)
			{
				FilteredElementSelectionDialog.this.scheduleRefresh();
			}
			else
			{
				final Display display = PlatformUI.getWorkbench().getDisplay();

				if (display == null
				    || display.isDisposed())
				{
					return;
				}

				final Shell currentShell = getShell();

				if (currentShell == null
				    || currentShell.isDisposed())
				{
					return;
				}

				display.asyncExec(new Runnable()
				{

					public void run()
					{
						final Shell shellF = getShell();

						if (shellF == null
						    || shellF.isDisposed())
						{
							return;
						}

						triggerSearch();
					}
				});

			}
		}

	}

	void triggerSearch()
	{
		// The version is bumped first so the filter applyFilter creates neither equals nor is a
		// sub filter of earlier filters.
		fElementFilterVersion++;

		applyFilter();
	}

	/**
	 * The history of selected elements.
	 * <p>
	 * Delegate store of states to extension (if provided).
	 * </p>
	 */
	class ElementSelectionHistory
	    extends
	    SelectionHistory
	{

		@Override
		public synchronized void accessed(Object object)
		{
			super.accessed(object);
		}

		@Override
		public synchronized boolean remove(Object element)
		{
			return super.remove(element);
		}

		@Override
		public void load(IMemento memento)
		{
			super.load(memento);
		}

		@Override
		public void save(IMemento memento)
		{
			// History is saved only when the dialog was closed with OK, so a cancelled dialog does
			// not keep its accesses.
			if (getReturnCode() == Window.OK)
			{
				super.save(memento);
			}
		}

		/**
		 * With no extension nothing can be restored, so stored entries come back as null.
		 */
		protected Object restoreItemFromMemento(IMemento element)
		{
			if (fExtension != null)
			{
				return fExtension.restoreItemFromMemento(element);
			}
			else
			{
				return null;
			}
		}

		protected void storeItemToMemento(Object item, IMemento element)
		{
			if (fExtension != null)
			{
				fExtension.storeItemToMemento(item, element);
			}
		}
	}

}
