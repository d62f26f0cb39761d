/*
 * Answer to APIBaseProxy.onBackPressed, telling the game whether to handle the key.
 */
package com.synono.sdk.openapi.base.open.listener;

public interface BackPressedListener {
    /**
     * @param handled whether the SDK took the back key (true) or the game should handle it
     */
    void handleBackPressed(boolean handled);
}
