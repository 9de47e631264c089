package app.handler;

import android.os.Handler;
import android.os.Looper;

import d5.y0_2;

/**
 * <pre>
 *  訊息處理Handler
 * </pre>
 */
public class MessageHandler extends Handler {

    /**
     * Messages run on the given looper's thread; this class adds no handling of its own.
     */
    public MessageHandler(Looper looper) {
        super(looper);
    }

    public MessageHandler(Looper looper, y0_2 callback) {
        super(looper, callback);
    }

}
