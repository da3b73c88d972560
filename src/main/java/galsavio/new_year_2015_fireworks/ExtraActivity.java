/*
 * Shows one saved image full screen through the system viewer. An "id" extra picks a file from the
 * app's folder on external storage, and the media scanner is asked to index that file. When the
 * scan completes, the content URI it returns is opened with ACTION_VIEW under request code 2. When
 * that viewer returns, onActivityResult finishes this screen, so the activity itself only ever
 * shows its layout while the scan runs.
 */
package galsavio.new_year_2015_fireworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;

import java.io.File;
import java.util.Arrays;

public class ExtraActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra);

        Bundle extras = getIntent().getExtras();
        int id = extras.getInt("id");

        // The id indexes the images MainActivity saved, sorted by name; a missing "id" extra yields
        // 0, and an id past the array length throws.
        File[] creationFiles = new File(Environment.getExternalStorageDirectory() + "/2017 New Year Fireworks").listFiles();
        // listFiles gives no guaranteed order, so the array is sorted by path before indexing. The
        // folder must exist and be readable, because listFiles returns null otherwise.
        Arrays.sort(creationFiles);
        File file = creationFiles[id];

        // The scanner is not kept in a field. It connects at once, and the rest of the flow runs
        // from its callbacks below.
        new MediaScanner(this, file);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back leaves for MainActivity rather than the previous screen, and finish() removes this
        // activity from the stack. The event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            startActivity(new Intent(this, MainActivity.class));

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * An inner class rather than a static one, so that onScanCompleted can call the enclosing
     * activity's startActivityForResult.
     */
    public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
    {
        private MediaScannerConnection connection;
        private File file;

        public MediaScanner(Context context, File file)
        {
            this.file = file;
            connection = new MediaScannerConnection(context, this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected()
        {
            // A null MIME type lets the scanner infer the type from the file extension.
            connection.scanFile(file.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            // Request code 2 is the value onActivityResult checks before finishing this screen.
            startActivityForResult(intent, 2);

            // The connection is only needed for this one file, so it is dropped once its URI has
            // been handed to the viewer.
            connection.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2)
        {
            finish();
        }
    }
}
