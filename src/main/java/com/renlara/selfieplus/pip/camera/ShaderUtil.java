package com.renlara.selfieplus.pip.camera;

import android.opengl.GLES20;

public class ShaderUtil {
    public static int lastProgram;
    public static int colorProgram;

    /**
     * Returns the handle without checking compile status. lastProgram and colorProgram are left
     * unchanged.
     */
    public static int compileShader(int shaderType, String shaderSource) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
