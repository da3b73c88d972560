package galsavio.new_year_2015_fireworks.photoCube3D;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the photo cube wallpaper: its engine runs a GLThread that draws CubeRenderer on the
 * engine's surface while the wallpaper is visible.
 */
public abstract class CubeSettings extends WallpaperService {
    /**
     * Height of the last surface, in pixels. Touch handling treats its top tenth apart.
     */
    public static int screenHeight;

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    public class GLEngine extends Engine {
        private GLThread glThread;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // A config with a depth buffer, as CubeRenderer tests depth.
            EGLConfigChooser configChooser = (egl, display) -> {
                EGLConfig[] configs = new EGLConfig[1];
                // Asks for one config with at least 16 depth bits. If none matches, configs[0]
                // stays null.
                egl.eglChooseConfig(display, new int[]{EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE}, configs, 1, new int[1]);
                return configs[0];
            };
            // With a null wrapper the renderer gets the GL unwrapped.
            glThread = new GLThread(new CubeRenderer(), configChooser, new DefaultContextFactory(), new DefaultWindowSurfaceFactory(), null);
            glThread.start();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Visible: the thread gets the current surface again. Hidden: it pauses.
            if (visible) {
                glThread.setSurface(getSurfaceHolder());
            } else {
                glThread.onPause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            glThread.setSurface(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Static, so with several engines the last surface change wins.
            screenHeight = height;
            glThread.setSize(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Pauses before super, so drawing stops before the surface goes away.
            glThread.onPause();
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Wakes the render loop out of its wait, which ends the thread.
            glThread.interrupt();
        }
    }
}
