/*
 * Draws an animated spinner of fading spokes with a label beneath it on a double-buffered canvas.
 * A system UIJob runs on the UI thread every 100 ms, advances currentAngle, redraws and
 * reschedules itself until the widget is disposed. The paint listener renders the spinner at the
 * current angle. The font made in the constructor is released in dispose.
 */
package com.ti.ccstudio.internal.resource.explorer.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.progress.UIJob;

public class BusyIndicator extends Canvas {

	private final int INTERVAL = 100; // in millis
	/**
	 * With 24 degrees between spokes, one turn holds 360 / 24 = 15 spokes.
	 */
	private final float LINE_ANGLE_SPACE = 24f; // in degree
	private final int ALPHA = 200; // the initial degree of alpha
	private final int ALPHA_DIFF = 20; // the smallest progressing step of alpha
	private int outerRadius;
	private int innerRadius;
	private int lineWidth;
	private String label;
	private Font font;
	private int currentAngle;

	public BusyIndicator(Composite parent, String label, int radius,
			int lineWidth) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.outerRadius = radius;
		// Spokes run from 60% of the radius to the full radius. For example, radius 20 gives
		// spokes from 12 to 20.
		this.innerRadius = (int) (radius * 0.6);
		this.lineWidth = lineWidth;
		this.label = label;
		this.font = new Font(parent.getDisplay(), "Arial", 10, SWT.BOLD| SWT.ITALIC);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onDraw(e);
			}
		});

		// schedule a job to continuously redraw the busy indicator
		new UIJob(parent.getDisplay(), label) {
			{
				setSystem(true);
			}

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (!isDisposed()) {
					// The compound assignment narrows the float sum back to int, adding 24 each
					// tick.
					currentAngle += LINE_ANGLE_SPACE;
					redraw();
					schedule(INTERVAL);
				}
				return Status.OK_STATUS;
			}
		}.schedule(INTERVAL);
	}

	@Override
	public void dispose() {
		font.dispose();
		super.dispose();
	}

	private void onDraw(PaintEvent e) {
		GC gc = e.gc;
		int w = e.width;
		int h = e.height;
		gc.setFont(font);
		Point labelExtend = gc.textExtent(label);
		gc.setAntialias(SWT.ON);
		gc.setLineCap(SWT.CAP_ROUND);
		gc.setLineWidth(lineWidth);
		Transform tr = new Transform(e.display);
		// The spinner centre is raised by half the label height so the spinner and the label below
		// it sit near the middle together.
		tr.translate(w / 2, h / 2 - labelExtend.y / 2);
		tr.rotate(currentAngle);
		gc.setTransform(tr);
		int alpha = ALPHA;
		// Fifteen passes, each rotated back 24 degrees, so trailing spokes are fainter. Alpha goes
		// 180, 160 … 40 over the first eight spokes; from the ninth on it falls below 24 and is
		// held at 20.
		for (int angle = currentAngle; angle < currentAngle + 360; angle += LINE_ANGLE_SPACE) {
			alpha -= ALPHA_DIFF;
			if (alpha < LINE_ANGLE_SPACE)
				alpha = ALPHA_DIFF;
			gc.setAlpha(alpha);
			gc.drawLine(innerRadius, 0, outerRadius, 0);
			tr.rotate(-LINE_ANGLE_SPACE);
			gc.setTransform(tr);
		}
		// Once the angle passes 360 it is reset to 0, keeping the value bounded.
		if (currentAngle > 360)
			currentAngle = 0;
		// Transforms are native resources, so each one made during a paint is disposed before it
		// ends.
		tr.dispose();
		tr = new Transform(e.display);
		tr.translate(w / 2, h / 2);
		gc.setTransform(tr);
		gc.setAlpha(255);
		// The label is centred horizontally, with its top one outer radius below the canvas
		// centre.
		gc.drawText(label, -labelExtend.x / 2, outerRadius);
		tr.dispose();
	}
}
