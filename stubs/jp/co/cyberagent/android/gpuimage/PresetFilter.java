// Stand-in for the preset colour filter class that the callers' GPUImage build had (GPUImage 2.1.0
// has no presets): a GPUImage colour-matrix filter; PresetFilters.create(Context, int) makes them.
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

public class PresetFilter extends GPUImageColorMatrixFilter {

    /** matrix: 4x4, row i gives output channel i (r, g, b, a) from r, g, b, a; a is 1 for opaque pixels, so column 4 adds a lift. */
    public PresetFilter(float intensity, float[] matrix) {
        super(intensity, matrix);
    }
}
