package com.fenvitix.guardenvoy.chat;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

/**
 * Records the microphone as AMR into the audio file of a chat message.
 */
public class AudioRecorder {
	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String msgUid, boolean isComMsg, String userUid) {
		this.path = ChatUtil.getAudioAbsolutePath(msgUid, userUid);
	}

	public void start() throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new IOException("external storage is not mounted");
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			release();
			throw e;
		} catch (RuntimeException e) {
			release();
			throw new IOException("cannot start recording", e);
		}
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop right after start: nothing was recorded
			throw new IOException("nothing recorded", e);
		} finally {
			release();
		}
	}

	/** The highest amplitude since the last call, 0 when not recording. */
	public double getAmplitude() {
		MediaRecorder r = recorder;
		if (r == null) {
			return 0;
		}
		return r.getMaxAmplitude();
	}

	private void release() {
		recorder.release();
		recorder = null;
	}
}
