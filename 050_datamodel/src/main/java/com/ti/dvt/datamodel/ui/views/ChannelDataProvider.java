package com.ti.dvt.datamodel.ui.views;

/**
 * The data provider of the channels (buffers) of a data model.
 */
public class ChannelDataProvider extends DataProvider
{
}
