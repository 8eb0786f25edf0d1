/*
 * Owns one FrameRenderer, built with a pass-through GPUImageFilter, and wires it into a
 * GLSurfaceView. setGLSurfaceView must run before setUpCamera, which uses the view without a
 * check, while setFilter and setLayers only request a redraw once a view is set. The view renders
 * on request until a camera is attached and continuously after that, so each preview frame is
 * drawn. Captures are signalled through the static flag, and results go to the EditorListener set
 * on the renderer.
 */
package com.renlara.selfieplus.pip.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.renlara.selfieplus.pip.EditorListener;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Glue between a GLSurfaceView, the camera and the one FrameRenderer, in the manner of GPUImage's
 * own GPUImage class.
 */
public class MGPUImage {

    /**
     * Set from the capture button; the renderer reads and clears it on its next frame.
     */
    public static boolean captureRequested = false;
    public FrameRenderer renderer;
    private GLSurfaceView glSurfaceView;

    public MGPUImage(Context context) {
        renderer = new FrameRenderer(new GPUImageFilter());
        // The context is put into the renderer's field after construction rather than passed to
        // its constructor.
        renderer.context = context;
    }

    /**
     * Renders into the view with GLES 2. An alpha channel is asked for, since the mask layer
     * draws into the destination alpha.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        glSurfaceView.setEGLContextClientVersion(2);
        // 8 bits for each of red, green, blue and alpha, a 16-bit depth buffer and no stencil.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(renderer);
        // Draws only when asked until setUpCamera switches to continuous mode; the request that
        // follows draws the first frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
        requestRender();
    }

    /**
     * Shows the camera's preview, turned by degrees (0, 90, 180 or 270) and flipped.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        renderer.setUpSurfaceTexture(camera);
        // Any value other than 90, 180 or 270, such as 45 or −90, leaves the rotation at NORMAL.
        Rotation rotation = Rotation.NORMAL;
        switch (degrees) {
            case 90:
                rotation = Rotation.ROTATION_90;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                break;
        }
        // The flips apply to the camera texture before it is turned, so they swap, as in GPUImage
        renderer.setRotationAndFlip(rotation, flipVertical, flipHorizontal);
    }

    public void requestRender() {
        // Without a view the call does nothing, so the filter and layer setters can run before the
        // view is attached.
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * The listener's onClose is called after a capture instead of starting FinalScreen here.
     */
    public void setListener(EditorListener listener) {
        renderer.listener = listener;
    }

    /**
     * Sets the PIP layers drawn over the camera frame.
     */
    public void setLayers(PipBitmapRenderer photo, PipBitmapRenderer photoAlpha, PipBitmapRenderer background) {
        renderer.setLayers(photo, photoAlpha, background);
        requestRender();
    }

    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}
}
