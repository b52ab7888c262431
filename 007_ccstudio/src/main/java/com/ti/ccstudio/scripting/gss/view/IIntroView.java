/*
 * Declares a view type whose only member is its identifier string.
 */
package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.ui.view.IView;

public interface IIntroView extends IView
{
	/* View ID */
	String ID = "org.eclipse.ui.internal.introview";
}
