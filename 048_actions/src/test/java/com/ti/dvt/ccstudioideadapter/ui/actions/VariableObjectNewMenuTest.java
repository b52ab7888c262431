/*
 * Makes IDE actions as reflection proxies, registers a proxy IDE that returns them, asks
 * VariableObjectNewMenu for its contribution items, and checks how the "|"-separated names are
 * grouped and sorted. The IDE is unregistered at the end.
 */
package com.ti.dvt.ccstudioideadapter.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.junit.Test;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;

/**
 * The DVT menu on variables lists the current IDE's actions sorted by name, their "|"-separated
 * names giving the sub-menus.
 */
public class VariableObjectNewMenuTest {

	static IDE.IAction action(final String name) {
		// Each action answers its name, plug-in and icon path. hashCode and equals use identity,
		// so an action equals only itself; every other method returns null.
		return (IDE.IAction) Proxy.newProxyInstance(VariableObjectNewMenuTest.class.getClassLoader(),
				new Class[] { IDE.IAction.class }, (p, m, args) -> {
					switch (m.getName()) {
					case "getName": return name;
					case "getPlugin": return "com.ti.dvt.ui";
					case "getIconPath": return "icons/graph.gif";
					case "hashCode": return Integer.valueOf(System.identityHashCode(p));
					case "equals": return Boolean.valueOf(p == args[0]);
					default: return null;
					}
				});
	}

	@Test
	public void actionsAreSortedIntoSubMenus() {
		final ArrayList<IDE.IAction> actions = new ArrayList<IDE.IAction>();
		actions.add(action("Graph|Single Time"));
		actions.add(action("Memory|Image"));
		actions.add(action("Graph|FFT Magnitude"));
		// getActions gives the shared list, methods returning boolean give false, and every other
		// method gives null.
		IDE ide = (IDE) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IDE.class },
				(p, m, args) -> m.getName().equals("getActions") ? actions
						: m.getReturnType() == boolean.class ? Boolean.FALSE : null);
		IDEAdapterManager.registerIDE(ide);

		IContributionItem[] items = new VariableObjectNewMenu().getContributionItems();

		// The three actions share two prefixes, Graph and Memory, so there are two sub-menus;
		// Graph's entries come out as FFT Magnitude, then Single Time.
		assertEquals(2, items.length);
		MenuManager graph = (MenuManager) items[0];
		assertEquals("Graph", graph.getMenuText());
		assertEquals("FFT Magnitude", ((ActionContributionItem) graph.getItems()[0]).getAction().getText());
		assertEquals("Single Time", ((ActionContributionItem) graph.getItems()[1]).getAction().getText());
		assertTrue(items[1] instanceof MenuManager);
		IDEAdapterManager.unregisterIDE(ide);
	}
}
