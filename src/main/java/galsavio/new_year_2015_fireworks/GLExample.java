package galsavio.new_year_2015_fireworks;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import galsavio.new_year_2015_fireworks.photoCube3D.CubeRenderer;
import galsavio.new_year_2015_fireworks.photoCube3D.CubeSettings;

/**
 * The 3D photo cube live wallpaper. CubeRenderer draws on the GL thread and takes the settings
 * from these fields: the engine sets them from what PhotoCubeSettingsActivity stores and from
 * touches, and the renderer clears each changed flag once it has acted on it.
 */
public class GLExample extends CubeSettings {
    /**
     * Set again each time an engine is created. It is static so the renderer can reach it.
     */
    public static Context appContext;
    public static boolean visibilityChanged, frameChanged, singlePhotoChanged, starChanged,
            cubeSpeedChanged, cubeSizeChanged, touchPressed, touchEnabled;
    public static String cubeSpeedSetting = "0", cubeSizeSetting = "0";

    @Override
    public Engine onCreateEngine() {
        // The application context outlives the service it is taken from.
        appContext = getApplicationContext();
        return new CubeEngine();
    }

    private class CubeEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {
        private SharedPreferences preferences;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            preferences = PreferenceManager.getDefaultSharedPreferences(GLExample.this);
            preferences.registerOnSharedPreferenceChangeListener(this);
            // The defaults are those the settings screen shows before anything is picked.
            cubeSizeSetting = preferences.getString("cube_size", "0");
            cubeSpeedSetting = preferences.getString("cube_speed", "0");
            touchEnabled = preferences.getBoolean("touch", true);
            // Both flags are raised so the renderer applies the stored size and speed even if they
            // never change.
            cubeSizeChanged = true;
            cubeSpeedChanged = true;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Each engine registers itself in onCreate, so each one removes itself here.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // The photos are read again each time the wallpaper shows, so faces picked in the
            // meantime appear.
            if (visible) {
                visibilityChanged = true;
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Keys not listed are ignored. Frame, photo and star only raise a flag. Size, speed
            // and touch also copy the new value.
            switch (key) {
                case "frame":
                    frameChanged = true;
                    break;
                // Either key marks the single photo as changed.
                case "single_photo":
                case "single_photo_image":
                    singlePhotoChanged = true;
                    break;
                case "star":
                    starChanged = true;
                    break;
                case "cube_size":
                    cubeSizeSetting = sharedPreferences.getString(key, "0");
                    cubeSizeChanged = true;
                    break;
                case "cube_speed":
                    cubeSpeedSetting = sharedPreferences.getString(key, "0");
                    cubeSpeedChanged = true;
                    break;
                case "touch":
                    touchEnabled = sharedPreferences.getBoolean(key, true);
                    break;
            }
        }

        /**
         * Holding a finger stops the spin, and dragging turns the cube, as in the editor's preview.
         */
        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // With touch off, nothing is recorded, not even the finger position.
            if (!touchEnabled) {
                return;
            }
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float deltaX = x - CubeRenderer.lastTouchX;
                float deltaY = y - CubeRenderer.lastTouchY;
                // A drag in the top tenth of the screen turns the cube about Z at half the rate.
                // Elsewhere, vertical motion turns it about X and horizontal motion about Y. On a
                // 1920 px screen the band is y < 192.
                if (y < CubeSettings.screenHeight / 10) {
                    CubeRenderer.angleZ -= deltaX * CubeRenderer.touchFactor / 2;
                } else {
                    CubeRenderer.angleX += deltaY * CubeRenderer.touchFactor;
                    CubeRenderer.angleY += deltaX * CubeRenderer.touchFactor;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stays true while the finger is down, which stops the spin.
                touchPressed = true;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                touchPressed = false;
            }
            // Stored on every event, including DOWN, so the first MOVE of a drag measures from
            // where the finger landed.
            CubeRenderer.lastTouchX = x;
            CubeRenderer.lastTouchY = y;
        }
    }
}
