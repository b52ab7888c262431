package com.ti.dvt.datamodel.solution;

import java.util.ArrayList;

// Manages the list of categories
public class CategoryManager {
	private ArrayList<Category> children = new ArrayList<Category>();
	
	public CategoryManager() {
		
	}
	
	// get a Category by name from the list of Category's
	public Category getCategoryByName(String name) {
		for(int i = 0; i < children.size(); i++) {
			Category cat = children.get(i);
			if(cat.getCategoryName().equals(name)) {
				return cat;
			}
		}
		return null;
	}
	
	// add a category to the list
	public Category addCategory(String name) {
		// Names are unique: a second add with an existing name returns null and leaves the list
		// unchanged.
		if(getCategoryByName(name) == null) {
			Category cat = new Category(name, this);
			children.add(cat);
			return cat;
		} else {
			return null;
		}
	}
	
	// remove a category from the list
	public void removeCategory(String name) {
		// Removes every category with a matching name, but removing at i shifts the next element
		// into i, which the loop then skips; addCategory prevents duplicates, so normally one
		// match exists.
		for(int i = 0; i < children.size(); i++) {
			Category cat = children.get(i);
			if(cat.getCategoryName().equals(name)) {
				children.remove(i);
			}
		}
	}
	
	// method to retrieve the list of categories
	public ArrayList<Category> getCategories() {
		// Returns the live list, not a copy; removeAllCategories relies on this to empty it.
		return children;
	}
	
	// remove all the categories from the list
	public void removeAllCategories() {
		children.removeAll(getCategories());
	}
}
