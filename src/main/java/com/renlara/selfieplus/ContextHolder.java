/*
 * Keeps one Context in a field; SelfieActivity creates one with itself.
 */
package com.renlara.selfieplus;

import android.content.Context;

public class ContextHolder{
    Context context;
    public ContextHolder(Context cont){
        this.context = cont;

    }
}
