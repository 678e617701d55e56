/*
 * Manages a device's contact list and a picker of candidate members, identified by mDeviceId,
 * through JSON POST requests whose answers refill two lists shown with one shared adapter class.
 * Each resume reloads both lists; the add button appears only while fewer than MAX_SECELT contacts
 * come back. Picking a member in the cached dialog posts an add request, and long-pressing a
 * contact posts a delete request; their outcomes go to mHandler as message codes. A separate
 * head-image path runs from a source chooser to gallery or camera, then to the system crop
 * activity writing into imageUri, then to decoding and a multipart upload. The upload stores the
 * returned URL against whichever ImageView was recorded in currentHead. The lists, mLastSelected,
 * currentHead and phone_file_name are fields shared across these asynchronous callbacks.
 */
package com.fenvitix.guardenvoy.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.mqttpush.MQTTService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device id arrives only through the one-argument constructor; with the no-argument one
 * mDeviceId stays null, and JSONObject.put with a null value drops the key, so request bodies are
 * sent without "imei".
 */
@SuppressLint("ValidFragment") public class LeaveMsgSettingsFragment extends BaseFragment {
	private static final String TAG = "DataFragment";

	/**
	 * The four head views pair by identity with headUrl1 to headUrl4; uploadFile compares
	 * currentHead against each view with == to choose which URL field receives the server's
	 * answer.
	 */
	private ImageView  iv_head1,iv_head2,iv_head3,iv_head4;
	private EditText et_name1,et_name2,et_name3,et_name4,et_phone1,et_phone2,et_phone3,et_phone4;
	private String headUrl1,headUrl2,headUrl3,headUrl4;
	private Button btn_add;
	
	/**
	 * Directory under the external storage root that holds camera photos, the crop output and the
	 * file that gets uploaded.
	 */
	private static final String FILEDIR = "/Watch/";
	/**
	 * Cap on contacts: getContactList shows the add button only while the list holds fewer than
	 * this many entries.
	 */
	private static final int MAX_SECELT = 4;  // 最大选择4个联系人

	/**
	 * Fixed output target for the crop activity, read back in onActivityResult under
	 * PHOTO_REQUEST_CUT; it is separate from the camera file named by phone_file_name.
	 */
	Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + FILEDIR, "tmp.jep"));  // 临时图片存储路径

	String mDeviceId = null;

	/**
	 * The three request codes let onActivityResult tell a gallery pick, a camera shot and a
	 * finished crop apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	private File tempFile;
	/**
	 * Starts as android_id + ".JPEG" and is renamed by uploadFile, so camera() and the camera
	 * branch of onActivityResult must read it with no upload in between.
	 */
	private String phone_file_name = "";
	private Bitmap bitmap;
	/**
	 * Holds the raw upload response on success, "" after a failed upload and null when the file to
	 * upload was missing.
	 */
	String mTempUploadPath = "";  // 图片上传路径
	String android_id="";
	String accountId;  // 用户ID

	@SuppressLint("ValidFragment") public LeaveMsgSettingsFragment(String mDeviceId) {
		this.mDeviceId = mDeviceId;
	}

	public LeaveMsgSettingsFragment() {
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapters are created here, before onResume runs updateSdSummary, because both
		// request methods call notifyDataSetChanged on them right away.
		View view=inflater.inflate(R.layout.fragment_leave_msg, container, false);

		mContactlistView=(ListView)view.findViewById(R.id.lv_contacts);
		mContactlistView.setAdapter(mContactAdapter=new MemberListAdapter(mContactList));
		mContactlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Opens a confirmation dialog for the pressed contact; deletion happens only if
				// the user confirms there.
				showDelContactDialog(mContactList.get(position));
				return false;
			}
		});

		btn_add=(Button)view.findViewById(R.id.btn_add);
		// Hidden until the contact-list response decides, so the user cannot add before the
		// current count is known.
		btn_add.setVisibility(View.GONE);
		btn_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showMemberPicker();
			}
		});

		mHandler = new MyHandler(getActivity());
		// The secure id is read only to build unique local photo file names.
		android_id=Settings.System.getString(getActivity().getContentResolver(),"android_id");
		accountId= Util.getPrefKeyValue("userid", null);
		// Example: android_id "abc" gives "abc.JPEG" for the first camera shot; after an upload it
		// becomes "abc_" plus the current millisecond time plus ".JPEG".
		phone_file_name=android_id+".JPEG";
		// Inflated once and reused as the picker dialog's content, because showMemberPicker builds
		// the dialog only the first time.
		mMemberlistView = (ListView)View.inflate(getActivity(), R.layout.dialog_select_member_list, null);
		mMemberlistView.setAdapter(mAdapter=new MemberListAdapter(mMemberList));
		mMemberlistView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				SelectUser member=mMemberList.get(position);
				// Rows already present as contacts cannot be chosen; tapping them does nothing.
				if(member.isAdded) return;
				// Single selection: tapping row 0 and then row 2 clears row 0's check, checks row
				// 2 and leaves mLastSelected at 2.
				if(mLastSelected>-1) mMemberList.get(mLastSelected).isChecked=false;
				member.isChecked=true;
				mLastSelected=position;
				mAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");
	}

	@Override public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");

		super.onDestroy();
	}

	@Override public void onResume() {
		HealthDayLog.d(TAG, "-->onResume");

		super.onResume();

		MQTTService mqtt = MQTTService.getInstance();
		// If the service instance exists but is not connected it is stopped and started again;
		// when getInstance returns null nothing is restarted.
		if(mqtt!=null&&!mqtt.isAlreadyConnected()){
			HealthDayLog.e(TAG, "==mqtt not connect====");
			mqtt.stopSelf();
			getActivity().startService(new Intent(getActivity(), MQTTService.class));
		}
		// Both lists are requested again on each resume, so changes made by add or delete show up
		// the next time the fragment resumes.
		updateSdSummary();  // 更新列表
	}
	public void updateSdSummary(){
		// The two requests run at the same time and may answer in either order; added flags set
		// when members arrive reflect whatever contacts are loaded then, and showMemberPicker
		// recomputes them before each display.
		getContactList();
		getMemberSelectList();
	}
	private void showDelContactDialog(final SelectUser selectUser){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle("是否删除该联系人");
		View view = View.inflate(getActivity(), R.layout.item_contact_view, null);
		ImageView headView= (ImageView) view.findViewById(R.id.iv_head);
		TextView tv_name =(TextView) view.findViewById(R.id.tv_name);
		TextView tv_phone =(TextView) view.findViewById(R.id.tv_phone);
		// The stored head value is a relative path, joined to the server base to form the image
		// URL.
		Picasso.with(getActivity()).load("http://203.0.113.10/"+selectUser.head).into(headView);
		tv_name.setText(selectUser.name);
		tv_phone.setText(selectUser.user);
		builder.setView(view);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog only sends the request; the shown list is not changed here and is
				// refilled by the next updateSdSummary.
				delChatContact(selectUser);
				dialog.dismiss();
			}
			
		});
		builder.setNeutralButton("取消",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		builder.show();
	}
	private void resetSelectMemberList(){
		// Marks each member as added when its name equals any contact's name, matching by name
		// rather than by number; flags are only ever set true here, and fresh objects from
		// getMemberSelectList start false again.
		SelectUser contact;
		for(SelectUser member:mMemberList){
			member.isChecked=false;
			for(int j=0;j<mContactList.size();j++){
				contact=mContactList.get(j);
				if(contact.name.equals(member.name)){
					member.isAdded=true;
				}
			}
		}
		// Clearing the selection index together with every isChecked flag keeps the two in step,
		// so the OK button adds nothing until a new row is tapped.
		mLastSelected=-1;
		mAdapter.notifyDataSetChanged();
	}
	
	private AlertDialog mMemberListDialog;
	private ListView  mMemberlistView;
	private MemberListAdapter mAdapter;
	private MemberListAdapter mContactAdapter;
	private ListView  mContactlistView;
	/**
	 * One entry from either server list, filled from the JSON keys user, type, name and head; user
	 * is shown in the phone field.
	 */
	class SelectUser{
		/**
		 * isChecked marks the single picker choice, and isAdded marks a member already in the
		 * contact list.
		 */
		String user;
		String type;
		String name;
		String head;
		boolean isChecked=false;
		boolean isAdded=false;
	}
	/**
	 * Shared by the picker and the contact list; it keeps a reference to the list it is given, so
	 * clearing or filling that list shows only after notifyDataSetChanged.
	 */
	class MemberListAdapter extends BaseAdapter {
		private ArrayList<SelectUser> selectUserList;
		public MemberListAdapter(ArrayList<SelectUser> select) {
			this.selectUserList = select;
		}

		@Override public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder stored in the view's tag, so every branch
			// below sets visibility and background again and no recycled row keeps stale state.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(getActivity(), R.layout.item_contact_view, null);
				holder.iv_head= (ImageView) view.findViewById(R.id.iv_head);
				holder.tv_name =(TextView) view.findViewById(R.id.tv_name);
				holder.tv_phone =(TextView) view.findViewById(R.id.tv_phone);
				holder.iv_checked = (ImageView) view.findViewById(R.id.iv_checked);
				holder.tv_added = (TextView) view.findViewById(R.id.tv_added);
				view.setTag(holder);
			} else {
				holder= (ViewHolder) view.getTag();
			}

			SelectUser userInfo=selectUserList.get(pos);
			// Added members get a visible label and gray background, others a white background.
			if(userInfo.isAdded){
				holder.tv_added.setVisibility(View.VISIBLE);
				view.setBackgroundColor(Color.GRAY);
			}else{
				holder.tv_added.setVisibility(View.GONE);
				view.setBackgroundColor(Color.WHITE);
			}
			// Picasso loads the head image asynchronously and binds it to this row's ImageView.
			Picasso.with(getActivity()).load("http://203.0.113.10/"+userInfo.head).into(holder.iv_head);
			holder.tv_name.setText(userInfo.name);
			holder.tv_phone.setText(userInfo.user);
			if(userInfo.isChecked){
				holder.iv_checked.setVisibility(View.VISIBLE);
			}else{
				holder.iv_checked.setVisibility(View.GONE);
			}
			return view;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public SelectUser getItem(int pos) {
			return selectUserList.get(pos);
		}

		@Override public int getCount() {
			return selectUserList.size();
		}

		class ViewHolder {
			ImageView iv_head;
			TextView tv_name;
			TextView tv_phone;
			ImageView iv_checked;
			TextView tv_added;
		}
	}
	private ArrayList<SelectUser> mMemberList=new ArrayList<SelectUser>();
	/**
	 * Index into mMemberList of the checked row, or -1 when none is chosen.
	 */
	private int mLastSelected=-1;
	private ArrayList<SelectUser> mContactList=new ArrayList<SelectUser>();
	
	private void showMemberPicker(){
		// Runs before every display so each opening starts with no selection and fresh added
		// flags.
		resetSelectMemberList();
		if(mMemberListDialog==null){
			final AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			builder.setTitle("请选择联系人");
			builder.setView(mMemberlistView);
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Adds the member at mLastSelected, and only when a row was chosen; otherwise
					// OK just closes the dialog.
					if(mLastSelected>-1) addChatContact(mMemberList.get(mLastSelected));
					mMemberListDialog.dismiss();
				}
				
			});
			builder.setNeutralButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mMemberListDialog.dismiss();
				}
				
			});
			mMemberListDialog = builder.create();
		}
		mMemberListDialog.show();
	}
	/**
	 * Clears the list at once; it is refilled only when the server answers status "1". Any other
	 * status or an empty body leaves the picker empty, and a network failure shows a toast.
	 */
	private void getMemberSelectList(){
		final String REQEST_URL="http://203.0.113.10/apk/v1.9/userlist.php";
		mMemberList.clear();
		mAdapter.notifyDataSetChanged();
		String jsonData;
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", mDeviceId);
			jsonData=jsonObject.toString();
			HealthDayLog.i(TAG,"=getMemberList=jsonData="+jsonData);
		}catch(JSONException e){
			HealthDayLog.e(TAG,"=getMemberList=e="+e.toString());	
			return;
		}
		StringEntity se=null;
		try{
			se=new StringEntity(jsonData, "UTF-8");
		}catch(UnsupportedEncodingException e){
			HealthDayLog.e(TAG,"=getMemberList=e="+e.toString());	
			return;
		}
		HttpUtil.post(getActivity(), REQEST_URL,se,"application/json", new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty body is ignored, leaving the list empty.
				if (responseBody.length > 0) {
					String str=new String(responseBody);
					HealthDayLog.i(TAG, "=getMemberList=onSuccess===="+str);
					try{
						JSONObject jsonObject=new JSONObject(str);
						String status=jsonObject.getString("status");
						if("1".equals(status)){
							final JSONArray data = jsonObject.getJSONArray("data");
							JSONObject item;
							SelectUser selectUser;
							for(int i=0;i<data.length();i++){
								item = data.getJSONObject(i);
								selectUser=new SelectUser();
								selectUser.user=item.getString("user");
								selectUser.type=item.getString("type");
								selectUser.name=item.getString("name");
								selectUser.head=item.getString("head");
								mMemberList.add(selectUser);
							}
							// Marks already-added members and refreshes the picker adapter once
							// every entry has been parsed.
							resetSelectMemberList();
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}

			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				HealthDayLog.i(TAG, "=getMemberList=onFailure====");
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	/**
	 * Reloads the contacts and decides whether the add button is shown. Status "1" fills the list,
	 * another status shows the button with an empty list, and unreadable JSON shows the
	 * network-error toast.
	 */
	private void getContactList(){
		final String REQEST_URL="http://203.0.113.10/apk/v1.9/linkmanlist.php";
		mContactList.clear();
		mContactAdapter.notifyDataSetChanged();
		String jsonData;
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("imei", mDeviceId);
			jsonData=jsonObject.toString();
			HealthDayLog.i(TAG,"=getContactList=jsonData="+jsonData);
		}catch(JSONException e){
			HealthDayLog.e(TAG,"=getContactList=e="+e.toString());	
			return;
		}
		StringEntity se=null;
		try{
			se=new StringEntity(jsonData, "UTF-8");
		}catch(UnsupportedEncodingException e){
			HealthDayLog.e(TAG,"=getContactList=e="+e.toString());	
			return;
		}
		HttpUtil.post(getActivity(), REQEST_URL,se,"application/json", new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String str=new String(responseBody);
					HealthDayLog.i(TAG, "=getContactList=onSuccess===="+str);
					try{
						JSONObject jsonObject=new JSONObject(str);
						String status=jsonObject.getString("status");
						if("1".equals(status)){
							final JSONArray data = jsonObject.getJSONArray("data");
							JSONObject item;
							SelectUser selectUser;
							for(int i=0;i<data.length();i++){
								item = data.getJSONObject(i);
								selectUser=new SelectUser();
								selectUser.user=item.getString("user");
								selectUser.type=item.getString("type");
								selectUser.name=item.getString("name");
								selectUser.head=item.getString("head");
								
								mContactList.add(selectUser);
							}
							mContactAdapter.notifyDataSetChanged();
							// Example: 3 contacts stay under the cap of 4 and show the button; 4
							// contacts hide it.
							if(mContactList.size()<MAX_SECELT){
								btn_add.setVisibility(View.VISIBLE);
							}else{
								btn_add.setVisibility(View.GONE);
							}
						}else{
							// A status other than "1" is treated as no contacts, so adding stays
							// possible.
							btn_add.setVisibility(View.VISIBLE);
						}
					}catch(JSONException e){
						showToast(R.string.network_connect_error_txt);
						e.printStackTrace();
					}
				}
			}

			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				HealthDayLog.i(TAG, "=getContactList=onFailure====");
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	/**
	 * Sends all four fields of the chosen member. Status "1" posts message 3 carrying text under
	 * "MSG_CONTENT"; status "0", any other status, an empty body and a network failure each post
	 * message 2, with a toast where shown. A JSON parse error posts nothing.
	 */
	private void addChatContact(SelectUser userInfo){
		final String REQEST_URL="http://203.0.113.10/apk/v1.9/linkmanadd.php";
		String jsonData;
		try{
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("imei", mDeviceId);
			jsonObject.put("user", userInfo.user);
			jsonObject.put("type", userInfo.type);
			jsonObject.put("name", userInfo.name);
			jsonObject.put("head", userInfo.head);
			jsonData=jsonObject.toString();
			HealthDayLog.i(TAG,"=addChatContact=jsonData="+jsonData);
		}catch(JSONException e){
			HealthDayLog.e(TAG,"=addChatContact=e="+e.toString());	
			return;
		}
		StringEntity se=null;
		try{
			se=new StringEntity(jsonData, "UTF-8");
		}catch(UnsupportedEncodingException e){
			HealthDayLog.e(TAG,"=addChatContact=e="+e.toString());	
			return;
		}
		HttpUtil.post(getActivity(), REQEST_URL,se,"application/json", new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String str=new String(responseBody);
					HealthDayLog.i(TAG, "=addChatContact=onSuccess===="+str);
					try{
						JSONObject jsonObject=new JSONObject(str);
						String status=jsonObject.getString("status");
						// 返回的状态值，1-成功；0-不在线；其他-失败
						if("1".equals(status)){
							// The text goes in the message's data Bundle under "MSG_CONTENT",
							// where the handler can read it.
							Message msg = mHandler.obtainMessage(3);  // 开始等待结果
							Bundle data=new Bundle();
							data.putString("MSG_CONTENT", "正在下发到手表...");
							msg.setData(data);
							mHandler.sendMessage(msg);
						}else if("0".equals(status)){
							mHandler.sendEmptyMessage(2);
							showToast(R.string.watch_not_online);
						}else{
							mHandler.sendEmptyMessage(2);
							showToast(R.string.set_fail);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}

			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				HealthDayLog.i(TAG, "=addChatContact=onFailure====");
				mHandler.sendEmptyMessage(2);
				showToast(R.string.set_fail);
			}
		});
	}
	/**
	 * Identifies the contact by imei, user and type only; name and head are not sent. Responses
	 * map to handler messages 3 and 2 exactly as in addChatContact.
	 */
	private void delChatContact(SelectUser userInfo){
		final String REQEST_URL="http://203.0.113.10/apk/v1.9/linkmandel.php";
		String jsonData;
		try{
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("imei", mDeviceId);
			jsonObject.put("user", userInfo.user);
			jsonObject.put("type", userInfo.type);
			jsonData=jsonObject.toString();
			HealthDayLog.i(TAG,"=delChatContact=jsonData="+jsonData);
		}catch(JSONException e){
			HealthDayLog.e(TAG,"=delChatContact=e="+e.toString());	
			return;
		}
		StringEntity se=null;
		try{
			se=new StringEntity(jsonData, "UTF-8");
		}catch(UnsupportedEncodingException e){
			HealthDayLog.e(TAG,"=delChatContact=e="+e.toString());	
			return;
		}
		HttpUtil.post(getActivity(), REQEST_URL,se,"application/json", new AsyncHttpResponseHandler() {
			@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String str=new String(responseBody);
					HealthDayLog.i(TAG, "=delChatContact=onSuccess===="+str);
					try{
						JSONObject jsonObject=new JSONObject(str);
						String status=jsonObject.getString("status");
						// 返回的状态值，1-成功；0-不在线；其他-失败
						if("1".equals(status)){
							Message msg = mHandler.obtainMessage(3);  // 开始等待结果
							Bundle data=new Bundle();
							data.putString("MSG_CONTENT", "正在下发到手表...");
							msg.setData(data);
							mHandler.sendMessage(msg);
						}else if("0".equals(status)){
							mHandler.sendEmptyMessage(2);
							showToast(R.string.watch_not_online);
						}else{
							mHandler.sendEmptyMessage(2);
							showToast(R.string.set_fail);
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}

			@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				HealthDayLog.i(TAG, "=delChatContact=onFailure====");
				mHandler.sendEmptyMessage(2);
				showToast(R.string.set_fail);
			}
		});
	}

	private class HeadImageClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The tapped view is recorded before the chooser opens, because the upload callback
			// later uses it to pick the URL field and show the new bitmap.
			currentHead=(ImageView)v;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.set_head_image_txt);
			builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// Item 0 opens the gallery and any other index opens the camera.
					if (which == 0) {
						gallery();
					} else {
						camera();
					}
				}
			});

			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	private ImageView currentHead;
	/* 从相册获取 */
	public void gallery() {
		// ACTION_PICK with an image type returns the picked content Uri in the result intent's
		// data.
		Intent intent = new Intent(Intent.ACTION_PICK);  // 激活系统图库，选择一张图片
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);  // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
	}

	/* 从相机获取 返回到onActivityResult */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 激活相机
		// Only with mounted storage does the camera get an output file; the result branch reads
		// back that same path, and without storage it shows a toast instead.
		if (hasSdcard()) {  // 判断存储卡是否可以用，可用进行存储
			File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
			if (!fileDir.exists()) {  // 目录不存在则先创建
				// mkdir creates only the last directory level, so this relies on the external
				// storage root already existing.
				fileDir.mkdir();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileDir.getPath(), phone_file_name)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);  // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
	}

	/**
	 * Handles the three steps in turn: a gallery pick or camera shot is passed on to crop, and the
	 * crop result is decoded and uploaded. The gallery branch checks for a returned intent rather
	 * than resultCode.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {  // 从相册返回的数据
			if (imageReturnIntent != null) {
				// 从相册返回的数据
				Uri uri = imageReturnIntent.getData();
				crop(uri);  // 剪切图片
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {  // 从相机返回的数据
			if (hasSdcard()) {
				// Rebuilds the same path camera() gave as EXTRA_OUTPUT, valid only while
				// phone_file_name is unchanged since that call.
				tempFile = new File(Environment.getExternalStorageDirectory() + FILEDIR, phone_file_name);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				if (requestCode == PHOTO_REQUEST_CUT) {//裁剪后的数据
					// The cropped image is read from imageUri, because crop asks for file output
					// and no returned data.
					if (resultCode == Activity.RESULT_OK && imageUri != null) {
						bitmap = decodeUriAsBitmap(imageUri);  // 从Uri中解码位图
						if (bitmap != null) {
							// uploadFile declares Exception, so write or upload-setup errors are
							// caught below and only printed.
							uploadFile(bitmap);
						} else {
							Toast.makeText(getActivity(), "图片剪切失败", Toast.LENGTH_SHORT).show();
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Calls the superclass last, after this fragment's own handling.
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
	}

	// 上传文件到服务器
	public void uploadFile(final Bitmap bitmap) throws Exception {
		HealthDayLog.i("uploadFile", " ====call===" + Environment.getExternalStorageDirectory());
		File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
		if (!fileDir.exists()) {  // 目录不存在则先创建
			fileDir.mkdir();
		}
		File file = new File(fileDir.getPath(), phone_file_name);
		HealthDayLog.i("uploadFile", " ====call===" + file.getPath());
		// Removes the file under the current name, such as a camera photo already copied into the
		// crop output, before switching to a new timestamped name.
		if (file.exists()) file.delete();  // 旧文件存在则先删除

		// The millisecond time makes each uploaded file name unique, for example "abc_" plus
		// millis plus ".JPEG".
		phone_file_name=android_id+"_"+(new Date().getTime())+".JPEG";
		file = new File(fileDir.getPath(), phone_file_name);  // 更换文件名称
		HealthDayLog.i("uploadFile", " ====call===" + file.getPath());
		FileOutputStream out = new FileOutputStream(file);
		// 把位图输出到指定的文件中
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			HealthDayLog.i("uploadFile", " compress>>>>> OK");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		HealthDayLog.i("uploadFile", " compress>>>>> OK");
		// 上传文件到服务器
		if (file.exists() && file.length() > 0) {
			RequestParams params = new RequestParams();
			// The file is sent as a multipart part named "uploadfile".
			params.put("uploadfile", file);  // 将文件存入参数
			HealthDayLog.i("uploadFile", " ====post====");
			HttpUtil.post("http://203.0.113.10/apk/v1.9/speedupload.php", params, new AsyncHttpResponseHandler() {
				@Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (responseBody.length > 0) {
						String str = new String(responseBody);
						HealthDayLog.i("uploadFile", " ==onSuccess=====" + str);
						try {
							JSONObject jsonObject = new JSONObject(str);
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								JSONObject jsonObject2 = jsonObject.getJSONObject("data");
								String  headUrl = jsonObject2.getString("url");
								// Exactly one comparison matches the recorded head view; the URL
								// comes from data.url of a status "1" response.
								if(currentHead==iv_head1)headUrl1=headUrl;
								if(currentHead==iv_head2)headUrl2=headUrl;
								if(currentHead==iv_head3)headUrl3=headUrl;
								if(currentHead==iv_head4)headUrl4=headUrl;
								Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_LONG).show();
								mTempUploadPath = str;
								currentHead.setImageBitmap(bitmap);
							} else {
								Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_LONG).show();
								mTempUploadPath = "";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else{
						Toast.makeText(getActivity(),"上传失败", Toast.LENGTH_LONG).show();
						mTempUploadPath = "";
					}
				}
				@Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					Toast.makeText(getActivity(),"上传失败", Toast.LENGTH_LONG).show();
					mTempUploadPath = "";
				}
				@Override public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Percentage of bytes sent, for example 512 of 2048 gives 25.
					int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
					HealthDayLog.i("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
				}
				@Override public void onRetry(int retryNo) {
					// called when request is retried
					super.onRetry(retryNo);
				}
			});
		} else {
			Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_LONG).show();
			mTempUploadPath = null;
		}
	}
	
	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 180 by 180 pixels in JPEG,
	 * written to imageUri rather than returned in the intent; the directory is created first
	 * because the output file lives in it.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);// 输出图片大小
		intent.putExtra("outputY", 180);
		intent.putExtra("outputFormat", "JPEG"); //返回格式
		intent.putExtra("noFaceDetection", true); //去除人脸识别
		// 指定裁剪图片输出uri
		File fileDir = new File(Environment.getExternalStorageDirectory() + FILEDIR);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_REQUEST_CUT); // 裁剪完成后执行onActivityResult方法
	}

	/**
	 * Decode image from uri
	 *
	 * @param uri the uri to the local image
	 * @return Bitmap, or null if the uri cannot be opened
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the Uri cannot be opened or the stream is not a decodable image; the
		// stream is always closed in finally.
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getActivity().getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// sd卡是否存在
	private boolean hasSdcard() {
		// 判断sd卡是否存在
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
