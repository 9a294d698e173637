/*
 * Callback contract through which an implementer receives one android.os.Message.
 */
package quaneno.mtome.com.vr_cycle_movie_360.controller;

import android.os.Message;

public interface IOnHandlerMessage {
    public void handlerMessage(Message message);
}
