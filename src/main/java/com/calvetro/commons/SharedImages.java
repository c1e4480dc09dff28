package com.calvetro.commons;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Status icons, loaded on first use from the UI thread.
 */
public class SharedImages {

	public static final Image ACCEPT = ImageDescriptor.createFromFile(SharedImages.class, "accept.png").createImage();
	public static final Image ERROR = ImageDescriptor.createFromFile(SharedImages.class, "error.png").createImage();

}
