// Stand-in for the preset colour filter class `ap` that the callers' GPUImage build had (GPUImage
// 2.1.0 has no presets): a GPUImage colour-matrix filter; a_2.a(Context, int) makes the presets.
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

public class ap extends GPUImageColorMatrixFilter {

    /** matrix: 4x4, row i gives output channel i (r, g, b, a) from r, g, b, a; a is 1 for opaque pixels, so column 4 adds a lift. */
    public ap(float intensity, float[] matrix) {
        super(intensity, matrix);
    }
}
