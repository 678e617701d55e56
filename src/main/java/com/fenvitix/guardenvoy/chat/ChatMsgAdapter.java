/*
 * Adapts a cursor of chat messages to a list with eight row layouts, one for each pairing of
 * direction and message kind. getItemViewType picks the layout from the sender uid and the stored
 * type, newView inflates it and caches its child views in a ViewHolder, and bindView fills in
 * text, picture or voice content, the avatar and the timestamp. Every row shares one
 * ChatAudioPlayer, so tapping a voice bubble stops whatever is playing. A voice clip that is not
 * on disk is downloaded and then played, and tapping a picture opens ShowPhotoActivity.
 */
package com.fenvitix.guardenvoy.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.ShowPhotoActivity;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.model.UserInfo;
import com.fenvitix.guardenvoy.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the AudioPlayInterface for its rows: playAudio hands the path straight to the
 * shared player.
 */
public class ChatMsgAdapter extends CursorAdapter implements AudioPlayInterface {
	private static final String      TAG                    = "ChatMsgAdapter";
	private        LayoutInflater    mInflater;
	private        Context           context;
	private        String            userId;
	private        ChatAudioPlayer   player;
	/**
	 * The view type values run from 0 to 7 and must stay below getViewTypeCount, which returns 8,
	 * because the list only recycles rows whose type is smaller than that count.
	 */
	private final static int MSG_TYPE_RECV_TXT   = 0;
	private final static int MSG_TYPE_SENT_TXT   = 1;
	private final static int MSG_TYPE_SENT_PIC   = 2;
	private final static int MSG_TYPE_RECV_PIC   = 3;
	private final static int MSG_TYPE_SENT_VOICE = 4;
	private final static int MSG_TYPE_RECV_VOICE = 5;
	private final static int MSG_TYPE_SENT_FILE  = 6;
	private final static int MSG_TYPE_RECV_FILE  = 7;

	/**
	 * Both widths are set once in the constructor. maxWidth is 60% of screenWidth and caps the
	 * width of a voice bubble.
	 */
	private int screenWidth = 0;
	private int maxWidth    = 0;

	// messages closer together than this share one timestamp
	long fiveMinute = 1000 * 60 * 5;

	/**
	 * Each layout branch in newView fills only the fields its layout has and leaves the rest null.
	 * For example, a received text row has no msg_status or rl_container, so bindView may only
	 * touch the fields that belong to the row's type.
	 */
	static class ViewHolder {
		public  TextView  timestamp;
		public  ImageView iv_userhead;
		public  ImageView iv_sendPicture;
		public  TextView  tv_chatcontent;
		public  ImageView msg_status;
		public  ImageView tv_username;
		public  ImageView iv_audio_icon;
		public  TextView tv_summary;
		public  ImageView iv_file;
		LinearLayout  ll_container;
		RelativeLayout rl_container;
		ProgressBar progressBar;
	}

	/**
	 * Holds the known users for avatar lookup. It starts empty, so no avatars appear until
	 * setmUserInfoArrays supplies users.
	 */
	private List<UserInfo> mUserInfoArrays  = new ArrayList<UserInfo>();
	
	public ChatMsgAdapter(Context context, String userId, int screenWidth,
			Cursor c) {
		super(context, c);
        this.context = context;
        this.userId= userId;
        this.screenWidth = screenWidth;
        // Integer arithmetic: a screenWidth of 1080 gives a maxWidth of 648.
        this.maxWidth = screenWidth * 60 / 100;
		mInflater = LayoutInflater.from(context);
		// This one player belongs to the adapter and is shared by every row, which lets a tap on
		// one bubble stop the clip another bubble started.
		player = new ChatAudioPlayer(context);
	}
	
	@Override
	public void playAudio(String audiopath) {
		player.playAudio(audiopath);
	}

	public ChatAudioPlayer getPlayer() {
		return player;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Log.i("111111", "======bindView===");

		// Reads the message from the row the cursor currently points at. The moveToPrevious call
		// further down relies on that position.
		ChatMsgEntity chatMsg = new ChatMsgEntity(cursor);
		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		// A message whose sender uid equals this adapter's userId is outgoing and uses a
		// right-hand layout with msg_status. The status icon is shown only when the send state is
		// 0.
		if( userId.equals(chatMsg.getUserUid())){
			chatMsg.setComMsg(false);
			// 是否显示发送状态和进度
			if (chatMsg.getSendState() == 0) {
				viewHolder.msg_status.setVisibility(View.VISIBLE);
			} else {
				viewHolder.msg_status.setVisibility(View.GONE);
			}
		}else{
			chatMsg.setComMsg(true);
		}
		
		// 设置用户头像
		viewHolder.iv_userhead.setImageDrawable(null);
		// The avatar was cleared just before this loop, so a recycled row never keeps the previous
		// sender's face. The linear scan compares the message uid, parsed as an int, with each
		// user's uid. The first match loads the head image and stops the loop; with no match the
		// avatar stays empty.
		for (int r = 0; r < mUserInfoArrays.size(); r++) {
			UserInfo userinfo = (UserInfo) mUserInfoArrays.get(r);
			if (!(Integer.parseInt(chatMsg.getUserUid()) == userinfo.getUid())) {
				continue;
			}
			String chatUserHead = userinfo.getHead();
			Log.i("chat", "chatMsg.getUserId()==" + chatMsg.getUserUid() + "====" + userinfo.getUid() + "==" + chatUserHead);
			if (chatUserHead != null)
				ImageUtil.getInstance().loadImage(context, chatUserHead,viewHolder.iv_userhead);
			break;
		}
		
		// message type 3: audio
		if (chatMsg.getMsgType() == 3) {
			// A recycled row may show the clip that is playing right now. In that case the
			// animation restarts on this row's icon; otherwise the icon gets the static image for
			// its direction.
			if (player.isPlaying()
					&& chatMsg.getMsgUid().equals(
							player.getPlayingAudioId())) {
				player.startAmin(chatMsg.getMsgUid(),
						viewHolder.iv_audio_icon, chatMsg.isComMsg());
			} else {
				if (chatMsg.isComMsg()) {
					viewHolder.iv_audio_icon.setBackgroundResource(R.drawable.chatfragment_others_voice_icon);
				} else {
					viewHolder.iv_audio_icon.setBackgroundResource(R.drawable.chatfragment_myself_voice_icon);
				}
			}

			// Clips longer than 20 seconds are drawn, and labelled, as 20 seconds.
			int seconds = chatMsg.getAudiolen();
			if (seconds > 20)
				seconds = 20;

			// The bubble grows linearly with duration. With screenWidth 1080, perDuration is 648 /
			// 20 = 32, so a 12-second clip is 384 wide and a 20-second clip 640, still under
			// maxWidth 648.
			int perDuration = getPerDuration();
			int audiowidth = perDuration * seconds;
			if (audiowidth > maxWidth)
				audiowidth = maxWidth;

			// The label shows the clamped seconds followed by a double-quote mark.
			viewHolder.tv_chatcontent.setText(seconds + "\"");
			ViewGroup.LayoutParams lParams = viewHolder.tv_chatcontent
					.getLayoutParams();
			lParams.width = audiowidth;
			viewHolder.tv_chatcontent.setLayoutParams(lParams);
			viewHolder.tv_chatcontent.setMaxWidth(screenWidth * 60 / 100);

			// The listener is set again on each bind so that it captures this row's holder and
			// message, not those of the row the view last showed.
			viewHolder.rl_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BubbleOnClick(viewHolder, chatMsg);
				}

			});
		} else if (chatMsg.getMsgType() == 1) {//字符串
			// Runs the text through FaceConversionUtil to get a SpannableString of expression
			// images. Text rows may then span up to 70% of the screen width.
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(context, chatMsg.getMsgContent());
			viewHolder.tv_chatcontent.setText(spannableString);
			viewHolder.tv_chatcontent.setTextIsSelectable(true);
			viewHolder.tv_chatcontent.setMaxWidth(screenWidth * 70 / 100);
		} else if (chatMsg.getMsgType() == 2) {
			// For pictures, msgUrl is treated as a local file path and msgContent as a remote URL.
			// The loading overlay appears only when the send state is 2.
			String msgPicPath = chatMsg.getMsgUrl();
			String msgPicUrl = chatMsg.getMsgContent();
			if (chatMsg.getSendState() == 2) {
				viewHolder.ll_container.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ll_container.setVisibility(View.GONE);
			}
			Log.i("path", "====msgPicPath=====" + msgPicPath + "==msgPicUrl="
			        + msgPicUrl);
			
			if (msgPicPath != null && msgPicPath.length() > 0) {
		        File mPicFile = new File(msgPicPath);
		        Log.i("path", "====mPicFile=====" + "file://" + msgPicPath);
		        if (mPicFile.exists()) {
		        	Log.i("path", "====mPicFile.exists=====");
		        	ImageUtil.getInstance().loadImgeForChatMsg(context,"file://" + msgPicPath,viewHolder.iv_sendPicture);	  		        	
		        } else {
		        	if (msgPicUrl != null && msgPicUrl.length() > 0)
		        		ImageUtil.getInstance().loadImgeForChatMsg(context,msgPicUrl,viewHolder.iv_sendPicture);
		        	else
		        		Log.i("path", "====mPicFile that must something wrong=====");
		        }
		        
		    }else if(msgPicUrl != null && msgPicUrl.length() > 0 ){
            	ImageUtil.getInstance().loadImgeForChatMsg(context,msgPicUrl,viewHolder.iv_sendPicture);	
            }else{
            	Log.i("path", "====mPicFile that must something wrong=====");
            }
			
			viewHolder.rl_container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BubbleOnClick(viewHolder, chatMsg);
				}

			});
		}

        // Shows a timestamp only when this message is at least five minutes after the previous
        // row, which is read by moving the cursor back one row. For example, a previous time of
        // 1,000,000 ms and a current time of 1,299,000 ms differ by 299,000, which is below
        // 300,000, so the time is hidden. The first row has no previous row and always shows its
        // time.
        if(cursor.moveToPrevious()){
        	ChatMsgEntity chatMsgPrevious = new ChatMsgEntity(cursor);
        	if(chatMsg.getSendDate() - chatMsgPrevious.getSendDate() < fiveMinute){
        		chatMsg.setShowTime(false);
        	}else{
        		chatMsg.setShowTime(true);
        	}
        }else{
        	chatMsg.setShowTime(true);
        }
        
        // If changeDateShowFormat throws ParseException, only the stack trace is printed and the
        // timestamp view keeps its earlier text and visibility.
        try {
        	if(!chatMsg.isShowTime()){
    			viewHolder.timestamp.setVisibility(View.GONE);
    		}else{
    			viewHolder.timestamp.setText(ChatUtil.changeDateShowFormat(chatMsg.getDatetimeStr()));
    			viewHolder.timestamp.setVisibility(View.VISIBLE);
    		}	
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	// maps the stored message type (1 text, 2 picture, 3 audio, 5 file) and sender to a view type
	private int getItemViewType(Cursor cursor) {
		// The type starts as sent text. Outgoing text and any outgoing type other than 2, 3 or 5
		// therefore use the sent-text layout, while unknown incoming types fall to received text.
		int type = MSG_TYPE_SENT_TXT;
		ChatMsgEntity chatMsg = new ChatMsgEntity(cursor);
		if( userId.equals(chatMsg.getUserUid())){
			switch(chatMsg.getMsgType()){
				case 2 : type=MSG_TYPE_SENT_PIC;break;
				case 3 : type=MSG_TYPE_SENT_VOICE;break;
				case 5 : type=MSG_TYPE_SENT_FILE;break;
				default : break;
			}
		}else{
			switch(chatMsg.getMsgType()){
				case 1 : type=MSG_TYPE_RECV_TXT;break;
				case 2 : type=MSG_TYPE_RECV_PIC;break;
				case 3 : type=MSG_TYPE_RECV_VOICE;break;
				case 5 : type=MSG_TYPE_RECV_FILE;break;
				default : type=MSG_TYPE_RECV_TXT;break;
			}
		}
		return type;
	}

	@Override
	public int getItemViewType(int position) {
		// CursorAdapter.getItem moves the shared cursor to the position and returns it, so the
		// private overload reads the right row.
		Cursor cursor = (Cursor)getItem(position);
		return getItemViewType(cursor);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the eight MSG_TYPE values.
		return 8;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view;
        // The type comes from the cursor's current position. getItem moves the cursor back to that
        // same position, so bindView still sees the row being created.
        int position =cursor.getPosition();
		int type = getItemViewType(position);
		ViewHolder viewHolder = new ViewHolder();
		switch (type) {
		case MSG_TYPE_RECV_TXT:
			view = mInflater.inflate(R.layout.chat_msg_item_left_txt, viewGroup, false);
			viewHolder.timestamp = (TextView) view.findViewById(R.id.timestamp);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);
			break;
		case MSG_TYPE_SENT_TXT:
			view = mInflater.inflate(R.layout.chat_msg_item_right_txt, viewGroup, false);
			viewHolder.timestamp = (TextView) view.findViewById(R.id.timestamp);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);
			viewHolder.msg_status = (ImageView) view.findViewById(R.id.msg_status);
			break;
			
		case MSG_TYPE_SENT_PIC:
			view = mInflater.inflate(R.layout.chat_msg_item_right_pic, viewGroup, false);
			viewHolder.timestamp = (TextView) view.findViewById(R.id.timestamp);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.msg_status = (ImageView) view.findViewById(R.id.msg_status);
			viewHolder.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
			viewHolder.iv_sendPicture = (ImageView) view.findViewById(R.id.iv_sendPicture);
			viewHolder.ll_container = (LinearLayout) view.findViewById(R.id.ll_loading);
			break;

		case MSG_TYPE_RECV_PIC:
			view = mInflater.inflate(R.layout.chat_msg_item_left_pic, viewGroup, false);
			viewHolder.timestamp = (TextView) view.findViewById(R.id.timestamp);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
			viewHolder.iv_sendPicture = (ImageView) view.findViewById(R.id.iv_sendPicture);
			viewHolder.ll_container = (LinearLayout) view.findViewById(R.id.ll_loading);
			break;
			
		case MSG_TYPE_SENT_VOICE:
			view = mInflater.inflate(R.layout.chat_msg_item_right_audio, viewGroup, false);
			viewHolder.timestamp = (TextView) view.findViewById(R.id.timestamp);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.msg_status = (ImageView) view.findViewById(R.id.msg_status);
			viewHolder.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
			viewHolder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);// 秒
			viewHolder.iv_audio_icon = (ImageView) view.findViewById(R.id.iv_audio_icon);
			break;
			
		case MSG_TYPE_RECV_VOICE:
			view = mInflater.inflate(R.layout.chat_msg_item_left_audio, viewGroup, false);
			viewHolder.timestamp = (TextView) view.findViewById(R.id.timestamp);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
			viewHolder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);// 秒
			viewHolder.iv_audio_icon = (ImageView) view.findViewById(R.id.iv_audio_icon);
			break;

		// File rows reuse the voice layouts and additionally look up iv_file and tv_summary.
		case MSG_TYPE_RECV_FILE:
			view = mInflater.inflate(R.layout.chat_msg_item_left_audio, viewGroup, false);
			viewHolder.timestamp = (TextView) view.findViewById(R.id.timestamp);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
			viewHolder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);// 秒
			viewHolder.iv_file = (ImageView) view.findViewById(R.id.iv_file);
			viewHolder.tv_summary = (TextView) view.findViewById(R.id.tv_summary);
			break;
		case MSG_TYPE_SENT_FILE:
			view =  mInflater.inflate(R.layout.chat_msg_item_right_audio, viewGroup,false);
			viewHolder.timestamp = (TextView) view.findViewById(R.id.timestamp);
			viewHolder.iv_userhead = (ImageView) view.findViewById(R.id.iv_userhead);
			viewHolder.msg_status = (ImageView) view.findViewById(R.id.msg_status);
			viewHolder.rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
			viewHolder.tv_chatcontent = (TextView) view.findViewById(R.id.tv_chatcontent);// 秒
			viewHolder.iv_file = (ImageView) view.findViewById(R.id.iv_file);
			viewHolder.tv_summary = (TextView) view.findViewById(R.id.tv_summary);
			break;
		// getItemViewType only returns the eight constants, so this branch is never reached.
		default:
			view =  mInflater.inflate(R.layout.chat_msg_item_right_txt, viewGroup,false);
			break;
		}
		
		// The holder rides on the view's tag, and bindView reads it back with getTag.
		view.setTag(viewHolder);
		
		return view;
	}

	private int getPerDuration() {
		// Width per second of audio: 60% of the screen divided over 20 seconds, so the longest
		// allowed clip comes close to maxWidth.
		return screenWidth * 60 / 100 / 20;
	}

	/**
	 * A voice bubble acts as a toggle. Whatever is playing is stopped first, and if the tapped
	 * clip was the one playing, the method stops there.
	 */
	public void BubbleOnClick(final ViewHolder finalViewHolder,
							  final ChatMsgEntity chatMsg) {
		if (chatMsg.getMsgType() == 3) {
			Log.i("jjjj", "====MSG_TYPE_AUDIO=====");
			String preid = player.getPlayingAudioId();
			player.stopPlay();
			if (chatMsg.getMsgUid().equals(preid))
				return;
			
			// The local audio path is built from the message uid and the sender uid.
			// downloadMsgAudio saves to this same path, so once a clip is downloaded, later taps
			// play it straight from disk.
			String audiopath = ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), chatMsg.getUserUid());

			boolean isExist = (new File(audiopath)).exists();
			if (!isExist) {
				Log.i("jjjj", "====isExist == false====");
				// The method goes on only when CheckSdCardForAudio returns 454. After that, a
				// missing network shows an error toast instead of downloading.
				if (ChatUtil.CheckSdCardForAudio(context)==454) {
					if (!Util.isNetWorkConnect(context))
						showToast(R.string.network_connect_error_txt);
					else
						downloadMsgAudio(finalViewHolder, chatMsg);
				} else {
					showToast(R.string.sdcard_not_exist_or_space_available);
				}
			} else {
				Log.i("jjjj", "====isExist == true====");
				// 播放loading
				player.startAmin(chatMsg.getMsgUid(),
						finalViewHolder.iv_audio_icon, chatMsg.isComMsg());
				// The animation is started before play is called so the bubble shows feedback
				// right away.
				player.playAudio(audiopath);
			}

		} else if (chatMsg.getMsgType() == 2) {
			Log.i("jjjj", "====MSG_TYPE_PIC====");
			// Both the remote URL (msgContent) and the local path (msgUrl) are passed, so the
			// photo screen can choose between them.
			Intent intent = new Intent();
			intent.putExtra("MSG_CONTENT", chatMsg.getMsgContent());
			intent.putExtra("MSG_URL", chatMsg.getMsgUrl());
			intent.setClass(context, ShowPhotoActivity.class);
			context.startActivity(intent);

		}
	}

	/**
	 * Starts the bubble animation before the request as a loading cue, then fetches msgContent as
	 * a URL through HttpUtil. Every failure path calls stopPlay so the animation does not keep
	 * running.
	 */
	public void downloadMsgAudio(final ViewHolder finalViewHolder,
			final ChatMsgEntity chatMsg) {
		// 下载音频，播放loading
		player.startAmin(chatMsg.getMsgUid(), finalViewHolder.iv_audio_icon, chatMsg.isComMsg());
		HealthDayLog.i(TAG, "downloadMsgAudio===" + chatMsg);
		HealthDayLog.i(TAG, "downloadMsgAudio==url=====" + chatMsg.getMsgContent());
				
		HttpUtil.get(chatMsg.getMsgContent(),
				new BinaryHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						// Successfully got a response
						HealthDayLog.i(TAG,"downloadMsgAudio==onSuccess=====");
						// External storage must exist, have space and be writable before the bytes
						// are saved.
						File sampleDir=null;
						// Without writable external storage the downloaded bytes are dropped,
						// playback stops and a storage message is shown.
						if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
							sampleDir = Environment.getExternalStorageDirectory();
					        if (!sampleDir.canWrite()) {
					        	player.stopPlay();
					        	showToast(R.string.sdcard_not_exist_or_space_available);
					        	return;
					        }
						} else {
							player.stopPlay();
							showToast(R.string.sdcard_not_exist_or_space_available);
							return;
						}
						
						// The clip is written to the path BubbleOnClick checks, then played.
						// FileOutputStream truncates any existing file, so a partial earlier write
						// is replaced.
						String audiopath = ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), chatMsg.getUserUid());
						FileOutputStream oStream = null;
						try {
							File file = new File(audiopath);
							if (!file.exists()) {
								file.createNewFile();
							}
							
				    		oStream= new FileOutputStream(file);
				    		oStream.write(binaryData);
				    		oStream.flush();
				    		oStream.close();
				    		
				    		player.playAudio(audiopath);
						} catch (Exception e) {
							HealthDayLog.e(TAG,"==downloadMsgAudio==" + e.toString());
							player.stopPlay();
							showToast(R.string.audiounexsit);
						} finally {
							// Also closes the stream when the write throws before the close in the
							// try block. Closing an already closed FileOutputStream does nothing.
							if (oStream != null) {
								try {
									oStream.close();
								} catch (IOException e) {
									HealthDayLog.e(TAG,"==downloadMsgAudio==" + e.toString());
								}
							}
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						HealthDayLog.e(TAG,
								"==downloadMsgAudio==onFailure=="
										+ error.toString());
						// On an HTTP failure playback stops and the network error toast is shown.
						player.stopPlay();
						showToast(R.string.network_connect_error_txt);
					}
				});
	}
	
	/**
	 * Takes a JSON string, passes its "content" field with the message and sender uids to
	 * ChatUtil.saveAudio, then animates and plays the clip from the usual path. Any exception
	 * stops the player and shows the palyfailer toast.
	 */
	public void handleDownloadAudio(ViewHolder finalViewHolder,
			ChatMsgEntity chatMsg, String audio) {
		try {
			JSONObject json = new JSONObject(audio);
			String content = json.getString("content");
			ChatUtil.saveAudio(content, chatMsg.getMsgUid(), true, chatMsg.getUserUid());
			String audiopath = ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), chatMsg.getUserUid());
			player.startAmin(chatMsg.getMsgUid(), finalViewHolder.iv_audio_icon,chatMsg.isComMsg());
			player.playAudio(audiopath);
		} catch (JSONException e1) {
			player.stopPlay();
			HealthDayLog.e(TAG, "=handleDownloadAudio=e1===" + e1.toString());
			showToast(R.string.palyfailer);
		}catch (IOException e) {
			player.stopPlay();
			HealthDayLog.e(TAG, "=handleDownloadAudio=e1===" + e.toString());
			showToast(R.string.palyfailer);
		} catch (Exception e) {
			player.stopPlay();
			HealthDayLog.e(TAG, "=handleDownloadAudio=e1===" + e.toString());
			showToast(R.string.palyfailer);
		}
	}
	
	public List<UserInfo> getmUserInfoArrays() {
		return mUserInfoArrays;
	}

	/**
	 * Replaces the whole user list, then calls notifyDataSetChanged so visible rows bind again and
	 * pick up their avatars.
	 */
	public void setmUserInfoArrays(List<UserInfo> mUserInfoArrays) {
		this.mUserInfoArrays = mUserInfoArrays;
		notifyDataSetChanged();
	}

	/**
	 * Uses the context given to the constructor, so toasts still work from the download callbacks.
	 */
	public void showToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
