package galsavio.new_year_2015_fireworks.photoCube3D;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * The EGL display, context and window surface of one GLThread. start must run before
 * createSurface, and both on the render thread.
 */
class EglHelper {
    private final EGLConfigChooser configChooser;
    private final EGLContextFactory contextFactory;
    private final EGLWindowSurfaceFactory surfaceFactory;
    private final GLWrapper glWrapper;
    private EGL10 egl;
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface surface;
    /**
     * The config the context was made with; GLThread passes it to the renderer's onSurfaceCreated.
     */
    EGLConfig gl;

    EglHelper(EGLConfigChooser configChooser, EGLContextFactory contextFactory, EGLWindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    /**
     * Opens the default display, picks a config and makes a context on it.
     */
    void start() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // Receives the EGL major and minor version, which are not used.
        egl.eglInitialize(display, new int[2]);
        gl = configChooser.chooseConfig(egl, display);
        context = contextFactory.createContext(egl, display, gl);
        // No window surface until createSurface.
        surface = null;
    }

    /**
     * Replaces any earlier window surface with one on holder, makes it current and returns the GL
     * to draw with.
     */
    GL createSurface(SurfaceHolder holder) {
        // At most one window surface per helper; the old one goes first.
        destroySurface();
        surface = surfaceFactory.createWindowSurface(egl, display, gl, holder);
        egl.eglMakeCurrent(display, surface, surface, context);
        GL result = context.getGL();
        return glWrapper != null ? glWrapper.wrap(result) : result;
    }

    void swap() {
        egl.eglSwapBuffers(display, surface);
    }

    void destroySurface() {
        // Unbinds the context first, so the surface is not current when destroyed.
        if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, display, surface);
        }
        // Null either way, so a second call does nothing.
        surface = null;
    }

    /**
     * Leaves the surface alone; call destroySurface first. Nulled fields make a repeated call do
     * nothing.
     */
    void finish() {
        if (context != null) {
            contextFactory.destroyContext(egl, display, context);
            context = null;
        }
        if (display != null) {
            egl.eglTerminate(display);
            display = null;
        }
    }
}
