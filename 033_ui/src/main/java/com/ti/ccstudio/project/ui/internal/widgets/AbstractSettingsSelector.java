package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;
import com.ti.common.ui.util.CommonUIUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Abstract base implementation of the {@link ISettingsSelector} interface containing various helper methods
 * for doing things like temporarily disabling the control from firing events so that populating
 * comboboxes and other such controls doesn't result in strange results.
 * <p>
 * This class provides default implementations for
 * {@link #handleChange(String)}, {@link #forgetInitialValues_deviceSpecific()}, and
 * {@link #forgetInitialValues_toolChainSpecific()}, which are stubbed out.
 */
public abstract class AbstractSettingsSelector implements ISettingsSelector
{
	/*
	 * Empty string
	 */
	protected static final String	STR__EMPTY										= "";					//$NON-NLS-1$

	/*
	 * String representation of null
	 */
	protected static final String	STR__NULL										= "null";				//$NON-NLS-1$

	/*
	 * value is an Integer value representing the number of times to ignore events; events are
	 * ignored if result value is > 0
	 */
	protected static final String	DATA__IGNORE_EVENTS_COUNT				= "IGNORE_EVENTS_COUNT";//$NON-NLS-1$

	/*
	 * value is the default value for the combo; for read-only combos it is compared with the data
	 * associated with the selected item, otherwise its string form is compared with the combo text
	 */
	protected static final String	DATA__DEFAULT_VALUE						= "DEFAULT_VALUE";		//$NON-NLS-1$

	/*
	 * value is a String value of the last-viewed option for the user-settable combo
	 */
	protected static final String	DATA__LAST_VALUE							= "LAST_VALUE";			//$NON-NLS-1$

	/**
	 * Shared page viewer; subclasses send change notifications through it, such as notifyChange.
	 */
	protected final BasePropertiesPageViewer	viewer;

	/**
	 * Indicates whether this settings selector has been initialized. A setting selector is
	 * initialized once the {@link #initializeControls()} method has been called.
	 */
	protected boolean									isInitialized;

	protected AbstractSettingsSelector(BasePropertiesPageViewer viewer)
	{
		this.viewer = viewer;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#initializeControls()
	 */
	@Override
	public void initializeControls()
	{
		// Subclasses overriding this should call super last, so that events fired while they
		// populate controls are still seen as not initialized.
		this.isInitialized = true;
	}

	/**
	 * Dispose any resources owned by this settings selector which require explicit disposal. If so,
	 * override this method to implement disposal code.
	 * <p>
	 * The default implementation of this method does nothing.
	 */
	@Override
	public void dispose()
	{
		// nothing to do here for now...
	}

	/**
	 * Tell settings selectors that they should forget initial values for device-specific controls, such as
	 * compiler version or device variant. Control implementations which do not supply any device-
	 * specific settings should ignore this method.
	 * <p>
	 * The default implementation of this method does nothing.
	 */
	@Override
	public void forgetInitialValues_deviceSpecific()
	{
		// nothing to do here for now...
	}

	/**
	 * Tell settings selectors that they should forget initial values for control implementations
	 * which supply settings that are specific to the tool chain. For example, for devices that support
	 * multiple tool chains, but which have device variants which can only be
	 * supported by a particular tool chain, the device variant may not be the same as what was
	 * originally supplied to the Properties page. To allow settings selectors to defend against this
	 * implication, they should forget any previously known initial value for a given setting when
	 * this method is called.
	 * <p>
	 * The default implementation of this method does nothing.
	 */
	@Override
	public void forgetInitialValues_toolChainSpecific()
	{
		// nothing to do here for now...
	}

	/**
	 * Sets the ignore count for the specified control.
	 * <p>
	 * Use this method to
	 * enable/disable event propagation from non-managed controls. Managed controls are those
	 * controls which are explicitly aware of their dependency on other property page properties
	 * (either the project source model or other controls).
	 * <p>
	 * Managed controls are disposed when no longer in use by the Properties page. By keeping
	 * track of this state using the pattern recommended by this method, we can use a single
	 * state value for all non-managed controls, while managed controls maintain their own state
	 * together with the lifecycle of that control.
	 *
	 * @param c - the control whose state should be updated
	 * @param ignoreEvents - if <code>true</code>, control will not respond to modify events
	 */
	protected static void setIgnoreEvents(CommonUIUtil.XCombo c, boolean ignoreEvents)
	{
		// The ignore state is a nesting counter stored on the combo itself, so calls may nest: two
		// true calls need two false calls before events flow again.
		Integer ignoreEventsCount = (Integer) c.getData(DATA__IGNORE_EVENTS_COUNT);
		if (ignoreEventsCount == null)
		{
			ignoreEventsCount = 0;
		}
		ignoreEventsCount += (ignoreEvents ? 1 : -1);
		// Clamped at zero so that an extra unignore cannot leave a negative count that would
		// swallow a later ignore.
		ignoreEventsCount = (ignoreEventsCount < 0 ? 0 : ignoreEventsCount);
		c.setData(DATA__IGNORE_EVENTS_COUNT, ignoreEventsCount);

		// unignoring--fire off a modification event if the text we last saw is not equivalent
		// to the text we see now
		if (isIgnoreEvents(c) == ignoreEvents && !ignoreEvents)
		{
			String lastValue = (String) c.getData(DATA__LAST_VALUE);
			// getText never returns null, so a null last value just counts as a change and fires
			// the event.
			if (!getText(c).equals(lastValue))
			{
				// A synthetic Modify lets listeners catch up on a value that changed while events
				// were suppressed.
				c.getControl().notifyListeners(SWT.Modify, new Event());
			}
		}
	}

	protected static boolean isIgnoreEvents(CommonUIUtil.XCombo c)
	{
		Integer ignoreEventsCount = (Integer) c.getData(DATA__IGNORE_EVENTS_COUNT);
		// A missing count means events were never ignored.
		return ((ignoreEventsCount == null) ? false : ignoreEventsCount != 0);
	}

	protected static void startUpdate(CommonUIUtil.XCombo c)
	{
		// Redraw is turned off before events are ignored, and endUpdate reverses both in the
		// opposite order; calls must be paired, best in a finally block.
		c.getControl().setRedraw(false);
		setIgnoreEvents(c, true);
	}

	protected static void endUpdate(CommonUIUtil.XCombo c)
	{
		setIgnoreEvents(c, false);
		c.getControl().setRedraw(true);
	}

	/**
	 * Idempotent: a combo that is already disabled is left alone, so the ignore count is not
	 * raised twice.
	 */
	protected static void disable(CommonUIUtil.XCombo cbo, Control... others)
	{
		// nothing to do here...we've already disabled ourselves
		if (!cbo.getControl().isEnabled())
		{
			return;
		}

		// disallow events and save away the current value
		// so that we can fire off a modification event when we
		// are unignored later
		setIgnoreEvents(cbo, true);

		String lastValue = cbo.getText();
		// preserve last value
		if (lastValue.length() != 0)
		{
			// An empty text is not saved, so an earlier non-empty value survives a disable while
			// the combo is blank.
			cbo.setData(DATA__LAST_VALUE, lastValue);
		}

		// clear selection
		cbo.setText(STR__EMPTY);
		cbo.getControl().setEnabled(false);
		for (Control other : others)
		{
			if (other != null)
			{
				other.setEnabled(false);
			}
		}
	}

	/**
	 * Mirrors disable: returns early if already enabled, so the ignore count drops only once for
	 * each disable.
	 */
	protected static void enable(CommonUIUtil.XCombo cbo, Control... others)
	{
		// nothing to do here...we've already enabled ourselves
		if (cbo.getControl().isEnabled())
		{
			return;
		}

		cbo.getControl().setEnabled(true);
		for (Control other : others)
		{
			if (other != null)
			{
				other.setEnabled(true);
			}
		}

		// restore the last viewed value so as to not lose that state
		String lastValue = (String) cbo.getData(DATA__LAST_VALUE);
		if (lastValue != null)
		{
			// The value is restored before events are unignored, so setIgnoreEvents fires a single
			// Modify if it differs from what was shown.
			cbo.setText(lastValue);
		}

		// This must come last; it lowers the count that disable raised and may fire the catch-up
		// Modify.
		setIgnoreEvents(cbo, false);
	}

	/**
	 * Indicates whether a value, typically a settable combo, has a user-modified value that is not the default.
	 *
	 * @param c - the combo to test
	 *
	 * @return <code>true</code> for cases in which we cannot (easily) find a default value, or if the combo
	 *         does not contain that default value
	 */
	protected static boolean isUserModified(CommonUIUtil.XCombo c)
	{
		// While events are ignored the text is programmatic, so it never counts as a user change.
		if (isIgnoreEvents(c))
		{
			return false;
		}

		// test to see if the user is trying to re-select the "Automatically ..."
		// item
		if (ProjectUIMessages.entry_automatic.equals(c.getText()))
		{
			return false;
		}

		// test to see if this is user-settable or not
		boolean isReadOnlyCombo = ((c.getControl().getStyle() & SWT.READ_ONLY) != 0);

		// grab the default (which may not exist)
		Object defaultValue = c.getData(DATA__DEFAULT_VALUE);
		// Read-only combos map each item's display text to its value object through setData, so
		// this looks up the value behind the selection.
		Object currentValue = c.getData(c.getText());

		// no default value
		if (defaultValue == null)
		{
			if (isReadOnlyCombo)
			{
				// first item in the combo must be the
				// default item
				return ((c.getItemCount() > 0) ? !c.getText().equals(c.getItem(0)) : false);
			} else
			{

				// for all user-settable cases not having a default, dirty is when we have
				// any text in it
				return (c.getText().length() > 0) ? true : false;
			}
		} else
		{
			// compare the default value with the value associated with
			// the newly-selected value; the user has modified the value to
			// something that is non-default if the two are not equal
			if (isReadOnlyCombo)
			{
				return defaultValue.equals(currentValue) ? false : true;
			} else
			{
				// Editable combos compare text, so the default's toString must match the displayed
				// form exactly.
				return defaultValue.toString().equals(c.getText()) ? false : true;
			}
		}
	}

	/**
	 * Utility method to return the text from a control. This method returns the string representation
	 * of the text in the control -- when no item is selected then returns empty string.
	 *
	 * @param c - the xcombo
	 * @return text from control. Never <code>null</code>.
	 */
	protected static String getText(CommonUIUtil.XCombo c)
	{
		if ( ( c.getControl().getStyle() & SWT.READ_ONLY) != 0 )
		{
			// A read-only combo with no items reports empty text even if setText was called.
			return ((c.getItemCount() > 0) ? c.getText() : STR__EMPTY);
		}

		return c.getText();
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#handleChange(java.lang.String)
	 */
	@Override
	public void handleChange(String property)
	{
		// nothing to do here for now...
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#getErrorMessage()
	 */
	@Override
	public String getErrorMessage()
	{
		// nothing to do here for now...
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#getWarningMessage()
	 */
	@Override
	public String getWarningMessage()
	{
		// nothing to do here for now...
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#getInfoMessage()
	 */
	@Override
	public String getInfoMessage()
	{
		// nothing to do here for now...
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.project.ui.internal.widgets.ISettingsSelector#isComplete()
	 */
	@Override
	public boolean isComplete()
	{
		// Completeness depends only on the error message; warnings and info never block.
		return (getErrorMessage() == null ? true : false);
	}

}
