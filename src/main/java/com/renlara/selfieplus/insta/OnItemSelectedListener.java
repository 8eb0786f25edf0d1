/*
 * A single-method callback, so an adapter can report picks without knowing its host.
 */
package com.renlara.selfieplus.insta;

/**
 * Told by ThumbAdapter which item was picked: a position (or a colour) and the adapter's kind.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int position, String kind);

}
