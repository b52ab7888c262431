package com.ti.dvt.ui.views.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IEndRefresh;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.IProgressFeedback;

/**
 * A pane showing an image. Its properties say where the image is and how it is laid out; the
 * image provider contributed to com.ti.dvt.ui.imageProviders fetches and decodes it into the
 * pane's image model (its input), and the pane draws the decoded pixels.
 */
public class ImagePane implements IPane
{
	public static final String PROVIDERS_EXTENSION_POINT = "com.ti.dvt.ui.imageProviders";

	private ImageProp properties;
	private BaseM model;
	private ICIProvider provider;
	private Canvas canvas;
	private Image image;
	private IPaneViewPart viewPart;
	private String id;
	private boolean refreshOnHalt = false;
	private final java.util.ArrayList<IEndRefresh> endRefreshListeners = new java.util.ArrayList<IEndRefresh>();
	private final ActionHandlerRegistry handlerRegistry = new ActionHandlerRegistry(this);

	/**
	 * Every kind of data change redraws the whole image; refresh posts its work to the UI thread,
	 * so these may be called from any thread.
	 */
	private final IDataProvider.IDataListener dataListener = new IDataProvider.IDataListener() {
		public void onNewFormat(IDataProvider.IFormat format)
		{
			refresh();
		}

		public void onUpdate(Object input, int index, int hint)
		{
			refresh();
		}

		public void onDiscontinuity()
		{
			refresh();
		}

		public void onReset()
		{
			refresh();
		}
	};

	public ImagePane()
	{
		// Properties and model are never null after construction; the default delegate is an
		// RGBProp, so the first model is an RGBm.
		setProperties(new ImageProp());
	}

	/** @return the image model for the kind of image the properties describe */
	static BaseM createModel(AbstractImageProp prop)
	{
		// Only RGB and YUV have their own decoders; Bayer, bitonal and any other layout fall back
		// to the plain BaseM.
		if (prop instanceof RGBProp)
			return new RGBm((RGBProp) prop);
		if (prop instanceof YUVProp)
			return new YUVm((YUVProp) prop);
		return new BaseM(prop);
	}

	public Object getProperties()
	{
		return properties;
	}

	public ImageProp getProp()
	{
		return properties;
	}

	/**
	 * Sets the properties; the pane gets a new image model for them.
	 */
	public void setProperties(ImageProp properties)
	{
		this.properties = properties;
		// The old model is dropped; the image already on the canvas stays until the next refresh.
		model = createModel(properties.getDelegateProp());
	}

	/**
	 * @return null: the pane reads its image through its image provider
	 */
	public AbstractDataProvider getDataProvider()
	{
		return null;
	}

	public Object getInput()
	{
		return model;
	}

	public void setInput(Object input)
	{
		// Anything but a BaseM, null included, is ignored and the current model kept.
		if (input instanceof BaseM)
			model = (BaseM) input;
	}

	public IDataProvider.IDataListener getDataListener()
	{
		return dataListener;
	}

	/**
	 * @return the contributed image provider, or the one set
	 */
	public ICIProvider getProvider()
	{
		// Contributions are looked up only while the platform runs; otherwise only a provider
		// given to setProvider is used. The first one that loads wins, a failing one is logged and
		// the next tried, and the lookup repeats on each call while none has loaded.
		if (provider == null && Platform.isRunning())
		{
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PROVIDERS_EXTENSION_POINT))
			{
				try
				{
					provider = (ICIProvider) e.createExecutableExtension("class");
					break;
				}
				catch (CoreException ex)
				{
					DvtUIPlugin.log(ex);
				}
			}
		}
		return provider;
	}

	public void setProvider(ICIProvider provider)
	{
		this.provider = provider;
	}

	/**
	 * Fetches and decodes the image in the background, then draws it.
	 */
	public void handleRefreshAction()
	{
		final ICIProvider p = getProvider();
		if (p == null)
			return;
		// The fetch runs in a job to keep the UI thread free; a RefreshException becomes the job's
		// error status, and a false return from handleRefresh is ignored.
		Job job = new Job("Refreshing image") {
			@Override
			protected IStatus run(final IProgressMonitor monitor)
			{
				try
				{
					p.handleRefresh(ImagePane.this, feedback(monitor));
				}
				catch (ICIProvider.RefreshException e)
				{
					return new Status(IStatus.ERROR, DvtUIPlugin.PLUGIN_ID, e.getMessage(), e);
				}
				finally
				{
					// Runs on every path, including an unchecked exception out of the provider.
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * @return progress feedback that reports to the monitor; canContinue(-1, total) begins the
	 *         task of total units
	 */
	public static IProgressFeedback feedback(final IProgressMonitor monitor)
	{
		return new IProgressFeedback() {
			public boolean canContinue(long worked, long total)
			{
				// A negative worked value means "begin the task". Totals and steps must fit in an
				// int, as the casts cut larger values.
				if (worked < 0)
					monitor.beginTask("Refreshing image", (int) total);
				else
					monitor.worked((int) worked);
				return !monitor.isCanceled();
			}

			public boolean canContinue(long worked)
			{
				monitor.worked((int) worked);
				return !monitor.isCanceled();
			}

			public boolean isCanceled()
			{
				return monitor.isCanceled();
			}

			public void subTask(String name)
			{
				monitor.subTask(name);
			}
		};
	}

	/**
	 * Draws the image model again.
	 */
	public void refresh()
	{
		// Before createControl, or once the canvas is gone, there is nothing to draw.
		if (canvas == null || canvas.isDisposed())
			return;
		// Image work must run on the UI thread; the canvas can be disposed by the time this runs,
		// so it is checked again.
		canvas.getDisplay().asyncExec(() -> {
			if (canvas.isDisposed())
				return;
			// SWT images hold native resources, so the old one is disposed before it is replaced.
			if (image != null)
				image.dispose();
			ImageData data = getImageData();
			image = data == null ? null : new Image(canvas.getDisplay(), data);
			canvas.setBackground(new org.eclipse.swt.graphics.Color(canvas.getDisplay(),
					(properties.getBackgroundRGB() >> 16) & 0xFF, (properties.getBackgroundRGB() >> 8) & 0xFF, properties.getBackgroundRGB() & 0xFF));
			canvas.redraw();
			// Iterates over a copy so a listener may register another listener during the
			// callback.
			for (IEndRefresh l : new java.util.ArrayList<IEndRefresh>(endRefreshListeners))
				l.onEndRefresh();
		});
	}

	/**
	 * @return the decoded image, or null when there is none
	 */
	public ImageData getImageData()
	{
		// ImageData rejects a zero width or height, so an empty model yields no image.
		if (model == null || model.getWidth() == 0 || model.getHeight() == 0)
			return null;
		// Direct palette with masks 0xFF0000, 0xFF00, 0xFF, so a pixel value is 0xRRGGBB; the
		// alpha byte is masked off, e.g. 0x80123456 is drawn as 0x123456.
		ImageData data = new ImageData(model.getWidth(), model.getHeight(), 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < model.getHeight(); y++)
			for (int x = 0; x < model.getWidth(); x++)
				data.setPixel(x, y, model.getRgb(x, y) & 0xFFFFFF);
		return data;
	}

	public void createControl(Composite parent)
	{
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.H_SCROLL | SWT.V_SCROLL);
		canvas.addPaintListener(e -> {
			if (image != null)
				e.gc.drawImage(image, 0, 0);
		});
		canvas.addListener(SWT.MouseDown, e -> {
			// The image is drawn at 0,0, so canvas and image coordinates match; clicks outside the
			// image, or with no view to report to, are ignored.
			if (model == null || e.x >= model.getWidth() || e.y >= model.getHeight() || viewPart == null)
				return;
			int p = model.getRgb(e.x, e.y);
			viewPart.getStatusManager().setMessage("(" + e.x + ", " + e.y + ") R " + ((p >> 16) & 0xFF) + " G " + ((p >> 8) & 0xFF) + " B " + (p & 0xFF));
		});
		// Draws a model that was already decoded before the control existed.
		refresh();
	}

	/**
	 * Registers a listener told at the end of each refresh.
	 */
	public void registerEndRefreshListener(IEndRefresh listener)
	{
		endRefreshListeners.add(listener);
	}

	/**
	 * @return the registry that binds the pane's actions to their commands
	 */
	public ActionHandlerRegistry getHandlerRegistry()
	{
		return handlerRegistry;
	}

	public boolean isRefreshOnHalt()
	{
		return refreshOnHalt;
	}

	public void setRefreshOnHalt(boolean refreshOnHalt)
	{
		this.refreshOnHalt = refreshOnHalt;
	}

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public IPaneViewPart getViewPart()
	{
		return viewPart;
	}

	public void setViewPart(IPaneViewPart viewPart)
	{
		this.viewPart = viewPart;
	}

	public void setFocus()
	{
		if (canvas != null)
			canvas.setFocus();
	}

	public void dispose()
	{
		// Only the image needs disposing here; the canvas is disposed with its parent.
		if (image != null)
			image.dispose();
	}
}
