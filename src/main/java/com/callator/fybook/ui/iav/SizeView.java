/*
 * Exposes a view's current scale, displayed image size and translation offsets.
 */
package com.callator.fybook.ui.iav;

public interface SizeView {
    public float getMScale();
    public int getCurImgWidth();
    public int getCurImgHeight();
    public int getMTranslationX();
    public int getMTranslationY();
}
