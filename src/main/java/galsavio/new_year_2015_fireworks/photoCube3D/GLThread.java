/*
 * Runs a render thread that holds an EGL context and drives a CubeSettings.Renderer. Other threads
 * report the surface (setSurface, onPause), the size (setSize) and the render mode; each update
 * happens while holding monitor and wakes the loop with notifyAll. renderLoop waits on monitor
 * until a surface, a context and a positive size exist. Then, outside the lock, it creates the EGL
 * surface when needed, calls onSurfaceCreated and onSurfaceChanged in that order, draws and swaps.
 * GLThreadManager records which thread owns the context and marks the thread exited when run ends.
 */
package galsavio.new_year_2015_fireworks.photoCube3D;

import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread {
    /**
     * The thread holding the EGL context, or null; changed only inside GLThreadManager's
     * synchronized methods.
     */
    private GLThread ownerThread;
    private final GLThreadManager monitor = new GLThreadManager();
    private boolean surfaceReady = false;
    private boolean hasSurface;
    private boolean contextCreated;
    private boolean sizeChanged = true;
    private boolean finishRequested;
    /**
     * Queued Runnables, taken from the front by takeEvent while holding this thread's own lock
     * rather than monitor.
     */
    private ArrayList eventQueue = new ArrayList();
    /**
     * Set once the EGL surface has been released after the surface went away; onPause waits for
     * it.
     */
    private boolean surfaceReleased;
    private EglHelper eglHelper;
    public boolean exited = false;
    private int width = 0;
    private int height = 0;
    private CubeSettings.Renderer renderer;

    public SurfaceHolder surfaceHolder;
    private EGLConfigChooser configChooser;
    private EGLContextFactory contextFactory;
    private EGLWindowSurfaceFactory surfaceFactory;
    private GLWrapper glWrapper;

    private boolean readyToDraw = true;
    /**
     * 1 draws continuously. In mode 0 a frame is drawn only while readyToDraw is true, which is
     * set when a context is created or the size changes.
     */
    private int renderMode = 1;

    GLThread(CubeSettings.Renderer renderer, EGLConfigChooser configChooser, EGLContextFactory contextFactory, EGLWindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    private Runnable takeEvent() {
        synchronized (this) {
            if (this.eventQueue.size() > 0) return (Runnable) this.eventQueue.remove(0);
        }
        return null;
    }

    private void renderLoop() throws InterruptedException {
        this.eglHelper = new EglHelper(this.configChooser, contextFactory, surfaceFactory, glWrapper);
        GL10 gl10 = null;
        // These persist across passes, so onSurfaceCreated runs once per new context and
        // onSurfaceChanged once per new EGL surface.
        boolean needSurfaceCreated = true;
        boolean needSurfaceChanged = true;
        try {
            mainLoop:
            while (!shouldQuit()) {
                boolean contextJustCreated;
                boolean createSurface;
                int frameWidth;
                int frameHeight;
                boolean runEvents;
                synchronized (monitor) {
                    contextJustCreated = false;
                    while (true) {
                        if (surfaceReady) {
                            releaseEglSurface();
                        }
                        if (!hasSurface) {
                            // Release only once per loss of surface, then wake onPause, which
                            // waits for surfaceReleased.
                            if (!surfaceReleased) {
                                releaseEglSurface();
                                surfaceReleased = true;
                                monitor.notifyAll();
                            }
                        } else if (!contextCreated && monitor.tryAcquireEglContext(this)) {
                            contextCreated = true;
                            eglHelper.start();
                            readyToDraw = true;
                            contextJustCreated = true;
                        }
                        // exit
                        if (exited) {
                            return;
                        }
                        // A finish request turns this pass into draining the event queue instead
                        // of drawing.
                        if (finishRequested) {
                            finishRequested = false;
                            createSurface = false;
                            frameWidth = 0;
                            frameHeight = 0;
                            runEvents = true;
                            break;
                        }
                        // wait until a frame can be drawn
                        if (surfaceReady || !hasSurface || !contextCreated || width <= 0 || height <= 0
                                || !readyToDraw && renderMode != 1) {
                            monitor.wait();
                            continue;
                        }
                        // Size and flags are copied while holding the lock, so the drawing below,
                        // done without it, sees one consistent snapshot.
                        createSurface = sizeChanged;
                        frameWidth = width;
                        frameHeight = height;
                        sizeChanged = false;
                        readyToDraw = false;
                        // The surface came back after a release: wake the waiters and force a new
                        // EGL surface.
                        if (hasSurface && surfaceReleased) {
                            surfaceReleased = false;
                            monitor.notifyAll();
                            createSurface = true;
                        }
                        runEvents = false;
                        break;
                    }
                }

                // Events run outside the lock one at a time; an empty queue restarts mainLoop, and
                // a quit seen between events ends the loop.
                if (runEvents) {
                    do {
                        Runnable event = takeEvent();
                        if (event == null) {
                            continue mainLoop;
                        }
                        event.run();
                    } while (!shouldQuit());
                    return;
                }

                // A fresh context has no surface yet, so both callbacks must run again.
                if (contextJustCreated) {
                    needSurfaceCreated = true;
                    createSurface = true;
                }
                if (createSurface) {
                    gl10 = (GL10) eglHelper.createSurface(surfaceHolder);
                    needSurfaceChanged = true;
                }
                if (needSurfaceCreated) {
                    renderer.onSurfaceCreated(gl10, eglHelper.gl);
                    needSurfaceCreated = false;
                }
                if (needSurfaceChanged) {
                    renderer.onSurfaceChanged(gl10, frameWidth, frameHeight);
                    needSurfaceChanged = false;
                }
                if (frameWidth > 0 && frameHeight > 0) {
                    renderer.onDrawFrame(gl10);
                    eglHelper.swap();
                }
            }
        } finally {
            // Releases the context on every way out of the loop, holding monitor because
            // contextCreated is shared with caller threads.
            synchronized (this.monitor) {
                releaseEglSurface();
            }
        }
    }

    private boolean shouldQuit() {
        synchronized (this.monitor) {
            boolean result = this.exited;
            return result;
        }
    }

    /**
     * Acts only while a context exists: it destroys the EGL surface, calls eglHelper.finish, then
     * gives up ownership so tryAcquireEglContext can succeed again.
     */
    private void releaseEglSurface() {
        if (this.contextCreated) {
            this.contextCreated = false;
            this.eglHelper.destroySurface();
            this.eglHelper.finish();
            this.monitor.releaseEglContextLocked(this);
        }
    }

    /**
     * Setting readyToDraw as well makes render mode 0 draw one frame at the new size.
     */
    public void setSize(int width, int height) {

        synchronized (monitor) {
            this.width = width;
            this.height = height;
            this.sizeChanged = true;
            this.readyToDraw = true;
            this.monitor.notifyAll();
            return;
        }
    }
    public void setRenderMode(int renderMode) {
        // Only 0 and 1 are accepted, so 2 throws. Only a switch to 1 notifies, since switching to
        // 0 never lets a waiting loop draw.
        if ((0 > renderMode) || (renderMode > 1)) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized (this.monitor) {
            this.renderMode = renderMode;
            if (1 == renderMode) {
                this.monitor.notifyAll();
            }
            return;
        }
    }
    /**
     * The holder is stored before the lock is taken; the notify lets a waiting loop acquire a
     * context and draw.
     */
    public void setSurface(SurfaceHolder surface) {
        surfaceHolder = surface;
        synchronized (this.monitor) {
            this.hasSurface = true;
            this.monitor.notifyAll();
            return;
        }
    }

    /**
     * Blocks the caller until the render thread has released its surface, or the thread is no
     * longer alive or has exited.
     */
    public void onPause() {
        synchronized (this.monitor) {
            this.hasSurface = false;
            this.monitor.notifyAll();
            while (( !(this.surfaceReleased) ) && (isAlive()))
            {
                if (this.exited) {
                    break;
                }
                try {
                    this.monitor.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return;
        }
    }

    @Override
    public void run() {
        setName("GLThread " + getId());
        try {
            renderLoop();
            return;
        } catch (InterruptedException e) {
            return;
        } finally {
            // Runs however renderLoop ends, so exited is set and ownership is dropped even after
            // an exception.
            this.monitor.threadExiting(this);
        }
    }

    /**
     * Its synchronized methods lock this manager object, the same monitor renderLoop waits on, so
     * their notifyAll wakes that wait.
     */
    private class GLThreadManager {
        public synchronized void threadExiting(GLThread thread) {
            thread.exited = true;
            if (GLThread.this.ownerThread == thread) GLThread.this.ownerThread = null;
            notifyAll();
        }
        public synchronized void releaseEglContextLocked(GLThread thread) {
            if (GLThread.this.ownerThread == thread) GLThread.this.ownerThread = null;
            notifyAll();
        }

        public synchronized boolean tryAcquireEglContext(GLThread thread) {
            // acquire if no thread holds OpenGL or this thread already does
            if (GLThread.this.ownerThread == thread || GLThread.this.ownerThread == null) {
                // set this thread to openGL thread
                GLThread.this.ownerThread = thread;
                // wake waiting threads
                notifyAll();
                return true;
            }
            // held by another thread
            return false;
        }
    }
}
