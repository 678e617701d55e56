/*
 * Gives fragments a shared progress dialog and toast helpers. Callers post SHOW_PROGRESS_DIALOG,
 * DIS_PROGRESS_DIALOG or UPDATE_PROGRESS_DIALOG_MSG to mHandler, and MyHandler creates, retitles
 * or dismisses a single ProgressDialog on the handler's thread, holding the activity only weakly.
 * A subclass must assign mHandler itself; while it is null, dismissDialog and onDestroy do no
 * dialog work.
 */
package com.fenvitix.guardenvoy.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvitix.guardenvoy.HealthDayLog;

import java.lang.ref.WeakReference;

public class BaseFragment  extends Fragment {


    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DIS_PROGRESS_DIALOG = 2;
    public static final int UPDATE_PROGRESS_DIALOG_MSG = 3;

    /**
     * Not created here; subclasses build it with their activity, and each helper here null-checks
     * it.
     */
    public MyHandler mHandler;

    /**
     * Asynchronous: the dialog closes when the handler processes the message, not before this
     * returns.
     */
    public void dismissDialog() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Pending messages go first, so a queued show can't reopen the dialog after it is
            // released.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.releaseDialog();
        }
        super.onDestroy();
    }

    /**
     * Shows nothing once the fragment is detached, because getActivity() then returns null.
     */
    public void showToast(int resId) {
        Context mContext = getActivity();
        if (null != mContext) {
            Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
        }

    }

    public void showToast(String strToast) {
        Context mContext = getActivity();
        if (null != mContext) {
            Toast.makeText(mContext, strToast, Toast.LENGTH_SHORT).show();
        }

    }

    // 使用静态handler并弱引用Activity，避免handler引用造成内存泄露
    public static class MyHandler extends Handler {
        /**
         * At most one dialog per handler; null means none exists or it was released.
         */
        ProgressDialog dialog = null;
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            HealthDayLog.i("BaseFragment", "MyHandler===>" + activity);
            mActivity = new WeakReference<>(activity);
        }

        /**
         * cancel() also runs any cancel listener before dismissing; clearing the field lets a
         * later show build a fresh dialog.
         */
        public void releaseDialog() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            HealthDayLog.i("BaseFragment", "handleMessage===>" + msg.what);
            // Messages that arrive after the activity has been collected or once it is finishing
            // are dropped.
            Activity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    // Reuses an existing dialog, so repeated show messages don't stack windows.
                    if (dialog == null) {
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage("请稍侯...");
                    }
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    // Drops a show still in the queue, for example one sent with a delay, so it
                    // can't reopen the dialog right after this dismiss.
                    removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case UPDATE_PROGRESS_DIALOG_MSG:
                    if (dialog == null) {
                        //消息提示
                        String msgContent = msg.getData().getString("MSG_CONTENT");
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage(msgContent);
                    } else {
                        String msgContent = msg.getData().getString("MSG_CONTENT");
                        dialog.setMessage(msgContent);
                    }
                    dialog.show();
                    break;
            }
        }
    }
}
