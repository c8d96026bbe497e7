/*
 * Stand-in for the QQ app and its share SDK, which can't be had: the app is not installed, so a
 * share is refused as with no app. A test may install it with the answer it gives (OK, CANCEL or
 * ERROR); the shares it got are kept.
 */
package standin.apps;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class QQApp {
    public static final int OK = 0;
    public static final int CANCEL = 1;
    public static final int ERROR = 2;

    public interface Listener {
        void onAnswer(int answer, String message);
    }

    private static Integer answer;
    public static final List<Bundle> SHARES = new ArrayList<>();

    private QQApp() {
    }

    /** answer null uninstalls the app. */
    public static synchronized void install(Integer answer) {
        QQApp.answer = answer;
        SHARES.clear();
    }

    /** Returns false when the app is not installed; otherwise it answers the listener. */
    public static boolean share(Context context, boolean toFriends, Bundle content, Listener listener) {
        Integer a;
        synchronized (QQApp.class) {
            a = answer;
            if (a == null) {
                return false;
            }
            content.putBoolean("to_friends", toFriends);
            SHARES.add(content);
        }
        listener.onAnswer(a, a == OK ? "分享成功" : a == CANCEL ? "分享取消" : "分享失败");
        return true;
    }
}
