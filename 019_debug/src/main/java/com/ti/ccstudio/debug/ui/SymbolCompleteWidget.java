/*
 * Provides a single-line expression field with symbol completion, an error marker and a history
 * drop-down. Pressing Enter in the field, or selecting there, hands its text to the go-to handler.
 * The handler's done callback either shows the error marker or, on success, records the expression
 * in a history kept in the plugin's preference store. Each history is one comma-separated string
 * under a key built from a fixed prefix, the preference key or widget id, and the current CPU when
 * one is known. createControl must run before any method that touches the controls.
 */
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.debug.engine.IExpressionEvaluator;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SymbolCompleteWidget implements SymbolCompletionProvider.ILazyExpressionEvaluator {

	/* history keys are composed as <SAVED_EXPRESSIONS>SEPARATOR<id>SEPARATOR<cpu> */
	private static String SEPARATOR = "<seperator>";

	/**
	 * Preference name passed to the key provider to ask for the history key; a null answer falls
	 * back to fId.
	 */
	public static String HISTORY_PREF = "history";
	 
	private static final String SAVED_EXPRESSIONS = "symbolAutoCompleteHistory";
	/**
	 * Only id for which getButton returns a control.
	 */
	public static int HISTORY_BUTTON_ID = 0;
	/**
	 * Upper bound on stored entries; the oldest entries are dropped once a new one pushes the list
	 * past 15.
	 */
	private static final int MAX_SAVED_EXPRESSIONS = 15;

	private Text fExpression;

	/**
	 * Set only after queued events have run (see focusGained), so a click that gives the field
	 * focus still sees false in mouseDown.
	 */
	private boolean fExpressionHasFocus = false;

	/**
	 * Captured in mouseDown so mouseUp can tell a focusing click from a click inside an already
	 * focused field.
	 */
	private boolean hadFocusOnMousedown = false;

	private Button fHistoryButton;

	private Composite fComposite;
	private Menu fHistoryMenu;

	protected static int ID_GO_NEW_TAB = 2000;

	private String fId = null; 
	private IThreadDMContextProvider fContextProvider;
	private IGoToAddressHandler fGoToAddressHandler;

	private IPreferenceKeyProvider fPreferenceKeyProvider = null;
	
	private Image fHistoryDisabledimage;
	private Image fHistoryEnabledimage;
	private ControlDecoration fWrongExpression;
	private SymbolCompletionProvider fSymbolCompletionProvider;
	
	/**
	 * True while the field shows the hint text; the first edit or focus clears it.
	 */
	private boolean fShowExpressionHint = true;
	
	/**
	 * Maps a preference name to a store key; may return null, in which case the widget id is used.
	 */
	public interface IPreferenceKeyProvider {
		public String getKey(String preference);
	}
	 
	public interface IGoToAddressHandler {
		/** handle the absolute expression*/
		public void performGo(String expression, IGoToAddressCompleteHandler handler);
	}
	
	/**
	 * Supplies the current thread context on demand; it may return null, which disables the CPU
	 * part of history keys and expression evaluation.
	 */
	public interface IThreadDMContextProvider{
		public ThreadDMContext get();
	}
	
	public SymbolCompleteWidget(String id, IThreadDMContextProvider contextProvider, IGoToAddressHandler goToAddressHandler) {
		this(id, contextProvider, goToAddressHandler, null);
	}
	
	/**
	 * Only stores the collaborators; no controls exist until createControl is called. Any of the
	 * providers and the handler may be null.
	 */
	public SymbolCompleteWidget(String id, IThreadDMContextProvider contextProvider, IGoToAddressHandler goToAddressHandler, IPreferenceKeyProvider preferenceKeyProvider) {
		fContextProvider = contextProvider;
		fId = id;
		fGoToAddressHandler = goToAddressHandler;
		fPreferenceKeyProvider = preferenceKeyProvider;
	}

	public Control createControl(Composite parent) {
		fComposite = new Composite(parent, SWT.NONE);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(fComposite, ".GoToAddressComposite_context"); //$NON-NLS-1$

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.horizontalSpacing = 0;
		fComposite.setLayout(layout);
		fComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		fExpression = createExpressionField(fComposite);
		// The hint is set before the modify listener is added, so this setText does not clear
		// fShowExpressionHint.
		fExpression.setText(CCSDebugUIMessages.SymbolCompleteWidget_expressionHint);

		fExpression.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				handleSelection();
			}

			public void widgetSelected(SelectionEvent e) {
				handleSelection();
			}

			// Selects all so the next typing replaces the expression. Without a go-to handler
			// nothing is evaluated or stored.
			private void handleSelection(){
					String expr = fExpression.getText();
					fExpression.selectAll();
					fExpression.setToolTipText(expr);
	
					if (fGoToAddressHandler != null){
						String key = null;
						if (fPreferenceKeyProvider != null)
							key = fPreferenceKeyProvider.getKey(HISTORY_PREF);
						if (key == null)
							key = fId;

						// The history key is resolved now, but addToHistory adds the CPU part only
						// when done runs, from the context current at that time.
						final String keyFinal = key;
						
						fGoToAddressHandler.performGo(expr, new IGoToAddressCompleteHandler() {
							public void done(IStatus status) {
								handleExpressionStatus(status);
								if (status.isOK()){
									addToHistory(keyFinal, expr);
								}
							}
						});
					}					
				}
			});

		fExpression.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				fExpression.selectAll();
				// Deferred so focus handling, including the mouse events of the focusing click,
				// finishes before the flag flips and the hint is removed. Clearing the text fires
				// the modify listener, which also resets the hint flag.
				fExpression.getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								fExpressionHasFocus = true;						
								if (fShowExpressionHint){
									fExpression.setText(""); //$NON-NLS-1$
									fShowExpressionHint = false;
								}
							}
						});
			}

			public void focusLost(FocusEvent e) {
				fExpression.clearSelection();
				fExpressionHasFocus = false;
			}

		});

		fExpression.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				hadFocusOnMousedown = fExpressionHasFocus;
			}

			public void mouseUp(MouseEvent e) {
				// A click that brings focus selects the whole text, unless the user dragged a
				// selection; clicks in an already focused field place the caret normally.
				if (fExpression.getSelectionCount() == 0 && !hadFocusOnMousedown) {
					fExpression.selectAll();
				}
			}
		});

		// Any edit ends the 'text hint' and hides the error decoration
		fExpression.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fShowExpressionHint = false;
				// fWrongExpression already exists here because createExpressionField builds it
				// before any text is set.
				if(fWrongExpression.isVisible()) {
					fWrongExpression.hide();
				}
			}
		});
		
		fHistoryButton = new Button(fComposite, SWT.NONE);
		// Fixed 22x22 pixel cell in the second grid column, beside the expression field.
		GridData gd = new GridData(22, 22);
		gd.horizontalIndent = 0;
		gd.verticalIndent = 0;
		fHistoryButton.setLayoutData(gd);
		ImageDescriptor imageDescriptor = CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/history.gif"); //$NON-NLS-1$
		if (imageDescriptor != null) {
			fHistoryEnabledimage = new Image(fHistoryButton.getDisplay(), imageDescriptor.getImageData());
			fHistoryButton.setImage(fHistoryEnabledimage);
		}
		imageDescriptor = CCSDebugUIPlugin.getImageDescriptor("icons/dlcl16/history.gif"); //$NON-NLS-1$
		if (imageDescriptor != null)
			fHistoryDisabledimage = new Image(fHistoryButton.getDisplay(), imageDescriptor.getImageData());
		// Starts disabled; it becomes usable once history is added, or through updateButtons or
		// setEnabled when stored history exists.
		setHistoryControlEnabled(false); 
		fHistoryButton.setToolTipText(CCSDebugUIMessages.MemoryRendering_showAddress_tooltip);

		fHistoryButton.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						fetchHistory();
					}

					public void widgetDefaultSelected(SelectionEvent e) {
						fetchHistory();
					}

					// Reads the stored history on every press and builds a new popup menu from it,
					// most recent first.
					private void fetchHistory() {
						String[] historyItems = getHistory();

						fHistoryMenu = new Menu(fHistoryButton.getShell(), SWT.POP_UP);

						for (String history : historyItems) {
							final MenuItem item = new MenuItem(fHistoryMenu, SWT.PUSH);
							item.setText(history);
							item.addSelectionListener(new SelectionListener() {
										public void widgetSelected(SelectionEvent e) {
											handleHistorySelection();
										}

										public void widgetDefaultSelected(SelectionEvent e) {
											handleHistorySelection();
										}

										// Runs the chosen expression again without adding it to
										// history, since it is already stored. setText fires the
										// modify listener, which hides any old error before the
										// new status arrives.
										private void handleHistorySelection() {
											String expression = item.getText();
											
											fSymbolCompletionProvider.setProposalText(expression);
											fExpression.setText(expression);
											fExpression.setToolTipText(expression);
											fExpression.setFocus();

											if (fGoToAddressHandler != null){
												fGoToAddressHandler.performGo(expression, new IGoToAddressCompleteHandler() {
													public void done(IStatus status) {
														handleExpressionStatus(status);
													}
												});					
											}											
										}
									});

						}

						// show the menu
						Point loc = fHistoryButton.getLocation();
						// Places the menu just under the button's bottom-left corner, one pixel to
						// the left, mapping from the parent's coordinates to display coordinates.
						Rectangle rect = fHistoryButton.getBounds();
						Point mLoc = new Point(loc.x - 1, loc.y + rect.height);
						fHistoryMenu.setLocation(fHistoryButton.getShell().getDisplay().map(fHistoryButton.getParent(), null, mLoc));
						fHistoryMenu.setVisible(true);
					}
				});
		return fComposite;
	}

	/**
	 * Example: stored "a,b,c" and expr "b" gives list [a,b,c], then [a,c], then [b,a,c], saved as
	 * "b,a,c". A repeat moves to the top instead of appearing twice. key must already be the full
	 * context key.
	 */
	private void addToHistoryPersistence(String key, String expr) {
		//get the existing history
		IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
		String currentExpressions = store.getString(key);
		// split the existing history into one array
		StringTokenizer st = new StringTokenizer(currentExpressions, ","); //$NON-NLS-1$
		st.countTokens();
		ArrayList<String> list = new ArrayList<String>();

		while (st.hasMoreElements()) {
			String expression = (String) st.nextElement();
			list.add(expression);
		}

		// if it exists in the current history, remove it
		if (list.contains(expr))
			list.remove(expr);

		//insert at top of list
		list.add(0, expr);

		//enforce maximum history
		while (list.size() > MAX_SAVED_EXPRESSIONS) {
			//remove the oldest
			list.remove(list.size() - 1);
		}

		// now save the history again
		currentExpressions = ""; //$NON-NLS-1$
		for (int idx = 0; idx < list.size(); idx++) {
			// add a ',' between the expressions
			if (idx > 0)
				currentExpressions += ","; //$NON-NLS-1$
			currentExpressions += list.get(idx);
		}
		
		// Overwrites the whole list under this key in one write.
		store.putValue(key, currentExpressions);
	}

	/**
	 * @return An array of Strings that represent all the symbols entered in the past
	 */
	public String[] getHistory() {
		// Same key resolution as in handleSelection, so reads and writes use the same context key.
		String key = null;
		if (fPreferenceKeyProvider != null)
			key = fPreferenceKeyProvider.getKey(HISTORY_PREF);
		if (key == null)
			key = fId;
		
		IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
		String expressions = store.getString(getContextHistoryKey(key));
		// An absent key reads as an empty string, which yields no tokens and an empty array.
		StringTokenizer st = new StringTokenizer(expressions, ","); //$NON-NLS-1$
		
		ArrayList<String> list = new ArrayList<String>();
		while(st.hasMoreElements()){
			list.add(st.nextToken());
		}
		return list.toArray(new String [list.size()]);
	}

	public Menu getHistoryMenu(){
		return fHistoryMenu;
	}
	
	/**
	 * Goes to the preference store on each call rather than caching.
	 */
	private boolean hasHistory() {
		String[] history = getHistory();
		if (history.length > 0)
			return true;
		return false;
	}

	public void addToHistory(String key, String expr) {
		// Empty or null expressions are ignored, so a blank Enter never adds an entry.
		if (expr != null && expr.length() > 0) {
			key = getContextHistoryKey(key);
			
			addToHistoryPersistence(key, expr);
			setHistoryControlEnabled(true);
		}
	}

	public void clearHistory() {
		String key = null;
		if (fPreferenceKeyProvider != null)
			key = fPreferenceKeyProvider.getKey(HISTORY_PREF);
		if (key == null)
			key = fId;
		
		IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
		store.putValue(getContextHistoryKey(key), ""); //$NON-NLS-1$
		setHistoryControlEnabled(false);
	}

	private Text createExpressionField(Composite parent) {
		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fSymbolCompletionProvider = new SymbolCompletionProvider(text, this);

		// Error marker at the field's top-left, hidden until a failing status arrives.
		fWrongExpression = new ControlDecoration(text, SWT.TOP | SWT.LEFT);
		FieldDecoration fieldDec = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
		fWrongExpression.setImage(fieldDec.getImage());
		fWrongExpression.hide();
		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// Replaces the earlier layout data so the field is indented by the marker image width,
		// leaving room for the marker to draw.
		data.horizontalIndent = fWrongExpression.getImage().getBounds().width;
		text.setLayoutData(data);
		return text;
	}

	public void updateButtons() {
		// Call after the history or context may have changed elsewhere; the key depends on the
		// current CPU.
		setHistoryControlEnabled(hasHistory());
	}

	/**
	 * Preferred height of the whole row, field plus button.
	 */
	public int getHeight() {
		return fComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
	}

	public Control getButton(int id) {
		if (id == HISTORY_BUTTON_ID) {
			return fHistoryButton;
		}
		return null;
	}

	public String getExpressionText() {
		// Trimmed here, whereas handleSelection passes the untrimmed text to the handler.
		return fExpression.getText().trim();
	}

	public void setExpressionText(String text) {
		fExpression.setText(text);
	}

	public Text getExpressionControl() {
		return fExpression;
	}
	
	/**
	 * Example: id "mem" and cpu string X give
	 * "symbolAutoCompleteHistory<seperator>mem<seperator>X". Because result always starts with the
	 * prefix, the CPU is appended whenever it is non-null. A null or empty id skips the id part.
	 */
	private String getContextHistoryKey(String id) {
		String result = SAVED_EXPRESSIONS;
		String cpu = getCpuId(); 

		if (id != null && id.length() > 0)
			result += SEPARATOR + id;
		if (cpu != null && result.length() > 0)
			result += SEPARATOR + cpu;
		return result;
	}

	public void setEnabled(boolean enabled) {
		fExpression.setEnabled(enabled);
		// Enabling the field still leaves the history button disabled when no history is stored.
		setHistoryControlEnabled(enabled);
	}

	/**
	 * A non-OK status puts its message on the marker as hover text; an OK status hides the marker.
	 */
	public void handleExpressionStatus(IStatus message) {
		if (message.isOK()) {
			fWrongExpression.hide();
		} else {
			fWrongExpression.setDescriptionText(message.getMessage());
			fWrongExpression.show();
		}
	}

	private void setHistoryControlEnabled(boolean enabled) {
		// The button is usable only when asked for and when the current context key has stored
		// entries.
		fHistoryButton.setEnabled(enabled && hasHistory());
	}

	@Override
	public IExpressionEvaluator get() {
		ThreadDMContext context = getDebugContext();
		if (context != null){
			return context.getTask().getExpressionEvaluator();
		}
		return null;
	}

	private ThreadDMContext getDebugContext() {
		if (fContextProvider != null)
			return fContextProvider.get();
		return null;
	}
	
	private String getCpuId() {
		ThreadDMContext context = getDebugContext();
		if (context != null){
			// A context without a CPU yields null, which leaves the CPU part out of history keys.
			SystemSetupReader.Cpu cpu = context.getCPUWrapper().getCpu();
			return cpu != null ? cpu.toString() : null;
		}
		return null;
	}
}
