/*
 * Contract for creating an EGL context from a display and config and for destroying it again;
 * DefaultContextFactory is one implementation.
 */
package galsavio.new_year_2015_fireworks.photoCube3D;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

interface EGLContextFactory {

    void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context);

    EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config);
}
