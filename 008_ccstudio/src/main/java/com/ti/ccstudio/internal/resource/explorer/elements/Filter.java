package com.ti.ccstudio.internal.resource.explorer.elements;

import java.io.Serializable;

/**
 * Tags attached to a tree item. Devices and topics serve the device and topic filter, and search
 * tags serve the text search.
 */
public class Filter implements Serializable
{
    private static final long serialVersionUID = 7383400702518362228L;

    /**
     * Filter Id values
     */
    private final String fId;

    /**
     * Array of devices that the data is associated with
     */
    private String[] fDevices = new String[0];

    /**
     * Array of topics that the data is associated with
     */
    private String[] fTopics = new String[0];

    /**
     * Array of searchable words that the data is associated with (this
     * will be searched with the search field.
     */
    private String[] fSearchTags = new String[0];

    public Filter(String filterId) {
        fId = filterId;
    }

    public String getId()
    {
        return fId;
    }

    /**
     * Passing null would cause a NullPointerException in the pattern filter's length check.
     */
    public void SetDevices(String[] deviceIds)
    {
        fDevices = deviceIds;
    }

    public String[] getDevices()
    {
        return fDevices;
    }

    public void setTopics(String[] topicIds)
    {
        fTopics = topicIds;
    }

    public String[] getTopics()
    {
        return fTopics;
    }

    public void setSearchTags(String[] tags)
    {
        fSearchTags = tags;
    }

    public String[] getSearchTags()
    {
        return fSearchTags;
    }
}
