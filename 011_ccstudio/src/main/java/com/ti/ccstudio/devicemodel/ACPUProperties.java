package com.ti.ccstudio.devicemodel;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Device model CPU property name constants, grouped by type.
 */
public abstract class ACPUProperties
{

    public static final String PROP__COMPILER_BUILD_OPTIONS = "CompilerBuildOptions"; //$NON-NLS-1$

    /**
     * <code>"DefaultToolChain"</code> single-choice property holding a
     * reference to a recommended toolchain.
     */
    public static final String PROP__DEFAULT_TOOLCHAIN = "DefaultToolChain"; //$NON-NLS-1$

    /**
     * <code>"Endianness"</code> single-choice property which indicates the
     * preferred endianness of the CPU.
     * @see <code>ICommonTypes.Endianness</code>
     */
    public static final String PROP__ENDIANNESS = "Endianness"; //$NON-NLS-1$

    /**
     * <code>"IsElfDefault"</code> boolean property which determines whether
     * the CPU prefers ELF binary format over COFF.
     */
    public static final String PROP__IS_ELF = "IsElfDefault"; //$NON-NLS-1$

    public static final String PROP__LINKER_BUILD_OPTIONS = "LinkerBuildOptions"; //$NON-NLS-1$

    /**
     * <code>"LinkerCmd"</code> single-choice property holding a path,
     * relative to <code>"$(Root)"</code>, to the CPU's default-used linker
     * command file.
     */
    public static final String PROP__LINKER_CMD_FILE = "LinkerCmd"; //$NON-NLS-1$

    /**
     * <code>"MinCodegenVersion"</code> single-choice property holding an
     * <code>"X.Y.Z"</code>-like string representing the minimum compiler
     * version expected to handle the CPU.
     */
    public static final String PROP__MIN_CODEGEN_VERSION = "MinCodegenVersion"; //$NON-NLS-1$

    /**
     * <code>"RTSlib"</code> single-choice property holding path, relative to
     * <code>"$(CG_ROOT)"</code>, to the CPU's default-used runtime-support
     * library.
     */
    public static final String PROP__RTS_LIB_FILE = "RTSlib"; //$NON-NLS-1$

    /**
     * <code>"SlaveProject"</code> directive names a project on which the
     * reference CPU's build process depends in order to function.
     */
    public static final String PROP__SLAVE_PROJECT = "SlaveProject"; //$NON-NLS-1$

    /**
     * <code>"PreBuildStep"</code> property holding a build step that executes
     * first, prior to all other build steps.
     */
    public static final String PROP__PRE_BUILD_STEP = "PreBuildStep"; //$NON-NLS-1$

    /**
     * <code>"PostBuildStep"</code> property holding a build step that executes
     * after all other build steps have completed.
     */
    public static final String PROP__POST_BUILD_STEP = "PostBuildStep"; //$NON-NLS-1$

    /**
     * <code>"FilesToCopy"</code> directive properties denoting files to copy next to the main program.
     *
     *
     * A single file can be specified with the following optional parameters:
     *      excludeFromBuild - the file is still copied but not compiled/built.
     *
     * Multiple files can be specified with a comma delimiter.
     *
     * Some examples:
     *      lib/foo.script
     *      lib/foo.script,lib/bar.script
     *      lib/foo.script|excludeFromBuild
     *      lib/foo.script|excludeFromBuild,lib/bar.script
     *      lib/foo.script|excludeFromBuild,bar.script|excludeFromBuild
     */
    public static final String PROP__FILES_TO_COPY = "FilesToCopy"; //$NON-NLS-1$


    /**
     * <code>"TemplateFileOverrides"</code> directive properties denoting custom project template file destinations.
     *
     * Multiple files can be overridden with a comma delimiter.
     *
     * Some examples:
     *      cmd,::toolchain/bin
     *      lds,::toolchain/lib
     *      symbols,::toolchain/bin
     */
    public static final String PROP__TEMPLATE_FILE_OVERRIDES = "TemplateFileOverrides"; //$NON-NLS-1$


    /**
     * Descriptor of a single &quot;mini-directive&quot; found within the value
     * of the <code>"FilesToCopy"</code> property.
     */
    public static class FileToCopyDirective
    {
        public final IPath path;
        public final boolean excludeFromBuild;


        /**
         * Parsed directive instances from <code>"FilesToCopy"</code> property.
         *
         * @param directiveValue - devmodel property
         * @return when directiveValue is empty, we return empty
         */
        public static Set<FileToCopyDirective> parse(String directiveValue)
        {
            // this gets us a list of [ fileToCopy|Argument, ... ]
            Set<FileToCopyDirective> directives = new LinkedHashSet<FileToCopyDirective>();
            // directiveValue must not be null. The LinkedHashSet keeps the declared order.
            // Trailing or doubled commas produce empty pieces, which are skipped below.
            for(String directive : directiveValue.split(",")) //$NON-NLS-1$
            {
                if( directive == null ) {
                    continue;
                }

                directive = directive.trim();
                if( directive.isEmpty() ) {
                    continue;
                }

                // lets split them fileToCopy from argument
                List<String> argumentList = new ArrayList<String>( Arrays.asList( directive.split("\\|") )); //$NON-NLS-1$
                // split always returns at least one element here, since empty pieces were skipped,
                // so remove(0) cannot fail. The first segment is the path and the rest are flags;
                // unknown flags are ignored.
                String fileToCopy = argumentList.remove( 0 );
                Set<String> arguments = new HashSet<String>( argumentList );

                // The flag must match exactly and case-sensitively. A flag with surrounding
                // spaces, as in "a.script| excludeFromBuild", does not match.
                boolean excludeFromBuild = arguments.contains( "excludeFromBuild" ); //$NON-NLS-1$

                // FileToCopyDirective does not override equals, so a path listed twice yields two
                // entries.
                directives.add( new FileToCopyDirective( Path.fromOSString(fileToCopy), excludeFromBuild ) );
            }
            return directives;
        }

        private
        FileToCopyDirective(IPath path, boolean excludeFromBuild)
        {
            this.path = path;
            this.excludeFromBuild = excludeFromBuild;
        }
    }




    /**
     * Descriptor of a single &quot;mini-directive&quot; found within the value
     * of the <code>"SlaveProject"</code> property.
     */
    public static class SlaveProjectDirective
    {
        public final String id;
        public final String slaveCpuId;
        public final String projectDescription;
        public final String projectNameSuffix;
        public final String projectRefVariable;
        public final boolean onByDefault;
        /**
         * Filled once by the constructor from the parsed overrides. It is empty when the directive
         * had no "@" arguments.
         */
        public final Map<String, String> propertyOverrides = new HashMap<String, String>();

        /**
         * Parsed directive instance from a <code>"SlaveProject"</code>
         * property, or null when no slave CPU id is given.
         */
        public static SlaveProjectDirective
        parse(String id, String directiveValue)
        {
            Map<String, String> namedArgs = new HashMap<String, String>();
            // Splits on ';' only when it is not preceded by a backslash, so "\;" stays inside one
            // argument. Only "@" override values later turn "\;" back into ";". For example,
            // "slaveCpuId:X;@a:b\;c" yields slaveCpuId=X and override a="b;c".
            for( String arg : directiveValue.split("(?<!\\\\);") ) {
                // The limit of 2 keeps later colons in the value, so "@x:a:b" gives override
                // x="a:b". An empty value string yields a single "" key mapped to "true".
                String[] pair =  arg.trim().split(":", 2);
                // A bare word with no colon is stored as "true". onByDefault is read only by key
                // presence, so "onByDefault:false" still turns it on.
                if( pair.length == 1 ) {
                    namedArgs.put( pair[ 0 ], Boolean.TRUE.toString() );
                }
                if( pair.length == 2 ) {
                    namedArgs.put( pair[ 0 ], pair[ 1 ] );
                }
            }

            String slaveCpuId = namedArgs.get("slaveCpuId"); //$NON-NLS-1$
            String pd = CTIProjectCoreUtils.unquote(namedArgs.get("projDesc")); //$NON-NLS-1$
            String pns = CTIProjectCoreUtils.unquote(namedArgs.get("projNameSuffix")); //$NON-NLS-1$
            String prv = namedArgs.get("projRefVar"); //$NON-NLS-1$
            boolean onByDefault = namedArgs.containsKey("onByDefault"); //$NON-NLS-1$
            Map<String, String> po = new HashMap<String, String>();
            for( Map.Entry<String, String> e : namedArgs.entrySet() ) {
                // Keys starting with "@" become property overrides with the "@" stripped. The
                // value is unquoted first, then escaped semicolons are restored.
                if( e.getKey().startsWith("@") ) { //$NON-NLS-1$
                    String key = e.getKey().substring(1);
                    String value = CTIProjectCoreUtils.unquote( e.getValue() );
                    value = value.replaceAll("\\\\;", ";"); //$NON-NLS-1$ //$NON-NLS-2$
                    po.put( key, value );
                }
            }

            // Every argument is parsed before this check, but without a slaveCpuId the whole
            // directive is dropped and the caller gets null.
            if( slaveCpuId == null ) {
                return null;
            }

            return new SlaveProjectDirective(id, slaveCpuId, pd, pns, prv, onByDefault, po);
        }

        private
        SlaveProjectDirective(String id, String slaveCpuId, String pd, String pns,
                              String prv, boolean onByDefault, Map<String, String> po)
        {
            this.id = id;
            this.slaveCpuId = slaveCpuId;
            this.projectDescription = pd;
            this.projectNameSuffix = pns;
            this.projectRefVariable = prv;
            this.onByDefault = onByDefault;
            this.propertyOverrides.putAll(po);
        }
    }

}
