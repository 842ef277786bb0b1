/* Stand-in for the GL wallpaper library's EGL context factory: it keeps the GLES version. */
package com.mirage.livewallpaper.glLibrary;

public class ContextFactory {
	final int glesVersion;

	public ContextFactory(int glesVersion) {
		this.glesVersion = glesVersion;
	}
}
