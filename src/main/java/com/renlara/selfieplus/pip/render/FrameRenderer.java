/*
 * Draws the live camera preview through a GPUImage filter and, for the PIP mode, layers a mask,
 * the camera photo and frame art over it, and can read the finished frame back as a bitmap. Camera
 * frames arrive on the camera's callback thread in onPreviewFrame, which queues a runnable, and
 * onDrawFrame drains that queue on the GL thread before it draws. Setters that touch GL state go
 * through runOnDraw so they run on the GL thread between frames, while setRotation and
 * setScaleType change fields directly on the caller's thread. The GL callbacks must run in the
 * order onSurfaceCreated, onSurfaceChanged, onDrawFrame, since the programs and matrices the first
 * two build are used by the draw.
 */
package com.renlara.selfieplus.pip.render;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.renlara.selfieplus.pip.EditorListener;
import com.renlara.selfieplus.pip.FinalScreen;
import com.renlara.selfieplus.pip.camera.ShaderUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FrameRenderer implements Camera.PreviewCallback, GLSurfaceView.Renderer {

    /**
     * A quad covering all of clip space, corners in the order bottom-left, bottom-right, top-left,
     * top-right; updateBuffers uses it as is for CENTER_CROP and divides it otherwise.
     */
    static final float QUAD_VERTICES[] = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * Notified at the end of onSurfaceChanged's sizing, so a thread waiting on it can go on once
     * the surface has a size.
     */
    public final Object lock = new Object();
    /**
     * The last capture, written on the GL thread in onDrawFrame and also handed to
     * FinalScreen.sourceBitmap.
     */
    public Bitmap snapshot;
    /**
     * Set from another thread to ask for one capture; onDrawFrame reads it together with
     * MGPUImage.captureRequested and clears both after reading the pixels.
     */
    public boolean captureRequested = false;
    public boolean frontCamera = false;
    /**
     * After onSurfaceCreated these hold the textured program's shaders, since both compile steps
     * write to the same two fields.
     */
    int vertexShader;
    int fragmentShader;
    /**
     * The GL10 passed to the latest onDrawFrame.
     */
    GL10 gl;
    // The PIP camera hands it its frame art (CameraActivity.frameBitmap); the selfie draws none
    public PipBitmapRenderer drawer;
    // PIP layers from MGPUImage.setLayers; the capture goes to listener, or FinalScreen is started from context
    PipBitmapRenderer photo, photoAlpha, background;
    Context context;
    EditorListener listener;
    private GPUImageFilter filter;
    /**
     * The texture holding the current camera frame or bitmap, passed to the filter each frame;
     * NO_TEXTURE until the first upload and again after releaseTexture.
     */
    private int textureId = OpenGlUtils.NO_TEXTURE;
    /**
     * Made by setUpSurfaceTexture as the camera's preview target; null until then, and onDrawFrame
     * only updates it once set.
     */
    private SurfaceTexture surfaceTexture = null;
    private int viewWidth;
    private int viewHeight;
    /**
     * Size of the last uploaded frame; a change in onPreviewFrame, or any setBitmap, calls
     * updateBuffers.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * 1 when setBitmap padded an odd-width bitmap by one column, else 0.
     */
    private int oddPadding;
    /**
     * RGBA pixels of one preview frame, sized from the preview size on the first frame after it is
     * nulled and reused for every frame after.
     */
    private IntBuffer pixelBuffer;

    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private MGPUImage.ScaleType scaleType = MGPUImage.ScaleType.CENTER_CROP;

    /**
     * Runnables for the GL thread: drawQueue is drained before the filter draws, postDrawQueue
     * after the capture; each queue is locked on itself.
     */
    private final Queue<Runnable> drawQueue;
    private final Queue<Runnable> postDrawQueue;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;

    /**
     * Used by glClearColor in onSurfaceCreated, with alpha 1.
     */
    private float clearRed = 0.0f, clearGreen = 0.0f, clearBlue = 0.0f;
    /**
     * Built in onSurfaceChanged; mvpMatrix is passed to every PipBitmapRenderer draw.
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    /**
     * Instantiates a new FrameRenderer
     *
     * @param filter The filter used to filter the preview frames
     */
    public FrameRenderer(GPUImageFilter filter) {
        this.filter = filter;
        drawQueue = new LinkedList<Runnable>();
        postDrawQueue = new LinkedList<Runnable>();
        // Direct buffers in native byte order, 4 bytes per float, as GL vertex attribute pointers
        // need.
        vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(QUAD_VERTICES).position(0);
        // Left empty here; setRotationAndFlip below fills it through updateBuffers.
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        setRotationAndFlip(Rotation.NORMAL, false, false);

        // Always present, so onDrawFrame can test drawer.hasBitmap without a null check.
        drawer = new PipBitmapRenderer();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Sets up the filter's program now that a GL context exists.
        filter.ifNeedInit();

        // Solid colour program
        vertexShader = ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER,
                "uniform    mat4        uMVPMatrix;attribute  vec4        vPosition;void main() {  gl_Position = uMVPMatrix * vPosition;}");
        fragmentShader = ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;void main() {  gl_FragColor = vec4(0.5,0,0,1);}");
        // Linked into a static field of ShaderUtil so other classes can use it; its fragment
        // shader writes one fixed colour.
        ShaderUtil.colorProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(ShaderUtil.colorProgram, vertexShader);
        GLES20.glAttachShader(ShaderUtil.colorProgram, fragmentShader);
        GLES20.glLinkProgram(ShaderUtil.colorProgram);

        // Textured program
        vertexShader = ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER,
                "uniform mat4 uMVPMatrix;attribute vec4 vPosition;attribute vec2 a_texCoord;varying vec2 v_texCoord;void main() {  gl_Position = uMVPMatrix * vPosition;  v_texCoord = a_texCoord;}");
        fragmentShader = ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;varying vec2 v_texCoord;uniform sampler2D s_texture;void main() {  gl_FragColor = texture2D( s_texture, v_texCoord );}");
        // The textured program onDrawFrame switches to before drawing the PIP renderers.
        ShaderUtil.lastProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(ShaderUtil.lastProgram, vertexShader);
        GLES20.glAttachShader(ShaderUtil.lastProgram, fragmentShader);
        GLES20.glLinkProgram(ShaderUtil.lastProgram);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The filter and the buffers need the new size before the next draw; updateBuffers
        // recomputes the crop from viewWidth and viewHeight.
        filter.onOutputSizeChanged(width, height);
        GLES20.glUseProgram(filter.getProgram());
        updateBuffers();

        // Wakes any thread waiting on lock now that the surface has a size.
        synchronized (lock) {
            lock.notifyAll();
        }

        // Set the shader program
        GLES20.glUseProgram(ShaderUtil.lastProgram);
        for (int i = 0; i < 16; i++){
            projectionMatrix[i] = 0;
            viewMatrix[i] = 0;
            mvpMatrix[i] = 0;
        }
        // An orthographic projection spanning -1 to 1 in x and y, and a camera at z=1 looking at
        // the origin with y up, so quad coordinates map onto the whole view.
        Matrix.orthoM(projectionMatrix, 0, -1f, 1.0f, -1f, 1.0f, 0, 50);

        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued GL work runs first, such as the latest preview upload, so the filter draws the
        // newest texture.
        drainQueue(drawQueue);
        filter.onDraw(textureId, vertexBuffer, textureBuffer);
        GLES20.glUseProgram(ShaderUtil.lastProgram);
        // Frame art handed to drawer, drawn over the filtered frame.
        if (drawer.hasBitmap) {
            drawer.drawTexture(gl, mvpMatrix);
        }
        // setLayers sets photoAlpha together with photo and background, so this one check covers
        // all three.
        if (photoAlpha != null) {
            drawLayers(gl);
        }
        // Captured after every layer is drawn and before postDrawQueue runs, so the snapshot holds
        // what this frame shows, across the whole view.
        if (captureRequested || MGPUImage.captureRequested) {
            snapshot = captureBitmap(0, 0, viewWidth, viewHeight, gl);
            captureRequested = false;
            MGPUImage.captureRequested = false;
            FinalScreen.sourceBitmap = snapshot;
            // The listener and activity calls are posted to the main thread, since this code runs
            // on the GL thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClose();
                    } else {
                        Intent intent = new Intent(context, FinalScreen.class);
                        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start
                        // one.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            });
        }
        drainQueue(postDrawQueue);
        // Latches the newest camera image into the SurfaceTexture's own texture; the frame the
        // filter draws comes from textureId.
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
        this.gl = gl;
    }

    /**
     * Drains a queue by running each assigned Runnable
     *
     * @param queue The queue to process
     */
    private void drainQueue(Queue<Runnable> queue) {
        // The lock is held while the runnables run, so runOnDraw callers wait until the drain
        // ends; runnables run in the order they were added.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();

        // Allocated once per camera set-up: setUpSurfaceTexture nulls it and the next frame sizes
        // it, e.g. a 640x480 preview gives 307200 ints.
        if (pixelBuffer == null) {
            pixelBuffer = IntBuffer.allocate(size.width * size.height);
        }

        // A frame is queued only when the last one was drained, so a slow GL thread drops frames
        // rather than piling them up.
        if (drawQueue.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    // Converts the YUV frame into pixelBuffer's ints on the GL thread, then
                    // uploads them into textureId.
                    GPUImageNativeLibrary.YUVtoRBGA(data, size.width, size.height, pixelBuffer.array());
                    textureId = OpenGlUtils.loadTexture(pixelBuffer, size.width, size.height, textureId);
                    // The byte array goes back to the camera as a callback buffer once converted.
                    camera.addCallbackBuffer(data);

                    // The sizes are updated before cameraBitmap reads frameWidth and frameHeight
                    // below.
                    if (frameWidth != size.width || frameHeight != size.height) {
                        frameWidth = size.width;
                        frameHeight = size.height;
                        updateBuffers();
                    }
                    // Copies the frame into the PIP photo layer on every frame while layers are
                    // set.
                    if (photo != null) {
                        photo.setBitmap(cameraBitmap());
                    }
                }
            });
        }
    }

    /**
     * Reads a w by h block of the framebuffer starting at x,y; GL returns the bottom row first, so
     * row i goes to row h-i-1, and the red and blue bytes are swapped as in cameraBitmap. Returns
     * null if a GLException is raised.
     */
    private Bitmap captureBitmap(final int x, final int y, final int w, final int h, final GL10 gl) {
        Bitmap bmp = null;
        int b[] = new int[w * h];
        int bt[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        try {
            GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int pix = b[i * w + j];
                    bt[(h - i - 1) * w + j] = pix & 0xff00f800 | ((pix & 0xff0000) >> 16) | (pix & 0xff00) | ((pix & 0xff) << 16);
                }
            }

            bmp = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
        } catch (GLException e) {
            return null;
        }
        return bmp;
    }

    /**
     * The current camera frame as a bitmap, in the camera's own orientation, which the photo
     * layer's texture coordinates turn upright. The buffer's ints hold red in the low byte (GL's
     * RGBA), a bitmap's hold blue there, so the two are swapped.
     */
    private Bitmap cameraBitmap() {
        // Reads pixelBuffer as the last YUVtoRBGA filled it; frameWidth times frameHeight must
        // equal its length.
        int[] rgba = pixelBuffer.array();
        int[] argb = new int[frameWidth * frameHeight];
        for (int i = 0; i < argb.length; i++) {
            int pix = rgba[i];
            // Keeps alpha and green, and moves byte 2 to byte 0 and byte 0 to byte 2.
            argb[i] = pix & 0xff00ff00 | ((pix & 0xff0000) >> 16) | ((pix & 0xff) << 16);
        }
        return Bitmap.createBitmap(argb, frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws the PIP layers over the camera frame: the mask writes the destination alpha, the
     * camera photo shows only where that alpha is, in the frame's rectangles, then the frame art.
     */
    private void drawLayers(GL10 gl) {
        // Drawn first, so its alpha is in the framebuffer before the photo is drawn.
        photoAlpha.drawTexture(gl, mvpMatrix);
        if (photo.hasBitmap) {
            // A frame with source.png has one rectangle, set on the photo through updateVertices
            if (photo.sizeSource.hasSource()) {
                photo.drawQuad(gl, mvpMatrix, 0, 0);
            } else {
                photo.drawItems(gl, mvpMatrix);
            }
        }
        if (background.hasBitmap) {
            background.drawTexture(gl, mvpMatrix);
        }
    }

    /**
     * Releases the texture used to display the frame.
     */
    public void releaseTexture() {
        // Queued so the delete runs on the GL thread that owns the texture.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    /**
     * Replaces the filter on the draw loop, as GPUImage's renderer does
     *
     * @param filter The new filter
     */
    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final GPUImageFilter oldFilter = FrameRenderer.this.filter;
                FrameRenderer.this.filter = filter;
                if (oldFilter != null) {
                    // The old filter's GL resources are released before the new one is set up.
                    oldFilter.destroy();
                }
                filter.ifNeedInit();
                GLES20.glUseProgram(filter.getProgram());
                // The new filter gets the current view size, as onSurfaceChanged would give it.
                filter.onOutputSizeChanged(viewWidth, viewHeight);
            }
        });
    }

    /**
     * Gives the camera a preview texture on the draw loop and starts the preview; the frames come
     * in through onPreviewFrame, into a buffer and texture made for this camera's preview size
     *
     * @param camera The opened camera
     */
    public void setUpSurfaceTexture(final Camera camera) {
        // Queued first, so the old texture is deleted before the new camera starts sending frames.
        releaseTexture();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Forces onPreviewFrame to allocate a buffer for this camera's preview size.
                pixelBuffer = null;
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                surfaceTexture = new SurfaceTexture(textures[0]);
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    camera.setPreviewCallback(FrameRenderer.this);
                    camera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the PIP layers drawn after the camera frame
     *
     * @param photo      The photo layer, filled from the camera frames
     * @param photoAlpha The mask, whose alpha decides where the photo shows
     * @param background The frame art drawn on top
     */
    public void setLayers(final PipBitmapRenderer photo, final PipBitmapRenderer photoAlpha, final PipBitmapRenderer background) {
        // Queued so the three layers change together between frames and drawLayers never sees a
        // mix of old and new.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                FrameRenderer.this.photo = photo;
                FrameRenderer.this.photoAlpha = photoAlpha;
                FrameRenderer.this.background = background;
            }
        });
    }

    /**
     * Set the background bitmap
     *
     * @param bitmap the bitmap to be displayed as background
     */
    public void setBitmap(final Bitmap bitmap, final boolean recycle) {
        // A null bitmap is ignored.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap transferBitmap = null;

                // If the width is odd, we need to pad it
                if (bitmap.getWidth() % 2 == 1) {
                    transferBitmap = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas can = new Canvas(transferBitmap);
                    can.drawARGB(0x00, 0x00, 0x00, 0x00);
                    can.drawBitmap(bitmap, 0f, 0f, null);
                    oddPadding = 1;
                } else {
                    oddPadding = 0;
                }

                // The padded copy is uploaded when one was made; the recycle flag is passed along
                // with it.
                textureId = OpenGlUtils.loadTexture(transferBitmap != null ? transferBitmap : bitmap, textureId, recycle);

                // The padded copy is only needed for the upload.
                if (transferBitmap != null) {
                    transferBitmap.recycle();
                }

                // The frame size kept is the unpadded size.
                frameWidth = bitmap.getWidth();
                frameHeight = bitmap.getHeight();
                updateBuffers();
            }
        });
    }

    /**
     * Set the scale type of how the frame is scaled
     *
     * @param scaleType The new ScaleType
     */
    public void setScaleType(MGPUImage.ScaleType scaleType) {
        // Takes effect at the next updateBuffers, which this does not call.
        this.scaleType = scaleType;
    }

    /**
     * Updates the vertex and texture buffers; called when rotation is changed, or scale type, or view size
     * changes
     */
    private void updateBuffers() {
        float vw = viewWidth;
        float vh = viewHeight;
        float fw = frameWidth;
        float fh = frameHeight;

        // Test the rotation against both landscape orientations
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            // A quarter-turned frame is fitted against the view's swapped sides.
            vw = viewHeight;
            vh = viewWidth;
        }

        // Scale the frame so that it covers the view
        float ratio = Math.max(vw / fw, vh / fh);
        int nfw = Math.round(fw * ratio);
        int nfh = Math.round(fh * ratio);
        float nvw = nfw / vw;
        float nvh = nfh / vh;
        float[] verts = QUAD_VERTICES;
        float[] buff = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Center crop trims the texture coordinates, otherwise the vertices are scaled
        float distHorizontal;
        float distVertical;
        if (scaleType == MGPUImage.ScaleType.CENTER_CROP) {
            // Trims the same amount from both edges: in the example distHorizontal is 0 and
            // distVertical is (1 - 0.75) / 2 = 0.125, so the vertical coordinates become 0.125 and
            // 0.875.
            distHorizontal = (1f - 1f / nvw) / 2f;
            distVertical = (1f - 1f / nvh) / 2f;
            buff = new float[]{
                    addDistance(buff[0], distHorizontal), addDistance(buff[1], distVertical),
                    addDistance(buff[2], distHorizontal), addDistance(buff[3], distVertical),
                    addDistance(buff[4], distHorizontal), addDistance(buff[5], distVertical),
                    addDistance(buff[6], distHorizontal), addDistance(buff[7], distVertical),
            };
        } else {
            verts = new float[]{
                    QUAD_VERTICES[0] / nvh, QUAD_VERTICES[1] / nvw,
                    QUAD_VERTICES[2] / nvh, QUAD_VERTICES[3] / nvw,
                    QUAD_VERTICES[4] / nvh, QUAD_VERTICES[5] / nvw,
                    QUAD_VERTICES[6] / nvh, QUAD_VERTICES[7] / nvw,
            };
        }

        // Copy the data into the buffers
        vertexBuffer.clear();
        vertexBuffer.put(verts).position(0);
        textureBuffer.clear();
        textureBuffer.put(buff).position(0);
    }

    /**
     * Moves a texture coordinate inwards by the crop amount
     *
     * @param coord The texture coordinate, 0 or 1
     * @param amt   The amount to crop
     * @return The cropped coordinate
     */
    private float addDistance(final float coord, final float amt) {
        // 0 becomes amt and any other value becomes 1 - amt, e.g. with amt 0.125, 0 gives 0.125
        // and 1 gives 0.875.
        return (coord != 0.0f ? 1.0f - amt : amt);
    }

    /**
     * Sets the absolute rotation and recalculates the buffers
     *
     * @param rotation The absolute rotation
     */
    public void setRotation(final Rotation rotation) {
        // Runs on the caller's thread, not through runOnDraw, rewriting the buffers the draw
        // reads.
        this.rotation = rotation;
        updateBuffers();
    }

    /**
     * Set the absolute rotation and flip of the texture frame
     *
     * @param rotation       The absolute rotation
     * @param flipHorizontal The horizontal flip
     * @param flipVertical   The vertical flip
     */
    public void setRotationAndFlip(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        // The flips are stored first because setRotation's updateBuffers reads them.
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    /**
     * Adds a Runnable to the queue of runnables to be called on the draw loop.
     *
     * @param runnable The Runnable to be run
     */
    protected void runOnDraw(final Runnable runnable) {
        // Locks on the queue as drainQueue does, so an add never overlaps a drain.
        synchronized (drawQueue) {
            drawQueue.add(runnable);
        }
    }
}
