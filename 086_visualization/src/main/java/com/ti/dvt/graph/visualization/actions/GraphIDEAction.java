package com.ti.dvt.graph.visualization.actions;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ti.dvt.ideadapter.IDE;

/**
 * A graph of the debugger's selected variable or expression, as the DVT menu of the Variables and
 * Expressions views offers it: the graph reads the expression's memory, as many samples as the
 * type's array length (one for a scalar), in the type's data format.
 */
public class GraphIDEAction implements IDE.IAction
{
	/**
	 * Only the first "[n]" counts, so a type "int [3][4]" gives a block of 3 samples.
	 */
	private static final Pattern ARRAY_LENGTH = Pattern.compile("\\[(\\d+)\\]");

	private final GraphAction graph;
	private String expression;
	private String typeName;
	private int bitSize;

	/**
	 * @param graph the graph to open
	 */
	public GraphIDEAction(GraphAction graph)
	{
		this.graph = graph;
	}

	public String getName()
	{
		return "DVT|Graph|" + graph.getGraphType();
	}

	public String getPlugin()
	{
		return "com.ti.dvt.ui";
	}

	public String getIconPath()
	{
		return "icons/views/line.gif";
	}

	public void setExpression(String expression)
	{
		this.expression = expression;
	}

	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	public void setBitSize(int bitSize)
	{
		this.bitSize = bitSize;
	}

	/**
	 * Opens the graph of the expression set last.
	 */
	public void run()
	{
		// With no expression set, run does nothing.
		if (expression == null)
			return;
		String type = typeName == null ? "" : typeName;
		Matcher length = ARRAY_LENGTH.matcher(type);
		Properties properties = new Properties();
		// The "&" makes the graph read memory at the expression's address.
		properties.setProperty("StartAddress1Expr", "&" + expression);
		// For example "short [16]" gives a block of "16"; a type without brackets, or no type,
		// gives "1".
		properties.setProperty("BlockSize1", length.find() ? length.group(1) : "1");
		properties.setProperty("DspDataType", dataType(type, bitSize));
		try
		{
			graph.createGraph(properties);
		}
		catch (Exception e)
		{
			// run declares no checked exceptions, so a failure to open is rethrown unchecked with
			// its cause.
			throw new IllegalStateException("The graph of " + expression + " can't open", e);
		}
	}

	/** @return the graph's name of the data format of a value of that type and size */
	private static String dataType(String type, int bits)
	{
		// Any size other than 64 maps a floating type to 32 bits; integer sizes other than 8, 16
		// and 64 map to 32. At 64 bits the sign is always "signed": ("unsigned char", 8) gives "8
		// bit unsigned integer".
		if (type.contains("float") || type.contains("double"))
			return bits == 64 ? "64 bit floating point" : "32 bit floating point";
		String sign = type.contains("unsigned") && bits != 64 ? "unsigned" : "signed";
		int size = bits == 8 || bits == 16 || bits == 64 ? bits : 32;
		return size + " bit " + sign + " integer";
	}
}
