/*
 * Immutable chain of links from an output type up to a root type, each link pointing to an
 * immediate super-type, with the root type copied into every link as baseSuperType. getId
 * serialises the chain as colon-joined type ids, such as "A:B:executable", and fromString reverses
 * it by resolving the first token, parsing the rest recursively as the parent, and letting
 * OutputType.createReference rebuild the links.
 */
package com.ti.common.project.core;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;

public final class OutputTypeReference
implements IOutputType
{
	private static final String FMT__ID = "{0}:{1}" ; //$NON-NLS-1$
	private static final String FMT__NAME = "{0} ({1})" ; //$NON-NLS-1$
	
	protected final OutputType reference ;
	protected final OutputType baseSuperType ;
	protected final OutputTypeReference parent ;
	
	protected OutputTypeReference(OutputType outputType)
	{
		// A parentless link is allowed only for a root type.
		Assert.isTrue(outputType == outputType.getDefaultBaseSuperType()) ;
		this.reference = outputType ;
		this.baseSuperType = outputType ;
		this.parent = null ;
	}
	
	protected OutputTypeReference(OutputType outputType, OutputTypeReference parent)
	{
		Assert.isTrue((parent != null) && (outputType.isImmediateSubTypeOf(parent.reference))) ;
		this.reference = outputType ;
		// Inherited from the parent, so every link in a chain shares the same root.
		this.baseSuperType = parent.baseSuperType ;
		this.parent = parent ;
	}
	
	public OutputType getReference()
	{
		return this.reference ;
	}
	
	public OutputTypeReference getBaseParent()
	{
		if (this.parent == null) return this ;
		return this.parent.getBaseParent() ;
	}
	
	public String getId()
	{
		String id = this.reference.getId() ;
		if (this.parent != null)
		{
			id = MessageFormat.format(FMT__ID, id, this.parent.getId()) ;
		}
		else if (this.baseSuperType != this.reference)
		{
			id = MessageFormat.format(FMT__ID, id, this.baseSuperType.getId()) ;
		}
		
		return id ;
	}
	
	public String getName()
	{
		String name = this.reference.getName() ;
		if (this.baseSuperType != this.reference)
		{
			// Adds the root type's name in parentheses, as "<type name> (<root name>)", except for
			// the root link itself.
			name = MessageFormat.format(FMT__NAME, name, this.baseSuperType.getName()) ;
		}
		
		return name ;
	}
	
	public boolean isAbstract()
	{
		return this.reference.isAbstract() ;
	}
	
	public boolean isTemplateDriven()
	{
		return this.reference.isTemplateDriven() ;
	}
	
	public boolean isSubTypeOf(OutputType obj)
	{
		if (this.reference == obj) return true ;
		// Walks only the stored chain, not every super-type declared by the referenced type.
		if (this.parent != null) return this.parent.isSubTypeOf(obj) ;
		
		return false ;
	}
	
	@Override
	public String toString()
	{
		return getId() ;
	}
	
	public static OutputTypeReference fromString(String s)
	{
		if ((s == null) || ((s = s.trim()).length() == 0)) return null ;
		
		// Splits at the first colon only, so "A:B:executable" gives "A" and "B:executable", the
		// latter parsed recursively as the parent.
		String[] tokens  = s.split(":", 2) ; //$NON-NLS-1$
		OutputType outputType = OutputType.fromString(tokens[0]) ;
		
		if (outputType == null)
		{
			// An unknown type id throws instead of returning null; an unknown id deeper in the
			// chain throws through the recursion.
			throw new IllegalArgumentException("Unknown output-type: " + s) ; //$NON-NLS-1$
		}
		
		OutputTypeReference parent = null ;
		if (tokens.length == 2)
		{
			parent = fromString(tokens[1]) ;
		}
		
		return outputType.createReference(parent) ;
	}
}
