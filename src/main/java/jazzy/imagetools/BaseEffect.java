/*
 * Gives subclasses an activity and a handler that the constructor sets once and that, being final,
 * are never reassigned.
 */
package jazzy.imagetools;

import android.app.Activity;
import android.os.Handler;

// Base of the effects that run for an activity; keeps the activity and its work handler.
public abstract class BaseEffect {

    protected final Activity activity;
    protected final Handler handler;

    public BaseEffect(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }
}
