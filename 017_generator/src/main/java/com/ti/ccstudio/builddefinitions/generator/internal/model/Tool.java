/*
 * Builds an index of one tool's options and option categories from its XML node, and records which
 * object owns each option or category tag. The constructor reads the options under DEFINITIONS,
 * then the BASIC and CATEGORY children with their virtual subcategories, then drops from the
 * top-level index every category that another category lists as a subcategory. Owner maps are
 * filled later through the register methods, which assert that no owner was recorded yet.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

public class Tool extends AObject {
    private Map<String, AOption> optionIndex = new LinkedHashMap<String, AOption>();
    private Map<String, OptionCategory> categoryIndex = new LinkedHashMap<String, OptionCategory>();
    private OptionCategory basicCategory;
    /**
     * Owners are keyed by tag string, not by object, so two objects with the same tag share one
     * entry.
     */
    private Map<String, AObject> optionTagsToOwners = new HashMap<String, AObject>();
    private Map<String, AObject> categoryTagsToOwners = new HashMap<String, AObject>();

    /**
     * processSubCategories must run last because it walks the categories that extractCategories
     * collected.
     */
    public Tool(Node toolNode) {
        super(toolNode);
        extractOptions(toolNode);
        extractCategories(toolNode);
        processSubCategories();
    }

    /**
     * Returns a new list each call: the basic category first, then the index in insertion order,
     * so changing the list leaves the index untouched.
     */
    public List<OptionCategory> getOptionCategories() {
        List<OptionCategory> categories = new LinkedList<OptionCategory>();
        if (basicCategory != null) {
            categories.add(basicCategory);
        }
        categories.addAll(categoryIndex.values());
        return categories;
    }

    protected AOption findOption(String tag) {
        return optionIndex.get(tag);
    }

    protected OptionCategory findCategory(String tag) {
        return categoryIndex.get(tag);
    }

    protected AObject getOptionOwner(AOption option) {
        return optionTagsToOwners.get(option.tag);
    }

    protected AObject getCategoryOwner(OptionCategory category) {
        return categoryTagsToOwners.get(category.tag);
    }

    protected void registerOptionOwner(AOption option, AObject owner) {
        assert (getOptionOwner(option) == null);
        optionTagsToOwners.put(option.tag, owner);
    }

    protected void registerCategoryOwner(OptionCategory category, AObject owner) {
        assert (getCategoryOwner(category) == null);
        categoryTagsToOwners.put(category.tag, owner);
    }

    @Override
    protected String extractTag(Node toolNode) {
        Node tagNode = XMLUtils.findChildNode(toolNode, "TAG");
        assert (tagNode != null);
        return XMLUtils.getText(tagNode);
    }

    @Override
    protected String extractName(Node toolNode) {
        Node nameNode = XMLUtils.findChildNode(toolNode, "TOOLNAME");
        assert (nameNode != null);
        return XMLUtils.getText(nameNode);
    }

    private void extractOptions(Node toolNode) {
        Node optionsNode = XMLUtils.findChildNode(toolNode, "DEFINITIONS");
        assert (optionsNode != null);
        for (Node nextNode = optionsNode.getFirstChild(); nextNode != null
            ; nextNode = nextNode.getNextSibling()) {
            AOption option = null;
            if ("OPTION".equals(nextNode.getNodeName())) {
                option = new Option(nextNode, this);
            } else if ("MUTEX".equals(nextNode.getNodeName())) {
                option = new Mutex(nextNode, this);
            } else {
                continue;
            }
            // With assertions off, a duplicate tag replaces the earlier option but keeps the first
            // one's position in the LinkedHashMap.
            assert (!optionIndex.containsKey(option.tag));
            optionIndex.put(option.tag, option);
        }
    }

    private void extractCategories(Node toolNode) {
        for (Node nextNode = toolNode.getFirstChild(); nextNode != null
            ; nextNode = nextNode.getNextSibling()) {
            OptionCategory category = null;
            if ("BASIC".equals(nextNode.getNodeName())) {
                assert (basicCategory == null);
                category = new OptionCategory(nextNode, this);
                basicCategory = category;
            } else if ("CATEGORY".equals(nextNode.getNodeName())) {
                category = new OptionCategory(nextNode, this);
                assert (!categoryIndex.containsKey(category.tag));
                categoryIndex.put(category.tag, category);
            }
            if (category != null) {
                // Virtual subcategories are put right after their parent, so they follow it in
                // getOptionCategories; a same-tag entry is silently overwritten.
                for (OptionCategory virtualSubCategory : category.getVirtualSubCategories()) {
                    categoryIndex.put(virtualSubCategory.tag, virtualSubCategory);
                }
            }
        }
    }

    private void processSubCategories() {
        // The set collapses a category referenced by several parents into one removal, and removal
        // waits until after the loop so every category, including reparented ones, still has
        // extractSubCategories called.
        Set<String> reparentedCategoryTags = new LinkedHashSet<String>();
        for (OptionCategory category : getOptionCategories()) {
            for (OptionCategoryReference subCategoryReference :
                category.extractSubCategories()) {
                reparentedCategoryTags.add(subCategoryReference.category.tag);
            }
        }
        for (String reparentedCategoryTag : reparentedCategoryTags) {
            // The basic category is never in categoryIndex, so it always stays top-level; for
            // example, if category A lists B, findCategory("B") then returns null.
            categoryIndex.remove(reparentedCategoryTag);
        }
    }
}
