/*
 * Draws code-coverage results as colored line markers in open text editors, and toggles that
 * display on and off. run flips coloringState, adds or removes workbench listeners, and passes
 * each LineCountAnalyser from the current CPU's CoverageProfile solutions to colorAction.
 * colorAction hands the analyser's buffer to color, which walks its records. Each record whose
 * filename matches an editor title becomes a green or red IMarker through highlight, which takes
 * the character range from a per-file line table built by calculateLineCharRange.
 * fileline_to_marker_map and file_to_infoarray_map are shared caches that uncolor empties, either
 * when the user hides coverage or when the buffer signals a reset.
 */
package com.ti.dvt.coverageplugin;

import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LineCountAnalyser;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.profileanalysis.CoverageProfile;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.symbolmanager.SymbolManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.cdt.internal.ui.util.ExternalEditorInput;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Sets the Code coverage based on the selection.
 *
 */
public class CoverageLineColorAction extends Action
{
    /**
     * Resource of the editor most recently colored; color overwrites it on each call and highlight
     * attaches markers to it.
     */
    private IResource resource;
    // Colours.
    public static RGB YELLOW = new RGB(255, 255, 164);
    /**
     * GREEN and RED are matched by identity in highlight to pick a marker type, so callers must
     * pass these exact objects rather than equal copies.
     */
    public static RGB GREEN = new RGB(159, 255, 184);
    public static RGB RED = new RGB(255, 145, 145);

    // File map to line.
    HashMap coloredFiles = new HashMap();
    /**
     * Created on the first colorAction call and registered only with the buffer passed in that
     * call.
     */
    IBuffer.IResetEvent resetEvent = null;
    /**
     * True while coverage is shown; set by run, cleared by run or the reset listener, and checked
     * by every listener before it colors anything.
     */
    boolean coloringState = false;

    /**
     * Byte offsets of one source line's text: start is inclusive and end is exclusive, and (-1,
     * -1) marks an empty line or the padding slot at index 0.
     */
    private class LineCharRange
    {
        private int start;
        private int end;

        public LineCharRange(int start, int end)
        {
            this.start = start;
            this.end = end;
        }

        public int getStart()
        {
            return start;
        }

        public int getEnd()
        {
            return end;
        }
    };

    // Map <fileline, marker> to avoid any redundant markers per source line.
    private HashMap<String, IMarker> fileline_to_marker_map;
    // Array to store the Line to Character index.
    ArrayList<LineCharRange> line_char_info_array;
    /**
     * Cache of line tables by filename, so each file is read at most once until uncolor clears it;
     * index N of a table holds line N.
     */
    private HashMap<String, ArrayList<LineCharRange>> file_to_infoarray_map;

    /**
     * Stores the start and end index of the source line in range.
     *
     * @param filename
     * @param line
     * @param range
     */
    private void calculateLineCharRange(String filename, int line, int[] range)
    {
        // On a cache miss the whole file is read and split into lines; the (-1, -1) entry at index
        // 0 makes the table 1-based to match editor line numbers. The table is built in
        // line_char_info_array, which highlight replaces with an empty list before every call.
        if (!file_to_infoarray_map.containsKey(filename)) {
            LineCharRange lcr = new LineCharRange(-1, -1);
            line_char_info_array.add(lcr);
            try {
                FileInputStream fileinputstream = new FileInputStream(filename);
                int numberBytes = fileinputstream.available();
                byte bytearray[] = new byte[numberBytes];
                fileinputstream.read(bytearray);
                int char_start = 0;
                int char_end = 0;
                boolean line_end = true;
                for (int i = 0; i < numberBytes; i++) {
                    if (bytearray[i] == 13) continue;
                    else if (bytearray[i] == 10) {
                        // A newline at the start of the file or right after another newline yields
                        // an empty line recorded as (-1, -1).
                        if (line_end) {
                            lcr = new LineCharRange(-1, -1);
                        } else {
                            lcr = new LineCharRange(char_start, char_end);
                            line_end = true;
                        }
                        // Text after the last newline is added once the loop ends.
                        line_char_info_array.add(lcr);
                    } else {
                        // The first non-newline byte after a line break opens a new line at its
                        // byte index.
                        if (line_end) {
                            char_start = i;
                            char_end = char_start;
                            line_end = false;
                        }
                        char_end++;
                    }
                }
                if (!line_end) {
                    line_char_info_array.add(new LineCharRange(char_start, char_end));
                }
                fileinputstream.close();
                // On a read failure nothing is stored for the filename and the line gets the
                // range (-1, -1).
                file_to_infoarray_map.put(filename, line_char_info_array);
            } catch (Exception e) {
                System.err.println("Error: " + e.getMessage());
                range[0] = -1;
                range[1] = -1;
                return;
            }
        }
        // Both values come from the cache, so a file seen before is served without touching the
        // file system.
        range[0] = file_to_infoarray_map.get(filename).get(line).getStart();
        range[1] = file_to_infoarray_map.get(filename).get(line).getEnd();
    }

    /**
     * Highlights the line in the specified resource and the filename
     *
     * @param resource
     * @param filename
     * @param line
     * @param color
     */
    void highlight(IResource resource, String filename, int line, RGB color)
    {

        String key = String.valueOf(line) + filename;
        if (!fileline_to_marker_map.containsKey(key)) {
            try {
                IMarker m;
                // Identity comparison: YELLOW and any other RGB reach the return and get no
                // marker.
                if (color == GREEN) {
                    m = resource.createMarker("com.ti.dvt.coverageplugin.LineCoverageMarkerGreen");
                } else if (color == RED) {
                    m = resource.createMarker("com.ti.dvt.coverageplugin.LineCoverageMarkerRed");
                } else {
                    // Presently we do not support setting any other color
                    return;
                }
                // The marker exists before its range is known; if the file can't be read it keeps
                // CHAR_START and CHAR_END of -1.
                int range[] = new int[2];
                line_char_info_array = new ArrayList<LineCharRange>();
                calculateLineCharRange(filename, line, range);
                m.setAttribute(IMarker.CHAR_START, range[0]);
                m.setAttribute(IMarker.CHAR_END, range[1]);
                // Recording the marker here stops the listeners, which recolor on every
                // activation, from stacking duplicate markers on a line.
                fileline_to_marker_map.put(key, m);

            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both maps are built here, and they must exist before run or any listener reaches highlight.
     */
    public CoverageLineColorAction()
    {
        super();
        fileline_to_marker_map = new HashMap<String, IMarker>();
        file_to_infoarray_map = new HashMap<String, ArrayList<LineCharRange>>();
    }

    /**
     * @return the codeCoverageColoring
     */

    public boolean isCodeCoverageColoring()
    {
        return coloringState;
    }

    /**
     * @param coverageColoring the codeCoverageColoring to set
     */

    public void setCodeCoverageColoring(boolean coverageColoring)
    {
        coloringState = coverageColoring;
    }

    @Override
    public void run()
    {
        // With no current CPU there are no solutions to query, so the toggle state is left
        // unchanged.
        IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
        if (cpu == null) {
            return;
        }
        IProfileAnalysisProvider[] providers = ProfileAnalysisManager.get().getProfileProviders();

        // Turning coloring on: state, icon and label switch first, then listeners are added so
        // editors opened or activated later get colored. Finally every open editor is colored at
        // once by passing a null editor to colorAction.
        if (!isCodeCoverageColoring()) {
            setCodeCoverageColoring(true);
            ImageDescriptor processImage = Activator.getImageDescriptor("icons/toggle_codecoverage.gif");
            setImageDescriptor(processImage);
            setText("Hide Coverage");
            addPartListener();

            for (int i = 0; i < providers.length; i++) {
                if (providers[i] instanceof CoverageProfile) {
                    Solution sol[] = providers[i].getSolutions(cpu.toString());
                    for (int j = 0; j < sol.length; j++) {
                        // The cast assumes that a processor named "LineCountAnalyser" in a
                        // solution's data model has that type; a null result means the solution
                        // has none and is skipped.
                        LineCountAnalyser linecountAnalyzer = (LineCountAnalyser) sol[j].getDataModel()
                            .findProcessorByName("LineCountAnalyser");
                        if (linecountAnalyzer != null) {
                            this.colorAction(null, linecountAnalyzer);
                        }
                    }
                }
            }
        } else {
            // Turning coloring off detaches the listeners before uncolor deletes the markers, so
            // no listener can add markers back afterwards.
            ImageDescriptor processImage = Activator.getImageDescriptor("icons/codecoverage.gif");
            setImageDescriptor(processImage);
            setCodeCoverageColoring(false);
            setText("Show Coverage");
            removePartListener();
            uncolor();
        }

    }

    /**
     * Created by addPartListener and kept for reuse, so removePartListener can detach the same
     * instances later.
     */
    public IPartListener2 partListener = null;
    public IPerspectiveListener perspectiveListener = null;

    private void removePartListener()
    {
        // Each listener is detached from the active workbench window only if it was created.
        if (partListener != null)
            Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getPartService().removePartListener(
                partListener);
        if (perspectiveListener != null)
            Activator.getDefault().getWorkbench()
                .getActiveWorkbenchWindow()
                .removePerspectiveListener(perspectiveListener);
    }

    private void addPartListener()
    {
        // The listeners are built only once and then reused, but each call registers them again
        // with the active window.
        if (partListener == null)
            partListener = new IPartListener2() {

                @Override
                public void partActivated(IWorkbenchPartReference partRef)
                {
                    // Activating a text editor recolors just that editor; highlight's marker map
                    // keeps repeat activations from duplicating markers.
                    if (partRef.getPart(false) instanceof TextEditor) {
                        IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
                        IProfileAnalysisProvider[] providers = ProfileAnalysisManager.get().getProfileProviders();
                        if ((cpu == null) || (providers == null))
                            return;

                        for (int i = 0; i < providers.length; i++) {
                            if (providers[i] instanceof CoverageProfile) {
                                Solution sol[] = providers[i].getSolutions(cpu.toString());
                                for (int j = 0; j < sol.length; j++) {
                                    // The state is checked again for each solution, so a listener
                                    // that fires after coloring was turned off colors nothing.
                                    if (isCodeCoverageColoring())
                                    {
                                        LineCountAnalyser linecountAnalyzer = (LineCountAnalyser) sol[j]
                                            .getDataModel()
                                            .findProcessorByName("LineCountAnalyser");
                                        if (linecountAnalyzer != null) {
                                            CoverageLineColorAction.this.colorAction((TextEditor)partRef.getPart(false),
                                                                                     linecountAnalyzer);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void partBroughtToTop(IWorkbenchPartReference partRef)
                {
                }

                @Override
                public void partClosed(IWorkbenchPartReference partRef)
                {
                }

                @Override
                public void partDeactivated(IWorkbenchPartReference partRef)
                {
                }

                @Override
                public void partHidden(IWorkbenchPartReference partRef)
                {
                }

                @Override
                public void partInputChanged(IWorkbenchPartReference partRef)
                {

                }

                @Override
                public void partOpened(IWorkbenchPartReference workbenchPartRef)
                {
                    // A newly opened text editor is colored from every LineCountAnalyser of the
                    // current CPU's coverage solutions, in the same way as on activation.
                    if (workbenchPartRef.getPart(false) instanceof TextEditor) {
                        IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
                        IProfileAnalysisProvider[] providers = ProfileAnalysisManager.get().getProfileProviders();
                        if ((cpu == null) || (providers == null))
                            return;

                        for (int i = 0; i < providers.length; i++) {
                            if (providers[i] instanceof CoverageProfile) {
                                Solution sol[] = providers[i].getSolutions(cpu.toString());
                                for (int j = 0; j < sol.length; j++) {
                                    if (isCodeCoverageColoring()) {
                                        LineCountAnalyser linecountAnalyzer = (LineCountAnalyser) sol[j]
                                            .getDataModel()
                                            .findProcessorByName("LineCountAnalyser");
                                        if (linecountAnalyzer != null) {
                                            CoverageLineColorAction.this.colorAction((TextEditor) workbenchPartRef
                                                .getPart(false), linecountAnalyzer);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

                @Override
                public void partVisible(IWorkbenchPartReference partRef)
                {
                }
            };

        if (perspectiveListener == null)
            perspectiveListener = new IPerspectiveListener() {

                @Override
                public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
                {
                    // getView(true) restores each view so its type can be tested; only views that
                    // are TextEditors are colored.
                    IViewReference[] viewReferences = page.getViewReferences();
                    for (int i = 0; i < viewReferences.length; i++) {
                        IViewPart vp = viewReferences[i].getView(true);
                        if (vp instanceof TextEditor) {
                            IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
                            IProfileAnalysisProvider[] providers = ProfileAnalysisManager.get().getProfileProviders();
                            // A missing CPU or provider list skips this view, and the loop goes on
                            // to the next one.
                            if ((cpu == null) || (providers == null))
                                continue;

                            for (int k = 0; k < providers.length; k++) {
                                if (providers[k] instanceof CoverageProfile) {
                                    Solution sol[] = providers[k].getSolutions(cpu.toString());
                                    for (int j = 0; j < sol.length; j++) {
                                        if (isCodeCoverageColoring())
                                        {
                                            LineCountAnalyser linecountAnalyzer = (LineCountAnalyser) sol[j]
                                                .getDataModel()
                                                .findProcessorByName("LineCountAnalyser");
                                            if (linecountAnalyzer != null) {
                                                CoverageLineColorAction.this.colorAction((TextEditor)vp,
                                                                                         linecountAnalyzer);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

                @Override
                public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId)
                {
                    // A perspective change recolors text-editor views in the same way as
                    // activation.
                    IViewReference[] viewReferences = page.getViewReferences();
                    for (int i = 0; i < viewReferences.length; i++) {
                        IViewPart vp = viewReferences[i].getView(true);
                        if (vp instanceof TextEditor) {
                            IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
                            IProfileAnalysisProvider[] providers = ProfileAnalysisManager.get().getProfileProviders();
                            if ((cpu == null) || (providers == null))
                                continue;

                            for (int k = 0; k < providers.length; k++) {
                                if (providers[k] instanceof CoverageProfile) {
                                    Solution sol[] = providers[k].getSolutions(cpu.toString());
                                    for (int j = 0; j < sol.length; j++) {
                                        if (isCodeCoverageColoring()) {
                                            LineCountAnalyser linecountAnalyzer = (LineCountAnalyser) sol[j]
                                                .getDataModel()
                                                .findProcessorByName("LineCountAnalyser");
                                            if (linecountAnalyzer != null) {
                                                CoverageLineColorAction.this.colorAction((TextEditor) vp,
                                                                                         linecountAnalyzer);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };

        // Both listeners are registered with the window that is active at this moment.
        Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(partListener);
        Activator.getDefault()
            .getWorkbench()
            .getActiveWorkbenchWindow()
            .addPerspectiveListener(perspectiveListener);

    }

    /**
     * Does the actual coloring of the lines.
     *
     * @param te
     * @param buffer
     */
    public void colorAction(TextEditor te, IBuffer buffer)
    {
        // A null buffer has no records to color, so the call returns before any listener is
        // registered.
        if (buffer == null)
            return;

        // The reset listener is attached only once; when that buffer resets, coloring is switched
        // off, the label goes back to "Show Coverage" and all markers are removed.
        if (resetEvent == null) {
            resetEvent = new IBuffer.IResetEvent() {

                public void onReset()
                {
                    final Display display = PlatformUI.getWorkbench().getDisplay();
                    if (display != null && !display.isDisposed()) {
                        // asyncExec queues the state change and marker removal on the display
                        // thread, which SWT requires for UI work started from this callback.
                        display.asyncExec(new Runnable() {

                            public void run()
                            {
                                CoverageLineColorAction.this.setCodeCoverageColoring(false);
                                CoverageLineColorAction.this.setText("Show Coverage");
                                CoverageLineColorAction.this.uncolor();
                            }

                        });
                    }
                }
            };
            buffer.addResetEventListener(resetEvent);
        }

        // A null editor means coloring every text editor open in the active page; getEditor(false)
        // skips editors that have not been restored.
        if (te == null) {
            IWorkbenchPage page = Activator.getDefault()
                .getWorkbench()
                .getActiveWorkbenchWindow()
                .getActivePage();
            IEditorReference[] ref = page.getEditorReferences();
            for (int k = 0; k < ref.length; k++) {
                if ((ref[k] != null) && (ref[k].getEditor(false) instanceof TextEditor)) {
                    this.color(buffer, (TextEditor) ref[k].getEditor(false));
                }
            }
            return;
        }
        this.color(buffer, te);
    }

    /**
     * Markers go on the IFile of a workspace file or on the marker resource of an external file;
     * any other part or input falls back to the workspace root.
     */
    public static IResource getResource(IWorkbenchPart part)
    {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        if (part instanceof IEditorPart) {
            IEditorInput editorInput = ((IEditorPart) part).getEditorInput();
            editorInput.getName();
            Object o = null;
            if (editorInput instanceof IFileEditorInput)
                o = ((IFileEditorInput) editorInput).getFile();
            else if (editorInput instanceof ExternalEditorInput)
                o = ((ExternalEditorInput) editorInput).getMarkerResource();
            if (o != null)
                return (IResource) o;
        }
        return root;
    }

    /**
     * Remove all the markers.
     *
     */
    private void uncolor()
    {
        // Each marker is deleted on its own, so a failure on one is printed and the rest are still
        // deleted.
        Iterator it = fileline_to_marker_map.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            IMarker m = fileline_to_marker_map.get(key);
            try {
                m.delete();
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
        // Clearing the line-table cache as well makes the next coloring read every file again,
        // picking up edits made since.
        fileline_to_marker_map.clear();
        file_to_infoarray_map.clear();
        return;
    }

    /**
     * Do the actual color.
     *
     * @param buf - Reference to the buffer.
     * @param te  - Editor whose file is colored.
     */
    private void color(IBuffer buf, TextEditor te)
    {
        // Without a format the buffer's records can't be decoded, so nothing is colored.
        IChannelDescriptor fmt = buf.getFormat();

        if (fmt != null) {
            resource = getResource(te);

            try {
                IDataField[] data = fmt.createRecord();
                // A missing "Filename" or "Line Number" field throws NoSuchFieldException, caught
                // below, and no line is colored.
                int filenamekey = fmt.findField("Filename");
                int linenumberkey = fmt.findField("Line Number");
                int count = buf.count();
                // cov stays -1 when neither coverage field exists, and then every matching line is
                // colored red.
                int cov = -1;
                boolean functionview = false;
                // A "Coverage (%)" field marks a per-function view holding percentages; only if it
                // is absent is a per-line "Coverage" field of yes/no labels tried.
                try {
                    cov = fmt.findField("Coverage (%)");
                    functionview = true;
                } catch (NoSuchFieldException lnse) {
                    // nothing
                }
                if (functionview == false) {
                    try {
                        cov = fmt.findField("Coverage");
                    } catch (NoSuchFieldException lnse) {
                        // nothing
                    }
                }
                // data serves as the record for every row, so getRecord overwrites its fields on
                // each pass.
                for (int k = 0; k < count; k++) {
                    buf.getRecord(k, data);
                    if (data[filenamekey] instanceof Label) {
                        String filename = ((Label) data[filenamekey]).toString();
                        // Only whole file names match: the editor title must end the
                        // filename and must not be preceded by a letter.
                        if (filename.endsWith(te.getTitle()))
                        {
                            // A filename that equals the title exactly (index 0) is not colored.
                            // Example: the title "main.c" matches "/src/main.c" (preceded by '/')
                            // but not "/src/domain.c" (preceded by 'o').
                            if (filename.indexOf(te.getTitle()) > 0)
                            {
                                char fileLetter = filename.charAt(filename.indexOf(te.getTitle()) - 1);
                                if (!Character.isLetter(fileLetter)) {

                                    int line = ((Number) data[linenumberkey]).intValue();
                                    // Red is the default, so rows whose coverage value is unknown
                                    // or missing still show as uncovered.
                                    RGB value = RED;
                                    // Percentages: 100 gives green, 0 stays red, and any value in
                                    // between gives yellow, which highlight does not mark.
                                    if ((cov >= 0) && (functionview)) {
                                        if (data[cov] instanceof UInteger) {
                                            if (((UInteger) data[cov]).intValue() == 100) {
                                                value = GREEN;
                                            } else if (((UInteger) data[cov]).intValue() != 0) {
                                                value = YELLOW;
                                            }
                                        }
                                    } else if ((cov >= 0) && (data[cov] instanceof Label)) {
                                        // Labels are compared as strings with the analyser's YES
                                        // and NO constants.
                                        if (((Label) data[cov]).toString().equals(LineCountAnalyser.YES.toString())) {
                                            value = GREEN;
                                        } else if (((Label) data[cov]).toString()
                                            .equals(LineCountAnalyser.NO.toString())) {
                                            value = RED;
                                        }
                                    }

                                    if (resource != null) {
                                        highlight(resource, filename, line, value);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }
    }

    private class KeySet
    {
        StyledText te = null;
        int lineNumber = 0;

        public KeySet(StyledText te, int lineNumber)
        {
            this.te = te;
            this.lineNumber = lineNumber;
        }
    }

    /**
     * Tints the existing style ranges of a 1-based editor line, spanning from the start of that
     * line to the start of the next; text that has no style range is left unchanged.
     */
    private void createHighLight(StyledText st, int line, RGB rgb)
    {
        Display display = st.getDisplay();

        int i = st.getOffsetAtLine(line - 1);
        int length = st.getOffsetAtLine(line) - i;
        StyleRange[] ranges = st.getStyleRanges(i, length);

        Color cl = null;
        if (rgb != null)
            cl = new Color(display, rgb);

        for (int j = 0; j < ranges.length; j++) {
            // With coloring off the background is reset to none, so the same method also removes
            // the tint.
            if (isCodeCoverageColoring())
                ranges[j].background = cl;
            else
                ranges[j].background = null;
        }
        st.replaceStyleRanges(i, length, ranges);
    }

    //
    // Prompts the user for a directory and resolves the file name against the search paths
    //
    public TextEditor openFile(String filename)
    {
        String fileName = null;
        File file = null;
        // The chosen directory, if any, becomes a second search path; cancelling leaves file null,
        // and then only the path derived from the CPU is searched.
        DirectoryDialog dialog = new DirectoryDialog(Activator.getDefault()
            .getWorkbench()
            .getActiveWorkbenchWindow()
            .getShell(), SWT.NONE);
        String path = dialog.open();
        if (path != null) {
            file = new File(path);
            if (file.isFile()) {
                path = file.getAbsolutePath();
            } else {
                path = file.toString();
            }

        }

        try {
            StringBuffer sb = new StringBuffer();
            IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
            cpu.getSourcePathName(null, sb);
            File out = new File(sb.toString());
            ArrayList<String> fullPaths = new ArrayList<String>();
            ArrayList<String> searchPaths = new ArrayList<String>();

            // The grandparent directory of the CPU's source path name becomes the first search
            // path, added only when both parents exist.
            if ((out.getParentFile() != null) && (out.getParentFile().getParentFile() != null)) {
                searchPaths.add(out.getParentFile().getParentFile().getPath());
            }
            if (file != null) {
                searchPaths.add(file.getPath());
            }
            // resolvePathName fills fullPaths with matches, and the first match is kept.
            SymbolManager.resolvePathName(filename, fullPaths, searchPaths.toArray(new String[0]));
            if (fullPaths.size() > 0) {
                fileName = fullPaths.get(0);
            }
        } catch (Exception e) {
            // A null CPU or a failed lookup ends here, with the stack trace printed.
            e.printStackTrace();
        }
        return null;
    }

}
