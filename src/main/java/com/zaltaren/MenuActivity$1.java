package com.zaltaren;

/**
 * Overrides a() only to call the superclass, adding no behaviour.
 */
class MenuActivity$1 extends com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks {
    @Override
    public void a() {
        super.a();
    }
}
