// Stand-in for com.my.target.ads.MyTargetView (myTarget SDK, not served by the registry): a banner
// view with only the members the app calls. No ad network is reached, so every load answers
// "no ad" through the listener, the way the SDK reports an empty fill.
package com.my.target.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MyTargetView extends FrameLayout {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    private int slotId;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public void init(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener != null)
            listener.onNoAd("no ad network for slot " + slotId, this);
    }

    public void destroy() {
        listener = null;
    }
}
