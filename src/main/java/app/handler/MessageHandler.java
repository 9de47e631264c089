/*
 * Android Handler bound to a given Looper, optionally with a Callback, that adds no behaviour of
 * its own.
 */
package app.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * <pre>
 *  訊息處理Handler
 * </pre>
 */
public class MessageHandler extends Handler {

    public MessageHandler(Looper looper) {
        super(looper);
    }

    public MessageHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

}
