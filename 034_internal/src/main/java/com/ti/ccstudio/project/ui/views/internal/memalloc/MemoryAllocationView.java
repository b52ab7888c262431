/*
 * Shows a linker's XML link-info file as a bar tree of memory areas, the logical groups placed in
 * each, and the object components inside those groups. doUpdateView parses the file with SAX only
 * when its path or modification time changes. MainContentHandler hands each of four list sections
 * to a TextBufferingHandler subclass, which fills an id-keyed index or, for placement_map, a list.
 * updateTree then resolves the id references lazily through those indexes, flattening nested
 * groups, and rebuilds the range sets that the toolbar, menu and popup actions read. Which memory
 * areas are shown is kept per project in a persistent property that the actions write and
 * updateTree reads back.
 */
package com.ti.ccstudio.project.ui.views.internal.memalloc;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.views.internal.BaseProjectView;
import com.ti.ccstudio.project.ui.views.internal.ProjectViewsImages;
import com.ti.ccstudio.project.ui.views.internal.ProjectViewsMessages;
import com.ti.ccstudio.project.ui.views.internal.ProjectViewsPlugin;
import com.ti.ccstudio.project.ui.views.internal.widgets.BarTree;
import com.ti.ccstudio.project.ui.views.internal.widgets.GraphPalette;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The parse result lives in saxContentHandler and stays until the next parse or reset, while
 * allRanges, shownRanges and defaultRanges are rebuilt on each updateTree call; the action states
 * are computed from these sets, so they reflect the last tree build.
 */
public class MemoryAllocationView extends BaseProjectView {

	/**
	 * One input_file record; name and file are child element texts, and either is "???" when the
	 * record had no such child.
	 */
	private static class InputFile {

		public static enum Kind {
			ARCHIVE,
			OBJECT;

			/**
			 * Any string that is not a constant name in any letter case falls back to OBJECT, and
			 * so does null, because toUpperCase throws on it; e.g. "archive" gives ARCHIVE while
			 * "???" gives OBJECT.
			 */
			public static Kind fromString(String s) {
				try {
					return Kind.valueOf(s.toUpperCase(Locale.ENGLISH));
				}
				catch (Exception x) {
					return OBJECT;
				}
			}
		}

		public final String name;
		public final String file;
		public final Kind kind;

		public InputFile(String name, String file, Kind kind) {
			super();
			this.name = name;
			this.file = file;
			this.kind = kind;
		}

		/**
		 * Archive members show the containing file first, e.g. file "rts.lib" and name "boot.obj"
		 * give "rts.lib<boot.obj>"; object files show only their name.
		 */
		public String getLabel() {
			if (kind == Kind.ARCHIVE)
				return MessageFormat.format("{0}<{1}>", file, name);
			else
				return this.name;
		}

	}

	/**
	 * One object_component record; refInputFile is the idref of its input_file_ref child, or null
	 * when it had none, and it is resolved only when a label is built.
	 */
	private static class ObjectComponent {
		public final String name;
		public final long size;
		public final String refInputFile;

		public ObjectComponent(String name, long size, String refInputFile) {
			super();
			this.name = name;
			this.size = size;
			this.refInputFile = refInputFile;
		}

		/**
		 * A reference that does not resolve in the index falls back to the bare name; otherwise
		 * e.g. ".text" from "rts.lib<boot.obj>" reads "rts.lib<boot.obj> (.text)".
		 */
		public String getLabel(Map<String, InputFile> inputFileIndex) {
			InputFile inf = inputFileIndex.get(this.refInputFile);
			if (inf == null)
				return this.name;
			else
				return MessageFormat.format("{0} ({1})", inf.getLabel(), this.name);
		}
	}

	/**
	 * One logical_group or overlay record. The ref lists hold raw idrefs from the XML; contents
	 * and subGroups are resolved on first request from the map passed in and then cached, so later
	 * calls ignore their map argument.
	 */
	private static class LogicalGroup {
		public final String name;
		public final long size;
		public final String colour;
		public final String display;
		public final List<String> refObjectComponents;
		public final List<String> refLogicalGroups;
		public final boolean isOverlay;
		private List<ObjectComponent> contents;
		private List<LogicalGroup> subGroups;

		public LogicalGroup(String name, long size, String colour, String display, List<String> refObjectComponents, List<String> refLogicalGroups, boolean isOverlay) {
			super();
			this.name = name;
			this.size = size;
			this.colour = colour;
			// A group without a display attribute gets "no", and updateTree hides orphaned groups
			// with that value.
			this.display = (display != null) ? display : "no";
			this.refObjectComponents = refObjectComponents;
			this.refLogicalGroups = refLogicalGroups;
			this.isOverlay = isOverlay;
		}

		/**
		 * Idrefs with no matching component are dropped and the rest keep their XML order; for an
		 * overlay, flattenGroups may have filled this cache before the first call.
		 */
		public List<ObjectComponent> getContents(Map<String, ObjectComponent> objectComponentIndex) {
			if (this.contents == null) {
				this.contents = new LinkedList<ObjectComponent>();
				for (String refObjectComponent : this.refObjectComponents) {
					ObjectComponent oc = objectComponentIndex.get(refObjectComponent);
					if (oc != null)
						this.contents.add(oc);
				}
			}
			return this.contents;
		}

		/**
		 * Same resolve-once-and-cache pattern as getContents, applied to the logical_group_ref
		 * idrefs.
		 */
		public List<LogicalGroup> getSubGroups(Map<String, LogicalGroup> logicalGroupIndex) {
			if (this.subGroups == null) {
				this.subGroups = new LinkedList<LogicalGroup>();
				for (String refLogicalGroup : this.refLogicalGroups) {
					LogicalGroup lg = logicalGroupIndex.get(refLogicalGroup);
					if (lg != null)
						this.subGroups.add(lg);
				}
			}
			return this.subGroups;
		}

		/**
		 * Replaces each non-overlay group that has subgroups by its own flattened subgroups,
		 * recursively, so only leaf groups and overlays remain; e.g. group A holding leaf B and
		 * overlay C yields B, C, with A itself dropped.
		 */
		public static List<LogicalGroup> flattenGroups(Collection<LogicalGroup> groups, Map<String, LogicalGroup> logicalGroupIndex) {
			List<LogicalGroup> flattenedGroups = new LinkedList<LogicalGroup>();
			for (LogicalGroup group : groups) {
				List<LogicalGroup> subGroups = group.getSubGroups(logicalGroupIndex);
				if (!subGroups.isEmpty()) {
					if (group.isOverlay) {
						// Unroll groups that are an overlay
						group.contents = new LinkedList<ObjectComponent>();
						for (LogicalGroup subGroup : subGroups)
							group.contents.add(new ObjectComponent(subGroup.name, subGroup.size, null));
						flattenedGroups.add(group);
					} else
						flattenedGroups.addAll(flattenGroups(subGroups, logicalGroupIndex));
				} else
					flattenedGroups.add(group);
			}
			return flattenedGroups;
		}
	}

	/**
	 * One memory_area record from the placement map; display defaults to "yes", so an area without
	 * that attribute counts as a default range in updateTree.
	 */
	private static class MemoryArea {
		public final String name;
		public final long length;
		public final long usedSpace;
		public final String colour;
		public final String display;
		public final List<String> refLogicalGroups;
		private List<LogicalGroup> contents;

		public MemoryArea(String name, long length, long usedSpace, String colour, String display, List<String> refLogicalGroups) {
			this.name = name;
			this.length = length;
			this.usedSpace = usedSpace;
			this.colour = colour;
			this.display = (display != null) ? display : "yes";
			this.refLogicalGroups = refLogicalGroups;
		}

		/**
		 * Resolves the area's direct group idrefs, drops unknown ones, then flattens the result
		 * and caches it; flattening here also sets the overlay contents seen later through
		 * getContents.
		 */
		public List<LogicalGroup> getContents(Map<String, LogicalGroup> logicalGroupIndex) {
			if (this.contents == null) {
				this.contents = new LinkedList<LogicalGroup>();
				for (String refLogicalGroup : this.refLogicalGroups) {
					LogicalGroup lg = logicalGroupIndex.get(refLogicalGroup);
					if (lg != null)
						this.contents.add(lg);
				}
				this.contents = LogicalGroup.flattenGroups(this.contents, logicalGroupIndex);
			}
			return this.contents;
		}

	}

	/**
	 * Top-level SAX handler. While ctx_delegate is set, every event goes to the section handler
	 * chosen by the opening tag, and ctx_tag remembers that tag so its matching end returns
	 * control here; the title is read only outside those sections.
	 */
	private class MainContentHandler extends DefaultHandler {

		public String title;
		public final CH_InputFileList chInputFileList = new CH_InputFileList();
		public final CH_ObjectComponentList chObjectComponentList = new CH_ObjectComponentList();
		public final CH_LogicalGroupList chLogicalGroupList = new CH_LogicalGroupList();
		public final CH_PlacementMap chPlacementMap = new CH_PlacementMap();
		private String ctx_tag;
		private StringBuilder ctx_buffer;
		private ContentHandler ctx_delegate;

		/**
		 * The parsed results and this handler's own ctx_ fields are cleared; each section
		 * handler's text buffers and ctx_ fields are left as they are.
		 */
		public void reset() {
			title = null;
			ctx_tag = null;
			ctx_buffer = null;
			ctx_delegate = null;
			this.chInputFileList.index.clear();
			this.chObjectComponentList.index.clear();
			this.chLogicalGroupList.index.clear();
			this.chPlacementMap.list.clear();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Delegation is checked first, so a title element nested inside a section goes to the
			// section handler and does not set the view title.
			if (ctx_delegate != null) {
				ctx_delegate.startElement(uri, localName, qName, attributes);
				return;
			}
			// The section's own start tag is not forwarded, so the delegate first sees the
			// section's children; any other unknown tag outside a section is ignored.
			if ("title".equals(qName))
				ctx_buffer = new StringBuilder();
			else if ("input_file_list".equals(qName)) {
				ctx_tag = qName;
				ctx_delegate = this.chInputFileList;
			} else if ("object_component_list".equals(qName)) {
				ctx_tag = qName;
				ctx_delegate = this.chObjectComponentList;
			} else if ("logical_group_list".equals(qName)) {
				ctx_tag = qName;
				ctx_delegate = this.chLogicalGroupList;
			} else if ("placement_map".equals(qName)) {
				ctx_tag = qName;
				ctx_delegate = this.chPlacementMap;
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// The section's end tag is caught before delegating, so the delegate never sees it and
			// routing returns to this handler.
			if (qName.equals(ctx_tag)) {
				ctx_tag = null;
				ctx_delegate = null;
				return;
			}
			if (ctx_delegate != null) {
				ctx_delegate.endElement(uri, localName, qName);
				return;
			}
			if ("title".equals(qName)) {
				title = ctx_buffer.toString();
				ctx_buffer = null;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// The two targets are fed independently: inside a section the delegate collects the
			// text, and outside one the title buffer does, if a title is open.
			if (ctx_buffer != null)
				ctx_buffer.append(ch, start, length);
			if (ctx_delegate != null)
				ctx_delegate.characters(ch, start, length);
		}

	}

	/**
	 * Builds the input file index keyed by each input_file element's id attribute; the record is
	 * created at the element's end, once its name, file and kind children have been buffered.
	 */
	private class CH_InputFileList extends TextBufferingHandler {

		public final Map<String, InputFile> index = new HashMap<String, InputFile>();

		private String ctx_id;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("input_file".equals(qName))
				ctx_id = attributes.getValue("id");
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("input_file".equals(qName)) {
				String name = getText("name");
				String file = getText("file");
				// A missing kind child reads as "???", which fromString maps to OBJECT.
				InputFile.Kind kind = InputFile.Kind.fromString(getText("kind"));
				// A repeated id replaces the earlier record, and a missing id attribute stores the
				// record under a null key.
				index.put(ctx_id, new InputFile(name, file, kind));
				ctx_id = null;
			}
		}

	}

	/**
	 * Builds the object component index keyed by id; the input file reference comes from the idref
	 * attribute of an input_file_ref child.
	 */
	private class CH_ObjectComponentList extends TextBufferingHandler {

		public final Map<String, ObjectComponent> index = new HashMap<String, ObjectComponent>();

		private String ctx_id;
		private String ctx_refInputFile;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("object_component".equals(qName))
				ctx_id = attributes.getValue("id");
			else if ("input_file_ref".equals(qName))
				ctx_refInputFile = attributes.getValue("idref");
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("object_component".equals(qName)) {
				String name = getText("name");
				long size = toLong(getText("size"));
				index.put(ctx_id, new ObjectComponent(name, size, ctx_refInputFile));
				ctx_id = null;
				// Both context fields are cleared so the next component cannot inherit this one's
				// input file reference.
				ctx_refInputFile = null;
			}
		}

	}

	/**
	 * Builds the logical group index; logical_group and overlay elements share the same fields and
	 * differ only in the isOverlay flag.
	 */
	private class CH_LogicalGroupList extends TextBufferingHandler {

		public final Map<String, LogicalGroup> index = new HashMap<String, LogicalGroup>();

		private String ctx_id;
		private String ctx_colour;
		private String ctx_display;
		private List<String> ctx_refObjectComponents;
		private List<String> ctx_refLogicalGroups;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// A fresh pair of ref lists is opened for each group, and the finished group keeps
			// these same list instances.
			if ("logical_group".equals(qName) || "overlay".equals(qName)) {
				ctx_id = attributes.getValue("id");
				ctx_colour = attributes.getValue("color");
				ctx_display = attributes.getValue("display");
				ctx_refObjectComponents = new LinkedList<String>();
				ctx_refLogicalGroups = new LinkedList<String>();
			} else if ("object_component_ref".equals(qName)) {
				// Refs that appear while no group is open are ignored, because the lists are null
				// outside a group.
				if (ctx_refObjectComponents != null)
					ctx_refObjectComponents.add(attributes.getValue("idref"));
			} else if ("logical_group_ref".equals(qName)) {
				if (ctx_refLogicalGroups != null)
					ctx_refLogicalGroups.add(attributes.getValue("idref"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("logical_group".equals(qName) || "overlay".equals(qName)) {
				String name = getText("name");
				long size = toLong(getText("size"));
				boolean isOverlay = "overlay".equals(qName);
				index.put(ctx_id, new LogicalGroup(name, size, ctx_colour, ctx_display, ctx_refObjectComponents, ctx_refLogicalGroups, isOverlay));
				ctx_id = null;
				ctx_colour = null;
				ctx_display = null;
				// Nulling the lists after handing them to the group means no later ref can be
				// appended to a finished group.
				ctx_refObjectComponents = null;
				ctx_refLogicalGroups = null;
			}
		}

	}

	/**
	 * Collects memory areas in document order as a list rather than an index, since nothing refers
	 * to an area by id; this order is the order of the area rows in the tree.
	 */
	private class CH_PlacementMap extends TextBufferingHandler {

		public final List<MemoryArea> list = new LinkedList<MemoryArea>();

		private String ctx_colour;
		private String ctx_display;
		private List<String> ctx_refLogicalGroups;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if ("memory_area".equals(qName)) {
				ctx_colour = attributes.getValue("color");
				ctx_display = attributes.getValue("display");
				ctx_refLogicalGroups = new LinkedList<String>();
			} else if ("logical_group_ref".equals(qName)) {
				// Only logical_group_ref children inside an open memory_area are recorded; these
				// are the area's direct groups, which updateTree also uses to decide which groups
				// are orphaned.
				if (ctx_refLogicalGroups != null)
					ctx_refLogicalGroups.add(attributes.getValue("idref"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("memory_area".equals(qName)) {
				String name = getText("name");
				long length = toLong(getText("length"));
				long usedSpace = toLong(getText("used_space"));
				list.add(new MemoryArea(name, length, usedSpace, ctx_colour, ctx_display, ctx_refLogicalGroups));
				ctx_colour = null;
				ctx_display = null;
				ctx_refLogicalGroups = null;
			}
		}

	}

	/**
	 * Base for the section handlers: keeps the text of the latest element seen for each tag name,
	 * so subclasses read child values with getText when their record element ends.
	 */
	private abstract class TextBufferingHandler extends DefaultHandler {

		private final Map<String, StringBuffer> buffers = new HashMap<String, StringBuffer>();

		private String ctx_tag;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Each start of a tag replaces that tag's buffer, so repeated children with the same
			// name keep only the last one's text; ctx_tag tracks only the most recently opened
			// element.
			ctx_tag = qName;
			buffers.put(qName, new StringBuffer());
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// After any end tag no element collects text until the next start, so text that
			// follows a closed child, such as whitespace before the parent's end, is dropped.
			ctx_tag = null;
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (ctx_tag != null)
				buffers.get(ctx_tag).append(ch, start, length);
		}

		/**
		 * Returns "???" for a tag that has not occurred in this handler; subclasses pass that
		 * value on as a name, to toLong or to Kind.fromString.
		 */
		public String getText(String tag) {
			StringBuffer buffer = buffers.get(tag);
			if (buffer != null)
				return buffer.toString();
			else
				return "???";
		}

	}

	/**
	 * Per-project persistent property holding the show selection: "<ALL>", "<DEFAULT>", or a
	 * comma-separated list of memory area names; an unset property acts as "<DEFAULT>".
	 */
	private static final QualifiedName PROP__SHOW = new QualifiedName(MemoryAllocationView.class.getSimpleName(), "SHOW"); //$NON-NLS-1$

	private static final String SHOW__ALL = "<ALL>"; //$NON-NLS-1$
	private static final String SHOW__DEFAULT = "<DEFAULT>"; //$NON-NLS-1$
	/**
	 * Sentinels returned by decodeShowProperty and compared by identity in updateTree; they stay
	 * empty, so contains on them is false and only the identity tests select the all and default
	 * cases.
	 */
	private static final Set<String> SET__ALL = new HashSet<String>();
	private static final Set<String> SET__DEFAULT = new HashSet<String>();

	private BarTree tree;
	/**
	 * Startup instruction panels, one per missing prerequisite, shown or hidden by
	 * doUpdateActions.
	 */
	private Control cmpStart_selectProject;
	private Control cmpStart_setLinkInfoPath;
	private Control cmpStart_buildProject;

	private final MainContentHandler saxContentHandler = new MainContentHandler();

	/**
	 * Keyed by memory area name in placement order: allRanges holds every area not marked "never",
	 * defaultRanges those marked "yes", and shownRanges those in the tree now; updateTree rebuilds
	 * all three.
	 */
	private final Set<String> allRanges = new LinkedHashSet<String>();
	private final Set<String> shownRanges = new LinkedHashSet<String>();
	private final Set<String> defaultRanges = new LinkedHashSet<String>();

	/**
	 * Path and modification time of the last file parsed, used by doUpdateView to skip parsing an
	 * unchanged file again.
	 */
	private File currentLinkInfoFile;
	private long currentLinkInfoFileTimestamp;

	private IMenuManager showMenu;
	private IAction showAllAction;
	private IAction showDefaultsAction;
	private IAction showFiltersAction;
	private IAction removeAction;

	/**
	 * Created once on first use and reused for every parse; saxParser is reset before each use.
	 */
	private SAXParserFactory saxParserFactory;
	private SAXParser saxParser;

	@Override
	public void dispose() {
		try {
			// The tree is disposed before the base view, and the finally block still disposes the
			// base view if that throws.
			this.tree.dispose();
		} finally {
			super.dispose();
		}
	}

	@Override
	protected String doGetContentDescription(IProject contextProject) {
		if (saxContentHandler.title != null)
			return saxContentHandler.title;
		else
			return null;
	}

	/**
	 * Needs tree to exist already, because the popup listener is attached to it here; the remove
	 * and show actions each store the new selection in the property first and then rebuild the
	 * tree and the action states.
	 */
	@Override
	protected void createActions(IActionBars actionBars) {

		// Create toolbar commands

		removeAction = new Action(ProjectViewsMessages.memoryAllocationView_action_remove, ProjectViewsImages.getImageDescriptor("icons/elcl16/remove.gif")) { //$NON-NLS-1$
			@Override
			public void run() {
				IProject project = MemoryAllocationView.this.getContextProject();
				if (project == null)
					return;
				try {
					// Removing by item text works because each top-level row is labelled with its
					// memory area name, and remove is enabled only when every selected row is
					// top-level.
					for (TreeItem item : tree.getTree().getSelection())
						shownRanges.remove(item.getText());
					// Encoding against allRanges turns a full set into "<ALL>"; otherwise the
					// remaining names are stored, e.g. removing FLASH from RAM and FLASH stores
					// "RAM,".
					project.setPersistentProperty(PROP__SHOW, encodeShowProperty(allRanges, shownRanges));
					updateTree(project);
					updateActions();
				} catch (CoreException x) {
					return;
				}
			}
		};
		removeAction.setDisabledImageDescriptor(ProjectViewsImages.getImageDescriptor("icons/dlcl16/remove.gif")); //$NON-NLS-1$
		actionBars.getToolBarManager().add(removeAction);
		actionBars.getToolBarManager().add(new Separator());
		actionBars.getToolBarManager().add(new Action(CommonUIMessages.btnExpandAll_label, ProjectViewsImages.getImageDescriptor("icons/elcl16/expand_all.gif")) { //$NON-NLS-1$
			@Override
			public void run() {
				// Expansion recurses into every descendant, not only the top-level rows.
				for (TreeItem item : tree.getTree().getItems())
					expand(item);
			}

			private void expand(TreeItem item) {
				item.setExpanded(true);
				for (TreeItem child : item.getItems())
					expand(child);
			}
		});
		actionBars.getToolBarManager().add(new Action(CommonUIMessages.btnCollapseAll_label, ProjectViewsImages.getImageDescriptor("icons/elcl16/collapse_all.gif")) { //$NON-NLS-1$
			@Override
			public void run() {
				for (TreeItem item : tree.getTree().getItems())
					collapse(item);
			}

			private void collapse(TreeItem item) {
				item.setExpanded(false);
				for (TreeItem child : item.getItems())
					collapse(child);
			}
		});

		// Create main menu commands

		showMenu = new MenuManager(ProjectViewsMessages.memoryAllocationView_menu_show, "menu.show"); //$NON-NLS-1$

		showAllAction = new Action(ProjectViewsMessages.memoryAllocationView_action_showAll, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				IProject project = MemoryAllocationView.this.getContextProject();
				if (project == null)
					return;
				try {
					// Storing the marker rather than the current names makes updateTree show every
					// area not marked "never", including areas that first appear in a later build.
					project.setPersistentProperty(PROP__SHOW, SHOW__ALL);
					updateTree(project);
					updateActions();
				} catch (CoreException x) {
					return;
				}
			}
		};
		showDefaultsAction = new Action(ProjectViewsMessages.memoryAllocationView_action_showDefault, IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				IProject project = MemoryAllocationView.this.getContextProject();
				if (project == null)
					return;
				try {
					// With this marker the shown set follows each area's display attribute on
					// every rebuild.
					project.setPersistentProperty(PROP__SHOW, SHOW__DEFAULT);
					updateTree(project);
					updateActions();
				} catch (CoreException x) {
					return;
				}
			}
		};
		showFiltersAction = new Action(ProjectViewsMessages.memoryAllocationView_action_showFilters, ProjectViewsImages.getImageDescriptor("icons/elcl16/filter.gif")) { //$NON-NLS-1$
			@Override
			public void run() {
				IProject project = MemoryAllocationView.this.getContextProject();
				if (project == null)
					return;
				try {
					// The dialog receives the current sets; only OK stores its result, encoded as
					// for remove, and Cancel leaves the property as it was.
					FilterMemoryRangesDialog d = new FilterMemoryRangesDialog(allRanges, shownRanges, getSite().getShell());
					if (d.open() == Window.OK) {
						project.setPersistentProperty(PROP__SHOW, encodeShowProperty(allRanges, d.getMemoryRangesToShow()));
						updateTree(project);
						updateActions();
					}
				} catch (CoreException x) {
					return;
				}
			}
		};
		showMenu.add(showAllAction);
		showMenu.add(showDefaultsAction);
		showMenu.add(new Separator());
		showMenu.add(showFiltersAction);
		actionBars.getMenuManager().add(showMenu);

		// Create pop-up menu commands

		tree.getTree().addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				// The popup is rebuilt on every request: the previous menu is disposed first, and
				// a new one is created only while remove is enabled.
				Menu m = tree.getTree().getMenu();
				if (m != null)
					m.dispose();
				if (!removeAction.isEnabled())
					return;
				m = new Menu(tree.getTree());
				MenuItem mi = new MenuItem(m, SWT.NONE);
				mi.setText(ProjectViewsMessages.memoryAllocationView_action_remove);
				mi.setImage(ProjectViewsImages.getImage("icons/elcl16/remove.gif")); //$NON-NLS-1$
				mi.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						removeAction.run();
					}
				});
				tree.getTree().setMenu(m);
			}
		});

	}

	@Override
	protected Control doCreatePartControl(Composite parent) {
		tree = new BarTree(parent);
		tree.setUnits(ProjectViewsMessages.baseProjectView_lbl_bytes);
		// Remove depends on the selection, so each selection change refreshes the actions.
		tree.getTree().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MemoryAllocationView.this.updateActions();
			}
		});
		// Configure start-up screens
		{
			Label lblNote;
			Composite cmp;
			GridLayout glCmp;
			Label lbl;
			Link lnk;

			// Three instruction rows follow the description; doUpdateActions shows only the one
			// matching the first missing prerequisite.
			lblNote = new Label(cmpStart, SWT.WRAP);
			lblNote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			lblNote.setText(ProjectViewsMessages.memoryAllocationView_description);
			lblNote.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

			cmp = new Composite(cmpStart, SWT.NONE);
			glCmp = new GridLayout();
			glCmp.marginWidth = 0;
			glCmp.marginHeight = 0;
			cmp.setLayout(glCmp);
			cmp.setLayoutData(new GridData());
			cmp.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			this.cmpStart_selectProject = cmp;
			CommonUIUtil.createSpace(cmp).setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			lbl = new Label(cmp, SWT.NONE);
			lbl.setText(ProjectViewsMessages.memoryAllocationView_msg_selectProject);
			lbl.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

			cmp = new Composite(cmpStart, SWT.NONE);
			glCmp = new GridLayout(2, false);
			glCmp.marginWidth = 0;
			glCmp.marginHeight = 0;
			cmp.setLayout(glCmp);
			cmp.setLayoutData(new GridData());
			cmp.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			this.cmpStart_setLinkInfoPath = cmp;
			CommonUIUtil.createSpace(cmp).setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			lbl = new Label(cmp, SWT.NONE);
			lbl.setText(ProjectViewsMessages.memoryAllocationView_msg_setLinkInfoPath1);
			lbl.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			lnk = new Link(cmp, SWT.NONE);
			lnk.setText(ProjectViewsMessages.memoryAllocationView_msg_setLinkInfoPath2);
			lnk.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			lnk.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each missing piece (project, active configuration, linker tool) ends the
					// handler quietly; otherwise the linker's XML link-info option is set to the
					// artifact name plus "_linkInfo.xml", e.g. "app" gives app_linkInfo.xml,
					// quoted by CTIProjectCoreUtils.quote, and the build info is saved.
					IProject project = MemoryAllocationView.this.getContextProject();
					if (project == null)
						return;
					IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
					if (configuration == null)
						return;
					ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
					if (linkerTool == null)
						return;
					try {
						CTIProjectCoreUtils.setBuildOption(linkerTool, ProjectCoreUtils.getXMLLinkInfoOption(linkerTool), CTIProjectCoreUtils.quote(configuration.getArtifactName() + "_linkInfo.xml")); //$NON-NLS-1$
						CTIProjectCoreUtils.saveBuildInfo(project);
					} catch (BuildException x) {
						return;
					}
				}
			});

			cmp = new Composite(cmpStart, SWT.NONE);
			glCmp = new GridLayout(2, false);
			glCmp.marginWidth = 0;
			glCmp.marginHeight = 0;
			cmp.setLayout(glCmp);
			cmp.setLayoutData(new GridData());
			cmp.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			this.cmpStart_buildProject = cmp;
			CommonUIUtil.createSpace(cmp).setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			lbl = new Label(cmp, SWT.NONE);
			lbl.setText(ProjectViewsMessages.memoryAllocationView_msg_buildProject1);
			lbl.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			lnk = new Link(cmp, SWT.NONE);
			lnk.setText(ProjectViewsMessages.memoryAllocationView_msg_buildProject2);
			lnk.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
			lnk.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The build runs in a background job so the UI thread is not blocked; a
					// CoreException is discarded and the job still reports OK.
					new Job("") { //$NON-NLS-1$
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							try {
								MemoryAllocationView.this.getContextProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
							} catch (CoreException x) {
							}
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			});
		}

		return tree.getTree();
	}

	@Override
	protected void doUpdateView(IProject contextProject) {
		File linkInfoFile = getContextLinkInfoFile(contextProject);
		// No usable file (no project, no path, or a path that is not a regular file) clears every
		// result and the remembered file, so a later file is parsed afresh.
		if (linkInfoFile == null) {
			tree.clear();
			allRanges.clear();
			shownRanges.clear();
			defaultRanges.clear();
			saxContentHandler.reset();
			currentLinkInfoFile = null;
			currentLinkInfoFileTimestamp = 0L;
			return;
		}
		long linkInfoFileTimestamp = linkInfoFile.lastModified();
		// The file and timestamp are recorded before parsing, so a parse that throws is logged and
		// not tried again until the path or modification time changes.
		if (!linkInfoFile.equals(currentLinkInfoFile) || linkInfoFileTimestamp != currentLinkInfoFileTimestamp) {
			currentLinkInfoFile = linkInfoFile;
			currentLinkInfoFileTimestamp = linkInfoFileTimestamp;
			try {
				// The lock covers only the one-time creation of the factory and parser.
				synchronized (this) {
					if (saxParserFactory == null) {
						saxParserFactory = SAXParserFactory.newInstance();
						// Do not resolve external entities or DTDs from the link info file
						saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
						saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
						saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
						saxParser = saxParserFactory.newSAXParser();
					}
				}
				// saxParser stays null if creating it threw after the factory was assigned, and
				// later calls then return here without parsing.
				if (saxParser == null)
					return;
				// The handler is reset first because its indexes and list would otherwise keep
				// records from the previous file.
				saxContentHandler.reset();
				saxParser.reset();
				saxParser.parse(linkInfoFile, saxContentHandler);
				updateTree(contextProject);
			} catch (Exception x) {
				ProjectViewsPlugin.log(x);
			}
		}
	}

	/**
	 * Rebuilds the whole tree between startUpdate and endUpdate, with endUpdate in finally so it
	 * runs even when reading the property throws.
	 */
	private void updateTree(IProject contextProject) throws CoreException {
		tree.startUpdate();
		try {
			allRanges.clear();
			shownRanges.clear();
			defaultRanges.clear();

			Set<String> toShow = decodeShowProperty(contextProject.getPersistentProperty(PROP__SHOW));

			// A group counts as orphaned when no memory area lists it directly, which includes
			// groups referenced only as subgroups; of those, groups whose display is "never" or
			// "no" (the default) are skipped, so e.g. only an unreferenced group with display
			// "yes" lands under the orphaned row.
			Set<String> claimedLogicalGroups = new HashSet<String>();
			for (MemoryArea ma : saxContentHandler.chPlacementMap.list)
				claimedLogicalGroups.addAll(ma.refLogicalGroups);
			Set<String> orphanedLogicalGroups = new LinkedHashSet<String>(saxContentHandler.chLogicalGroupList.index.keySet());
			orphanedLogicalGroups.removeAll(claimedLogicalGroups);
			Set<LogicalGroup> shownOrphanedLogicalGroups = new LinkedHashSet<LogicalGroup>();
			for (String lgId : orphanedLogicalGroups) {
				LogicalGroup lg = saxContentHandler.chLogicalGroupList.index.get(lgId);
				if (lg == null)
					continue;
				if ("never".equals(lg.display) || "no".equals(lg.display)) //$NON-NLS-1$//$NON-NLS-2$
					continue;
				shownOrphanedLogicalGroups.add(lg);
			}
			if (!shownOrphanedLogicalGroups.isEmpty()) {
				// The orphaned row is added before any memory area, so it comes first; it and its
				// groups fall back to red.
				TreeItem tiMA = tree.addItem(ProjectViewsMessages.memoryAllocationView_orphanedGroups, -1L, -1L, GraphPalette.RGB__RED);
				// flattenGroups may rewrite overlay contents here, so the component rows below can
				// come from that rewritten cache.
				for (LogicalGroup lg : LogicalGroup.flattenGroups(shownOrphanedLogicalGroups, saxContentHandler.chLogicalGroupList.index)) {
					TreeItem tiLG = tree.addItem(lg.name, lg.size, GraphPalette.getRGB(lg.colour, GraphPalette.RGB__RED), tiMA);
					for (ObjectComponent oc : lg.getContents(saxContentHandler.chObjectComponentList.index))
						tree.addItem(oc.getLabel(saxContentHandler.chInputFileList.index), oc.size, tiLG);
				}
			}

			for (MemoryArea ma : saxContentHandler.chPlacementMap.list) {
				// Areas marked "never" are kept out of allRanges too, so neither the filter dialog
				// nor show all can bring them in.
				if ("never".equals(ma.display)) //$NON-NLS-1$
					continue;
				// defaultRanges gets this area before the show test, so the default case below
				// already knows whether this area is a default.
				if ("yes".equals(ma.display)) //$NON-NLS-1$
					defaultRanges.add(ma.name);
				allRanges.add(ma.name);
				// Operator precedence reads this as ALL, or (DEFAULT and this area is a default),
				// or the name is listed; e.g. with the property unset, an area without a display
				// attribute is "yes" and therefore shown.
				if (toShow == SET__ALL || toShow == SET__DEFAULT && defaultRanges.contains(ma.name) || toShow.contains(ma.name)) {
					shownRanges.add(ma.name);
					// Area rows carry used space and total length; areas fall back to green and
					// their groups to cyan in GraphPalette.getRGB.
					TreeItem tiMA = tree.addItem(ma.name, ma.usedSpace, ma.length, GraphPalette.getRGB(ma.colour, GraphPalette.RGB__GREEN));
					for (LogicalGroup lg : ma.getContents(saxContentHandler.chLogicalGroupList.index)) {
						TreeItem tiLG = tree.addItem(lg.name, lg.size, GraphPalette.getRGB(lg.colour, GraphPalette.RGB__CYAN), tiMA);
						for (ObjectComponent oc : lg.getContents(saxContentHandler.chObjectComponentList.index))
							tree.addItem(oc.getLabel(saxContentHandler.chInputFileList.index), oc.size, tiLG);
					}
				}
			}
		} finally {
			tree.endUpdate();
		}
	}

	@Override
	protected void doUpdateActions(IProject contextProject) {
		// Derives three nested states: a project is selected, its link-info path is set, and that
		// file exists; the startup screen stays up until all three hold.
		IPath xmlLinkInfoPath = ProjectCoreUtils.getXMLLinkInfoPath(contextProject);
		File linkInfoFile = getContextLinkInfoFile(contextProject);

		boolean projectSelected = contextProject != null;
		boolean linkInfoPathSet = projectSelected && xmlLinkInfoPath != null && !xmlLinkInfoPath.isEmpty();
		boolean linkInfoAvailable = linkInfoPathSet && linkInfoFile != null;

		// Show all and the filter need at least one selectable area; show defaults needs at least
		// one area marked "yes".
		showAllAction.setEnabled(!allRanges.isEmpty());
		showDefaultsAction.setEnabled(!defaultRanges.isEmpty());
		showFiltersAction.setEnabled(!allRanges.isEmpty());

		// Remove is allowed only when every selected row is top-level; a single nested group or
		// component in the selection disables it.
		boolean allowRemove = tree.getTree().getSelectionCount() > 0;
		for (TreeItem ti : tree.getTree().getSelection())
			if (ti.getParentItem() != null) {
				allowRemove = false;
				break;
			}
		removeAction.setEnabled(allowRemove);

		boolean showStartupScreen = !linkInfoAvailable;
		showStartupScreen(showStartupScreen);
		if (showStartupScreen) {
			showStartupInstruction(cmpStart_selectProject, !projectSelected);
			showStartupInstruction(cmpStart_setLinkInfoPath, projectSelected && !linkInfoPathSet);
			showStartupInstruction(cmpStart_buildProject, linkInfoPathSet && !linkInfoAvailable);
		}

		// Both checks are cleared and at most one is set again; when the default set equals the
		// shown set, the defaults item wins even if it also equals all.
		showAllAction.setChecked(false);
		showDefaultsAction.setChecked(false);

		if (!defaultRanges.isEmpty() && defaultRanges.equals(shownRanges))
			showDefaultsAction.setChecked(true);
		else if (!allRanges.isEmpty() && allRanges.equals(shownRanges))
			showAllAction.setChecked(true);
	}

	/**
	 * Returns null unless the project has a non-empty link-info path naming an existing regular
	 * file.
	 */
	private File getContextLinkInfoFile(IProject contextProject) {
		if (contextProject == null)
			return null;
		IPath xmlLinkInfoPath = ProjectCoreUtils.getXMLLinkInfoPath(contextProject);
		if (xmlLinkInfoPath == null || xmlLinkInfoPath.isEmpty())
			return null;
		File linkInfoFile = xmlLinkInfoPath.toFile();
		if (!linkInfoFile.isFile())
			return null;
		return linkInfoFile;
	}

	/**
	 * Null or "<DEFAULT>" map to SET__DEFAULT and "<ALL>" to SET__ALL; any other value is split on
	 * commas, trimmed, and empty pieces dropped, e.g. " RAM, FLASH," gives {RAM, FLASH} and ""
	 * gives an empty set that shows no area.
	 */
	private static Set<String> decodeShowProperty(String propShow) {
		Set<String> toShow = new HashSet<String>();
		if (propShow == null || SHOW__DEFAULT.equals(propShow))
			return SET__DEFAULT;
		else if (SHOW__ALL.equals(propShow))
			return SET__ALL;
		else {
			for (String tok : propShow.split(",")) //$NON-NLS-1$
				if (tok != null && (tok = tok.trim()).length() != 0)
					toShow.add(tok);
			return toShow;
		}
	}

	/**
	 * Equal sets, two empty ones included, encode as "<ALL>"; otherwise each shown name is written
	 * with a trailing comma in set order, e.g. {RAM, FLASH} gives "RAM,FLASH,", and an empty shown
	 * set gives an empty string.
	 */
	private static String encodeShowProperty(Set<String> allRanges, Set<String> shownRanges) {
		if (allRanges.equals(shownRanges))
			return SHOW__ALL;
		StringBuilder sb = new StringBuilder();
		for (String range : shownRanges)
			sb.append(range + ',');
		return sb.toString();
	}

}
