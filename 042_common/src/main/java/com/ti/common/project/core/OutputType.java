/*
 * Keeps a static registry of output types keyed by id, seeded with executable, static library and
 * an abstract default type. Types made through createInstance store their super-types as id
 * strings, resolved through fromString only when a hierarchy query runs. The first fromString or
 * values call loads further types through the internal plugin, then rebuilds the registry in
 * comparator order. createReference turns a type and an optional parent reference into an
 * OutputTypeReference chain in which each link is an immediate super-type.
 */
package com.ti.common.project.core;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Type of the output created by the project:
 * executable, staticLibrary, etc.
 * 
 */

public final class OutputType
implements IOutputType
{
	/** registry for OutputTypes */
	private static final Map<String, OutputType> REGISTRY = new LinkedHashMap<String, OutputType>() ;
	
	/** known output-types */
	public static final OutputType EXECUTABLE     = new OutputType(ID__EXECUTABLE, CommonProjectCoreMessages.outputType_executable) ;
	public static final OutputType STATIC_LIBRARY = new OutputType(ID__STATIC_LIBRARY, CommonProjectCoreMessages.outputType_staticLibrary) ;
	/**
	 * DEFAULT alone is built abstract, and isSubTypeOf treats every type as its subtype.
	 */
	public static final OutputType DEFAULT        = new OutputType(ID__DEFAULT, CommonProjectCoreMessages.outputType_default, true) ;
	
	/** comparator for sorting output-types */
	private static final Comparator<OutputType> COMPARATOR_OUTPUT_TYPES = new Comparator<OutputType>()
	{
		public int compare(OutputType o1, OutputType o2)
		{
			// Identity tests work because createInstance always hands back these three constants
			// for their ids; resulting order is executable, static library, other types by name,
			// default last.
			if (o1 == o2) return 0 ;
			
			// executable ranks first
			if (o1 == OutputType.EXECUTABLE) return -1 ;
			if (o2 == OutputType.EXECUTABLE) return 1 ;
			
			// and static library ranks second after executable
			if (o1 == OutputType.STATIC_LIBRARY) return -1 ;
			if (o2 == OutputType.STATIC_LIBRARY) return 1 ;
			
			// default ranks last after all others
			if (o1 == OutputType.DEFAULT) return 1 ;
			if (o2 == OutputType.DEFAULT) return -1 ;
			
			// compare names for all others
			return o1.getName().compareTo(o2.getName()) ;
		}
	} ;
	
	/**
	 * Set before loading starts, so a re-entrant call on the same thread during loading returns at
	 * once instead of loading again.
	 */
	private static boolean isInitialized = false ;
	
	/** Returns the OutputType for the given ID, creating it if necessary */
	public static OutputType createInstance(String id, String name, boolean isTemplateDriven, Set<String> superTypes)
	{
		// Built-in ids always map to the constants; the name, template flag and super-types passed
		// in are ignored.
		if (ID__EXECUTABLE.equals(id))     return EXECUTABLE ;
		if (ID__STATIC_LIBRARY.equals(id)) return STATIC_LIBRARY ;
		if (ID__DEFAULT.equals(id))        return DEFAULT ;

		OutputType instance = REGISTRY.get(id) ;
		// A repeated id returns the first registered instance unchanged and drops the new
		// arguments.
		if (instance != null) return instance ;
		
		instance = new OutputType(id, name) ;
		instance.isTemplateDriven = isTemplateDriven ;
		// Order is kept: the first id becomes the default super-type used when building
		// references.
		if (superTypes != null) instance.superTypes.addAll(superTypes) ;
		
		return instance ;
	}
	
	/** Creates a reference to this output type */
	public OutputTypeReference createReference()
	{
		return createReference(null) ;
	}
	
	/** Creates a reference to this output type */
	public OutputTypeReference createReference(OutputTypeReference parent)
	{
		// The parent must reference this type or an ancestor; since every type is a subtype of
		// DEFAULT, a DEFAULT parent always passes.
		Assert.isTrue(parent == null || isSubTypeOf(parent.reference)) ;
		if (parent != null && parent.reference == this) return parent ;
		// A DEFAULT parent is discarded and the chain is built as if no parent were given.
		if (parent != null && parent.reference == DEFAULT) return createReference() ;
		
		// A root type, with no resolvable first super-type, gets a parentless reference.
		if (getDefaultBaseSuperType() == this)
		{
			return new OutputTypeReference(this) ;
		}
		else if (parent == null)
		{
			// Without a parent the chain follows first super-types to the root: if A lists B and B
			// lists executable, the result is A to B to executable, with id "A:B:executable".
			return new OutputTypeReference(this, getDefaultSuperType().createReference()) ;
		}
		else if (!isImmediateSubTypeOf(parent.reference))
		{
			// When the parent is a more distant ancestor, the intermediate super-types leading to it
			// are inserted so that each link is immediate.
			return new OutputTypeReference(this, getSuperTypeLeadingTo(parent.reference).createReference(parent)) ;
		}
		else
		{
			// The parent already names an immediate super-type, so it is linked directly.
			return new OutputTypeReference(this, parent) ;
		}
	}
	
	private final String id ;
	private final String name ;
	private boolean isAbstract ;
	private boolean isTemplateDriven ;
	private final Set<String> superTypes = new LinkedHashSet<String>() ;
	
	/** private constructor */
	private OutputType(String id, String name, boolean isAbstract)
	{
		this(id, name) ;
		this.isAbstract = isAbstract ;
	}
	
	/** private constructor */
	private OutputType(String id, String name)
	{
		this.id = id ;
		this.name = name ;
		// Also runs during static initialisation for the three constants, which relies on REGISTRY
		// being declared before them.
		REGISTRY.put(id, this) ;
	}
	
	public String getId()
	{
		return this.id ;
	}

	public String getName()
	{
		return this.name ;
	}

	public boolean isAbstract()
	{
		return this.isAbstract ;
	}

	public boolean isTemplateDriven()
	{
		return this.isTemplateDriven ;
	}
	
	public boolean isSubTypeOf(OutputType obj)
	{
		if (obj == this) return true ;
		// Every type, including one with no super-types, counts as a subtype of DEFAULT.
		if (obj == DEFAULT) return true ;
		
		for (String superTypeId : superTypes)
		{
			// Super-type ids that do not resolve are skipped; fromString may trigger the one-time
			// loading.
			OutputType superType = fromString(superTypeId) ;
			
			if (superType != null)
			{
				if ((superType == obj) || superType.isSubTypeOf(obj)) return true ;
			}
		}
		
		return false ;
	}
	
	protected boolean isImmediateSubTypeOf(OutputType obj)
	{
		// Unlike isSubTypeOf, a type is not its own immediate subtype.
		if (this == obj) return false ;
		
		for (String superTypeId : superTypes)
		{
			OutputType superType = fromString(superTypeId) ;
			if (superType != null && superType == obj) return true ;
		}
		
		return false ;
	}

	protected OutputType getDefaultSuperType()
	{
		// No super-types, or an unresolvable first one, makes the type its own default, which
		// marks it as a root.
		if (superTypes.isEmpty()) return this ;
		OutputType firstSuperType = fromString(superTypes.iterator().next()) ;
		if (firstSuperType == null) return this ;
		return firstSuperType ;
	}

	private OutputType getSuperTypeLeadingTo(OutputType ancestor)
	{
		for (String superTypeId : superTypes)
		{
			OutputType superType = fromString(superTypeId) ;
			// Picks the first declared super-type whose ancestry reaches the ancestor, falling
			// back to the default super-type.
			if (superType != null && superType.isSubTypeOf(ancestor)) return superType ;
		}
		return getDefaultSuperType() ;
	}
	
	public OutputType getDefaultBaseSuperType()
	{
		OutputType defaultSuperType = getDefaultSuperType() ;
		if (defaultSuperType == this) return this ;
		// Follows first super-types until a type is its own default: for A to B to executable this
		// returns executable.
		return defaultSuperType.getDefaultBaseSuperType() ;
	}

	@Override
	public String toString()
	{
		return getId() ;
	}
	
	public static OutputType fromString(String s)
	{
		// Null or blank input returns null without triggering loading.
		if ((s == null) || ((s = s.trim()).length() == 0)) return null ;
		ensureIsInitialized() ;
		return REGISTRY.get(s) ;
	}
	
	public static Collection<OutputType> values()
	{
		ensureIsInitialized() ;
		// Returns the live registry view, so iteration follows the sorted order.
		return REGISTRY.values() ;
	}
	
	private static synchronized void ensureIsInitialized()
	{
		if (isInitialized) return ;
		
		isInitialized = true ;
		// Types created while loading register themselves through the constructor, so they appear
		// in the map sorted below.
		com.ti.common.project.core.internal.CommonProjectCorePlugin.getDefault().loadOutputTypes() ;
		
		List<OutputType> sortedList = new LinkedList<OutputType>(REGISTRY.values()) ;
		Collections.sort(sortedList, COMPARATOR_OUTPUT_TYPES) ;
		
		// Clearing first is needed because putting an existing key into a LinkedHashMap keeps its
		// old position.
		REGISTRY.clear() ;
		for (OutputType outputType : sortedList)
		{
			REGISTRY.put(outputType.getId(), outputType) ;
		}
	}
}
