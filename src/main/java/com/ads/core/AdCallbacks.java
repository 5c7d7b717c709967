/*
 * Declares a callback that receives an advertising identifier string to store.
 */
package com.ads.core;

final class AdCallbacks {
    interface GaidListener {
        void saveGaid(String gaid);
    }
}
