/*
 * Stand-in for the GL wallpaper library's service, a renderer that is not rebuilt: its engine
 * keeps the EGL factory, config chooser, renderer and render mode it is given, and draws nothing.
 */
package com.mirage.livewallpaper.glLibrary;

import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {
		ContextFactory contextFactory;
		ConfigChooser configChooser;
		GLES20Unity renderer;
		int renderMode;

		public GLEngine(GLWallpaperService service) {
		}

		public void setEGLContextFactory(ContextFactory contextFactory) {
			this.contextFactory = contextFactory;
		}

		public void setEGLConfigChooser(ConfigChooser configChooser) {
			this.configChooser = configChooser;
		}

		public void setRenderer(GLES20Unity renderer) {
			this.renderer = renderer;
		}

		public void setRenderMode(int renderMode) {
			this.renderMode = renderMode;
		}
	}
}
