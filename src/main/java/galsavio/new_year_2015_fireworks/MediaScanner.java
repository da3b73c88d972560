/*
 * Asks the system media scanner to index one file path. The constructor connects, the connected
 * callback scans the path with a null MIME type, and completion disconnects.
 */
package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private final MediaScannerConnection msc;
	private final String path;

	public MediaScanner(Context context, String pth) {
		msc = new MediaScannerConnection(context, this);
		path = pth;
		msc.connect();
	}

	public void onMediaScannerConnected() {
		msc.scanFile(path, null);
	}

	public void onScanCompleted(String pth, Uri uri) {
		msc.disconnect();
	}

}
