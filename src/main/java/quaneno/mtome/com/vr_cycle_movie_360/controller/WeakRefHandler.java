/*
 * Android Handler that forwards each delivered Message to an IOnHandlerMessage reached through a
 * WeakReference, so queued messages don't keep that receiver from being garbage-collected. Once
 * the receiver is gone, messages are silently dropped.
 */
package quaneno.mtome.com.vr_cycle_movie_360.controller;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakRefHandler extends Handler {

    private final WeakReference<IOnHandlerMessage> handlerActivity;

    public WeakRefHandler(IOnHandlerMessage handler) {
        handlerActivity = new WeakReference<IOnHandlerMessage>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        IOnHandlerMessage act = handlerActivity.get();
        if (act != null) {
            act.handlerMessage(msg);
        }
    }
}
