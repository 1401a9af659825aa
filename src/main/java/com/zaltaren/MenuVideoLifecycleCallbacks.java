package com.zaltaren;

/**
 * Overrides onVideoEnd() only to call the superclass, adding no behaviour.
 */
class MenuVideoLifecycleCallbacks extends com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks {
    /**
     * Behaves exactly as the inherited method.
     */
    @Override
    public void onVideoEnd() {
        super.onVideoEnd();
    }
}
