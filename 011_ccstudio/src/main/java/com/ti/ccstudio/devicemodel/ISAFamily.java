package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * ISA family definitions.
 */
public final class ISAFamily
    implements Comparable<ISAFamily>
{

    /**
     * ISA-derivative build tool name pattern abstraction.
     */
    private static class ToolNamePattern
    {

        /**
         * Version min-boundary to name pattern map, newest version first.
         */
        private final Map<Version, String> map;

        /**
         * Constructor.
         */
        public
        ToolNamePattern(String patternString)
        {
            map = new LinkedHashMap<Version, String>();

            // list of [ pattern[:version],... ] map
            Map<Version, String> tmpMap = new HashMap<Version, String>();
            // The format is "pattern[:version],...". A segment without a version gets
            // Version.ZERO, so it matches any tool version. If two segments give the same version,
            // the later one wins.
            for (String segment : patternString.split(","))
            {
                // divide into [ pattern, version ] pair
                String directive[] = segment.trim().split(":", 2);
                String pattern = directive[0];
                Version version = Version.ZERO;
                if (directive.length == 2)
                    version = Version.parse(directive[1]);

                tmpMap.put(version, pattern);
            }

            // now sort the versions, newest first
            List<Version> versions = new LinkedList<Version>(tmpMap.keySet());
            // Newest first, so that process() picks the highest boundary not newer than the
            // requested tool version.
            Collections.sort(versions, new Comparator<Version>()
            {

                @Override
                public int
                compare(Version v1, Version v2)
                {
                    if (v2.isOlderThan(v1))
                        return -1;
                    if (v1.isOlderThan(v2))
                        return 1;
                    return 0;
                }

            });

            // commit the map
            for (Version version : versions)
                map.put(version, tmpMap.get(version));
        }

        public Set<Version>
        getVersionBoundaries()
        {
            return map.keySet();
        }

        public String
        process(String seed, Version toolVersion)
        {
            // iterate through the sorted list of versions to find the closest match
            for (Map.Entry<Version, String> entry : map.entrySet())
            {
                Version version = entry.getKey();
                String pattern = entry.getValue();

                // Boundaries newer than the tool version are skipped. For example, with
                // "%_new:2.0,%" and seed "cl", version 1.5 falls through to the ZERO entry and
                // gives "cl", while version 2.1 gives "cl_new".
                if (toolVersion.isOlderThan(version))
                    continue;

                // A pattern containing "%" has every "%" replaced by the seed. Otherwise the
                // pattern is appended, so "6x" with seed "cl" gives "cl6x".
                if (pattern.contains("%"))
                    return pattern.replace("%", seed);
                else
                    return seed + pattern;
            }
            // Reached only when every boundary is newer than toolVersion, for example when no ZERO
            // entry exists. The seed is then returned unchanged.
            return seed;
        }

    }


    /**
     * Known ISA family instances.
     */
    private static Set<ISAFamily> instances = new TreeSet<ISAFamily>();

    /**
     * Known ISA family instances, indexed by their IDs.
     */
    private static Map<String, ISAFamily> idsToInstances = new HashMap<String, ISAFamily>();


    /**
     * Lists all known ISA family instances.
     */
    @SuppressWarnings("unchecked")
    public static Set<ISAFamily>
    getInstances()
    {
        final Object[] result = new Object[1];
        DeviceModelLoader.INSTANCE.runModelQuery(new DeviceModelLoader.IModelQuery()
        {

            @SuppressWarnings("synthetic-access")
            @Override
            public boolean run()
            {
                result[0] = Collections.unmodifiableSet(instances);
                // Reports false while no family is registered yet; runModelQuery decides what that
                // means for the wait.
                return !((Set<ISAFamily>)result[0]).isEmpty();
            }
        });

        return (Set<ISAFamily>)result[0];
    }

    /**
     * Returns the ISA family with the given id, or null if none exists.
     */
    public static ISAFamily
    getInstance(final String id)
    {
        final Object[] result = new Object[1];
        DeviceModelLoader.INSTANCE.runModelQuery(new DeviceModelLoader.IModelQuery()
        {

            @SuppressWarnings("synthetic-access")
            @Override
            public boolean run()
            {
                result[0] = idsToInstances.get(id);
                return true;
            }
        });

        return (ISAFamily)result[0];
    }

    protected static ISAFamily
    createInstance(String id, String name, String buildToolNamePattern,
                   String binaryParserId,  Set<ICommonTypes.Endianness> endiannessTypes)
    {
        // Locking the map makes check-then-create atomic among creators. The constructor registers
        // the new family in both inventories.
        synchronized (idsToInstances)
        {
            ISAFamily isa = idsToInstances.get(id);
            if(isa == null)
                isa = new ISAFamily(id, name, buildToolNamePattern, binaryParserId, endiannessTypes);
            return isa;
        }
    }

	/**
	 * Sorts given ISA families by the public name.
	 */
	public static Set<? extends ISAFamily>
	sort(Set<? extends ISAFamily> set)
	{
		// Uses compareTo, so the result is in name order. Families with the same name keep their
		// input order.
		List<ISAFamily> list = new LinkedList<ISAFamily>(set);
		Collections.sort(list);
		return new LinkedHashSet<ISAFamily>(list);
	}


    /**
     * ISA family identifier.
     */
    private final String id;

    /**
     * ISA family name, suitable for UIs.
     */
    private final String name;

    /**
     * Build tool-name-composition pattern, split into multiple items based on boundary version.
     */
    private final ToolNamePattern buildToolNamePattern;

    /**
     * Binary parser for this ISA family.
     */
    private final String binaryParserId;

    /**
     * ISAs registered with this family.
     */
    private final Set<ISA> isas;

    /**
     * Supported binary endianness types.
     */
	private final Set<ICommonTypes.Endianness> supportedEndiannessTypes;

    /**
     * Corresponding common type descriptor.
     */
    private final ICommonTypes.DeviceFamily commonType;

    /**
     * Corresponding ISA family descriptor.
     */
    private final BuildDefinitionsGenerator.ISAFamilyDescriptor descriptor;

    /**
     * Constructor.
     *
     * @param id - identifier for the ISA family
     * @param name - name of the ISA family
     * @param buildToolNamePattern - the pattern for composing build tool names for the ISA family
     * @param binaryParserId - the parser used with binaries for the ISA family
     * @param endiannessTypes - the supported Endianness types of the ISA family.
     */
    private
    ISAFamily(String id, String name, String buildToolNamePattern, String binaryParserId,
              Set<ICommonTypes.Endianness> endiannessTypes)
    {
        this.isas = new LinkedHashSet<ISA>();
        this.supportedEndiannessTypes = new LinkedHashSet<ICommonTypes.Endianness>();

        this.id = id;
        this.name = name;
        this.buildToolNamePattern = new ToolNamePattern(buildToolNamePattern);
        this.binaryParserId = binaryParserId;
        // The types are copied into the family's own set. Null yields an empty set, never null, so
        // ISA's fallback to the family is never null.
        if (endiannessTypes != null)
        	supportedEndiannessTypes.addAll(endiannessTypes);
        this.commonType = ICommonTypes.DeviceFamily.fromString(id);
        this.descriptor = new BuildDefinitionsGenerator.ISAFamilyDescriptor(id, name);

        // register ourselves with the main inventory
        instances.add(this);
        idsToInstances.put(id, this);
    }

    /**
     * Retrieves the ISA family identifier.
     */
    public String
    getId()
    {
        return id;
    }

    /**
     * Retrieves the ISA family name.
     */
    public String
    getName()
    {
        return name;
    }

    /**
     * Retrieves the corresponding ISA family descriptor.
     */
    public BuildDefinitionsGenerator.ISAFamilyDescriptor
    getDescriptor()
    {
        return descriptor;
    }

    /**
     * Lists all version boundaries requested by the build tool name pattern.
     */
    public Set<Version>
    getBuildToolVersionBoundaries()
    {
        return buildToolNamePattern.getVersionBoundaries();
    }

    /**
     * Assembles build tool name for the specified toolchain version.
     */
    public String
    getBuildToolName(String seed, Version toolVersion)
    {
        return buildToolNamePattern.process(seed, toolVersion);
    }

	/**
	 * Advertised endianness of the ISA binaries.
	 */
	public Set<ICommonTypes.Endianness>
	getSupportedEndiannessTypes()
	{
		return supportedEndiannessTypes;
	}

    /**
     * Returns ID of the corresponding binary parser implementation.
     */
    public String
    getBinaryParserId()
    {
        return binaryParserId;
    }

    /**
     * Coerces this ISA family instance to its corresponding DeviceFamily instance.
     */
    public ICommonTypes.DeviceFamily
    toCommonType()
    {
        return commonType;
    }

    @Override
    public String
    toString()
    {
        return getName();
    }

    @Override
    public int
    hashCode()
    {
        return id.hashCode();
    }

    @Override
	public boolean
    equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ISAFamily))
            return false;
        ISAFamily other = (ISAFamily)obj;
        return id.equals(other.id);
    }

    @Override
    public int
    compareTo(ISAFamily o)
    {
        // Ordering is by display name while equality is by id, so families with the same name
        // compare as 0 despite being unequal.
        return name.compareTo(o.name);
    }

    /**
     * Lists the ISAs found in this family.
     */
    public Set<? extends ISA>
    getISAs()
    {
        // Returns the live internal set; ISAs registered later appear in it.
        return isas;
    }

    /**
     * Adds to the list of ISA instances contained by this ISA family.
     */
    protected void
    registerISA(ISA isa)
    {
        this.isas.add(isa);
    }

}
