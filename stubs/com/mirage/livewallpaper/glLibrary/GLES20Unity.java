/*
 * Stand-in for the GL wallpaper library's renderer of a Unity player, not rebuilt: it draws
 * nothing and keeps what it is given.
 */
package com.mirage.livewallpaper.glLibrary;

import com.unity3d.player.UnityPlayer;

public class GLES20Unity {
	final UnityPlayer player;
	final int glesVersion;
	String mediaVolume;

	public GLES20Unity(UnityPlayer player, int glesVersion) {
		this.player = player;
		this.glesVersion = glesVersion;
	}

	public void PauseMediaVolume(String mediaVolume) {
		this.mediaVolume = mediaVolume;
	}
}
