/*
 * Maps a library's base name to a file name and loads the first copy that exists, checking the
 * update folder before the installed one.
 */
package com.jaldetix.update;

import android.content.Context;

import com.jaldetix.thisiswar.GApplication;

import java.io.File;

/**
 * Loads a native library packaged with the app, by its base name.
 */
public class SharedLibraryLoader {

	/**
	 * Takes files/lib/lib&lt;name&gt;.so (an update's copy) when it exists, then the app's native
	 * library folder, then the library path of the process.
	 */
	public static void loadLibrary(String name, Context context) {
		// On Android, mapLibraryName turns a name such as "game" into "libgame.so", the file name
		// that both lookups below use.
		String fileName = System.mapLibraryName(name);
		File updated = new File(new File(context.getFilesDir(), GApplication.LIB), fileName);
		if (updated.exists()) {
			System.load(updated.getAbsolutePath());
			return;
		}
		String nativeDir = context.getApplicationInfo().nativeLibraryDir;
		File packaged = nativeDir == null ? null : new File(nativeDir, fileName);
		if (packaged != null && packaged.exists()) {
			System.load(packaged.getAbsolutePath());
			return;
		}
		// Neither file exists, so the system search path is tried; it throws UnsatisfiedLinkError
		// when the library is nowhere.
		System.loadLibrary(name);
	}
}
