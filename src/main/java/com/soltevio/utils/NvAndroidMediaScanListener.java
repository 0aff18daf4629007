/*
 * Forwards each finished media-scanner scan to native code, tagged with the integer id the
 * listener was created with.
 */
package com.soltevio.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class NvAndroidMediaScanListener implements MediaScannerConnection.OnScanCompletedListener{
	
	private int m_id = 0;
	private NvAndroidMediaScanListener(int id){
		m_id = id;
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		notifyScanCompleted(m_id);

	}
	
    private static native void notifyScanCompleted(int id);
}
