/*
 * Uploads a Bitmap into one OpenGL ES 2.0 texture and draws it as a two-triangle quad. The shader
 * attributes and uniforms are looked up on ShaderUtil.lastProgram, and the uniforms are set on the
 * current program, so that program must be in use. drawTexture draws a single quad using the
 * buffers from loadTexture. drawItems walks the rectangles given to setItems, converts each to
 * clip space with updateVertices and draws it through drawQuad. The texture name and texture
 * coordinates are fixed on the first upload (textureId of -1); later uploads triggered by
 * setBitmap only replace the pixels, so keepAspect and mirrored must be set before then to shape
 * the crop.
 */
package com.renlara.selfieplus.pip.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.renlara.selfieplus.pip.EffectCoordinate;
import com.renlara.selfieplus.pip.Frame;
import com.renlara.selfieplus.pip.camera.ShaderUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PipBitmapRenderer {

    /**
     * Direct native-order buffers handed to glVertexAttribPointer and glDrawElements; they hold
     * copies, so edits to the arrays below only reach GL once a buffer is rebuilt from them.
     */
    Buffer vertexBuffer, texCoordBuffer, indexBuffer;
    /**
     * -1 means no texture has been generated yet; each load method generates one then, and
     * afterwards only rebinds and re-uploads into it.
     */
    int textureId = -1;
    public Bitmap bitmap;
    public int bitmapWidth, bitmapHeight;
    /**
     * Set by setBitmap and cleared by the draw methods after uploading, so pixels go to the GPU
     * once per new bitmap rather than every frame.
     */
    public boolean needsUpload = true;
    public float centerX, centerY;
    /**
     * Four x,y,z corners, top-left first and running counter-clockwise; indices draws them as
     * triangles 0-1-2 and 0-2-3. updateVertices overwrites these for each item.
     */
    float[] vertexCoords = new float[]{
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f};
    float aspectRatio;
    float zoom = 1.0f;
    short[] indices = new short[]{0, 1, 2, 0, 2, 3}; // The order of vertex rendering.
    public boolean hasBitmap = false;
    /**
     * Turns on centre cropping in the load methods and switches both draw methods to the
     * destination-alpha blend.
     */
    public boolean keepAspect = false;
    public boolean separateAlphaBlend = false;
    public boolean mirrored = false;
    float scaleFactor = 1.0f;
    ArrayList<EffectCoordinate> items;
    ArrayList<EffectCoordinate> drawList;
    /**
     * Frame whose width and height loadTextureFromSource fits the bitmap to; set through
     * setScaleAndSource.
     */
    Frame sizeSource;
    /**
     * Side length in pixels of the square canvas that item rectangles are measured on.
     */
    int canvasSize;

    /**
     * A null argument only clears hasBitmap and keeps the previous bitmap and sizes; a non-null
     * one records its size and flags it for upload on the next draw.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            this.aspectRatio = (float)bitmap.getWidth() / (float)bitmap.getHeight();
            this.bitmapWidth = bitmap.getWidth();
            this.bitmapHeight = bitmap.getHeight();
            this.needsUpload = true;
            this.hasBitmap = true;
        } else {
            this.hasBitmap = false;
        }
    }

    public void loadTexture(GL10 gl) {
        int[] textures = new int[1];
        if (this.textureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            this.textureId = textures[0];
            float cx = 0.0f;
            if (this.keepAspect) {
                // Trims equal amounts from both sides so the visible u range spans bitmapHeight
                // texels: a 1000x800 bitmap gives cx = 200/2/1000 = 0.1, so u runs 0.1 to 0.9. A
                // taller-than-wide bitmap gives a negative cx, and the edge clamp then repeats
                // border texels.
                cx = (this.bitmapWidth - this.bitmapHeight) * 1.0f / 2.0f * 1.0f / this.bitmapWidth;
            }
            // Corners 0 and 1 differ only in v, and corners 1 and 2 only in u, so v = 0 sits on
            // corner 0's edge; with the default array that is the top, where GLUtils puts the
            // bitmap's first row.
            float[] texCoords = new float[]{
                    cx, 0.0f,
                    cx, 1.0f,
                    1.0f - cx, 1.0f,
                    1.0f - cx, 0.0f};
            this.texCoordBuffer = toFloatBuffer(texCoords);
            this.vertexBuffer = toFloatBuffer(this.vertexCoords);
            this.indexBuffer = toShortBuffer(this.indices);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // The bitmap is recycled once its pixels are on the GPU.
            if (this.bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
                this.bitmap.recycle();
            }
        } else {
            // Reuses the texture name and the texture coordinates computed the first time, so a
            // new bitmap with other proportions keeps the first crop.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
        }
    }

    /**
     * Called from drawQuad with the width and height of the item that triggers the upload. It
     * leaves vertexBuffer alone because drawQuad rebuilds it every call, and it does not recycle
     * the bitmap.
     */
    public void loadTextureFitted(int w, int h) {
        int[] textures = new int[1];
        if (this.textureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            this.textureId = textures[0];
            float cx = 0.0f;
            float cy = 0.0f;
            if (this.keepAspect) {
                // scaleFactor is texels per target pixel, first fitted on one axis and lowered if
                // the other axis would run past the bitmap; the bitmap's width runs along h and its
                // height along w. For example, a 1000x800 bitmap with w=400 and h=200 gives 5,
                // then 800/400 = 2, so cx = (1000-400)/2/1000 = 0.3 and cy = (800-800)/2/800 = 0.
                if (h > w) {
                    this.scaleFactor = (float)this.bitmapHeight / w;
                    if (this.bitmapWidth < h * this.scaleFactor) {
                        this.scaleFactor = (float)this.bitmapWidth / h;
                    }
                } else {
                    this.scaleFactor = (float)this.bitmapWidth / h;
                    if (this.bitmapHeight < w * this.scaleFactor) {
                        this.scaleFactor = (float)this.bitmapHeight / w;
                    }
                }
                cx = ((this.bitmapWidth - h * this.scaleFactor) * 1.0f / 2.0f * 1.0f / this.bitmapWidth);
                cy = ((this.bitmapHeight - w * this.scaleFactor) * 1.0f / 2.0f * 1.0f / this.bitmapHeight);
            }
            float[] texCoords;
            // Corner 0 gets (1-cx,1-cy), 1 gets (cx,1-cy), 2 gets (cx,cy), 3 gets (1-cx,cy): u
            // changes between corners 0 and 1 and v between 1 and 2, the reverse of loadTexture,
            // so the bitmap lies sideways on the quad; mirrored reverses only the u direction.
            if (this.mirrored)
                texCoords = new float[]{
                        cx, 1.0f - cy,
                        1.0f - cx, 1.0f - cy,
                        1.0f - cx, cy,
                        cx, cy};
            else
                texCoords = new float[]{
                        1.0f - cx, 1.0f - cy,
                        cx, 1.0f - cy,
                        cx, cy,
                        1.0f - cx, cy};
            this.texCoordBuffer = toFloatBuffer(texCoords);
            this.indexBuffer = toShortBuffer(this.indices);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            if (this.bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
            }
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
        }
    }

    /**
     * Like loadTextureFitted but fits against sizeSource without swapping axes: a 1000x800 bitmap
     * and 500x200 source start at scaleFactor 800/200 = 4, drop to 1000/500 = 2 because 1000 <
     * 2000, giving cx = 0 and cy = (800-400)/2/800 = 0.25.
     */
    public void loadTextureFromSource() {
        int[] textures = new int[1];
        if (this.textureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            this.textureId = textures[0];
            float cx = 0.0f;
            float cy = 0.0f;
            // sizeSource must already be set through setScaleAndSource on this path, and the
            // computed scaleFactor replaces the one passed there.
            if (this.keepAspect) {
                if (this.sizeSource.getWidth() > this.sizeSource.getHeight()) {
                    this.scaleFactor = (float)this.bitmapHeight / this.sizeSource.getHeight();
                    if (this.bitmapWidth < this.sizeSource.getWidth() * this.scaleFactor) {
                        this.scaleFactor = (float)this.bitmapWidth / this.sizeSource.getWidth();
                    }
                } else {
                    this.scaleFactor = (float)this.bitmapWidth / this.sizeSource.getWidth();
                    if (this.bitmapHeight < this.sizeSource.getHeight() * this.scaleFactor) {
                        this.scaleFactor = (float)this.bitmapHeight / this.sizeSource.getHeight();
                    }
                }
                cx = ((this.bitmapWidth - this.sizeSource.getWidth() * this.scaleFactor) * 1.0f / 2.0f * 1.0f / this.bitmapWidth);
                cy = ((this.bitmapHeight - this.sizeSource.getHeight() * this.scaleFactor) * 1.0f / 2.0f * 1.0f / this.bitmapHeight);
            }
            float[] texCoords;
            if (this.mirrored)
                texCoords = new float[]{
                        cx, 1.0f - cy,
                        1.0f - cx, 1.0f - cy,
                        1.0f - cx, cy,
                        cx, cy};
            else
                texCoords = new float[]{
                        1.0f - cx, 1.0f - cy,
                        cx, 1.0f - cy,
                        cx, cy,
                        1.0f - cx, cy};
            this.texCoordBuffer = toFloatBuffer(texCoords);
            this.vertexBuffer = toFloatBuffer(this.vertexCoords);
            this.indexBuffer = toShortBuffer(this.indices);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            if (this.bitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
                this.bitmap.recycle();
            }
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.bitmap, 0);
        }
    }

    /**
     * Requires setItems first. Loops over a copy of items taken on entry. Each item overwrites the
     * shared vertexCoords before its draw, and all items share one texture whose crop was fitted
     * to whichever item triggered the upload.
     */
    public void drawItems(GL10 unused, float[] matrix) {
        this.drawList = new ArrayList<>(items);
        for(EffectCoordinate i:drawList){
            // Left, top, right, bottom in canvas pixels, the order updateVertices reads.
            float vertices[]={i.getLeft(),i.getTop(),i.getRight(),i.getBottom()};
            updateVertices(vertices, canvasSize);
            this.drawQuad(unused, matrix, i.getWidth(), i.getHeight());
        }
    }

    /**
     * Uploads first when needsUpload is set: a nonzero h picks loadTextureFitted with w and h,
     * while h of 0 falls back to loadTextureFromSource and sizeSource.
     */
    public void drawQuad(GL10 unused, float[] matrix, int w, int h) {
        int glAttribPosition = GLES20.glGetAttribLocation(ShaderUtil.lastProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        if (this.needsUpload) {
            if (h != 0) {
                this.loadTextureFitted(w, h);
            } else {
                this.loadTextureFromSource();
            }
            this.needsUpload = false;
        }
        // Rebuilt on every call because updateVertices edits vertexCoords in place and the direct
        // buffer holds only a copy.
        this.vertexBuffer = toFloatBuffer(this.vertexCoords);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        int glAttribTextureCoordinate = GLES20.glGetAttribLocation(ShaderUtil.lastProgram, "a_texCoord"); // Get handle to texture coordinates location
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glEnable(GLES20.GL_BLEND);

        // keepAspect gives src*dstAlpha + dst*(1-dstAlpha), so the bitmap shows only where the
        // destination already has alpha; a destination alpha of 0.25 lets in 25% of the bitmap.
        if (this.keepAspect) {
            GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_DST_ALPHA);
        } else {
            // separateAlphaBlend keeps destination colour and sets destination alpha to source
            // alpha times itself (SRC_COLOR's alpha factor is source alpha), so 0.5 becomes 0.25
            // and only a mask is written. Otherwise it is premultiplied-alpha over: src +
            // dst*(1-srcAlpha).
            if (this.separateAlphaBlend) {
                GLES20.glBlendFuncSeparate(GLES20.GL_ZERO,GLES20.GL_ONE, GLES20.GL_SRC_COLOR, GLES20.GL_ZERO);
            } else
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(ShaderUtil.lastProgram, "uMVPMatrix"), 1, false, matrix, 0);
        // Sampler 0 matches the GL_TEXTURE0 unit the texture was bound to above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(ShaderUtil.lastProgram, "s_texture"), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indices.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(ShaderUtil.lastProgram, "uMVPMatrix"), 1, false, matrix, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(ShaderUtil.lastProgram, "s_texture"), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indices.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
        // Blend and both attribute arrays are switched off again so they don't carry into later
        // draws.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
    }

    /**
     * Uses loadTexture's buffers; vertexBuffer is created only inside loadTexture's first upload,
     * so that upload has to happen here before the position pointer is set.
     */
    public void drawTexture(GL10 unused, float[] matrix) {
        int glAttribPosition = GLES20.glGetAttribLocation(ShaderUtil.lastProgram, "vPosition");
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        if (this.needsUpload) {
            this.loadTexture(unused);
            this.needsUpload = false;
        } else {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
        }
        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        int glAttribTextureCoordinate = GLES20.glGetAttribLocation(ShaderUtil.lastProgram, "a_texCoord"); // Get handle to texture coordinates location
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Same blend choice as in drawQuad.
        if (this.keepAspect) {
            GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_DST_ALPHA);
        } else {
            if (this.separateAlphaBlend) {
                GLES20.glBlendFuncSeparate(GLES20.GL_ZERO,GLES20.GL_ONE, GLES20.GL_SRC_COLOR, GLES20.GL_ZERO);
            } else
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(ShaderUtil.lastProgram, "uMVPMatrix"), 1, false, matrix, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(ShaderUtil.lastProgram, "s_texture"), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indices.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
        GLES20.glVertexAttribPointer(glAttribPosition, 3, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(ShaderUtil.lastProgram, "uMVPMatrix"), 1, false, matrix, 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(ShaderUtil.lastProgram, "s_texture"), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.indices.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
    }

    /**
     * Four bytes per float in native order; the rewind puts the position back at 0 so GL reads
     * from the first value.
     */
    private static Buffer toFloatBuffer(float[] values) {
        return ((Buffer) ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(values))
                .rewind();
    }

    /**
     * The allocation uses four bytes per entry, so the short view has twice values.length slots;
     * only the first values.length are filled, and glDrawElements reads indices.length of them
     * from position 0.
     */
    private static Buffer toShortBuffer(short[] values) {
        return ((Buffer) ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asShortBuffer().put(values))
                .rewind();
    }

    // Maps a pixel rectangle (left, top, right, bottom) on a square canvas to clip-space quad corners.
    public void updateVertices(float vertices[], int canvasSize) {
        // Pixel x maps to x/canvasSize*2-1 and y is negated so pixel rows grow downward: with
        // canvasSize 1000 and rect (250,100,750,500), centerX = 0 and centerY = -(300/1000*2-1) =
        // 0.4.
        centerX = (vertices[0] + vertices[2]) * 0.5f * 1.0f / (canvasSize) * 2 - 1.0f;
        centerY = ((vertices[1] + vertices[3]) * 0.5f * 1.0f / (canvasSize) * 2 - 1.0f) * -1;
        // The corners become 0 = (left,bottom), 1 = (left,top), 2 = (right,top), 3 =
        // (right,bottom); for the rect above that is (-0.5,0), (-0.5,0.8), (0.5,0.8), (0.5,0).
        // Corner 0 is bottom-left here, not top-left as in the initial array.
        vertexCoords[0] = vertices[0] * 1.0f / canvasSize * 2 - 1.0f;
        vertexCoords[7] = (vertices[1] * 1.0f / canvasSize * 2 - 1.0f) * -1;
        vertexCoords[2] = 0.0f;
        vertexCoords[3] = vertices[0] * 1.0f / canvasSize * 2 - 1.0f;
        vertexCoords[10] = (vertices[3] * 1.0f / canvasSize * 2 - 1.0f) * -1;
        vertexCoords[5] = 0.0f;
        vertexCoords[6] = vertices[2] * 1.0f / canvasSize * 2 - 1.0f;
        vertexCoords[1] = (vertices[3] * 1.0f / canvasSize * 2 - 1.0f) * -1;
        vertexCoords[8] = 0.0f;
        vertexCoords[9] = vertices[2] * 1.0f / canvasSize * 2 - 1.0f;
        vertexCoords[4] = (vertices[1] * 1.0f / canvasSize * 2 - 1.0f) * -1;
        vertexCoords[11] = 0.0f;
        // Logs the whole rectangle once per array element, twelve lines per call.
        for(int i=0;i<vertexCoords.length;i++){
            Log.d("tag", "index  i " +vertexCoords[i]+"Vertices "+vertices[0]+" "+vertices[1]+" "+vertices[2]+" "+vertices[3]+" "+canvasSize);
        }
    }

    /**
     * The load methods overwrite this scaleFactor whenever keepAspect is on; source is read only
     * by loadTextureFromSource.
     */
    public void setScaleAndSource(float scale, Frame source) {
        this.scaleFactor = scale;
        this.sizeSource = source;
    }

    /**
     * Stores the caller's list itself, not a copy; drawItems copies it at each draw and uses size
     * as the canvas side in updateVertices.
     */
    public void setItems(ArrayList<EffectCoordinate> itemList, int size) {
        this.canvasSize = size;
        this.items = itemList;
    }
}
