package com.ti.dvt.datamodel.analysis.prototyping2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * This is a generic container definition for a tree of execution profiles
 * (tasks, functions).
 */
public class ExecNode {

	/**
	 * Tree node kind; every node starts as User until setNodeType changes it.
	 */
	public enum NodeType {
		User,
		System,
		Core,
		OS,
		ProcessGroup,
		Process,
		Task,
		Function,
		Hwi,
		Swi,
		Module
	};

	/**
	 * Static and mutable, so changing it affects every constructLongName() call without an
	 * explicit separator.
	 */
	static public String Name_Separator = ".";

	public static class Name {
		private String id = null;				// name identifying the tree node<br>
												// this could differ from the
												// name listed in references to
												// parent or child
		private String full = null;				// full name (name with
												// hierarchy) that can be used
												// to delete/find nodes in the
												// tree
		private String display = null;			// display name for the tree
												// node
	
		public Name(String name) {
			this.id = name;
		}

		/**
		 * Get identifying name for the tree node.<br>
		 * This could differ from the name listed in references to parent or
		 * child.
		 * 
		 * @return identifying name for the tree node
		 */
		public String getId() {
			return id;
		}

		/**
		 * Set identifying name for the tree node.<br>
		 * This could differ from the name listed in references to parent or
		 * child.
		 * 
		 * @param id
		 *            identifying name for the tree node
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * Get full name (name with hierarchy) that can be used to delete/find
		 * nodes in the tree.
		 * 
		 * @return full name for the tree node
		 */
		public String getFull() {
			return full;
		}

		/**
		 * Set full name (name with hierarchy) that can be used to
		 * delete/find nodes in the tree.
		 * 
		 * @param full
		 *            full name for the tree node
		 */
		public void setFull(String full) {
			this.full = full;
		}

		/**
		 * Get display name for the tree node.<br>
		 * This could differ from the name listed in references to parent or
		 * child
		 * 
		 * @return display name for the tree node
		 */
		public String getDisplay() {
			return display;
		}

		/**
		 * Set display name for the tree node.<br>
		 * This could differ from the name listed in references to parent or
		 * child
		 * 
		 * @param display
		 *            display name for the tree node
		 */
		public void setDisplay(String display) {
			this.display = display;
		}

		/**
		 * Falls back to id when display is null or empty, so an unset display still gives a usable
		 * label.
		 */
		public String getDefaultDisplay() {
			if ((display != null) && (display.length() > 0)) {
				return display;
			}
			return id;
		}

		public void copy(Name src) {
			id = (src.getId() != null) ? new String(src.getId()) : null;
			full = (src.getFull() != null) ? new String(src.getFull()) : null;
			display = (src.getDisplay() != null) ? new String(src.getDisplay()) : null;
		}

		@Override
		public String toString() {
			return getDefaultDisplay();
		}
	}

	/**
	 * Children are keyed by this id, so two siblings with the same id cannot coexist; the later
	 * one replaces the earlier.
	 */
	Name name = new Name("");
											// set an id that is unique at the
											// level of the tree under the
											// parent
	int level = 0;							// node level in the tree
	ExecNode parent = null;						// reference to parent node
	HashMap<String,ExecNode> children = new HashMap<>();
											// reference to children nodes
	Properties properties = new Properties();
											// Property attribute list
	HashMap<String,Object> refObjs = new HashMap<>();
											// Reference objects list
	boolean visible = true;					// this is visibility flag. A node
											// can be visible or not (ready for
											// removal)
	NodeType nodeType = NodeType.User;
											// node type

	/**
	 * Default constructor
	 */
	public ExecNode() {
		name = new Name("");
	}

	/**
	 * Name constructor
	 */
	public ExecNode(String name) {
		this.name = new Name(name);
	}

	/**
	 * Name constructor
	 */
	public ExecNode(Name name) {
		this.name = name;
	}

	/**
	 * toString converter
	 */
	@Override
	public String toString() {
		return name.getId();
	}

	/**
	 * Returns true if node has no children<br>
	 * 
	 * @return true if node is leaf
	 */
	public boolean isLeaf() {
		if (children.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if node has children<br>
	 * 
	 * @return true if node has children
	 */
	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Append Child Node to current Profile Node.
	 * 
	 * @param child
	 *            Profile Node object to be connected
	 */
	public int addChild(ExecNode child) {
		// Replacing a child with the same id first detaches the old one by key; the node passed in
		// keeps its own children.
		assert (child != null);

		// remove existing first
		children.remove(child.name.getId());

		// add the new child
		children.put(child.name.getId(), child);
		child.setParent(this);

		// add measurements of parent to child
		for (Stats meas : measurements.values()) {
			Stats pStats = new Stats(meas.name,meas.eMode);
			child.addMeasurement(pStats, true);
		}

		return child.hashCode();
	}

	/**
	 * Remove child node<br>
	 * 
	 * @param child
	 *            child node to remove
	 */
	public void removeChild(ExecNode child) {
		assert (child != null);

		// Removal is by id, so a different node with the same id is removed from the map; it is
		// the passed node, not the removed one, whose parent and children are cleared.
		children.remove(child.name.getId());
		child.setParent(null);
		// Drops the child's whole subtree.
		child.removeAllChildren(true);
	}

	/**
	 * Remove all child nodes and unlink the nodes.<br>
	 * 
	 */
	public void removeAllChildren() {
		removeAllChildren(true);
	}

	/**
	 * Remove all child nodes and unlink the nodes.
	 * 
	 * @param twoWay
	 *            if true, the children of each child are removed recursively
	 *            too
	 */
	public void removeAllChildren(boolean twoWay) {
		// Parent links are cleared before the map is emptied so detached nodes do not point back
		// here; level is left as is.
		for (ExecNode child : children.values()) {
			child.setParent(null);
			if (twoWay == true) {
				child.removeAllChildren(true);
			}
		}
		children.clear();
	}

	/**
	 * This is convenience method to return a child within children list.
	 * 
	 * @param id
	 *            node id
	 * @return child node object, or null
	 */
	public ExecNode getChild(String id) {
		return getChild(id, false);
	}

	/**
	 * This is convenience method to return children list for given parent.
	 * 
	 * @return list of child nodes
	 */
	public Collection<ExecNode> getChildren() {
		return children.values();
	}

	/**
	 * This is convenience method to return a child within children list.
	 * 
	 * @param id
	 *            node id
	 * @param passThrough
	 *            when this flag set, all nodes are traversed to find a the
	 *            node<br>
	 *            otherwise only first level children are scanned
	 * @return child node object, or null
	 */
	public ExecNode getChild(String id, boolean passThrough) {
		// With passThrough the search is depth first, and the first match in HashMap iteration
		// order wins when ids repeat at deeper levels.
		if ((id == null) || (children == null)) {
			return null;
		}

		ExecNode child = null;
		child = children.get(id);
		if (child != null) {
			return child;
		}

		if (passThrough == true) {
			for (ExecNode gchild : children.values()) {
				child = gchild.getChild(id, true);
				if (child != null) {
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * This is convenience method to return a child within children for given
	 * parent.<br>
	 * If the child does not exist, a new child is created with given node name.
	 * 
	 * @param name
	 *            name of child node
	 * @return child node object
	 */
	public ExecNode getOrAddChild(String name) {
		ExecNode child = getChild(name);
		if (child == null) {
			child = new ExecNode(name);
			addChild(child);
		}
		return child;
	}

	/**
	 * Override cloner method
	 */
	@Override
	public ExecNode clone() {
		return clone(false);
	}

	/**
	 * Override cloner method
	 * 
	 * @param passThrough if true recurse thru children and clone them too
	 */
	public ExecNode clone(boolean passThrough) {
		ExecNode newNode;
		newNode = new ExecNode();
		newNode.copy(this, passThrough);
		return newNode;
	}

	/**
	 * Copy from another node
	 * 
	 * @param src
	 *            object to copy from
	 */
	public void copy(ExecNode src) {
		copy(src, false);
	}

	/**
	 * Copy from another node
	 * 
	 * @param src
	 *            object to copy from
	 * @param passThrough
	 *            if true, children are cloned and added too
	 */
	public void copy(ExecNode src, boolean passThrough) {
		// Properties and refObjs are merged into the existing maps, not replaced, so keys already
		// present here that src lacks remain. Reference objects are shared, not copied.
		name.copy(src.getName());
		String key;

		Enumeration<Object> eKeys = src.properties.keys();
		while(eKeys.hasMoreElements()) {
			key = (String)eKeys.nextElement();
			properties.put(key, src.properties.get(key));
		}

		Set<String> sKeys = src.refObjs.keySet();
		for (String refKey : sKeys) {
			key = refKey;
			refObjs.put(key, src.refObjs.get(key));
		}
		
		level = src.level;
		visible = src.visible;
		// The copy keeps the source's parent reference, but that parent's children map does not
		// list the copy.
		parent = src.parent;
		nodeType = src.nodeType;

		// copy children list
		if (passThrough == true) {
			ExecNode newNode;
			for (ExecNode child : src.children.values()) {
				newNode = child.clone(passThrough);
				addChild(newNode);
			}
		}
	}

	/**
	 * Convert the recursive tree to 1-d array.
	 * 
	 * @param passThrough
	 *            convert recursive, otherwise just first level children
	 * @param leafOnly
	 *            convert only leaf (visible) nodes
	 * 
	 * @return Array of genericized nodes
	 */
	public ArrayList<ExecNode> toArray(boolean passThrough, boolean leafOnly) {
		ArrayList<ExecNode> list = new ArrayList<>();
		fillArray(list, this, passThrough, leafOnly);
		return list;
	}

	/**
	 * Fill list with recursive tree nodes
	 * 
	 * @param list array list to fill
	 * @param node top node in the tree
	 * @param passThrough recursive, otherwise just first level children
	 * @param leafOnly add only leaf nodes
	 */
	void fillArray(ArrayList<ExecNode> list, ExecNode node,
			boolean passThrough, boolean leafOnly) {
		// An invisible node is skipped itself, but its children are still visited when passThrough
		// is set.
		if (node.isVisible() == true) {
			if ((leafOnly == false) || (node.isLeaf() == true)) {
				list.add(node);
			}
		}
		if (passThrough == true) {
			for (ExecNode gchild : node.getChildren()) {
				fillArray(list, gchild, passThrough, leafOnly);
			}
		}
	}

	/**
	 * This is convenience method to create a display name for current node<br>
	 * In the tree hierarchy, each node is separated with Name_Separator.
	 * 
	 * @return fullname of the current node
	 */
	public String constructLongName() {
		return constructLongName(Name_Separator);
	}

	/**
	 * This is convenience method to create a display name for current node<br>
	 * In the tree hierarchy, each node is separated with the given separator.
	 * 
	 * @param separator
	 * @return fullname of the current node
	 */
	public String constructLongName(String separator) {
		String longName = "";

		longName = constructLongName(longName, this, separator);

		return longName;
	}

	/**
	 * Construct merged name
	 * 
	 * @param subName
	 *            sub name emerging from recursive calls
	 * @param node
	 *            node whose name is prepended, followed by its ancestors
	 * @param separator
	 *            name separator
	 * @return merged name
	 */
	String constructLongName(String subName, ExecNode node, String separator) {
		// Invisible ancestors add no segment. For example, root(hidden) > a > b gives "a.b" for b.
		if (node.isVisible() == true) {
			if (subName.length() != 0) {
				subName = separator + subName;
			}
			subName = node.getName().getId() + subName;
		}
		if (node.parent != null) {
			subName = constructLongName(subName, node.parent, separator);
		}
		return subName;
	}

	public ExecNode[] getSerChildren() {
		int len = children.size();
		ExecNode[] nodes = new ExecNode[len];

		// The array is pre-sized to the child count, so toArray fills it without allocating a new
		// one.
		return children.values().toArray(nodes);
	}

	public void setSerChildren(ExecNode[] nodes) {

		// Replaces all current children; each old child's subtree is also cleared.
		removeAllChildren();

		for (ExecNode node : nodes) {
			addChild(node);
		}
	}

	/**
	 * Set property name/value
	 * 
	 * @param name property name
	 * @param value property value
	 */
	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	/**
	 * Get property by name
	 * 
	 * @param name property name
	 */
	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/**
	 * Get numeric property value
	 * 
	 * @param name property name
	 * @return property value as number
	 */
	public long getPropertyValue(String name) {
		// Both a missing property and a non-numeric value give 0, so 0 cannot be told apart from
		// an absent value.
		long val = 0;

		String sval = properties.getProperty(name);
		if (sval == null) {
			return val;
		}

		try {
			val = Long.parseLong(sval);
		} catch (NumberFormatException nfe) {
			val = 0;
		}

		return val;
	}

	/**
	 * Set associated object property
	 * 
	 * @param name property name
	 * @param obj reference to Object 
	 */
	public void putRefObj(String name, Object obj) {
		refObjs.put(name,obj);
	}

	/**
	 * Get associated object property
	 * 
	 * @param name property name
	 * @return reference to Object 
	 */
	public Object getRefObj(String name) {
		return refObjs.get(name);
	}

	/**
	 * Get parent reference
	 * 
	 * @return reference to parent node or null
	 */
	public ExecNode getParent() {
		return parent;
	}

	/**
	 * Set parent reference.<br>
	 * This also updates the level object.
	 * 
	 * @param parent setting parent to null leaves the level unchanged
	 */
	public void setParent(ExecNode parent) {
		this.parent = parent;
		// A null parent keeps the old level, so a detached node still reports its former depth.
		if (parent != null) {
			level = parent.getLevel() + 1;
		}
	}

	public Name getName() {
		return name;
	}

	public String getNameId() {
		return name.getId();
	}

	public void setNameId(String name) {
		this.name.setId(name);
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean flag) {
		this.visible = flag;
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}

	public Properties getProperties() {
		return properties;
	}

	public HashMap<String, Object> getRefObjs() {
		return refObjs;
	}

	//
	// ************ Methods to manage analysis values *******************
	//

	HashMap<String,Stats> measurements = new HashMap<>();

	/**
	 * Add measurement stats into the node
	 * 
	 * When recursed, creates child measurement from parent node.
	 * 
	 * @param stats measurement stats
	 * @param passThrough pass thru children and copy the measurements
	 */
	public void addMeasurement(Stats stats, boolean passThrough) {

		// The check is against values while the insert is keyed by name, so a different Stats with
		// an existing name replaces the old entry.
		if (measurements.containsValue(stats) == false) {
			measurements.put(stats.getName(),stats);
		}

		if (passThrough == true) {
			for (ExecNode node : children.values()) {
				// Each child receives its own clone so that sums stay separate per node.
				node.addMeasurement(stats.clone(), passThrough);
			}
		}
	}

	/**
	 * Remove measurement stats from node
	 * 
	 * If recursive, the stats are removed in children too.
	 * 
	 * @param name measurement name to remove
	 * @param passThrough pass thru children and remove the measurements
	 */
	public void removeMeasurement(String name, boolean passThrough) {
		measurements.remove(name);

		if (passThrough == true) {
			for (ExecNode node : children.values()) {
				node.removeMeasurement(name, passThrough);
			}
		}
	}

	/**
	 * Reset measurement stats from node
	 * 
	 * If recursive, the stats are reset in children too.
	 * 
	 * @param name measurement name to reset
	 * @param passThrough pass thru children and reset the measurements
	 */
	public void resetMeasurement(String name, boolean passThrough) {

		Stats ms = measurements.get(name);
		if (ms != null) {
			ms.reset();
		}

		if (passThrough == true) {
			for (ExecNode node : children.values()) {
				node.resetMeasurement(name, passThrough);
			}
		}
	}

	/**
	 * Return the stats object by name
	 * 
	 * @param name name of the measurement
	 * @return measurement stats object
	 */
	public Stats getMeasurement(String name) {
		return measurements.get(name);
	}

	/**
	 * Update measurement in the node
	 * 
	 * Measurement percolates through parent/children and is run 
	 * only on child nodes
	 */
	public void refreshMeasurementValue() {
		for (String name : measurements.keySet()) {
			refreshMeasurementValue(name);
		}
	}

	/**
	 * Update measurement in the node
	 * 
	 * Measurement percolates through parent/children and is run 
	 * only on child nodes
	 * 
	 * @param mname measurement name
	 * @return combined metric in the current node and child(ren) 
	 */
	public double refreshMeasurementValue(String mname) {
		// Recursive roll-up: leaves report their own sum; an inner node with at least one child
		// holding the measurement takes the sum of those children's totals.
		double pval = 0.0;
		int ccnt = 0;

		Stats ms = getMeasurement(mname);
		if (ms == null) {
			// NaN marks a missing measurement; parents skip NaN children rather than adding them.
			return Double.NaN;
		}
	
		if (children.size() == 0) {
			return ms.sum();
		}

		// for each child, consumption is summed
		for (ExecNode node : children.values()) {
			double cval = node.refreshMeasurementValue(mname);
			if (Double.isNaN(cval) == false) {
				pval += cval;
				ccnt += 1;
			}
		}

		// if children provided the counter value, add that to parent
		// and also reset the partial sample data
		if (ccnt > 0) {
			// Overwrites the inner node's own samples with the children's total. For example,
			// children reporting 2.0 and 3.5 set sum to 5.5 and partial to 0.
			ms.partial = 0;
			ms.sum = pval;
		}

		// return the current sum
		return ms.sum();
	}

	/**
	 * Get the value of measurement.
	 * 
	 * This returns the value for the cycle that is completed. Does not
	 * cumulatively update the value
	 * 
	 * @param name name of the measurement
	 * @return measurement value, or NaN if not found
	 */
	public double getMeasurementValue(String name) {

		// Reads the stored value without refreshing, so an inner node shows the last rolled-up
		// total.
		Stats ms = getMeasurement(name);
		if (ms == null) {
			return Double.NaN;
		}

		return ms.sum();
	}
}
