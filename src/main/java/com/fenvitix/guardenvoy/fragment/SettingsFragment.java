/*
 * Builds the account settings screen and the actions behind its rows. onCreateView treats the user
 * as logged in when the stored "userid" and "providerType" preferences are both present. That flag
 * decides which account views show and which rows are enabled. When logged in, cached account data
 * is shown at once and a sync request is posted; its reply is saved and passed back through
 * updateAccountUI, which loads the avatar from external storage or downloads and caches it. The
 * version row posts the version code to an update endpoint and either shows a toast or offers a
 * download through HealthDayService. The fields set in onCreateView are read again by onResume,
 * updateAccountUI and checkUpdate, so those calls rely on onCreateView having run first.
 */
package com.fenvitix.guardenvoy.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.fenvitix.guardenvoy.EnvoyCertificateActivity;
import com.fenvitix.guardenvoy.EnvoyHomeActivity;
import com.fenvitix.guardenvoy.EnvoyOrderListActivity;
import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.HealthDayLog;
import com.fenvitix.guardenvoy.HealthStoreActivity;
import com.fenvitix.guardenvoy.HttpUtil;
import com.fenvitix.guardenvoy.InputApplyDetailsActivity;
import com.fenvitix.guardenvoy.MyAssetsActivity;
import com.fenvitix.guardenvoy.R;
import com.fenvitix.guardenvoy.TrainListActivity;
import com.fenvitix.guardenvoy.Util;
import com.fenvitix.guardenvoy.model.AccountInfo;
import com.fenvitix.guardenvoy.service.HealthDayService;
import com.fenvitix.guardenvoy.wxapi.ShowHtmlActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//我的设置，包括账号信息、证书、培训资料、订单、版本更新和退出
public class SettingsFragment extends BaseFragment {
	/**
	 * Log tag passed to every HealthDayLog call in this fragment.
	 */
	private static final String TAG = "SettingsFragment";
	RelativeLayout mUserInfoRL, mCertificateRL, mTrainingMaterialRL, mMyServiceRL, mVersionLayout;
    RelativeLayout mAppQrcodeLayout, mLogoutLayout,mMyStoreRL;
	RelativeLayout mOrderListRL;
	RelativeLayout rl_service_protrcl;
	ImageView userHeadImg, app_qrcode_img;
	TextView userKickname, userPhone, loginReg;
	/**
	 * Cancelled in onDestroy and in logout, in each case only when it is non-null.
	 */
	RequestHandle mRequestHandle;
	TextView mTipSetTxt;
	/**
	 * Filled from the "userid" preference in onCreateView; updateAccountUI shows this field, not
	 * the AccountInfo it is given, in the phone text view.
	 */
	String accountId = null;
	String accountType = null;

	/**
	 * Decided once in onCreateView and not re-read in onResume, so a login or logout elsewhere
	 * shows only after the view is built again.
	 */
	boolean mLogin = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_settings, null);
		accountId = Util.getPrefKeyValue("userid", null);
		accountType = Util.getPrefKeyValue("providerType", null);

		// Both values must be non-null and non-empty; for example userid "abc" with providerType
		// "" leaves the user logged out.
		if (accountId != null && accountId.length() > 0 && accountType != null && accountType.length() > 0) {
			mLogin = true;
		} else {
			mLogin = false;
		}

		mUserInfoRL = (RelativeLayout) mainView.findViewById(R.id.user_info_rl);
		// This row is not in the enable/disable lists further down, so it stays clickable whether
		// or not the user is logged in.
		mUserInfoRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("STATUS", 1);
				intent.setClass(getActivity(), InputApplyDetailsActivity.class);
				startActivity(intent);
			}
		});
		userKickname = (TextView) mainView.findViewById(R.id.account_username);
		userPhone = (TextView) mainView.findViewById(R.id.account_phone);
		loginReg = (TextView) mainView.findViewById(R.id.account_login_reg);
		userHeadImg = (ImageView) mainView.findViewById(R.id.user_img_head);

		// Renders the locally built AccountInfo first so the header is filled at once;
		// applyInfoSync then replaces it if the server answers with status 0.
		if (mLogin) {
			loginReg.setVisibility(View.GONE);
			userKickname.setVisibility(View.VISIBLE);
			userPhone.setVisibility(View.VISIBLE);
			userHeadImg.setEnabled(true);
			updateAccountUI(new AccountInfo(accountId, accountType));
			applyInfoSync(accountId, accountType);
		} else {
			// INVISIBLE keeps the name and phone views' layout space while they are hidden,
			// whereas the login prompt uses GONE when it is hidden.
			loginReg.setVisibility(View.VISIBLE);
			userKickname.setVisibility(View.INVISIBLE);
			userPhone.setVisibility(View.INVISIBLE);
			userHeadImg.setEnabled(false);
		}

		mCertificateRL = (RelativeLayout) mainView.findViewById(R.id.view_certificate_rl);
		mCertificateRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EnvoyCertificateActivity.class);
				startActivity(intent);
			}
		});
		mTrainingMaterialRL = (RelativeLayout) mainView.findViewById(R.id.training_material_rl);
		mTrainingMaterialRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), TrainListActivity.class);
				startActivity(intent);
			}
		});
		// Bound as a plain View and not stored in rl_service_protrcl; like the store, share and QR
		// rows, it is never disabled.
		View viewprotrcl = mainView.findViewById(R.id.rl_service_protrcl);
		viewprotrcl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ShowHtmlActivity.class);
				intent.putExtra("URL", "http://203.0.113.10/appx/GuardianServiceProtocol.html");
				intent.putExtra("TITLE","服务协议");
				startActivity(intent);
			}
		});
		mMyServiceRL = (RelativeLayout) mainView.findViewById(R.id.my_service);
		mMyServiceRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MyAssetsActivity.class);
				startActivity(intent);
			}
		});
		mOrderListRL = (RelativeLayout) mainView.findViewById(R.id.order_list_rl);
		mOrderListRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), EnvoyOrderListActivity.class);
				startActivity(intent);
			}
		});
		// Order-count badge, shown or hidden by updateOrderTip.
		mTipSetTxt = (TextView) mainView.findViewById(R.id.tip_set);
		mMyStoreRL = (RelativeLayout) mainView.findViewById(R.id.my_store);
		mMyStoreRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), HealthStoreActivity.class);
				startActivity(intent);
			}
		});

        mAppQrcodeLayout = (RelativeLayout) mainView.findViewById(R.id.app_qrcode);
        mAppQrcodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });
        // Tapping the small QR image opens it in a dialog, while tapping the surrounding row opens
        // the share sheet instead.
        app_qrcode_img = (ImageView) mainView.findViewById(R.id.app_qrcode_img);
        app_qrcode_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrcodeDialog();
            }
        });

		mVersionLayout = (RelativeLayout)mainView.findViewById(R.id.version_help);
		TextView mVersionSummaryTxt = (TextView)mainView.findViewById(R.id.version_help_summary);
		// The summary shows versionName, while the update check below sends the integer
		// versionCode.
		mVersionSummaryTxt.setText(getCurrentVersion());
		mVersionLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkUpdate(getCurrentVersionCode());
			}
		});
		mLogoutLayout = (RelativeLayout)mainView.findViewById(R.id.account_exit);
		mLogoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogOutDialog();
			}
		});
		
		// A disabled View does not run its click listener, so logged-out users cannot open these
		// six rows even though the listeners are already attached.
		if (mLogin) {
			mCertificateRL.setEnabled(true);
			mOrderListRL.setEnabled(true);
			mVersionLayout.setEnabled(true);
			mLogoutLayout.setEnabled(true);
			mMyServiceRL.setEnabled(true);
			mTrainingMaterialRL.setEnabled(true);
		}else {
			mCertificateRL.setEnabled(false);
			mOrderListRL.setEnabled(false);
			mVersionLayout.setEnabled(false);
			mLogoutLayout.setEnabled(false);
			mMyServiceRL.setEnabled(false);
			mTrainingMaterialRL.setEnabled(false);
		}

		// checkUpdate sends messages 1 and 2 to this handler, so the version row only works once
		// onCreateView has created it; handling of those messages lives in BaseFragment.
		mHandler = new BaseFragment.MyHandler(getActivity());
		return mainView;
	}

	/**
	 * Shows the avatar from the local cache when possible; with a null head name nothing happens,
	 * and a cached file that fails to decode leaves the image unchanged without a download.
	 */
	private void showAccountHead(AccountInfo accountInfo, ImageView headImageView) {

		String headName = accountInfo.getAccountHeadName();
		if (headName != null) {
			// Same directory that downloadHeadImage writes to, so a later call finds the file if
			// its name matches getAccountHeadName.
			File fileHeadImg = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Watch", headName);
			HealthDayLog.i(TAG,"==showMemberHead=="+fileHeadImg.getPath());
			if (fileHeadImg.exists()) {
				HealthDayLog.i(TAG,"==showMemberHead=exists=");
				Bitmap imgBitmap = Util.getLoacalBitmap(fileHeadImg.getPath());
				if (imgBitmap != null) {
					headImageView.setImageBitmap(imgBitmap);
				}
			} else{
				// 从网络获取图片
				downloadHeadImage(accountInfo.getHead());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG, "onCreate ======>");

	}

	@Override
	public void onResume() {
		super.onResume();
		HealthDayLog.i(TAG, "onResume ====onResume==>");
		// Refreshes the header and the order badge on every resume, so changes made in other
		// activities show when the user returns.
		if (mLogin) {
			updateAccountUI(new AccountInfo(accountId, accountType));
			updateOrderTip();
		}

	}

	public void updateOrderTip() {
		// Reads a static count kept by EnvoyHomeActivity; for example, 3 shows the badge with "3",
		// while 0 or a negative count hides it.
		if (EnvoyHomeActivity.mOrderNum > 0) {
			mTipSetTxt.setVisibility(View.VISIBLE);
			mTipSetTxt.setText(EnvoyHomeActivity.mOrderNum + "");
		} else {
			mTipSetTxt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
		// Stops the tracked request so its callback does not touch the views of a destroyed
		// fragment.
		if(mRequestHandle!=null){
			mRequestHandle.cancel(true);
		}
	}

    /**
     * Sends the version code and reacts to the server reply; while HealthDayService already
     * reports an APK download in progress, it only shows that progress and sends nothing.
     */
    public void checkUpdate(int verCode) {
        HealthDayService hds = HealthDayService.getInstance();
        if (hds != null && hds.isDownloadingApk) {
            hds.justShowProgress();
            return;
        }
        String jsonData = null;
        try {
            JSONObject jsonobj = new JSONObject();
            // Sent as a string, so version code 12 goes out as "12", together with fixed app, type
            // and project fields.
            jsonobj.put("num", String.valueOf(verCode));
            jsonobj.put("app", "android");
            jsonobj.put("type", "envoy");
            jsonobj.put("project", "w11");
            jsonData = jsonobj.toString();
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==checkUpdate ==" + e.toString());
            return;
        }
        StringEntity se = null;
        try {
            // Without a charset argument the library default is used; every value put in the JSON
            // here is ASCII.
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==checkUpdate ==" + e.toString());
            return;
        }

        // Message 1 is queued 800 ms ahead and both callbacks send message 2; what those messages
        // do is decided by BaseFragment's handler.
        mHandler.sendEmptyMessageDelayed(1, 800L);
        HttpUtil.post(getActivity(), "http://app.example/apk/editionupdate.php", se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                mHandler.sendEmptyMessage(2);
                // The reply is cut from its first '['; "[-1]" means no upgrade, and text
                // containing "http" is stripped of [" and "] to get the URL, for example
                // prefix["<url>"] becomes <url>. A reply with no '[' or with neither marker
                // produces no feedback.
                if (responseBody.length > 0) {
                    String recv = new String(responseBody);
                    HealthDayLog.i(TAG, "==checkUpdate == onSuccess====" + recv);
                    if (recv.contains("[")) {
                        int nPos = recv.indexOf("[");
                        recv = recv.substring(nPos);
                        if (recv.contains("[-1]")) {
                            showToast(R.string.latest_version_no_upgrade);
                        } else {
                            if (recv.contains("http")) {
                                String strUrl = recv.replace("[\"", "").replace("\"]", "");
                                showUpdataDialog(strUrl);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=checkUpdate=onFailure====" );
                // Only message 2 is sent on failure, with no toast, so a network error is silent
                // apart from the log.
                mHandler.sendEmptyMessage(2);
            }
        });
    }

	/**
	 * Confirms before placing a call to the service line; ACTION_CALL dials straight away and
	 * needs the CALL_PHONE permission.
	 */
	public void showMyServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.my_service);
		builder.setMessage("是否拨打服务热线？");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

    /**
     * Dialog with no buttons holding only the download QR image, padded 30 px above and below; the
     * user closes it with back or by tapping outside.
     */
    public void showQrcodeDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(getActivity());
        ImageView imgView = new ImageView(getActivity());
        imgView.setImageResource(R.drawable.app_download_qrcode);
        imgView.setPadding(0,30,0,30);
        builer.setView(imgView);
        AlertDialog dialog = builer.create();
        dialog.show();
    }

	/**
	 * Called from an async HTTP callback, so getActivity() may already be null if the fragment has
	 * left; in that case no dialog is shown.
	 */
	public void showUpdataDialog(final String url) {
		Context mContext = getActivity();
		if (mContext != null) {
			AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
			builer.setTitle(R.string.version_upgrade);
			builer.setMessage(R.string.detect_new_version_upgrade);
			builer.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The download runs in HealthDayService; if the service instance is null, OK
					// does nothing.
					HealthDayService hds = HealthDayService.getInstance();
					if (hds != null) {
						hds.downloadNewApk(url);
					}
				}
			});
			// An empty listener is enough, since the dialog closes itself when a button is
			// pressed.
			builer.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builer.create();
			dialog.show();
		}
	}
	
	/**
	 * Returns the installed versionName, or "(unknown)" when the package lookup fails; it needs an
	 * attached activity.
	 */
	private String getCurrentVersion(){
		String version = "(unknown)";
		try {
			version = getActivity().getPackageManager().
						 getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Returns the installed versionCode, or 0 when the package lookup fails; that 0 is then sent
	 * to checkUpdate as "0".
	 */
	public int getCurrentVersionCode(){
		int versionCode = 0;
		try {
			versionCode = getActivity().getPackageManager().
					getPackageInfo(getActivity().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	//退出,注销用户
	public void showLogOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.account_exit);
		builder.setMessage(R.string.account_exit_summary);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

    private void logout() {
        // Order matters here: the service's child-process call runs first, then the request is
        // cancelled, and AppExit(true) ends the app last.
        HealthDayService.checkChildProcess(getActivity(), "0");
        if(mRequestHandle != null){
            mRequestHandle.cancel(true);
        }

        HealthDayApplication.getInstance().AppExit(true);
    }

    /**
     * Fetches the avatar bytes, caches them under external storage when possible, and always shows
     * them in userHeadImg.
     */
    public void downloadHeadImage(final String headPath){
        String url = headPath;
        HealthDayLog.i(TAG,"downloadHeadImage===post==url====="+url);
        HttpUtil.get(url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                HealthDayLog.i(TAG,"downloadHeadImage==onSuccess=====");
                // Writing the cache needs a present SD card with free space and a writable root;
                // otherwise the file step is skipped but the image is still shown.
                if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
                    File sampleDir = Environment.getExternalStorageDirectory();
                    if(sampleDir.canWrite()){
                        File sampleDir1 = new File(sampleDir.getAbsolutePath()+"/Watch");
                        if(!sampleDir1.exists()){
                            sampleDir1.mkdirs();
                        }
                        // Keeps the leading slash, so ".../img/a.jpg" gives "/a.jpg", and
                        // File(dir, "/a.jpg") resolves to dir/a.jpg.
                        String headName = headPath.substring(headPath.lastIndexOf("/"));
                        File fileHeadImg = new File(sampleDir1.getAbsolutePath(), headName);
                        // Write and close errors are only logged, so a failed cache write does not
                        // stop the bitmap from being shown below.
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(fileHeadImg);
                            fileOutputStream.write(binaryData);
                            fileOutputStream.flush();
                        }catch (Exception e) {
                            HealthDayLog.e(TAG,"==downloadHeadImage=="+e.toString());
                        } finally {
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.close();
                                } catch (Exception e) {
                                    HealthDayLog.e(TAG,"==downloadHeadImage=="+e.toString());
                                }
                            }
                        }
                    }
                }
                // Decodes from the downloaded bytes rather than the file; bytes that cannot be
                // decoded give a null bitmap, which clears the image.
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                userHeadImg.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                HealthDayLog.e(TAG,"==downloadHeadImage==onFailure=="+"statusCode"+statusCode);
            }
        });

    }

	private void testSend(){
		String jsonData = null;
		try {
			JSONObject jsonobj = HealthDayApplication.getBaseJson(43);
			JSONObject jsonBody = new JSONObject();
			Util.getPrefKeyValue("use_uid", 0);
			jsonBody.put("title","hello world!");
			jsonBody.put("content","I am comming!");
			jsonobj.put("body",jsonBody);
			jsonData = jsonobj.toString();
			HealthDayLog.i(TAG,"testSend==jsonData===="+jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String recvMsg = new String(responseBody);
						HealthDayLog.i(TAG,"testSend==onSuccess===="+recvMsg);
                        try {
                            JSONObject jObj = new JSONObject(new String(responseBody));
                            jObj.getInt("status");
                        } catch (JSONException e1) {
                            HealthDayLog.e(TAG,"========e1==="+e1.toString());
                        }
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        HealthDayLog.i(TAG,"=testSend=onFailure====" );
					}
				});
	}

	//从服务器同步账号信息
	private void applyInfoSync(final String account,final String type){

		// Only the "use_uid" preference (default 0) goes in the request body; account and type are
		// used only when handling the reply.
		String jsonData = null;
		try {
			JSONObject jsonobj = HealthDayApplication.getBaseJson(75);
			JSONObject jsonBody = new JSONObject();
			int useid = Util.getPrefKeyValue("use_uid", 0);
			jsonBody.put("uid",useid);
			jsonobj.put("body",jsonBody);
			jsonData = jsonobj.toString();
			HealthDayLog.i(TAG,"applyInfoSync==jsonData===="+jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String recvMsg = new String(responseBody);
						HealthDayLog.i(TAG,"applyInfoSync==onSuccess===="+recvMsg);
						try {
							JSONObject jObj = new JSONObject(new String(responseBody));
							int status = jObj.getInt("status");
							// Any status other than 0 is ignored without a message; a reply that
							// does not parse, or has no status or body, is only logged.
							if (status == 0){
								handleSyncResponse(account,type, jObj.getJSONObject("body"));
							}
						} catch (JSONException e1) {
							HealthDayLog.e(TAG,"========e1==="+e1.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,"=applyInfoSync=onFailure====" );
					}
				});
	}

	/**
	 * Builds and saves an AccountInfo from the sync body; all six keys are required, and one
	 * missing or mistyped key shows a toast with no save and no UI update.
	 */
	public void handleSyncResponse(final String account,final String type,JSONObject body) {
		try {
			String realName = body.getString("fullname");
			String photo = body.getString("photo");
			int sex = body.getInt("sex");
			String birthDate = body.getString("birthdate");
			String idNumber = body.getString("idnumber");
			String envoyid = body.getString("envoyid");

			// The provider type is always saved as "phone", whatever type was passed in.
			AccountInfo accountInfo = new AccountInfo(account, "phone");
			accountInfo.setName(realName);
			accountInfo.setSex(sex);
			accountInfo.setHead(photo);
			accountInfo.setIdnumber(idNumber);
			// The same fullname value fills both name and fullname, and updateAccountUI shows it
			// as the display name.
			accountInfo.setFullname(realName);
			accountInfo.setBirthdate(birthDate);
			accountInfo.setEnvoyid(envoyid);
			// The data is saved before the UI refresh, so a later onResume, which rebuilds
			// AccountInfo from the id and type, can show what was synced.
			accountInfo.saveAccountInfo();
			updateAccountUI(accountInfo);
		} catch (JSONException e1) {
			showToast(getString(R.string.data_parsing_exception)+e1.toString());
			HealthDayLog.e(TAG,"========e1==="+e1.toString());
		}
	}

	public void agreeOrder(){
		String jsonData = null;
		try {
			JSONObject jsonobj = HealthDayApplication.getBaseJson(41);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("orderid","010016010088010345");
			jsonBody.put("orderuid",10016);
			jsonBody.put("accept",1);
			jsonobj.put("body",jsonBody);

			jsonData = jsonobj.toString();
			HealthDayLog.i(TAG,"agreeOrder==jsonData===="+jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String recvMsg = new String(responseBody);
						HealthDayLog.i(TAG,"agreeOrder==onSuccess===="+recvMsg);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG,"=agreeOrder=onFailure=="+"statusCode=="+statusCode+"====="+error);
					}
				});
	}

	public void updateAccountUI(AccountInfo accountInfo) {
		// An empty or null name falls back to a placeholder string; the avatar is then resolved
		// through the cache or a download.
		String kname = accountInfo.getName();
		if(kname != null && kname.length()>0){
			userKickname.setText(kname);
		} else {
			userKickname.setText(R.string.unset_kick_name);
		}
		userPhone.setText(accountId);
		showAccountHead(accountInfo,userHeadImg);
	}

    private void showShare() {
        // Fills one share sheet with the app's download-page title, text, link and picture; show
        // opens the platform picker over the current activity.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 标题
        oks.setTitle("守护特使APP");
        // 标题链接
        oks.setTitleUrl("http://app.example/app/envoydownload.php");
        // 分享文本
        oks.setText("孝心从这里开始");
        // 图片的网络路径
        oks.setImageUrl("http://203.0.113.20/apppic/gcse.jpg");
        // 分享链接
        oks.setUrl("http://app.example/app/envoydownload.php");
        // 评论
        oks.setComment("孝心从这里开始");
        // 网站名称
        oks.setSite("守护特使APP");
        // 网站地址
        oks.setSiteUrl("http://app.example/app/envoydownload.php");

        // 启动分享GUI
        oks.show(getActivity());
    }
}
