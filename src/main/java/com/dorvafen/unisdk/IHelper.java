/*
 * Floating-view show and hide operations, implemented by EGLSHelper through AGPManager.
 */
package com.dorvafen.unisdk;

public interface IHelper {
    void showFloatView();
    void hideFloatView();
}
