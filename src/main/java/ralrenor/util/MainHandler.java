/*
 * Lazily builds one Handler on the main Looper so callers can post work to the main thread.
 */
package ralrenor.util;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler mainHandler;

    public static Handler handler(){
        if(mainHandler==null){
            synchronized (MainHandler.class){
                mainHandler=new Handler(Looper.getMainLooper());
            }
        }

        return mainHandler;
    }
}
