/*
 * Holds a named category's list of child names, kept free of duplicates by the check in addChild,
 * plus a reference to the CategoryManager passed in at construction.
 */
package com.ti.dvt.datamodel.solution;

import java.util.ArrayList;

public class Category {
	private String name;
	private ArrayList<String> children = new ArrayList<String>();
	private CategoryManager manager;
	
	public Category(String categoryName, CategoryManager parent) {
		name = categoryName;
		manager = parent;
	}
	
	public void addChild(String childName) {
		// A name already present is ignored, so each child name appears only once.
		if(children.contains(childName) == false) {
			children.add(new String(childName));
		}
	}
	
	public void removeChild(String childName) {
		if(children.contains(childName)) {
			children.remove(childName);
		}
	}
	
	public CategoryManager getCategoryParent() {
		return manager;
	}
	
	public boolean doesChildExist(String childName) {
		if(children.contains(childName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the live list rather than a copy, so callers who change it change this category.
	 */
	public ArrayList<String> getCategoryChildren() {
		return children;
	}
	
	public String getCategoryName() {
		return name;
	}
}
