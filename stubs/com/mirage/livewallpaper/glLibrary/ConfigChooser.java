/* Stand-in for the GL wallpaper library's EGL config chooser: it keeps the sizes it is given. */
package com.mirage.livewallpaper.glLibrary;

public class ConfigChooser {
	final int[] sizes;

	// Red, green, blue, alpha, depth and stencil sizes.
	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		sizes = new int[] { r, g, b, a, depth, stencil };
	}
}
