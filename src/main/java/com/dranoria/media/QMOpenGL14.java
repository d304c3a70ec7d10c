/*
 * Sets up an EGL 1.4 display, context and window surface so OpenGL ES can render onto an Android
 * surface. The steps share state through fields and must run in order: the display is initialized
 * first, a config is chosen and a context created on it, then a window surface is created with
 * that config and made current. initOpenGL runs the whole chain and unInitOpenGL tears it down in
 * reverse. suspendOpenGL and resumeOpenGL replace only the surface, so the context survives a
 * surface change. QMPlayer passes an instance to native code together with its display context.
 */
package com.dranoria.media;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class QMOpenGL14 {
    /**
     * Android EGL attribute marking a config as usable for recording; findBestConfig weights it
     * far above the colour sizes.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLConfig       meglConfig   = null;
    private EGLSurface meglSurface = EGL14.EGL_NO_SURFACE;
    private EGLContext meglContext = EGL14.EGL_NO_CONTEXT;
    private EGLDisplay meglDispaly = EGL14.EGL_NO_DISPLAY;
    /**
     * EGL version filled in by eglInitialize; the shared-context path needs 1.4 or newer before it
     * uses the KHR context attributes.
     */
    private int             mEGLMajor    = 0;
    private int             mEGLMinor    = 0;

    private void doinitDisplay() {
        // Display 0 is EGL_DEFAULT_DISPLAY. Failures here throw rather than return, so initOpenGL
        // stops before any context is created.
        meglDispaly = EGL14.eglGetDisplay(0);
        if (EGL14.EGL_NO_DISPLAY == meglDispaly) {
            throw new RuntimeException("doinitDisplay, EGL14.eglGetDisplay");
        }
        int[] v = new int[1];
        int[] v2 = new int[1];
        if (!EGL14.eglInitialize(meglDispaly, v, 0, v2, 0)) {
            throw new RuntimeException("doinitDisplay, EGL14.eglInitialize");
        }

        mEGLMajor = v[0];
        mEGLMinor = v2[0];

        // Binds OpenGL ES as this thread's client API, which the contexts created afterwards rely
        // on.
        if (!EGL14.eglBindAPI(EGL14.EGL_OPENGL_ES_API)) {
            throw new RuntimeException("doinitDisplay, EGL14.eglBindAPI");
        }
    }

    private void uninitDisplay() {
        if (EGL14.EGL_NO_DISPLAY != meglDispaly) {
            // Releases the current surfaces and context before terminating, so eglTerminate is not
            // held back by a context still bound to this thread.
            EGL14.eglMakeCurrent(meglDispaly,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);

            EGL14.eglTerminate(meglDispaly);

            meglDispaly = EGL14.EGL_NO_DISPLAY;
        }
    }

    private void doinitContext() {
        int[] vv = new int[1];
        EGLConfig[] config = new EGLConfig[1];

        // Asks for 8 bits per RGBA channel (32 in total), 16-bit depth, ES 2 rendering and window
        // surfaces; only the first config returned is used.
        int[] configAttr = {
                EGL14.EGL_BUFFER_SIZE,       32,
                EGL14.EGL_DEPTH_SIZE,        16,
                EGL14.EGL_ALPHA_SIZE,        8,
                EGL14.EGL_BLUE_SIZE,         8,
                EGL14.EGL_GREEN_SIZE,        8,
                EGL14.EGL_RED_SIZE,          8,
                EGL14.EGL_RENDERABLE_TYPE,   EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE,      EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE
        };
        if (!EGL14.eglChooseConfig(meglDispaly, configAttr, 0,
                config, 0, config.length,
                vv, 0)) {
            throw new RuntimeException("EGL error " + EGL14.eglGetError());
        }

        meglConfig = config[0];

        // Creates a version 2 context that shares with nothing; a failed creation throws with the
        // EGL error code.
        meglContext = EGL14.eglCreateContext(meglDispaly, meglConfig, EGL14.EGL_NO_CONTEXT,
                new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);

        if (EGL14.EGL_NO_CONTEXT == meglContext) {
            throw new RuntimeException("EGL error " + EGL14.eglGetError());
        }
    }

    /**
     * Builds a context that shares objects with sharedContext and prefers ES 3. The KHR
     * minor-version attribute is used only when the extension is advertised and EGL is at least
     * 1.4; e.g. EGL 1.3 with the extension still takes the plain 3.0 path.
     */
    private void doinitContext(EGLContext sharedContext) {
        boolean isCreateContextAvailable = false;

        String extensions = EGL14.eglQueryString(meglDispaly, EGL14.EGL_EXTENSIONS);
        if (extensions.contains("EGL_KHR_create_context")) {
            isCreateContextAvailable = true;
        }

        if (mEGLMajor < 1 || (mEGLMajor == 1 && mEGLMinor < 4)) {
            isCreateContextAvailable = false;
        }

        int renderType = EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        int surfaceType = EGL14.EGL_WINDOW_BIT;

        int[] contextAttr = new int[5];

        meglConfig = findBestConfig(renderType, surfaceType);
        if (meglConfig != null) {
            if (isCreateContextAvailable) {
                // try ES 3.2, then 3.1, then 3.0
                for (int i = 2; i >= 0; --i) {
                    contextAttr[0] = EGL14.EGL_CONTEXT_CLIENT_VERSION;
                    contextAttr[1] = 3;
                    contextAttr[2] = EGLExt.EGL_CONTEXT_MINOR_VERSION_KHR;
                    contextAttr[3] = i;
                    contextAttr[4] = EGL14.EGL_NONE;

                    meglContext = EGL14.eglCreateContext(meglDispaly,
                            meglConfig,
                            sharedContext,
                            contextAttr, 0);
                    // Stops at the first minor version the driver accepts; if none is accepted,
                    // meglContext stays EGL_NO_CONTEXT and the fallback below runs.
                    if (EGL14.EGL_NO_CONTEXT != meglContext) {
                        break;
                    }
                }
            } else {
                // Without the extension only the major version can be requested; the extra
                // EGL_NONE entries just fill the fixed-size array.
                contextAttr[0] = EGL14.EGL_CONTEXT_CLIENT_VERSION;
                contextAttr[1] = 3;
                contextAttr[2] = EGL14.EGL_NONE;
                contextAttr[3] = EGL14.EGL_NONE;
                contextAttr[4] = EGL14.EGL_NONE;

                meglContext = EGL14.eglCreateContext(meglDispaly,
                        meglConfig,
                        sharedContext,
                        contextAttr, 0);
            }
        }

        //如果EGL创建失败，我们尝试创建一个OPENGL ES的环境
        if (EGL14.EGL_NO_CONTEXT == meglContext) {
            meglConfig = findBestConfig(surfaceType, EGL14.EGL_OPENGL_ES2_BIT);
            if (meglConfig != null) {
                contextAttr[0] = EGL14.EGL_CONTEXT_CLIENT_VERSION;
                contextAttr[1] = 2;
                contextAttr[2] = EGL14.EGL_NONE;
                contextAttr[3] = EGL14.EGL_NONE;
                contextAttr[4] = EGL14.EGL_NONE;

                meglContext = EGL14.eglCreateContext(meglDispaly, meglConfig, sharedContext, contextAttr, 0);
                if (EGL14.EGL_NO_CONTEXT == meglContext) {
                    throw new RuntimeException("doinitContext, EGL14.eglCreateContext");
                }
            } else {
                throw new RuntimeException("doinitContext, findBestConfig");
            }
        }

        System.out.println("init eglContext:" + meglContext);
    }

    private void uninitContext() {
        if (EGL14.EGL_NO_DISPLAY != meglDispaly) {
            // The context is unbound from this thread before eglDestroyContext; the display itself
            // stays initialized.
            EGL14.eglMakeCurrent(meglDispaly,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);

            if (EGL14.EGL_NO_CONTEXT != meglContext) {
                EGL14.eglDestroyContext(meglDispaly, meglContext);
                meglContext = EGL14.EGL_NO_CONTEXT;
            }
        }
    }

    private boolean doinitSurface(Object surfaceTarget) {
        // Needs the display and config from the earlier steps, and returns false rather than
        // throwing when either is missing.
        if (EGL14.EGL_NO_DISPLAY == meglDispaly || meglConfig == null) {
            return false;
        }

        if (surfaceTarget == null) {
            throw new RuntimeException("doinitSurface, invalid surface holder");
        } else {
            // From API 26 a released SurfaceTexture can be detected, and it is refused here
            // instead of being passed to EGL.
            if (Build.VERSION.SDK_INT >= 26 && surfaceTarget instanceof SurfaceTexture && ((SurfaceTexture) surfaceTarget).isReleased()) {
                System.err.println("doinitSurface, surface is released");
                return false;
            }

            meglSurface = EGL14.eglCreateWindowSurface(meglDispaly, meglConfig, surfaceTarget, new int[] { EGL14.EGL_NONE }, 0);
            if (EGL14.EGL_NO_SURFACE == meglSurface) {
                System.err.println("doinitSurface, createSurface fail");
                return false;
            } else {
                // Binds the new surface for both drawing and reading with the stored context; if
                // binding fails, meglSurface stays set, so uninitSurface still destroys it.
                if (!EGL14.eglMakeCurrent(meglDispaly, meglSurface, meglSurface, meglContext)) {
                    System.err.println("doinitSurface, eglMakeCurrent fail");
                    return false;
                }
            }
        }

        return true;
    }


    private void uninitSurface() {
        if (EGL14.EGL_NO_DISPLAY == meglDispaly) {
            return;
        }

        if (EGL14.EGL_NO_SURFACE != meglSurface) {
            EGL14.eglDestroySurface(meglDispaly, meglSurface);
            meglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    /**
     * Scores each config that supports both the requested surface bit and renderable bit. Each of
     * red, green, blue, alpha, depth and stencil adds its squared distance from 5, 6, 5, 0, 16 and
     * 0, and a recordable config adds 10000; the highest total wins. E.g. RGBA8888 with depth 24,
     * stencil 8 and recordable set scores 9+4+9+64+64+64+10000 = 10214.
     */
    private EGLConfig findBestConfig(int rendTtype, int surface) {
        int[] num = new int[1];
        int[] value = new int[1];
        // The first call passes a null array and only counts the configs; the second fills an
        // array of that size.
        if (EGL14.eglGetConfigs(meglDispaly, null, 0, 0, num, 0) && num[0] > 0) {
            int numConfigs = num[0];
            EGLConfig[] configs = new EGLConfig[numConfigs];

            if (EGL14.eglGetConfigs(meglDispaly, configs, 0, numConfigs, num, 0)) {
                int bestMatch = -1;
                int bestIndex = -1;
                for (int i = 0; i < numConfigs; ++i) {
                    EGLConfig config = configs[i];

                    int support_bit = 0;

                    if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                            EGL14.EGL_SURFACE_TYPE, value, 0)) {
                        support_bit = value[0];
                    }

                    int support_client = 0;
                    if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                            EGL14.EGL_RENDERABLE_TYPE, value, 0)) {
                        support_client = value[0];
                    }

                    if ((support_bit & surface) != 0
                            && (support_client & rendTtype) != 0) {
                        int match = 0;
                        if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                                EGL14.EGL_RED_SIZE, value, 0)) {
                            int diff = value[0] - 5;
                            match += diff * diff;
                        }
                        if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                                EGL14.EGL_GREEN_SIZE, value, 0)) {
                            int diff = value[0] - 6;
                            match += diff * diff;
                        }
                        if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                                EGL14.EGL_BLUE_SIZE, value, 0)) {
                            int diff = value[0] - 5;
                            match += diff * diff;
                        }
                        if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                                EGL14.EGL_ALPHA_SIZE, value, 0)) {
                            int diff = value[0] - 0;
                            match += diff * diff;
                        }
                        if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                                EGL14.EGL_DEPTH_SIZE, value, 0)) {
                            int diff = value[0] - 16;
                            match += diff * diff;
                        }
                        if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                                EGL14.EGL_STENCIL_SIZE, value, 0)) {
                            int diff = value[0] - 0;
                            match += diff * diff;
                        }
                        if (EGL14.eglGetConfigAttrib(meglDispaly, config,
                                EGL_RECORDABLE_ANDROID, value, 0)) {
                            match += value[0] * 10000;
                        }

                        if (match > bestMatch) {
                            bestMatch = match;
                            bestIndex = i;
                        }
                    }
                }
                // If no config has both bits, the first config is returned anyway, so a config
                // comes back whenever the display has any.
                if (bestIndex < 0) {
                    bestIndex = 0;
                }

                return configs[bestIndex];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public boolean initOpenGL(Object surface) {
        // Only these four surface kinds are accepted; anything else returns false before EGL is
        // touched.
        if ((surface instanceof SurfaceHolder)
                || (surface instanceof Surface)
                || (surface instanceof SurfaceTexture)
                || (surface instanceof SurfaceView))
        {
        } else {
            System.err.println("failed to init opengl: surface is invalid!");
            return false;
        }

        // Order matters: the context needs the initialized display, and the surface needs the
        // chosen config and the context. Display and context failures throw; only surface failures
        // return false.
        doinitDisplay();
        doinitContext();
        return doinitSurface(surface);
    }

    public void unInitOpenGL() {
        // Teardown runs in reverse order: surface, then context, then display.
        uninitSurface();
        uninitContext();
        uninitDisplay();
    }

    public void suspendOpenGL() {
        // Destroys only the window surface; the context and display stay alive so resumeOpenGL can
        // attach a new surface.
        uninitSurface();
    }

    public void resumeOpenGL(Object surface) {
        // The boolean result of doinitSurface is discarded here.
        doinitSurface(surface);
    }
}
