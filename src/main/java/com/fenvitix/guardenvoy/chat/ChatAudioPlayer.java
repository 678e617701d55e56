package com.fenvitix.guardenvoy.chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.R;

import java.io.IOException;

/**
 * Plays the audio of one chat message at a time and animates that message's speaker icon
 * (startAmin) until playback ends or stopPlay is called.
 */
public class ChatAudioPlayer implements AudioPlayInterface {
	private static final String TAG = "ChatAudioPlayer";
	private static final long FRAME_MS = 300;
	private static final float[] FRAMES = { 0.35f, 0.7f, 1f };

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;

	// the message whose audio is loading or playing, null when idle
	private String mPlayingId;
	private ImageView mIcon;
	private boolean mIsComMsg;
	private int mFrame;

	private final Runnable mAnimation = new Runnable() {
		@Override
		public void run() {
			if (mIcon != null) {
				mIcon.setAlpha(FRAMES[mFrame % FRAMES.length]);
				mFrame++;
				mHandler.postDelayed(this, FRAME_MS);
			}
		}
	};

	public ChatAudioPlayer(Context context) {
		mContext = context;
	}

	@Override
	public void playAudio(String path) {
		releasePlayer();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			HealthDayLog.e(TAG, "cannot play " + path, e);
			stopPlay();
		}
	}

	/** True from startAmin until the audio ends or stopPlay. */
	public boolean isPlaying() {
		return mPlayingId != null;
	}

	public String getPlayingAudioId() {
		return mPlayingId;
	}

	/** Marks msgUid as the playing message and animates its speaker icon. */
	public void startAmin(String msgUid, ImageView icon, boolean isComMsg) {
		stopAnimation();
		mPlayingId = msgUid;
		mIcon = icon;
		mIsComMsg = isComMsg;
		mFrame = 0;
		icon.setBackgroundResource(voiceIcon(isComMsg));
		mHandler.post(mAnimation);
	}

	public void stopPlay() {
		releasePlayer();
		stopAnimation();
		mPlayingId = null;
	}

	private void stopAnimation() {
		mHandler.removeCallbacks(mAnimation);
		if (mIcon != null) {
			mIcon.setAlpha(1f);
			mIcon.setBackgroundResource(voiceIcon(mIsComMsg));
			mIcon = null;
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// not started
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	private static int voiceIcon(boolean isComMsg) {
		return isComMsg ? R.drawable.chatfragment_others_voice_icon
				: R.drawable.chatfragment_myself_voice_icon;
	}
}
