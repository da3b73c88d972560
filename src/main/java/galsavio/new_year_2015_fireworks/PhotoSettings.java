package galsavio.new_year_2015_fireworks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Photo of the touch clock wallpaper (SunsetClock), opened by LauncherActivity's search button
 * once storage may be read: picks a picture from the gallery and stores its path under "user_bg",
 * the key the wallpaper reads.
 */
public class PhotoSettings extends Activity {

    private static final int REQUEST_PICK_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreate the picker is already open and its result still
        // comes back here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            // DATA is the picture's file path, which the wallpaper reads back from "user_bg" as a
            // file.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            if (cursor != null) {
                // An empty cursor stores nothing and shows no toast.
                if (cursor.moveToFirst()) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString("user_bg", cursor.getString(cursor.getColumnIndex(filePathColumn[0]))).apply();
                    Toast.makeText(this, "Wallpaper photo set", Toast.LENGTH_SHORT).show();
                }
                cursor.close();
            }
        }
        // Finishes on every outcome, a cancel included, since this activity has no screen of its
        // own.
        finish();
    }
}
