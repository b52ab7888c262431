package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.common.core.ICommonTypes;
import com.ti.common.core.internal.BaseTITracing;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * ISA definitions.
 *
 * Each ISA belongs to an <code>ISAFamily</code>.
 */
public final class ISA
{

    /**
     * Known ISA instances.
     */
    private static Set<ISA> instances = new LinkedHashSet<ISA>();

    /**
     * Known ISA instances, indexed by their IDs.
     */
    private static Map<String, ISA> idsToInstances = new HashMap<String, ISA>();


    /**
     * Lists all known ISA instances loaded thus far.
     */
    protected static Set<ISA>
    getKnownInstances()
    {
        // Unlike getInstances(), this does not wait for the loader. It snapshots only the ISAs
        // created so far.
        return Collections.unmodifiableSet(new LinkedHashSet<ISA>(instances));
    }

    /**
     * Lists all ISA instances.
     */
    @SuppressWarnings("unchecked")
    public static Set<ISA>
    getInstances()
    {
        // await loader completion :: identical to other static getters
        final Object[] result = new Object[1];
        // This waits for the loader, like the other static getters. The result is an unmodifiable
        // live view, so ISAs registered or removed later show through it.
        DeviceModelLoader.INSTANCE.runModelQuery(new DeviceModelLoader.IModelQuery()
        {

            @SuppressWarnings("synthetic-access")
            @Override
            public boolean run()
            {
                result[0] = Collections.unmodifiableSet(instances);
                return true;
            }
        });

        return (Set<ISA>)result[0];
    }

    /**
     * Return an ISA given its id.
     * If no ISA has that id but an ISA family does, an ISA
     * is created from that family.
     *
     * @param id - of requested ISA or family
     * @return the requested ISA, or null if none exists
     */
    public static ISA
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
        ISA retVal = (ISA)result[0];
        // If no ISA has this id but a family does, an ISA wrapping that family is created. It is
        // registered under the family id, so later lookups find it directly.
        if (retVal == null)
        {
            ISAFamily family = ISAFamily.getInstance(id);
            if (family != null)
                retVal = createInstance(family);
        }
        return retVal;
    }

    protected static ISA
    createInstance(ISAFamily family)
    {
        // Locking the map makes check-then-create atomic among createInstance callers. The
        // constructor itself adds to both inventories. Reads in getInstance do not take this lock.
        synchronized (idsToInstances)
        {
            ISA isa = idsToInstances.get(family.getId());
            if (isa == null)
                isa = new ISA(family);
            return isa;
        }
    }

    protected static ISA
    createInstance(String id, String name, String ref_familyId, String ref_ssId,
    			   Set<ICommonTypes.Endianness> endiannessTypes)
    {
        synchronized (idsToInstances)
        {
            ISA isa = idsToInstances.get(id);
            if (isa == null)
                isa = new ISA(id, name, ref_familyId, ref_ssId, endiannessTypes);
            return isa;
        }
    }


    /**
     * ISAFamily supporting this ISA.
     */
    private ISAFamily family;

    /**
     * Resolved super/sub ISAs of this ISA.
     */
    private Set<ISA> selfAndSubISAs;

    /**
     * ISA identifier.
     */
    private final String id;

    /**
     * ISA name, suitable for UIs.
     */
    private final String name;

	/**
	 * Supported binary endianness types.
	 */
	private final Set<ICommonTypes.Endianness> supportedEndiannessTypes;

    /**
     * Supporting ISA family identifier reference.
     */
    private final String ref_familyId;

    /**
     * Corresponding CCStudio System Setup ISA name reference.
     */
    private final String ref_ssId;

    /**
     * Constructor creating an ISA from an ISAFamily, sharing its id and name.
     * @param family - The ISAFamily that we want to describe as an ISA
     */
    private
    ISA(ISAFamily family)
    {
        // ref_ssId is null so the name is used, and endianness is null so the family's types are
        // used. The family is assigned here, so resolveReferences skips its lookup and registerISA
        // is never called for this ISA.
        this ( family.getId(), family.getName(), family.getId(), null, null);
        this.family = family;
    }

    /**
     * Constructor.
     *
     * @param id - The isa identifier.
     * @param name - The name of the isa.
     * @param ref_familyId - The ISAFamily identifier that the ISA supports.
     * @param ref_ssId - The System Setup detection engine name
     * @param endiannessTypes - The supported Endianness types of the ISA.
     */
    private
    ISA(String id, String name, String ref_familyId, String ref_ssId,
        Set<ICommonTypes.Endianness> endiannessTypes)
    {
        this.id = id;
        this.name = name;
        this.supportedEndiannessTypes = endiannessTypes;
        this.ref_familyId = ref_familyId;
        this.ref_ssId = ref_ssId != null ? ref_ssId : name;

        // register ourselves with the main inventory
        instances.add(this);
        idsToInstances.put(id, this);
    }

    /**
     * Resolve internal references this and other model elements may hold.
     */
	protected boolean
    resolveReferences()
    {
		// resolve the ISA family
        if (family == null)
        {
            // Only ISAs built from ids look up their family here, and only those are registered
            // with it.
            family = ISAFamily.getInstance(ref_familyId);
            if (family != null)
                family.registerISA(this);
        }

        // was that successful?
        if (family == null)
        {
            BaseTITracing.traceError("ISA.resolveReferences() [{0}] - family ''{1}'' not found!", //$NON-NLS-1$
                                     new Object[] {id, ref_familyId});
            // An ISA whose family cannot be found is dropped from both inventories, so later
            // lookups by its id return null.
            instances.remove(this);
            idsToInstances.remove(id);
        }

        // we're good if the family was resolved
        return (family != null);
    }

    @Override
    public int
    hashCode()
    {
        // Identity is the id alone, matching equals; two ISAs with the same id are equal whatever
        // their names.
        return id.hashCode();
    }

    @Override
    public boolean
    equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(!(obj instanceof ISA))
            return false;
        ISA other = (ISA)obj;
        return id.equals(other.id);
    }

    @Override
    public String
    toString()
    {
        return getId();
    }


    /**
     * Retrieves the ISA identifier.
     */
    public String
    getId()
    {
        return id;
    }

    /**
     * Retrieves the ISA name.
     */
    public String
    getName()
    {
        return name;
    }

    /**
     * Retrieves the corresponding CCStudio System Setup ISA name reference.
     */
    public String
    getSSId()
    {
        return ref_ssId;
    }

    /**
     * Retrieves this ISA's ISA family.
     */
    public ISAFamily
    getFamily()
    {
        return family;
    }

	/**
	 * Advertised endianness of the ISA binaries, falling back to the family's.
	 */
	public Set<ICommonTypes.Endianness>
	getSupportedEndiannessTypes()
	{
		// When no types of its own were given, this requires a resolved family; getFamily()
		// returns null before resolveReferences succeeds.
		return supportedEndiannessTypes != null ? supportedEndiannessTypes :
				getFamily().getSupportedEndiannessTypes();
	}

    /**
     * Retrieves the list of supported connections.
     */
    public Set<SystemSetupWriter.SetupItem>
    getSupportedConnections(SystemSetupWriter.SetupItem boardOrDevice)
    {
        SystemSetupWriter ssw = CCStudioPlugin.getDefault().getSystemSetupWriter();
        Set<SystemSetupWriter.SetupItem> connections = new LinkedHashSet<SystemSetupWriter.SetupItem>();
       	connections.addAll(ssw.getFilteredListOfConnections(boardOrDevice));
        return connections;
    }

    /**
     * Returns a list of this ISA and all subtypes.
     *
     * The base ISA itself is always included in the list.
     */
    public final synchronized Set<ISA>
    getSelfAndSubISAs()
    {
        // Built once under the instance lock and then cached, so sub-ISAs changed later are not
        // reflected. The ISA itself is always the first element.
        if (selfAndSubISAs == null)
        {
            selfAndSubISAs = new LinkedHashSet<ISA>();
            selfAndSubISAs.add(this);
            Set<? extends ISA> subtypes = getSubISAs();
            if (subtypes != null)
                selfAndSubISAs.addAll(subtypes);
        }

        return selfAndSubISAs;
    }

    /**
     * Returns this ISA's subtypes; none by default.
     */
    protected Set<? extends ISA> getSubISAs()
    {
        return null;
    }

}
