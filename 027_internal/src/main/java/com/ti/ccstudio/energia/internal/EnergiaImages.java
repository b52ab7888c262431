package com.ti.ccstudio.energia.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("javadoc")
public class EnergiaImages {
	public static final String BAN__NEW_SKETCH = "icons/wizban/new_sketch_wiz.gif"; //$NON-NLS-1$
	public static final String BAN__IMPORT_SKETCH = "icons/wizban/import_sketch_wiz.gif"; //$NON-NLS-1$
	
	/**
	 * A position in the parent image at which the overlay is placed.
	 */
	public static enum OverlayPosition {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT;
	}
	
	/**
	 * Created when the class is first loaded, so the workbench and its display must already exist
	 * at that point.
	 */
	private static ImageRegistry registry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
	private static Map<ImageDescriptor, String> descriptorsToKeys = new HashMap<ImageDescriptor, String>();
	/**
	 * Counter for registry keys of overlay images; each distinct base, overlay and position
	 * combination takes the next number, starting at "0".
	 */
	private static Integer dynamicKey = 0;
	
	/**
	 * A CompositeImageDescriptor representing a base image overlaid with another.
	 */
	private static class OverlayImageDescriptor extends CompositeImageDescriptor {
		private Image base;
		private Image overlay;
		private OverlayPosition position;
		private Point size;
		
		private int hashCode;
		
		/**
		 * Create a new descriptor with the specified images.
		 * @param base
		 * @param overlay
		 * @param position the position, in the parent image, at which the child is placed
		 */
		public OverlayImageDescriptor(Image base, Image overlay, OverlayPosition position) {
			this.base = base;
			this.overlay = overlay;
			this.position = position;
			// Taken from the base image, so the composite is always the size of the base and any
			// part of the overlay outside it is cut off.
			size = new Point(base.getImageData().width, base.getImageData().height);
			
			// Position is left out of the hash, so overlays of the same two images at different
			// corners share a bucket; equals still tells them apart.
			hashCode = base.hashCode() ^ overlay.hashCode();
		}
		
		@Override
		public int hashCode() {
			return hashCode;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(this == obj)
				return true;
			if(obj == null)
				return false;
			if(getClass() != obj.getClass())
				return false;
			
			OverlayImageDescriptor other = (OverlayImageDescriptor)obj;
			if(base.equals(other.base) && overlay.equals(other.overlay) && position == other.position)
				return true;
			
			return false;
		}
		
		@Override
		protected Point getSize() {
			return size;
		}
		
		@Override
		protected void drawCompositeImage(int width, int height) {
			drawImage(base.getImageData(), 0, 0);
			
			if(position == OverlayPosition.TOP_LEFT)
				drawImage(overlay.getImageData(), 0, 0);
			else if(position == OverlayPosition.TOP_RIGHT)
				drawImage(overlay.getImageData(), size.x - overlay.getImageData().width, 0);
			else if(position == OverlayPosition.BOTTOM_LEFT)
				drawImage(overlay.getImageData(), 0, size.y - overlay.getImageData().height);
			else if(position == OverlayPosition.BOTTOM_RIGHT)
				drawImage(overlay.getImageData(), size.x - overlay.getImageData().width, size.y - overlay.getImageData().height);
		}
	}
	
	private EnergiaImages() {}
	
	/**
	 * Return an ImageDescriptor for the specified bundle-relative path.
	 * @param pluginRelativePath
	 * @see EnergiaPlugin#getImageDescriptor(String)
	 */
	public static ImageDescriptor getImageDescriptor(String pluginRelativePath) {
		return EnergiaPlugin.getImageDescriptor(pluginRelativePath);
	}
	
	/**
	 * Return an Image for the specified bundle-relative path, cached in the registry.
	 * @param pluginRelativePath
	 * @see EnergiaPlugin#getImageDescriptor(String)
	 */
	public static Image getImage(String pluginRelativePath) {
		Image image = registry.get(pluginRelativePath);
		if(image == null) {
			// The image is created once and kept in the registry, which owns it from then on;
			// callers must not dispose it.
			image = EnergiaPlugin.getImageDescriptor(pluginRelativePath).createImage();
			registry.put(pluginRelativePath, image);
		}
		
		return image;
	}
	
	/**
	 * Get an image composed of the specified base image with another overlaid
	 * at the bottom left.
	 * @param base the image to overlay on
	 * @param overlayPath bundle-relative path to the overlay image
	 * @see getImageWithOverlay(Image, String, OverlayPosition)
	 */
	public static Image getImageWithOverlay(Image base, String overlayPath) {
		return getImageWithOverlay(base, overlayPath, OverlayPosition.BOTTOM_LEFT);
	}
	
	/**
	 * Get an image composed of the specified base image with another overlaid.
	 * @param base the image to overlay
	 * @param overlayPath bundle-relative path to the overlay image
	 * @param position the position, in the parent image, at which the child is placed
	 */
	public static Image getImageWithOverlay(Image base, String overlayPath, OverlayPosition position) {
		// A new descriptor is built on every call, but equal descriptors map to the same key, so
		// the composite image is only created once.
		ImageDescriptor descriptor = new OverlayImageDescriptor(base, getImage(overlayPath), position);
		
		String key = descriptorsToKeys.get(descriptor);
		if(key == null) {
			// The key is recorded before the descriptor is registered; the registry creates the
			// image lazily on the first get.
			descriptorsToKeys.put(descriptor, key = Integer.toString(dynamicKey++));
			registry.put(key, descriptor);
		}
		
		return registry.get(key);
	}
}
