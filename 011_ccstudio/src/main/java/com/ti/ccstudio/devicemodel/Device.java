/*
 * Keeps a global registry of devices and answers build-setting queries from each device's
 * properties. Each constructor call registers the device by id and name. resolveReferences then
 * binds the ISA and adds devices that are not LEGACY to the per-family sets and filter indexes, or
 * unregisters the device if its ISA is not found. Static lookups run through
 * DeviceModelLoader.INSTANCE.runDeviceQuery. Instance getters read TargetProperties under keys
 * that carry the tool chain's name as a prefix for tool chains other than TI, then fall back to
 * protected doGet hooks that return null or simple defaults here.
 */
package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.ACPUProperties.FileToCopyDirective;
import com.ti.ccstudio.devicemodel.ACPUProperties.SlaveProjectDirective;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.common.core.ICommonTypes;
import com.ti.common.core.ICommonTypes.Endianness;
import com.ti.common.core.ICommonTypes.OutputFormat;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.core.internal.BaseTITracing;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.Applicability;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class Device
implements Comparable<Device>
{
    /**
     * Runtime library path returned by getDefaultRuntimeSupportLibrary when the TI tool chain
     * supports automatic runtime selection.
     */
    public static final IPath LIB_C = Path.fromOSString("libc.a"); //$NON-NLS-1$

    /**
     * Declaration order matters: compareTo falls back to the ordinal, so CUSTOM sorts before
     * GENERIC, GENERIC before REAL and REAL before LEGACY.
     */
    public enum Type
    {
        CUSTOM,
        GENERIC,
        REAL,
        LEGACY
        ;
    }

    /**
     * Comparator used in sorting the device index filters. Places the generic
     * filter at the beginning of the list and any additional filters in
     * alphabetical order.
     */
    private static final Comparator<String> FILTERS__ASCENDING = new Comparator<String>()
    {
        @Override
        public int compare(String o1, String o2) {
            // The generic key is checked on either side before the plain string comparison so it
            // always lands ahead of ordinary keys, e.g. {"B", generic, "A"} sorts to [generic,
            // "A", "B"].
            if(ProjectCoreMessages.device_filter_generic.equals(o1)) return -1;
            if(ProjectCoreMessages.device_filter_generic.equals(o2)) return 1;
            return o1.compareTo(o2);
        }
    };

    /**
     * All registered devices in registration order; getInstances() hands out a read-only view of
     * this live set, so later registrations and removals show through it.
     */
    private static final Set<Device> instances = new LinkedHashSet<Device>();
    /**
     * Primary lookup by id; the constructor adds a device only when its id is not already present,
     * so the first device built for an id stays registered.
     */
    private static final Map<String, Device> idsToInstances = new HashMap<String, Device>();
    /**
     * Secondary lookup used by getInstance when the id map misses; keyed by display name, so a
     * second device with the same name but a new id replaces the first one's entry here.
     */
    private static final Map<String, Device> namesToInstances = new HashMap<String, Device>();
    /**
     * Filled only by resolveReferences and only for devices that are not LEGACY, so LEGACY devices
     * can be found by id but never by family.
     */
    private static final Map<ISAFamily, Set<Device>> familiesToDevices = new HashMap<ISAFamily, Set<Device>>();

    /**
     * Tries the id map first and then the name map, so a string that is one device's id and
     * another's name resolves to the device with that id; null input returns null without running
     * a query.
     */
    public static Device getInstance(final String id){
        if(id == null) return null;
        final Object[] result=new Object[1];
        DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery()
        {
            @Override
            public boolean run() {
                result[0]=idsToInstances.get(id);
                if(result[0]==null){
                    result[0]=namesToInstances.get(id);
                }
                // The query reports whether a device was found; the result is passed back through
                // the one-element array because the anonymous class cannot assign a local
                // variable.
                if(result[0]!=null)
                    return true;
                return false;
            }
        }, false);
        return (Device) result[0];
    }

    protected static Set<Device> getKnownInstances() {
        // Copies the set outside runDeviceQuery, so the caller gets a snapshot that later
        // registrations do not change.
        return Collections.unmodifiableSet(new LinkedHashSet<Device>(instances));
    }

    public static Set<Device> getInstances() {
        final Object[] result=new Object[1];
        DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery()
        {
            @Override
            public boolean run() {
                result[0]=Collections.unmodifiableSet(instances);
                return true;
            }
        }, true);
        return (Set<Device>) result[0];
    }

    /**
     * Returns a sorted copy using compareTo, so devices come in Type order and then by their
     * adjusted names; a family with no registered devices gives an empty set, never null.
     */
    public static Set<Device> getInstances(final ISAFamily family){
        final Object[] result=new Object[1];
        DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery()
        {
            @Override
            public boolean run() {
                Set<Device> devices=familiesToDevices.get(family);
                if(devices!=null){
                    List<Device> sortedDevices=new LinkedList<Device>(devices);
                    Collections.sort(sortedDevices);
                    result[0]=Collections.unmodifiableSet(new LinkedHashSet<Device>(sortedDevices));
                }
                return true;
            }
        }, true);
        Set<Device> instances=(Set<Device>) result[0];
        if(instances==null) instances=Collections.emptySet();
        return instances;
    }

    /**
     * Unlike the single-argument form, this returns null when the family has no index or the key
     * has no devices, since result[0] is then never assigned.
     */
    public static Set<Device> getInstances(final ISAFamily family, final String filterKey){
        if(filterKey==null || filterKey.trim().length()==0 || ProjectCoreMessages.device_filter_none.equals(filterKey)){
            /*
             * Null, empty, or 'no filter' filter mapped to all devices
             * */
            return getInstances(family);
        }
        final Object[] result=new Object[1];
        DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery()
        {
            @Override
            public boolean run() {
                Map<String, Set<Device>> deviceIndex=familiesToDeviceIndexes.get(family);
                if(deviceIndex==null) return true;
                // Keys here are the values of getDeviceIndexFilterKey, or ISA names for devices
                // without one, as stored by resolveReferences.
                Set<Device> devices=deviceIndex.get(filterKey);
                if(devices!=null){
                    List<Device> sortedDevices=new LinkedList<Device>(devices);
                    Collections.sort(sortedDevices);
                    result[0]=Collections.unmodifiableSet(new LinkedHashSet<Device>(sortedDevices));
                }
                return true;
            }
        }, true);
        return (Set<Device>) result[0];
    }

    /**
     * Static synchronized, so it holds the Device.class lock, the same lock the constructor takes,
     * making check-then-create atomic for callers of these factories; an existing device is
     * returned unchanged and the new arguments are ignored.
     */
    protected static synchronized Device createInstance(String id, String name, Type type, ICommonTypes.DeviceVariant commonType, String isaId, TargetProperties properties){
        Device device=idsToInstances.get(id);
        if(device==null){
            device=new Device(id, name, type, commonType, isaId, properties);
        }
        return device;
    }

    protected static Device createCustomDevice(String id, String name, String familyId, TargetProperties properties) {
        return createInstance(id, name, Type.CUSTOM, ICommonTypes.DeviceVariant.CUSTOM, familyId, properties);
    }

    protected static Device createGenericDevice(String id, String name, ICommonTypes.DeviceVariant commonType, String isaId, TargetProperties properties) {
        return createInstance(id, name, Type.GENERIC, commonType, isaId, properties);
    }

    protected static Device createLegacyDevice(String id, ICommonTypes.DeviceVariant commonType, String isaId, TargetProperties properties) {
        // LEGACY devices get a generated name built from their id, because no display name is
        // supplied.
        return createInstance(id, NLS.bind(ProjectCoreMessages.device_unknownDeviceName, id), Type.LEGACY, commonType, isaId, properties);
    }

    /**
     * Two-level index from family to filter key to devices; LinkedHashMap keeps filter keys in the
     * order devices were resolved, although getIndexFilters re-sorts them.
     */
    private static final Map<ISAFamily, Map<String, Set<Device>>> familiesToDeviceIndexes=new HashMap<ISAFamily, Map<String, Set<Device>>>();

    /**
     * Returns null when the family has no index or only one filter key, so a single-key family
     * offers no choice; otherwise device_filter_none comes first, then generic, then the other
     * keys in string order, e.g. keys {"B", generic, "A"} give [none, generic, "A", "B"].
     */
    public static Set<String> getIndexFilters(final ISAFamily family){
        final Object[] result=new Object[1];
        DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery()
        {
            @Override
            public boolean run() {
                Map<String, Set<Device>> deviceIndex=familiesToDeviceIndexes.get(family);
                if(deviceIndex==null) return true;
                if(deviceIndex.isEmpty() || deviceIndex.size()==1) return true;
                List<String> sortedFilters=new LinkedList<String>(deviceIndex.keySet());
                Collections.sort(sortedFilters, FILTERS__ASCENDING);
                sortedFilters.add(0, ProjectCoreMessages.device_filter_none);
                result[0]=Collections.unmodifiableSet(new LinkedHashSet<String>(sortedFilters));
                return true;
            }
        }, true);
        return (Set<String>) result[0];
    }

    private final String id;
    private final String name;
    private final Type type;
    private final ICommonTypes.DeviceVariant commonType;
    /**
     * Not final, because getProperties creates an empty TargetProperties on demand when this is
     * null.
     */
    private TargetProperties properties;

    private ISA isa;
    /**
     * Kept so resolveReferences can look up the ISA by id after all ISAs are loaded, when the ISA
     * was not passed directly.
     */
    private final String ref_isaId; //reference, needed for lazy loading

    /**
     * Stores the given ISA after delegating, so resolveReferences skips the ISA.getInstance lookup
     * for this device.
     */
    protected Device(String id, String name, Type type, ICommonTypes.DeviceVariant commonType, ISA isa, TargetProperties properties) {
        this(id, name, type, commonType, isa.getId(), properties);
        this.isa=isa;
    }

    protected Device(String id, String name, Type type, ICommonTypes.DeviceVariant commonType, String isaId, TargetProperties properties){
        this.id=id;
        this.name=name;
        this.type=type;
        this.commonType=commonType;
        this.properties=properties;
        this.ref_isaId=isaId;
        // Registration happens in the constructor itself, so any device built directly, not only
        // through createInstance, becomes visible to the static lookups before its ISA is
        // resolved.
        synchronized (Device.class) {
            if(!idsToInstances.containsKey(id)){
                instances.add(this);
                idsToInstances.put(id, this);
                namesToInstances.put(name, this);
            }
        }
    }

    protected boolean resolveReferences(){
        //ISA
        if(this.isa==null) this.isa=ISA.getInstance(this.ref_isaId);
        // Resolves the ISA on first call, then either unregisters the device or indexes it;
        // returns true only when an ISA was found.
        boolean isResolved=false;
        // trace error and unregister the device if its ISA is undefined
        if(this.isa==null){
            BaseTITracing.traceError("Device.resolveReferences() [{0}] - ISA ''{1}'' not found!", new Object[]{this.id, this.ref_isaId}); //$NON-NLS-1$
            // The device has not yet been added to the family set or filter index at this point,
            // so only the three registration structures need cleaning.
            instances.remove(this);
            idsToInstances.remove(this.id);
            namesToInstances.remove(this.name);
        }else{
            ISAFamily family=this.getISAFamily();     
            synchronized (familiesToDevices) {
                // LEGACY devices are skipped here and in the filter index below, so they never
                // appear in getInstances(family) or in any filter.
                if(this.getType()!=Type.LEGACY) {
                    Set<Device> devices=familiesToDevices.get(family);
                    if(devices==null){
                        familiesToDevices.put(family, devices=new LinkedHashSet<Device>());
                    }
                    devices.add(this);
                }
            }

            // A device with no filter key, from neither its type, the FilterString property nor
            // the hook, is grouped under its ISA's name instead.
            String filterKey=this.getDeviceIndexFilterKey();
            if(filterKey==null)
                filterKey=this.getISA().getName();
            synchronized (familiesToDeviceIndexes) {
                if(this.getType()!=Type.LEGACY) {
                    Map<String, Set<Device>> deviceIndex=familiesToDeviceIndexes.get(family);
                    if(deviceIndex==null){
                        familiesToDeviceIndexes.put(family, deviceIndex=new LinkedHashMap<String, Set<Device>>());
                    }
                    Set<Device> devices=deviceIndex.get(filterKey);
                    if(devices==null){
                        deviceIndex.put(filterKey, devices=new LinkedHashSet<Device>());
                    }
                    devices.add(this);
                    //register the variant for this target
                    Target.registerTargetFilter(filterKey, this);
                }
            }
            // Reached only when the ISA resolved, after both indexes are updated for devices that
            // are not LEGACY.
            isResolved=true;
        }
        return isResolved;
    }
    
    /**
     * @return the commonType
     */
    public ICommonTypes.DeviceVariant toCommonType() {
        return commonType;
    }

    public final boolean isReal() {
        if(this.type==Type.REAL) return true;
        return false;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is the id alone, matching hashCode; two devices are equal only if they are of
        // exactly the same class and share an id, whatever their names or types.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (this.getClass() != obj.getClass())
            return false;
        Device other = (Device) obj;
        return this.id.equals(other.id);
    }

    @Override
    public int compareTo(Device other)
    {
        // Orders first by Type ordinal and then, within a type, by adjusted name ignoring case.
        if (this.type == other.type)
        {
            if (this.isReal() == other.isReal())
            {
                // '+' is replaced with '~' (higher ASCII value) so that e.g. MSP430F56+ sorts after MSP430F5658
                // single-digit ARM and CortexA numbers are zero-padded so they sort before two-digit ones
                String this_name = this.name;
                String other_name = other.name;
                // '~' is above every letter and digit even after case folding, e.g. "MSP430F56+"
                // becomes "MSP430F56~" and loses to "MSP430F5658" at the tenth character ('~' >
                // '5'), so it sorts after.
                this_name=this_name.replace('+', '~');
                other_name=other_name.replace('+', '~');
                // The lookahead needs a digit followed by a non-digit, so "ARM7TDMI" becomes
                // "ARM07TDMI" and sorts before "ARM11", while a name ending in a single digit such
                // as "ARM9" is not padded.
                this_name=this_name.replaceAll("ARM(?=\\d\\D)", "ARM0");
                other_name=other_name.replaceAll("ARM(?=\\d\\D)", "ARM0");
                this_name=this_name.replaceAll("CortexA(?=\\d\\D)", "CortexA0");
                other_name=other_name.replaceAll("CortexA(?=\\d\\D)", "CortexA0");
                return this_name.compareToIgnoreCase(other_name);
            }
            else
            {
                return (this.isReal()) ? 1 : -1;
            }
        }        
        else
        {
            // Different types sort by enum ordinal, e.g. a GENERIC device always precedes a REAL
            // one.
            return this.type.compareTo(other.type);
        }
    }
    
    public final String getId() {
        return this.id;
    }

    public final Type getType() {
        return this.type;
    }

    public final String getName() {
        return this.name;
    }

    public final ISA getISA() {
        return this.isa;
    }

    /**
     * Returns null while the ISA is unresolved instead of failing.
     */
    public final ISAFamily getISAFamily() {
        if(this.isa==null) return null;
        return this.isa.getFamily();
    }

    public final Endianness getDefaultEndianness() {
        // An explicit "Endianness" property wins; otherwise the overridable hook decides.
        Endianness deviceEndianness = Endianness.fromString(getStringProperty("Endianness")); //$NON-NLS-1$
        if(deviceEndianness!=null)
            return deviceEndianness;
        return doGetDefaultEndianness();
    }

    protected Endianness doGetDefaultEndianness() {
        // Takes whichever element the ISA's set yields first; null when the ISA lists none.
        Set<Endianness> endiannessTypes=this.getISA().getSupportedEndiannessTypes();
        if(endiannessTypes==null || endiannessTypes.isEmpty())
            return null;
        return endiannessTypes.iterator().next();
    }

    public final boolean isSupportedBy(ToolChain toolChain) {
        // Only REAL devices are restricted; any other type and the TI tool chain are always
        // accepted.
        if(!this.isReal()){
            return true;
        }
        if(toolChain==ToolChain.TI){
            return true;
        }
        // Otherwise support is inferred from at least one property whose name begins with the tool
        // chain's string form, matched as a regular expression, e.g. a tool chain whose string
        // form is "X" is accepted if a key such as "XLinkerCmd" exists.
        return !this.getProperties().findAllPropertyNamesMatching(toolChain+".*").isEmpty();
    }

    public final boolean isSupportedBy(Version codegenToolVersion) {
    	// Tool chain support is checked first, so an unsupported chain is rejected whatever its
    	// version.
    	if(!isSupportedBy(codegenToolVersion.toolChain))
    		return false;
    	
        Version minCodegenVersion=getMinCodegenToolVersion(codegenToolVersion.toolChain);
        // With no minimum property the version check passes; otherwise a version equal to the
        // minimum is accepted, since only an older one fails.
        if(minCodegenVersion!=null)
        	return !codegenToolVersion.isOlderThan(minCodegenVersion);
        return true;
    }

	public final Version getMinCodegenToolVersion(ToolChain toolChain) {
		String propMinCodegenVersion="MinCodegenVersion";//$NON-NLS-1$
        if(toolChain!=ToolChain.TI)
        	propMinCodegenVersion=toolChain.name()+"MinCodegenVersion";//$NON-NLS-1$
        return Version.parse(getStringProperty(propMinCodegenVersion));
	}

    public final ToolChain getDefaultToolChain() {
        return ToolChain.fromString(getStringProperty("DefaultToolChain")); //$NON-NLS-1$
    }

    public final OutputFormat getDefaultOutputFormat(boolean toolSupportsElfFormat) {
        // Boolean.parseBoolean turns only "true", in any case, into true, so any other value falls
        // through to the hook.
        Boolean prop_isElf=getBooleanProperty("IsElfDefault"); //$NON-NLS-1$
        if(prop_isElf!=null && prop_isElf)
            return OutputFormat.ELF;
        return doGetDefaultOutputFormat(toolSupportsElfFormat);
    }

    protected OutputFormat doGetDefaultOutputFormat(boolean toolSupportsElfFormat) {
        // The base hook yields no default when the tool lacks ELF support and COFF when it has it;
        // getDefaultOutputFormat returns ELF first only when IsElfDefault is true.
        if(!toolSupportsElfFormat) {
            return null;    
        } else {
            return OutputFormat.COFF;
        }
    }

    public final String getDeviceIndexFilterKey() {
        // GENERIC devices share one fixed key, which FILTERS__ASCENDING sorts first; the
        // FilterString property is not read for them.
        if(this.type==Type.GENERIC) {
            return ProjectCoreMessages.device_filter_generic;
        }
        String prop_filterString=getStringProperty("FilterString"); //$NON-NLS-1$
        if(prop_filterString!=null)
            return prop_filterString;
        return doGetDeviceIndexFilterKey();
    }

    protected String doGetDeviceIndexFilterKey() {
        return null;
    }

    public final IPath getLinkerCommandFileLocation(ProjectAttributes context, CodegenToolDescriptor tool){
        // A device include folder under the base directory takes priority over the hook's tool
        // library directory.
        IPath commonIncludeLocation=getIncludeLocation(context);            
        if(commonIncludeLocation!=null){
            return commonIncludeLocation;
        }
        return doGetLinkerCommandFileLocation(context, tool);
    }

    protected IPath doGetLinkerCommandFileLocation(ProjectAttributes context, CodegenToolDescriptor tool) {
        return tool.getLibDirectory();
    }

    public final IPath getIncludeLocation(ProjectAttributes context){
        // Tries the lower-case family folder first and then the upper-case one, e.g. family name
        // "Foo" checks base/foo/include and then base/FOO/include; null if neither is a directory.
        String includeFolderName= getIncludeFolderName(context);
        String deviceFolderName=isaFamilyToDeviceFolderName(this.getISAFamily());
        IPath baseDir=PathManager.INSTANCE.getCCSBaseDir();
        IPath location=baseDir.append(deviceFolderName).append(includeFolderName);
        if(location.toFile().isDirectory()){
            return location;
        }

        deviceFolderName=deviceFolderName.toUpperCase(Locale.ENGLISH);
        location=baseDir.append(deviceFolderName).append(includeFolderName);
        if(location.toFile().isDirectory()){
            return location;
        }

        return null;
    }

    protected String getIncludeFolderName(ProjectAttributes context) {
        return "include"; //$NON-NLS-1$
    }

    public final IPath getDefaultLinkerCommandFile(ProjectAttributes context) {
        // CUSTOM and LEGACY devices never get a default linker command file.
        if(this.getType()==Type.CUSTOM || this.getType()==Type.LEGACY) {
            return null;
        }

        ToolChain toolChain=context.toolChain;

        String propLinkerCMDFile="LinkerCmd"; //$NON-NLS-1$
        if(toolChain!=ToolChain.TI && toolChain != null)
            propLinkerCMDFile=toolChain.name()+propLinkerCMDFile;
        // Passing the context means this returns null whenever context.ignoreDefaultDeviceSettings
        // is set, because TargetProperties.get returns null then.
        String prop_linkerCmdFile=getStringProperty(propLinkerCMDFile, context);
        if(prop_linkerCmdFile!=null){
            return Path.fromOSString(prop_linkerCmdFile);
        }
        String propFilesToCopy="FilesToCopy"; //$NON-NLS-1$
        if(toolChain!=ToolChain.TI && toolChain != null)
            propFilesToCopy=toolChain.name()+propFilesToCopy;
        String prop_filesToCopy=getStringProperty(propFilesToCopy, context);
        if(prop_filesToCopy!=null){
            //find linker command file definition
            for(String token: prop_filesToCopy.split(",")){ //$NON-NLS-1$
                if(token==null || (token=token.trim()).isEmpty()) continue;
                IPath fileToCopy=Path.fromOSString(token);
                if(CommonCorePlugin.isFileOfContentType(fileToCopy.lastSegment(), "com.ti.common.core.linkerCommandFile")){ //$NON-NLS-1$
                    return fileToCopy;
                }
            }
        }
        // The subclass hook is consulted only when device defaults are not being ignored.
        if(!context.ignoreDefaultDeviceSettings){
            return doGetDefaultLinkerCommandFile(context);
        }
        return null;
    }

    protected IPath doGetDefaultLinkerCommandFile(ProjectAttributes context) {
        return null;
    }

    public final IPath getDefaultRuntimeSupportLibrary(ProjectAttributes context,
			boolean toolSupportsAutoRts) {
    	// Same type exclusion as the linker command file.
    	if (this.getType() == Type.CUSTOM || this.getType() == Type.LEGACY) {
    		return null;
    	}

    	ToolChain toolChain=context.toolChain;  //get the tool chain

    	// For non-REAL devices (here only GENERIC, after the check above) the automatic library is
    	// chosen before any property is read; REAL devices let an explicit RTSlib property
    	// override it.
    	if(this.getType() != Type.REAL && toolChain==ToolChain.TI && toolSupportsAutoRts){
    		return LIB_C;
    	}

    	String propRTSLibFile="RTSlib";
    	if(toolChain != ToolChain.TI && toolChain != null){
    		propRTSLibFile = toolChain.name() + propRTSLibFile;
    	}

    	String prop_rtsLibFile = getStringProperty(propRTSLibFile, context); 
    	if(prop_rtsLibFile!=null){
    		return Path.fromOSString(prop_rtsLibFile);
    	} 

    	// A REAL device without an RTSlib property still gets LIB_C when the TI tool supports
    	// automatic runtime selection.
    	if(toolChain==ToolChain.TI && toolSupportsAutoRts){
    		return LIB_C;
    	}

    	if(!context.ignoreDefaultDeviceSettings){
    		return doGetDefaultRuntimeSupportLibrary(context);
    	}
    	return null;
    }

    protected IPath doGetDefaultRuntimeSupportLibrary(ProjectAttributes context) {
        return null;
    }

    public final List<String> getDefaultCompilerBuildOptions(IConfiguration configuration){
        // Derives the context from the build configuration and uses the configuration's name for
        // the configuration-specific key.
        ProjectAttributes context=ProjectAttributes.createFrom(configuration);
        return getDefaultCompilerBuildOptions(context, configuration.getName());
    }

    /**
     * Collects options in a fixed order: common, then configuration-specific, then the hook's,
     * e.g. configuration "Debug" with the TI chain reads "CompilerBuildOptions" and then
     * "CompilerBuildOptions_Debug"; never returns null.
     */
    public final List<String> getDefaultCompilerBuildOptions(ProjectAttributes context, String buildConfigurationName) {
        ToolChain toolChain=context.toolChain;
        String propCompilerBuildOptions="CompilerBuildOptions"; //$NON-NLS-1$
        if(toolChain!=ToolChain.TI && toolChain != null)
            propCompilerBuildOptions=toolChain.name()+propCompilerBuildOptions;
        List<String> allOptions=new LinkedList<String>();

        // getStringProperties returns null when the context ignores device defaults, which is why
        // both lookups are null-checked.
        List<String> commonOptions=getStringProperties(propCompilerBuildOptions, context);
        if(commonOptions!=null){
            allOptions.addAll(commonOptions);
        }

        List<String> configSpecificOptions=getStringProperties(propCompilerBuildOptions+'_'+buildConfigurationName, context);
        if(configSpecificOptions!=null){
            allOptions.addAll(configSpecificOptions);
        }

        if(!context.ignoreDefaultDeviceSettings){
            List<String> subclassSpecificOptions=doGetDefaultCompilerBuildOptions(context);
            if(subclassSpecificOptions!=null){
                allOptions.addAll(subclassSpecificOptions);
            }
        }
        return allOptions;
    }

    protected List<String> doGetDefaultCompilerBuildOptions(ProjectAttributes context) {
        return null;
    }

    public final List<String> getDefaultLinkerBuildOptions(IConfiguration configuration){
        ProjectAttributes context=ProjectAttributes.createFrom(configuration);
        return getDefaultLinkerBuildOptions(context, configuration.getName());
    }

    /**
     * Mirrors getDefaultCompilerBuildOptions with the "LinkerBuildOptions" key: common, then "_"
     * plus configuration name, then the hook, in that order, never null.
     */
    public final List<String> getDefaultLinkerBuildOptions(ProjectAttributes context, String buildConfigurationName) {
        ToolChain toolChain=context.toolChain;
        String propLinkerBuildOptions="LinkerBuildOptions"; //$NON-NLS-1$
        if(toolChain!=ToolChain.TI && toolChain != null) 
            propLinkerBuildOptions=toolChain.name()+propLinkerBuildOptions;
        List<String> allOptions=new LinkedList<String>();

        List<String> commonOptions=getStringProperties(propLinkerBuildOptions, context);
        if(commonOptions!=null){
            allOptions.addAll(commonOptions);
        }

        List<String> configSpecificOptions=getStringProperties(propLinkerBuildOptions+'_'+buildConfigurationName, context);
        if(configSpecificOptions!=null){
            allOptions.addAll(configSpecificOptions);
        }

        if(!context.ignoreDefaultDeviceSettings){
            List<String> subclassSpecificOptions=doGetDefaultLinkerBuildOptions(context);
            if(subclassSpecificOptions!=null){
                allOptions.addAll(subclassSpecificOptions);
            }
        }
        return allOptions;
    }

    protected List<String> doGetDefaultLinkerBuildOptions(ProjectAttributes context) {
        return null;
    }

    /**
     * Every applicable FilesToCopy value is parsed, and entries whose path equals the default
     * linker command file are left out of the result.
     */
    public final Set<FileToCopyDirective> getFilesToCopyDirective(ProjectAttributes context){
        Set<FileToCopyDirective> files=new LinkedHashSet<FileToCopyDirective>();

        ToolChain toolChain=context.toolChain;
        String propFilesToCopy="FilesToCopy"; //$NON-NLS-1$
        if(toolChain!=ToolChain.TI && toolChain != null) 
            propFilesToCopy=toolChain.name()+propFilesToCopy;
        List<String> prop_allFilesToCopy=getStringProperties(propFilesToCopy, context);

        if(prop_allFilesToCopy!=null){
            for(String prop_filesToCopy: prop_allFilesToCopy) {
                // Recomputed per value; it can be null, in which case no parsed entry is excluded.
                IPath defaultCMDFile=getDefaultLinkerCommandFile(context);

                for(FileToCopyDirective ftc: FileToCopyDirective.parse(prop_filesToCopy)) {
                    if(ftc.path.equals(defaultCMDFile))
                        continue;
                    files.add(ftc);
                }
            }
        }
        return files;
    }

    /**
     * Parses groups of the form "templateId: path, path; templateId: path", e.g. "t1: a.c, b.c;
     * t2: c.c" with templateId "t1" gives {a.c, b.c}; groups without a colon are skipped.
     */
    public final Set<IPath> getTemplateFileOverrides(String templateId) {
        Set<IPath> files=new LinkedHashSet<IPath>();

        String propFileOverrides="TemplateFileOverrides"; //$NON-NLS-1$
        String prop_fileOverrides=getStringProperty(propFileOverrides);
        if(prop_fileOverrides!=null) {
            for(String group: prop_fileOverrides.split(";")){ //$NON-NLS-1$
                // The limit of 2 splits only at the first colon, so the path list may itself
                // contain colons.
                String[] pair= group.trim().split(":", 2); //$NON-NLS-1$ 
                if(pair.length!=2 || !templateId.equals(pair[0].trim())) {
                    continue;
                }
                for(String token: pair[1].trim().split(",")){ //$NON-NLS-1$
                    if((token=token.trim()).isEmpty())
                        continue;
                    files.add(Path.fromOSString(token));
                }
            }
        }
        return files;
    }

    /**
     * Returns null when the context ignores device defaults, otherwise a list that may be empty.
     */
    public final List<String> getPreBuildSteps(ProjectAttributes context) {
        ToolChain toolChain=context.toolChain;
        String propPreBuildStep="PreBuildStep"; //$NON-NLS-1$
        if(toolChain!=ToolChain.TI && toolChain != null) 
            propPreBuildStep=toolChain.name()+propPreBuildStep;

        return getStringProperties(propPreBuildStep, context);
    }

    public final List<String> getPostBuildSteps(ProjectAttributes context) {
        ToolChain toolChain=context.toolChain;
        String propPostBuildStep="PostBuildStep"; //$NON-NLS-1$
        if(toolChain!=ToolChain.TI && toolChain != null) 
            propPostBuildStep=toolChain.name()+propPostBuildStep;

        return getStringProperties(propPostBuildStep, context);
    }

    public final Set<SlaveProjectDirective> getSlaveProjectsDirective(ProjectAttributes context) {
        ToolChain toolChain=context.toolChain;
        String propSlaveProject_prefix="SlaveProject"; //$NON-NLS-1$
        if(toolChain!=ToolChain.TI && toolChain != null) 
            propSlaveProject_prefix=toolChain.name()+propSlaveProject_prefix;
        Set<SlaveProjectDirective> result=new LinkedHashSet<SlaveProjectDirective>();

        // Property names are matched by prefix regardless of context; each value is then read with
        // the context, so values that do not apply are skipped.
        Set<String> propsSlaveProject=getProperties().findAllPropertyNamesMatching(propSlaveProject_prefix+".*"); //$NON-NLS-1$
        for (String propSlaveProject : propsSlaveProject) {
            String prop_slaveProject=getStringProperty(propSlaveProject, context);
            if(prop_slaveProject==null) continue;

            // Entries that SlaveProjectDirective.parse rejects with null are dropped; the
            // LinkedHashSet keeps the name-matching order.
            SlaveProjectDirective spd=SlaveProjectDirective.parse(propSlaveProject, prop_slaveProject);
            if(spd!=null){
                result.add(spd);
            }
        }
        return result;
    }

    /**
     * Same two-step lower-case then upper-case family folder search as getIncludeLocation, but
     * accepts any existing file or directory and returns it as a URI, or null.
     */
    public final URI resolveLocation(IPath p) {
        String deviceFolderName=isaFamilyToDeviceFolderName(this.getISAFamily());
        IPath baseDir=PathManager.INSTANCE.getCCSBaseDir();
        IPath location=baseDir.append(deviceFolderName).append(p);
        if(location.toFile().exists()){
            return CTIProjectCoreUtils.asURI(location);
        }

        deviceFolderName=deviceFolderName.toUpperCase(Locale.ENGLISH);
        location=baseDir.append(deviceFolderName).append(p);
        if(location.toFile().exists()){
            return CTIProjectCoreUtils.asURI(location);
        }
        return null;
    }


    /**
     * Synchronized so two threads cannot each create an empty TargetProperties and have one
     * replace the other.
     */
    protected synchronized TargetProperties getProperties() {
        if(this.properties==null)
            this.properties=new TargetProperties();
        return this.properties;
    }

    public final String getStringProperty(String name){
        return getStringProperty(name, null);
    }

    public final String getStringProperty(String name, ProjectAttributes context) {
        return getProperties().get(name, context);
    }

    public final List<String> getStringProperties(String name, ProjectAttributes context) {
        return getProperties().getAll(name, context);
    }

    public final Integer getNumericProperty(String name){
        return getNumericProperty(name, null);
    }

    public final Integer getNumericProperty(String name, ProjectAttributes context) {
        // Integer.decode accepts decimal, hex and octal forms, e.g. "0x1F" gives 31 and "010"
        // gives 8; a missing or unparsable value gives null.
        String value=getStringProperty(name, context);
        if(value==null) return null;
        try{
            return Integer.decode(value);
        }catch (NumberFormatException e) {
            return null;
        }
    }

    public final Boolean getBooleanProperty(String name){
        return getBooleanProperty(name, null);
    }

    public final Boolean getBooleanProperty(String name, ProjectAttributes context) {
        String value=getStringProperty(name, context);
        if(value==null) return null;
        // Absent gives null; "TRUE" gives true, while any other text such as "yes" gives false.
        return Boolean.parseBoolean(value);
    }

    protected static String isaFamilyToDeviceFolderName(ISAFamily isaFamily) {
        // Locale.ENGLISH keeps the lower-casing independent of the default locale.
        return isaFamily.toCommonType().name().toLowerCase(Locale.ENGLISH);
    }


    /**
     * Each name maps to a list of values, each tagged with an Applicability; get returns the last
     * matching value, getAll every matching one.
     */
    public static class TargetProperties
    {
        private class Value
        {
            public final String value;
            public final Applicability when;

            public Value(String value, Applicability when)
            {
                this.value = value;
                this.when = when;
            }
        }

        /**
         * Values are appended per name, so the list order is insertion order and decides which
         * value get picks.
         */
        private final Map<String, List<Value>> map = new HashMap<String, List<Value>>();
        private Map<String, String> rawDeviceProperties;

        /**
         * Clones this properties collection. Guarantees that modifying original will not affect clone.
         */
        @Override
        public TargetProperties clone()
        {
            // Lists are copied while Value objects, whose fields are final, are shared; the clone
            // starts with no raw device properties.
            TargetProperties clone = new TargetProperties();
            for(Map.Entry<String, List<Value>> e : this.map.entrySet())
            {
                clone.map.put(e.getKey(), new LinkedList<Value>(e.getValue()));
            }
            return clone;
        }

        public Set<String> findAllPropertyNamesMatching(String pattern)
        {
            Set<String> result = new LinkedHashSet<String>();
            // Full-string regex match via String.matches; the result order follows HashMap
            // iteration, not insertion.
            for(String name : this.map.keySet())
            {
                if(name.matches(pattern))
                {
                    result.add(name);
                }
            }
            return result;
        }

        public void set(Map<String, String> realDeviceProperties, Device realDevice){
            // Keeps the caller's map reference for getRawDeviceProperties.
            this.rawDeviceProperties=realDeviceProperties;
            /*
             * Endianness and the ELF default are always set as Applicability.ALWAYS
             * */
            String prop_endianness=realDeviceProperties.get("Endianness"); //$NON-NLS-1$
            // Set before the loop so that, when realDevice uses this object as its properties,
            // getDefaultEndianness and getDefaultOutputFormat inside the loop already see these
            // values; the loop then adds both again, also as ALWAYS.
            if(prop_endianness!=null)
                set("Endianness", prop_endianness, Applicability.ALWAYS); //$NON-NLS-1$
            String prop_isElf=realDeviceProperties.get("IsElfDefault"); //$NON-NLS-1$
            if(prop_isElf!=null)
                set("IsElfDefault", prop_isElf, Applicability.ALWAYS); //$NON-NLS-1$
            for(Map.Entry<String, String> e : realDeviceProperties.entrySet())
            {
                String name = e.getKey();
                String value = e.getValue();
                Applicability when = Applicability.ALWAYS;
                // Linker command file and runtime library entries, including prefixed ones, apply
                // only for the device's default endianness and the output format it reports when
                // ELF is not supported.
                if(name.endsWith("LinkerCmd") || name.endsWith("RTSlib")) {
                    when=new Applicability(realDevice.getDefaultEndianness(), null, realDevice.getDefaultOutputFormat(false));
                }
                set(name, value, when);
            }
        }

        public void set(String name, String value, Applicability when)
        {
            // A null applicability is treated as ALWAYS, so every stored Value has a non-null
            // when.
            if(when == null)
            {
                when = Applicability.ALWAYS;
            }
            List<Value> values = this.map.get(name);
            if(values == null)
            {
                this.map.put(name, values = new LinkedList<Value>());
            }
            values.add(new Value(value, when));
        }

        public String get(String name, ProjectAttributes context)
        {
            // A context that ignores device defaults hides every property, including slave project
            // overrides.
            if(context!=null && context.ignoreDefaultDeviceSettings) return null;

            //a slave project directive may override the property, check it first
            if(context!=null && context.createSlaveProjects!=null) {
                // Only names without "SlaveProject" are overridden, and the recursive get uses a
                // name containing it, so the recursion stops after one level.
                if(!name.contains("SlaveProject")) {
                    for(String propSlaveProject: context.createSlaveProjects) {
                        if(!propSlaveProject.contains("SlaveProject")) continue;
                        String prop_slaveProject=get(propSlaveProject, context);
                        if(prop_slaveProject==null) 
                            continue;
                        SlaveProjectDirective spd=SlaveProjectDirective.parse(propSlaveProject, prop_slaveProject);
                        if(spd!=null){
                            String override=spd.propertyOverrides.get(name);
                            // The first slave project in context order that overrides the name
                            // wins over all stored values.
                            if(override!=null)
                                return override;
                        }
                    }
                }
            }

            List<Value> values = this.map.get(name);
            if(values != null)
            {
                // Scans from the newest value back, so a later set wins, e.g. values [A always, B
                // for context C] return B for C and A otherwise, if each applicability matches
                // that way.
                for(int i = values.size() - 1; i >= 0; i--)
                {
                    Value value = values.get(i);
                    if(value.when.matches(context))
                    {
                        return value.value;
                    }
                }
            }
            return null;
        }

        public List<String> getAll(String name, ProjectAttributes context)
        {
            // Same ignore rule as get, so callers must handle a null list.
            if(context!=null && context.ignoreDefaultDeviceSettings) return null;

            List<String> result = new LinkedList<String>();
            List<Value> values = this.map.get(name);
            if(values != null)
            {
                for(Value value : values)
                {
                    // Keeps every matching value in insertion order, unlike get which returns only
                    // the last one.
                    if(value.when.matches(context))
                    {
                        result.add(value.value);
                    }
                }
            }


            //add overrides from slave project directives
            if(context!=null && context.createSlaveProjects!=null) {
                if(!name.contains("SlaveProject")) {
                    for(String propSlaveProject: context.createSlaveProjects) {
                        if(!propSlaveProject.contains("SlaveProject")) continue;
                        String prop_slaveProject=get(propSlaveProject, context);
                        if(prop_slaveProject==null) 
                            continue;
                        SlaveProjectDirective spd=SlaveProjectDirective.parse(propSlaveProject, prop_slaveProject);
                        if(spd!=null){
                            String override=spd.propertyOverrides.get(name);
                            if(override!=null)
                                result.add(override);
                        }
                    }
                }
            }

            return result;
        }

        public Map<String, String> getRawDeviceProperties() {
            // Null until set(Map, Device) has been called.
            return this.rawDeviceProperties;
        }
    }

}
