package com.ti.dvt.coverageplugin.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.FileEditorInput;

import com.ti.dvt.coverageplugin.CoverageLineColorAction;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LineCountAnalyser;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * Colours an editor of a source file from a line coverage buffer, as Show Coverage does.
 */
public class ColoringScenario {

	/**
	 * @return the markers made on the file, "type start-end; " each, in line order
	 */
	public static String colour() throws Exception {
		return colour("int main() {\n\treturn 0;\n}\n"); //$NON-NLS-1$
	}

	/**
	 * Line 1 of the file ran, line 2 did not.
	 * @return the markers made on a file of the text, "type start-end; " each, in line order
	 */
	public static String colour(String text) throws Exception {
		// The project is deleted at the end so the next call can create it again; if anything
		// before that throws, the project stays and the next create fails.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("coverage"); //$NON-NLS-1$
		project.create(null);
		project.open(null);
		final IFile file = project.getFile("main.c"); //$NON-NLS-1$
		// ASCII text keeps one byte per character, so the marker character offsets count the same
		// as the bytes in the file.
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), true, null);
		// The buffer names the file by this OS path, so the labels below must hold exactly this
		// string.
		String path = file.getLocation().toOSString();

		// the coverage analysis' buffer: file, line and whether the line ran
		ChannelDescriptor fmt = new ChannelDescriptor("Line Coverage"); //$NON-NLS-1$
		fmt.addField(LineCountAnalyser.FILENAME_FIELD, Label.class);
		fmt.addField(LineCountAnalyser.LINE_NUMBER_FIELD, UInteger.class);
		fmt.addField(LineCountAnalyser.LINE_COVERAGE, Label.class);
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.configure(fmt);
		buffer.processInput(new IDataField[] { new Label(path), new UInteger(1), LineCountAnalyser.YES });
		buffer.processInput(new IDataField[] { new Label(path), new UInteger(2), LineCountAnalyser.NO });

		// the file's editor as the workbench shows it
		TextEditor editor = new TextEditor() {
			@Override
			public String getTitle() {
				return file.getName();
			}

			@Override
			public IEditorInput getEditorInput() {
				return new FileEditorInput(file);
			}
		};
		new CoverageLineColorAction().colorAction(editor, buffer);

		// A null type with subtypes included returns markers of every type, and depth zero limits
		// the search to the file itself.
		IMarker[] markers = file.findMarkers(null, true, IResource.DEPTH_ZERO);
		// Sorting by start offset makes the string stable; a marker without a start sorts first as
		// -1.
		Arrays.sort(markers, Comparator.comparingInt(m -> m.getAttribute(IMarker.CHAR_START, -1)));
		StringBuilder sb = new StringBuilder();
		for (IMarker m : markers) {
			// Only the last dot-separated segment of the marker type is kept.
			sb.append(m.getType().substring(m.getType().lastIndexOf('.') + 1)).append(' ')
					.append(m.getAttribute(IMarker.CHAR_START, -1)).append('-').append(m.getAttribute(IMarker.CHAR_END, -1))
					.append("; "); //$NON-NLS-1$
		}
		project.delete(true, null);
		return sb.toString();
	}
}
