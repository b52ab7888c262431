package com.ti.ccstudio.internal.resource.explorer.editors;

import com.ti.ccstudio.internal.resource.explorer.elements.BaseItem;
import com.ti.ccstudio.internal.resource.explorer.elements.Filter;
import com.ti.ccstudio.internal.resource.explorer.tree.IMatcher;
import com.ti.ccstudio.internal.resource.explorer.tree.PatternFilter;
import com.ti.ccstudio.internal.resource.explorer.tree.RegExpMatcher;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filters the resource tree by a text pattern and, when set, by device and topic tags. Leaves are
 * kept if they or a matching ancestor below the root match.
 */
public class ResourcePatternFilter extends PatternFilter
{
    /**
     * Holds ancestors already found to match, so their other leaves skip the walk up. It is
     * emptied on every setPattern call.
     */
    private Set<BaseItem> fSearchCache = Collections.synchronizedSet(new HashSet<BaseItem>());

    /**
     * Marker token added to the pattern when device or topic is set. addWildCard leaves it without
     * wildcards.
     */
    private String       ADDITIONAL_FILTERS    = "_ADDITIONAL_FILTERS_";
    private String       WILDCARD              = ".*";
    private String       fDevice;
    private String       fTopic;

    public ResourcePatternFilter() {
        super();
        setIncludeLeadingWildcard(true);
    }

    //
    // PatternFilter
    //

    @Override
    protected IMatcher getMatcher(boolean includeLeadingWildcard, String match)
    {
        // Match filter with full string add wildcards
        match = addWildCard(match, includeLeadingWildcard);

        return new RegExpMatcher(match);
    }

    /**
     * Takes effect in matching right away, but the marker only enters the pattern on the next
     * setPattern call.
     */
    void setFilterTags(String deviceId, String topicId)
    {
        fDevice = deviceId;
        fTopic = topicId;
    }

    /**
     * Wraps each "|" separated token in wildcards. For example "abc|_ADDITIONAL_FILTERS_" with the
     * flag true becomes ".*abc.*|_ADDITIONAL_FILTERS_". Empty tokens are dropped by
     * StringTokenizer.
     */
    private String addWildCard(String pattern, boolean includeLeadingWildcard)
    {
        String result = "";

        StringTokenizer tokens = new StringTokenizer(pattern, "|");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            // The marker stays bare so it is still a literal alternative in the regular
            // expression.
            if (!token.equals(ADDITIONAL_FILTERS))
                result += WILDCARD + token + (includeLeadingWildcard ? WILDCARD : "");
            else
                result += token;

            result += "|";
        }
        // Removes the separator added after the last token. An empty pattern gives "".
        if (result.endsWith("|"))
            result = result.substring(0, result.length() - 1);

        return result;
    }

    @Override
    public void setPattern(String patternString) {

        // Cached ancestor results hold only for the old pattern, so they are cleared first.
        fSearchCache.clear();

        if (patternString != null) {
            // Replace "*" with ".*"
            patternString = patternString.replaceAll("\\.\\*", "*");    // Collapse any existing ".*" to "*" first
            patternString = patternString.replaceAll("\\*", ".*");

            // Empty string is equivalent to a full wildcard
            if (patternString.length() == 0) {
                // An empty pattern would otherwise match nothing useful. ".*" lets every item pass
                // the text test.
                patternString = ".*";
            }
        }

        // If we have device/topic filter fields set, then filter all pages
        // Use a simple string represent the search context.
        if (fDevice != null || fTopic != null)
            patternString = (patternString != null ? patternString : "") + "|" + ADDITIONAL_FILTERS;

        // A null pattern stays null unless device or topic is set, and then it becomes
        // "|_ADDITIONAL_FILTERS_".
        super.setPattern(patternString);
    }

    /**
     * If a BaseItem does not match itself, it still counts as a match when any ancestor below the
     * root matches, so all children of a hit stay visible.
     */
    @Override
    protected boolean isLeafMatch(Viewer viewer, Object element)
    {
        if (element instanceof BaseItem) {
            boolean matched = isMatched(viewer, element);

            // If we matched then exit
            if (matched)
                return true;

            // If parent was added to cache then we can assume the leaf
            // was alread viewed.  We skip this tree since processing will
            // occur only once.
            boolean foundParent = false;
            BaseItem parentElement = null;

            //Look through parent nodes.
            // This will fail the Root item because the cache is never added to at
            // this level
            BaseItem item = ((BaseItem)element).getParent();
            // The root has no parent, so it is never tested or cached.
            while (!foundParent && item != null && item.getParent() != null)
            {
                if (fSearchCache.contains(item)) {
                    parentElement = item;
                    foundParent = true;
                    break;
                }

                // The loop stops on the first match, and parentElement then points to that
                // ancestor. If none match, foundParent stays false and nothing is cached.
                foundParent = isMatched(viewer, item);
                parentElement = item;

                item = item.getParent();
            }

            // If we found a parent, cache that result since the children
            // will be processed here each time.
            if (foundParent) {
                fSearchCache.add(parentElement);
                matched = true;
            }

            return matched;
        }
        else
            return super.isLeafMatch(viewer, element);
    }

    /**
     * The device and topic tags must pass first. After that, any search tag or the label must
     * match the text pattern.
     */
    private boolean isMatched(Viewer viewer, Object element)
    {
        BaseItem item = (BaseItem)element;
        String labelText = item.getLabel();

        // If searching with device/topic, then test that first
        if (fTopic != null || fDevice != null) {
            Filter[] filters = item.getFilters();
            // Once device or topic is set, an item with no filters never matches.
            if (filters.length == 0)
                return false;

            boolean deviceFound = false;
            boolean topicFound = false;

            for (int i = 0; i < filters.length; ++i) {
                // The loop stops once both flags are set. An unset criterion sets its flag to
                // true, so only the set criteria keep the search going.
                if (deviceFound && topicFound)
                    break;

                // Look only for the device if editor was specified
                if (fDevice != null) {
                    String[] devices = filters[i].getDevices();
                    // An empty device list rejects the whole item, even if another filter has
                    // devices.
                    if (devices.length == 0)
                        return false;

                    // fDevice is used as a regular expression, not as a literal id.
                    RegExpMatcher matcher = new RegExpMatcher(fDevice);
                    for (String device : devices) {
                        if (matcher.match(device)) {
                            deviceFound = true;
                            break;
                        }
                    }
                }
                else
                    deviceFound = true;

                // Look only for the topic if editor was specified
                if (fTopic != null) {
                    String[] topics = filters[i].getTopics();
                    if (topics.length == 0)
                        return false;

                    RegExpMatcher matcher = new RegExpMatcher(fTopic);
                    for (String topic : topics) {
                        if (matcher.match(topic)) {
                            topicFound = true;
                            break;
                        }
                    }
                }
                else
                    topicFound = true;
            }

            // Check Topic and Device together
            if (fTopic != null && fDevice != null)
            {
                if (!deviceFound || !topicFound)
                    return false;
            }
            // Check Topic
            else if (fTopic != null)
            {
                if (!topicFound)
                    return false;
            }
            // Check Device
            else if (fDevice != null)
            {
                if (!deviceFound)
                    return false;
            }
        }

        // Look only at the text filter
        Filter[] filters = item.getFilters();
        // Search tags are tried before the label, and any tag match is enough.
        for (Filter filter : filters) {
            String tags[] = filter.getSearchTags();
            for (String tag : tags) {
                if(wordMatches(tag))
                    return true;
            }
        }

        return wordMatches(labelText);
    }
}
