/*
 * Stand-in for cn.sharesdk.framework.Platform of ShareSDK (a share and sign-in service SDK that no
 * registry serves): one sign-in platform. Its client app is never installed and the user never
 * authorised, so showUser reports onError to the listener, on the main looper.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    /** The action code of showUser, passed to the listener. */
    public static final int ACTION_USER_INFOR = 8;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PlatformDb mDb = new PlatformDb();
    private PlatformActionListener mListener;
    private boolean mSsoDisabled;

    protected Platform(Context context) {
    }

    public abstract String getName();

    public boolean isClientValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disable) {
        mSsoDisabled = disable;
    }

    /** Asks for the user's profile (account null = the signed-in user); answered with onError. */
    public void showUser(String account) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        mHandler.post(() -> listener.onError(this, ACTION_USER_INFOR,
                new Throwable(getName() + ": the user has not authorised this app")));
    }

    public PlatformDb getDb() {
        return mDb;
    }
}
