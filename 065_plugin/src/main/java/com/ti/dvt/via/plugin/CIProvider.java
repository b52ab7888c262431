/*
 * Fetches raw image bytes for an image pane, either from a memory page and start address on the
 * current IDE device or from files, then hands them to the pane's model for decoding.
 * handleRefresh calls fetchData, which picks a Bitonal, Bayer, RGB or YUV fetch method from the
 * type of the pane's delegate properties. Each of these builds Fetcher requests and sets the
 * progress total to the estimated work plus one decoding step. It then runs the requests against a
 * DS wrapping the current CPU and posts a status message, calling the model's process only on
 * success without cancellation. updatePane then fires the pane's data listener.
 */
package com.ti.dvt.via.plugin;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IProgressFeedback;
import com.ti.dvt.ui.views.core.AbstractImageProp;
import com.ti.dvt.ui.views.core.BaseM;
import com.ti.dvt.ui.views.core.BayerProp;
import com.ti.dvt.ui.views.core.BitonalProp;
import com.ti.dvt.ui.views.core.ICIProvider;
import com.ti.dvt.ui.views.core.ImagePane;
import com.ti.dvt.ui.views.core.ImageProp;
import com.ti.dvt.ui.views.core.RGBProp;
import com.ti.dvt.ui.views.core.RGBm;
import com.ti.dvt.ui.views.core.YUVProp;
import com.ti.dvt.ui.views.core.YUVm;
import com.ti.dvt.via.plugin.Fetcher.Request;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;

/**
 * The view-side data aggregator.
 */
public class CIProvider implements ICIProvider {
	/**
	 * Created lazily by getDataProvider and then reused for every pane passed to it.
	 */
	DataProvider dp;

	public AbstractDataProvider getDataProvider(IPane pane) {
		if (dp == null) {
			dp = new DataProvider();
		}
		return dp;
	}

	/**
	 * Always returns true. The pane is updated only when fetchData reports success, and a
	 * DeviceConnException from a failed connection propagates to the caller.
	 */
	public boolean handleRefresh(IPane pane,
			final IProgressFeedback progressFeedback) throws RefreshException {
		if (fetchData(pane, progressFeedback)) {
			updatePane(pane);
		}
		return true;
	}

	/**
	 * Delegates to a new DS built for the current device.
	 */
	public String[] getMemoryPages() {
		DS ds = getDS();
		if (ds != null)
			return ds.getMemoryPages();
		return null;
	}

	private void setStatusMessage(IPane pane, final String msg) {

		// asyncExec queues the message update to run on the UI thread and returns without waiting,
		// so fetch methods can call this from any thread.
		Display display = Activator.getDefault().getWorkbench().getDisplay();

		display.asyncExec(new Runnable() {

			public void run() {
				pane.getViewPart().getStatusManager().setMessage(msg);

			}

		});

	}

	/**
	 * Returns false without fetching when the pane is not an ImagePane, its properties are not
	 * ImageProp, or it has no delegate. A delegate of any other type leaves succeed true, so
	 * handleRefresh still updates the pane.
	 */
	boolean fetchData(IPane pane, IProgressFeedback progressFeedback)
			throws RefreshException {
		if (!(pane instanceof ImagePane))
			return false;

		Object x = ((ImagePane) pane).getProperties();
		if (!(x instanceof ImageProp))
			return false;

		ImageProp p = (ImageProp) x;
		AbstractImageProp ip = p.getDelegateProp();
		if (ip == null)
			return false;

		boolean succeed = true;
		if (ip instanceof BayerProp)
			succeed = fetchBayerData(pane, progressFeedback);
		else if (ip instanceof RGBProp)
			succeed = fetchRGBData(pane, progressFeedback);
		else if (ip instanceof YUVProp)
			succeed = fetchYUVData(pane, progressFeedback);
		else if (ip instanceof BitonalProp)
			succeed = fetchBitonalData(pane, progressFeedback);
		return succeed;
	}

	boolean fetchBitonalData(IPane pane, IProgressFeedback progressFeedback)
			throws RefreshException {
		// The pane input may be wrapped in a decorator, and only one level is unwrapped before the
		// model type check.
		Object x = pane.getInput();
		if (x instanceof IDataDecorator)
			x = ((IDataDecorator) x).getInput();
		if (!(x instanceof BaseM))
			return false;

		BaseM m = (BaseM) x;
		ImageProp p = (ImageProp) ((ImagePane) pane).getProperties();
		AbstractImageProp ip = p.getDelegateProp();

		DS ds = getDS();
		String imageSource = ip.getImageSource();

		// Only the "Connected Device" source needs a live connection. A null DS or a failed
		// connectDevice raises DeviceConnException, which aborts the whole refresh.
		if ("Connected Device".equals(imageSource)) {
			if (ds == null || !ds.connectDevice())
				throw new DeviceConnException();
		}

		boolean succeed = true;
		Fetcher fetcher = new Fetcher();
		// One bit per pixel, packed into bytes and rounded up: 10 lines of 13 pixels is 130 bits,
		// so (130 + 7) / 8 gives 17 bytes.
		int imageSizeInBytes = ((ip.getLineCount() * ip.getPixelCountPerLine()) + 7) / 8;
		Request req;

		// A File source reads from offset 0 of the file only when a filename is set. Every other
		// case, including File with no filename, reads from the page and start address.
		if ("File".equals(imageSource) && ip.getFilename1() != null) {
			req = new Request(ip.getFilename1(), 0, ip.getReadAs(),
					imageSizeInBytes);
		} else {
			req = new Request(ip.getPage(), ip.getStartAddress(),
					ip.getReadAs(), imageSizeInBytes);
		}
		req.reqTaskName = "fetching data";
		fetcher.addRequest(req);

		int totalWork = fetcher.estimateWorkLoad();
		totalWork++; // +1 for decoding
		progressFeedback.canContinue(-1L, totalWork);

		// runRequests fills each request's buf. The status is set before decoding so the fetcher's
		// last error is shown on failure.
		succeed = fetcher.runRequests(ds, progressFeedback);
		if (succeed)
			setStatusMessage(pane, "Click the image to see pixel information");
		else
			setStatusMessage(pane, fetcher.getLastErrorMessage());

		// Cancellation skips decoding but still returns succeed, so handleRefresh can update the
		// pane without new decoded data.
		if (succeed && !progressFeedback.isCanceled()) {
			m.setInput(req.buf);
			progressFeedback.subTask("decoding data");
			m.process();
		}

		return succeed;
	}

	/**
	 * Follows the same flow as the bitonal fetch, but the size is line stride times line count: a
	 * stride of 1280 over 720 lines requests 921600 bytes.
	 */
	boolean fetchBayerData(IPane pane, IProgressFeedback progressFeedback)
			throws RefreshException {
		Object x = pane.getInput();
		if (x instanceof IDataDecorator)
			x = ((IDataDecorator) x).getInput();
		if (!(x instanceof BaseM))
			return false;
		BaseM m = (BaseM) x;
		ImageProp p = (ImageProp) ((ImagePane) pane).getProperties();
		AbstractImageProp ip = p.getDelegateProp();
		DS ds = getDS();

		String imageSource = ip.getImageSource();

		if ("Connected Device".equals(imageSource)) {
			if (ds == null || !ds.connectDevice())
				throw new DeviceConnException();
		}

		boolean succeed = true;

		Fetcher fetcher = new Fetcher();
		Request req;
		if ("File".equals(imageSource) && ip.getFilename1() != null) {
			req = new Request(ip.getFilename1(), 0, ip.getReadAs(),
					ip.getLineStride() * ip.getLineCount());
		} else {
			req = new Request(ip.getPage(), ip.getStartAddress(),
					ip.getReadAs(), ip.getLineStride() * ip.getLineCount());
		}
		req.reqTaskName = "fetching data";
		fetcher.addRequest(req);

		int totalWork = fetcher.estimateWorkLoad();
		totalWork++; // +1 for decoding
		progressFeedback.canContinue(-1L, totalWork);

		succeed = fetcher.runRequests(ds, progressFeedback);
		if (succeed)
			setStatusMessage(pane, "Click the image to see pixel information");
		else
			setStatusMessage(pane, fetcher.getLastErrorMessage());

		if (succeed && !progressFeedback.isCanceled()) {
			m.setInput(req.buf);
			progressFeedback.subTask("decoding data");
			m.process();
		}

		return succeed;
	}

	/**
	 * Handles Packed and Planar RGB. Any other format string builds no requests and leaves succeed
	 * true, so process still runs on the model's existing input.
	 */
	boolean fetchRGBData(IPane pane, IProgressFeedback progressFeedback)
			throws RefreshException {
		Object x = pane.getInput();
		if (x instanceof IDataDecorator)
			x = ((IDataDecorator) x).getInput();
		if (!(x instanceof RGBm))
			return false;

		RGBm m = (RGBm) x;
		ImageProp p = (ImageProp) ((ImagePane) pane).getProperties();
		AbstractImageProp p2 = p.getDelegateProp();
		if (!(p2 instanceof RGBProp))
			return false;

		boolean succeed = true;

		RGBProp ip = (RGBProp) p2;

		int ls = ip.getLineStride();
		int lc = ip.getLineCount();
		String page = ip.getPage();
		int readAs = ip.getReadAs();
		String fmt = ip.getDataFormat();
		// For example, a stride of 960 bytes over 100 lines requests 96000 bytes per request, and
		// in planar mode per plane.
		int reqBytes = ls * lc; // how many bytes is requested

		DS ds = getDS();

		String imageSource = ip.getImageSource();

		if ("Connected Device".equals(imageSource)) {
			if (ds == null || !ds.connectDevice())
				throw new DeviceConnException();
		}

		Fetcher fetcher = new Fetcher();
		Request req = null;
		// Packed data is one interleaved block, so the model receives a single buffer inside the
		// success branch.
		if ("Packed".equals(fmt)) {
			if ("File".equals(imageSource)
					&& ip.getFilename1() != null) {
				req = new Request(ip.getFilename1(), 0, readAs, reqBytes);
			} else {
				req = new Request(page, ip.getStartAddress(), readAs, reqBytes);
			}
			req.reqTaskName = "fetching data";
			fetcher.addRequest(req);
			int totalWork = fetcher.estimateWorkLoad();
			totalWork++; // +1 for decoding
			progressFeedback.canContinue(-1L, totalWork);

			succeed = fetcher.runRequests(ds, progressFeedback);
			if (succeed) {
				m.setInput(req.buf);
				setStatusMessage(pane, "Click the image to see pixel information");
			}

			else
				setStatusMessage(pane, fetcher.getLastErrorMessage());

		} else if ("Planar".equals(fmt)) {
			// An alpha plane exists when the alpha start address is non-empty. This test also
			// governs file mode, where alpha means a fourth file or a fourth slice.
			boolean alpha = ip.getAlphaStartAddress().length() > 0;
			ArrayList<Request> reqs = new ArrayList<Request>(alpha ? 4 : 3);
			// Every device plane reads reqBytes from its own start address on the same page, in R,
			// G, B, alpha order.
			if ("Connected Device".equals(imageSource)) {
				req = new Request(page, ip.getRStartAddress(), readAs, reqBytes);
				req.reqTaskName = "Reading R data";
				reqs.add(req);
				req = new Request(page, ip.getGStartAddress(), readAs, reqBytes);
				req.reqTaskName = "Reading G data";
				reqs.add(req);
				req = new Request(page, ip.getBStartAddress(), readAs, reqBytes);
				req.reqTaskName = "Reading B data";
				reqs.add(req);
				if (alpha) {
					req = new Request(page, ip.getAlphaStartAddress(), readAs,
							reqBytes);
					req.reqTaskName = "Reading alpha data";
					reqs.add(req);
				}
			}
			if ("File".equals(imageSource)) {
				if ("Multiple Files".equals(ip.getMultipleFiles())) {
					if (ip.getFilename1() != null) {
						req = new Request(ip.getFilename1(), 0, readAs,
								reqBytes);
						req.reqTaskName = "Reading R data";
						reqs.add(req);
					}
					if (ip.getFilename2() != null) {
						req = new Request(ip.getFilename2(), 0, readAs,
								reqBytes);
						req.reqTaskName = "Reading G data";
						reqs.add(req);
					}
					if (ip.getFilename3() != null) {
						req = new Request(ip.getFilename3(), 0, readAs,
								reqBytes);
						req.reqTaskName = "Reading B data";
						reqs.add(req);
					}
					if (alpha && ip.getFilename4() != null) {
						req = new Request(ip.getFilename4(), 0, readAs,
								reqBytes);
						req.reqTaskName = "Reading alpha data";
						reqs.add(req);
					}
				} else {
					// In a single file the planes lie back to back, each reqBytes long: with
					// reqBytes 1000, R starts at 0, G at 1000, B at 2000 and alpha at 3000.
					if (ip.getFilename1() != null) {
						int skipImageBytes = 0;
						req = new Request(ip.getFilename1(), skipImageBytes,
								readAs, reqBytes);
						req.reqTaskName = "Reading R data";
						reqs.add(req);
						skipImageBytes += reqBytes;
						req = new Request(ip.getFilename1(), skipImageBytes,
								readAs, reqBytes);
						req.reqTaskName = "Reading G data";
						reqs.add(req);
						skipImageBytes += reqBytes;
						req = new Request(ip.getFilename1(), skipImageBytes,
								readAs, reqBytes);
						req.reqTaskName = "Reading B data";
						reqs.add(req);
						if (alpha) {
							skipImageBytes += reqBytes;
							req = new Request(ip.getFilename1(),
									skipImageBytes, readAs, reqBytes);
							req.reqTaskName = "Reading alpha data";
							reqs.add(req);
						}

					}
				}

			}

			// Catches missing filenames and also any image source other than Connected Device or
			// File, both of which leave the list short.
			if (reqs.size() < (alpha ? 4 : 3)) {
				setStatusMessage(pane, "Image file name is missing");
				return false;
			}
			fetcher.addRequest(reqs);

			int totalWork = fetcher.estimateWorkLoad();
			totalWork++; // +1 for decoding
			progressFeedback.canContinue(-1L, totalWork);

			succeed = fetcher.runRequests(ds, progressFeedback);
			if (succeed) {
				// Buffers are taken by list position, so this relies on the R, G, B and optional
				// alpha requests having been added in that order and all being present; a missing
				// filename in the multiple-files case is rejected before fetching.
				m.setInput(reqs.get(0).buf, reqs.get(1).buf, reqs.get(2).buf,
						alpha ? reqs.get(3).buf : null);
				setStatusMessage(pane, "Click the image to see pixel information");
			}
			else
				setStatusMessage(pane, fetcher.getLastErrorMessage());

		}
		if (succeed && !progressFeedback.isCanceled()) {
			progressFeedback.subTask("decoding data");
			m.process();
		}

		return succeed;
	}

	/**
	 * Handles Packed and Planar YUV in the same way as the RGB fetch. Each YUV plane has its own
	 * line stride, and file input can halve the chroma line count.
	 */
	boolean fetchYUVData(IPane pane, IProgressFeedback progressFeedback)
			throws RefreshException {
		Object x = pane.getInput();
		if (x instanceof IDataDecorator)
			x = ((IDataDecorator) x).getInput();
		if (!(x instanceof YUVm))
			return false;

		YUVm m = (YUVm) x;
		ImageProp p = (ImageProp) ((ImagePane) pane).getProperties();
		AbstractImageProp p2 = p.getDelegateProp();
		if (!(p2 instanceof YUVProp))
			return false;

		boolean succeed = true;

		YUVProp ip = (YUVProp) p2;

		int lc = ip.getLineCount();
		String page = ip.getPage();
		int readAs = ip.getReadAs();
		String fmt = ip.getDataFormat();
		Request req = null;

		DS ds = getDS();

		String imageSource = ip.getImageSource();

		if ("Connected Device".equals(imageSource)) {
			if (ds == null || !ds.connectDevice())
				throw new DeviceConnException();
		}

		Fetcher fetcher = new Fetcher();

		// Packed YUV is built only for a File source with a filename or for a Connected Device.
		// Anything else leaves req null and is reported as a missing file name.
		if ("Packed".equals(fmt)) {
			if ("File".equals(imageSource)
					&& ip.getFilename1() != null) {

				req = new Request(ip.getFilename1(), 0, readAs, ip
						.getLineStride() * lc);

			} else if ("Connected Device".equals(imageSource)) {
				req = new Request(page, ip.getStartAddress(), readAs, ip
						.getLineStride()
						* lc);
			}
			if (req == null) {
				setStatusMessage(pane, "Image file name is missing");
				return false;
			}
			req.reqTaskName = "Reading data";
			fetcher.addRequest(req);
			int totalWork = fetcher.estimateWorkLoad();
			totalWork++; // +1 for decoding
			progressFeedback.canContinue(-1L, totalWork);

			succeed = fetcher.runRequests(ds, progressFeedback);
			if (succeed) {
				m.setInput(req.buf);
				setStatusMessage(pane, "Click the image to see pixel information");
			} else
				setStatusMessage(pane, fetcher.getLastErrorMessage());

		} else if ("Planar".equals(fmt)) {
			// The alpha test matches the RGB path, but plane sizes use per-plane strides rather
			// than one shared stride.
			boolean alpha = ip.getAlphaStartAddress().length() > 0;
			ArrayList<Request> reqs = new ArrayList<Request>(alpha ? 4 : 3);
			// Device planes all use the full line count. Only the file branch below reduces chroma
			// lines for 4:2:0.
			if ("Connected Device".equals(imageSource)) {
				req = new Request(page, ip.getYStartAddress(), readAs, ip
						.getYLineStride()
						* lc);
				req.reqTaskName = "Reading Y data";
				reqs.add(req);
				req = new Request(page, ip.getUStartAddress(), readAs, ip
						.getULineStride()
						* lc);
				req.reqTaskName = "Reading U data";
				reqs.add(req);
				req = new Request(page, ip.getVStartAddress(), readAs, ip
						.getVLineStride()
						* lc);
				req.reqTaskName = "Reading V data";
				reqs.add(req);
				if (alpha) {
					req = new Request(page, ip.getAlphaStartAddress(), readAs,
							ip.getAlphaLineStride() * lc);
					req.reqTaskName = "Reading alpha data";
					reqs.add(req);
				}

			} else if ("File".equals(imageSource)) {
				// 4:2:0 chroma planes have half as many lines
				int lc_chroma;
				// 480 lines give 240 chroma lines. Integer division drops an odd remainder, so 481
				// lines also give 240.
				if ("4:2:0".equals(ip.getResolution()))
					lc_chroma = lc / 2;
				else
					lc_chroma = lc;

				if ("Multiple Files".equals(ip.getMultipleFiles())) {
					if (ip.getFilename1() != null) {
						req = new Request(ip.getFilename1(), 0, readAs, ip
								.getYLineStride()
								* lc);
						req.reqTaskName = "Reading Y data";
						reqs.add(req);
					}
					if (ip.getFilename2() != null) {
						req = new Request(ip.getFilename2(), 0, readAs, ip
								.getULineStride()
								* lc_chroma);
						req.reqTaskName = "Reading U data";
						reqs.add(req);
					}
					if (ip.getFilename3() != null) {
						req = new Request(ip.getFilename3(), 0, readAs, ip
								.getVLineStride()
								* lc_chroma);
						req.reqTaskName = "Reading V data";
						reqs.add(req);
					}
					if (alpha && ip.getFilename4() != null) {
						req = new Request(ip.getFilename4(), 0, readAs, ip
								.getAlphaLineStride()
								* lc);
						req.reqTaskName = "Reading alpha data";
						reqs.add(req);
					}
				} else {
					// Holds byte offsets into the single file for the Y, U, V and alpha planes, in
					// that order.
					int[] skipImageBytes = new int[4];
					if (ip.getFilename1() != null) {
						if ("Single File with Custom Offsets"
								.equals(ip.getMultipleFiles())) {
							// Custom offsets are taken as given, so planes may overlap or appear
							// in any order within the file.
							skipImageBytes[0] = ip.getComponent1Offset();
							skipImageBytes[1] = ip.getComponent2Offset();
							skipImageBytes[2] = ip.getComponent3Offset();
							skipImageBytes[3] = ip.getComponent4Offset();
						} else {
							// Contiguous layout example: Y stride 640, U and V stride 320, 480
							// lines, 4:2:0. U starts at 307200, V at 307200 + 76800 = 384000, and
							// alpha at 460800.
							skipImageBytes[0] = 0;
							skipImageBytes[1] = skipImageBytes[0]
									+ ip.getYLineStride() * lc;
							skipImageBytes[2] = skipImageBytes[1]
									+ ip.getULineStride() * lc_chroma;
							skipImageBytes[3] = skipImageBytes[2]
									+ ip.getVLineStride() * lc_chroma;
						}

						req = new Request(ip.getFilename1(), skipImageBytes[0],
								readAs, ip.getYLineStride() * lc);
						req.reqTaskName = "Reading Y data";
						reqs.add(req);

						req = new Request(ip.getFilename1(), skipImageBytes[1],
								readAs, ip.getULineStride() * lc_chroma);
						req.reqTaskName = "Reading U data";
						reqs.add(req);

						req = new Request(ip.getFilename1(), skipImageBytes[2],
								readAs, ip.getVLineStride() * lc_chroma);
						req.reqTaskName = "Reading V data";
						reqs.add(req);
						if (alpha) {
							req = new Request(ip.getFilename1(),
									skipImageBytes[3], readAs, ip
											.getAlphaLineStride()
											* lc);
							req.reqTaskName = "Reading alpha data";
							reqs.add(req);
						}
					}

				}
			}

			// List positions 0 to 3 are read as Y, U, V and alpha below, so all expected planes
			// must be present before fetching.
			if (reqs.size() < (alpha ? 4 : 3)) {
				setStatusMessage(pane, "Image file name is missing");
				return false;
			}
			fetcher.addRequest(reqs);

			int totalWork = fetcher.estimateWorkLoad();
			totalWork++; // +1 for decoding
			progressFeedback.canContinue(-1L, totalWork);

			succeed = fetcher.runRequests(ds, progressFeedback);
			if (succeed) {
				m.setInput(reqs.get(0).buf, reqs.get(1).buf, reqs.get(2).buf,
						alpha ? reqs.get(3).buf : null);
				setStatusMessage(pane, "Click the image to see pixel information");
			} else
				setStatusMessage(pane, fetcher.getLastErrorMessage());
		}
		if (succeed && !progressFeedback.isCanceled()) {
			progressFeedback.subTask("decoding data");
			m.process();
		}

		return succeed;
	}

	/**
	 * Counts the readAs-bit units needed for ls * lc bytes, rounding up. With ls 10, lc 3: readAs
	 * 16 gives 30 / 2 = 15, and readAs 32 gives 7 + 1 = 8. A readAs below 8 makes the divisor
	 * zero.
	 */
	int bufferSize(int ls, int lc, int readAs) {
		// number of readAs-bit units needed to hold ls * lc bytes, rounded up
		int bufsz = ls * lc / (readAs / 8)
				+ (ls * lc % (readAs / 8) == 0 ? 0 : 1);
		return bufsz;
	}

	/**
	 * Signals the pane's data listener with a placeholder object and the arguments -1 and 1 so the
	 * pane redraws from its model. Nothing happens for panes that are not ImagePanes.
	 */
	void updatePane(IPane p) {
		AbstractDataProvider dp = getDataProvider(p);
		if (!(dp instanceof DataProvider))
			return;
		if (p instanceof ImagePane) {
			IDataProvider.IDataListener listener = ((ImagePane) p).getDataListener();
			listener.onUpdate(new Object(), -1, 1);
		}
	}

	/**
	 * Each call returns a new DS bound to whatever CPU the adapter manager currently reports, so
	 * this class carries no device state between fetches.
	 */
	DS getDS() {
		IDECPU dev = getDevice();
		DS ds = new DS();
		ds.dev = dev;
		return ds;
	}

	IDECPU getDevice() {
		return IDEAdapterManager.getCurrentIDECPU();
	}
}
