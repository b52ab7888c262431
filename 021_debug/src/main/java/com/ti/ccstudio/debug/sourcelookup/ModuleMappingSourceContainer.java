/*
 * Maps one module path to an ordered list of child source containers and answers lookups only when
 * a symbol context names that same module. findSourceElementsFromContext compares module paths as
 * File objects, then asks each child for the context's file name. It returns the first non-empty
 * result, or, when the director asks for duplicates, all results merged in child order. The plain
 * name-based findSourceElements always returns an empty array, so results come only through a
 * context. init passes the director on to every child, and clear disposes them all.
 */
package com.ti.ccstudio.debug.sourcelookup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

/**
 * A source container that maps a module to a list of containers (e.g. {@link ProjectSourceContainer})
 * 
 */
public class ModuleMappingSourceContainer extends AbstractSourceContainer implements Cloneable,
        IContextDependantSourceContainer
{
	
	public final static String TYPE_ID = "com.ti.ccstudio.debug.containerType.module.mapping";
	private IPath fPath;
	/**
	 * Order matters: without duplicates, the first child that finds the file decides the result.
	 */
	private ArrayList<ISourceContainer> fContainers;
	
	public ModuleMappingSourceContainer()
	{
		// An empty path is the default; clone relies on this constructor and then sets the real
		// module name.
		this("");
	}
	
	public ModuleMappingSourceContainer(String pathDirectry)
	{
		super();
		fContainers = new ArrayList<ISourceContainer>();
		setModuleName(pathDirectry);
	}
	
	@Override
	public ISourceContainerType getType()
	{
		return getSourceContainerType(TYPE_ID);
	}
	
	@Override
	public void init(ISourceLookupDirector director)
	{
		super.init(director);
		// Children get the same director so they can be searched on behalf of this container.
		for(ISourceContainer contianer : fContainers)
			contianer.init(director);
	}
	
	@Override
	public Object[] findSourceElementsFromContext(ISourceLookupContext context) throws CoreException
	{
		Object[] result = new Object[0];
		if(context != null && context instanceof ISymbolLookupContext)
		{
			ISymbolLookupContext symbolLookupContext = (ISymbolLookupContext)context;
			String moduleName = symbolLookupContext.getModuleName();
			String thisModule = getModuleName();
			// File.equals compares pathnames by the platform's rules, so on Windows "C:\App\a.out"
			// matches "c:\app\a.out", while on Unix the case must match.
			if(!(new File(thisModule).equals(new File(moduleName))))
				return result;
			for(ISourceContainer container : fContainers)
			{
				Object[] found = container.findSourceElements(symbolLookupContext.getFileName());
				if(found.length > 0)
				{
					// With duplicates enabled the search continues through every child; otherwise
					// the first child's non-empty result ends it.
					if(getDirector().isFindDuplicates())
						result = mergeArrays(result, found);
					else
						return found;
				}
			}
		}
		return result;
	}
	
	/**
	 * When one array is empty the other is returned as is, not copied; for lengths 2 and 3 a new
	 * array of 5 holds array1's elements first.
	 */
	private Object[] mergeArrays(Object[] array1, Object[] array2)
	{
		if(array2.length == 0)
			return array1;
		else if(array1.length == 0)
			return array2;
		Object[] result = new Object[array1.length + array2.length];
		System.arraycopy(array1, 0, result, 0, array1.length);
		System.arraycopy(array2, 0, result, array1.length, array2.length);
		return result;
	}
	
	@Override
	public Object[] findSourceElements(String name) throws CoreException
	{
		return new Object[0];
	}

	@Override
	public String getName()
	{
		// For a module path "/out/app.out" on Unix this yields "app.out - /out/app.out".
		return fPath.lastSegment() + " - " + getModuleName();
	}
	
	public String getModuleName()
	{
		return fPath.toOSString();
	}
	
	public void setModuleName(String moduleName)
	{
		fPath = new Path(moduleName);
	}

	public IPath getModulePath()
	{
		return fPath;
	}
	
	@Override
	public ModuleMappingSourceContainer clone()
	{
		// A shallow copy: the clone gets its own list, but it holds the same child container
		// instances as this one.
		ModuleMappingSourceContainer newInstance = new ModuleMappingSourceContainer();
		newInstance.setModuleName(getModuleName());
		try
		{
			newInstance.addContainers(getSourceContainers());
		}
		catch (CoreException ce){}
		return newInstance;
	}

	@Override
	public ISourceContainer[] getSourceContainers() throws CoreException
	{
		// Returns a snapshot array, so changing the array does not change the list.
		return fContainers.toArray(new ISourceContainer[fContainers.size()]);
	}
	
	public boolean hasSourceContainers()
	{
		try
		{
			if(getSourceContainers().length > 0)
				return true;
		}
		catch(CoreException ce)
		{
			return false;
		}
		return false;
	}
	
	public void addContainer(ISourceContainer entry)
	{
		fContainers.add(entry);
	}
	
	public void addContainers(ISourceContainer[] entries)
	{
		fContainers.addAll(Arrays.asList(entries));
	}

	public void removeContainer(ISourceContainer entry)
	{
		// Removes only the first equal entry and does not dispose it, unlike clear.
		fContainers.remove(entry);
	}
	
	public void removeContainers(ISourceContainer[] entries)
	{
		// removeAll drops every occurrence of each given entry, including duplicates added
		// earlier.
		fContainers.removeAll(Arrays.asList(entries));
	}
	
	public void clear()
	{
		// Children are disposed before the list is emptied, so cleared containers must not be
		// reused.
		for(ISourceContainer container : fContainers)
			container.dispose();
		fContainers.clear();
	}
}
