/*
 * Edits the current user's profile: it shows the values passed in the launch extras, lets the user
 * replace the head image and nickname, and saves the changes. A new head image goes through
 * gallery or camera, then a crop, is written to temp.jpg and uploaded on a worker thread, which
 * leaves the returned id in attach_media. The nickname is changed in DataUpdateActivity, whose
 * result replaces bundle. The title's right button sends the image id, and the new name when it
 * differs from nicknameOld, on another worker thread. DataEditHandler then reports the outcome,
 * updates the cached nickname, sets the result code and finishes.
 */
package com.quarizo.microinfo.microblog.appview.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarizo.microinfo.R;
import com.quarizo.microinfo.base.BaseActivity;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.protocol.ProtocolCommon;
import com.quarizo.microinfo.utils.Constant;
import com.quarizo.microinfo.utils.GetImageUtil;
import com.quarizo.microinfo.utils.Utils;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料编辑
 */
public class DataEditActivity extends BaseActivity {

	/**
	 * Together with GetImageName it spells the path that the upload thread builds by hand.
	 */
	public static final String GetImageAddress = "/PGK/Camera/";// 头像地址
	private static final String GetImageName = "temp.jpg";// 头像名称
	/**
	 * Request code for the crop step; 3021 and 3022 below are those of gallery and camera.
	 */
	private static final int ZOOM_PICTURE_WITH_DATA = 3023;
	/**
	 * Static, so the cropped bitmap outlives this activity instance; it is set from the crop
	 * result and cleared after a nickname edit.
	 */
	public static Bitmap showBitmap = null;

	/**
	 * Blocks a second save while one is in flight; the save thread clears it and DataEditHandler
	 * sets it back.
	 */
	private boolean executeUpdate = true;// 设置执行更新判断

	private RelativeLayout headportraitLayout;
	private RelativeLayout authenticationLayout;
	private RelativeLayout addressLayout;
	private RelativeLayout introduceLayout;
	private ImageView headportrait;
	private TextView authenticationContent;
	private TextView addressContent;
	private TextView introduceContent;
	private Intent GetImageIntent;

	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	public static final int CAMERA_WITH_DATA = 3022;

	/**
	 * Id returned by the image upload, null until one succeeds; the save sends it when non-null.
	 */
	private String attach_media;// 获取图片的ID
	private String nickname;
	private String aboutMe;
	/**
	 * Launch extras, later replaced by the extras returned from DataUpdateActivity; the save reads
	 * nickname and nicknameOld from it, and the click handlers assume it is non-null.
	 */
	private Bundle bundle;

	public DataEditActivity() {
		setLayoutResID(R.layout.data_edit);
	}

	@Override
	public void initListener() {
		authenticationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		// 点击修改头像
		headportraitLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				GetImageIntent = null;// 获取图片意图为空
				final CharSequence[] items = { "手机相册", "相机拍摄" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DataEditActivity.this);
				builder.setTitle("选择图片");
				builder.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						// 如果选择相册
						switch (item) {
						case 0:
							GetImageIntent = GetImageUtil
									.doPickPhotoFromGallery();
							startActivityForResult(GetImageIntent,
									PHOTO_PICKED_WITH_DATA);
							break;

						// 如果选择相机
						case 1:
							// 判断SDCard是否就绪
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								GetImageIntent = GetImageUtil.doTakePhoto();
								startActivityForResult(GetImageIntent,
										CAMERA_WITH_DATA);
							} else
								showToast("没有SD卡");
							break;
						}
					}
				});
				builder.create().show();
			}
		});
		// This replaces the empty listener set above, since a view holds one click listener; it
		// opens DataUpdateActivity with type 2 added to bundle.
		authenticationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				intent.setClass(getApplicationContext(),
						DataUpdateActivity.class);
				// Request code 0 has no case in onActivityResult; only the result code 3 branch
				// handles the reply.
				startActivityForResult(intent, 0);
			}
		});
		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		introduceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		titleRightBtn.setOnClickListener(new View.OnClickListener() {
			JSONObject resultData;
			JSONObject resultImageData;
			// Created with the listener, so its messages run on the thread that ran initListener.
			DataEditHandler deh = new DataEditHandler();
			boolean result = false;

			@Override
			public void onClick(View arg0) {
				new Thread() {
					@Override
					public void run() {
						// Checked and cleared inside the worker thread; a tap while a save is
						// running starts a thread that does nothing.
						if (executeUpdate) {
							executeUpdate = false;
							Message m = new Message();
							Bundle b = new Bundle();
							int modificationNumber = 0;
							// The head image is sent when the earlier upload returned an id (a later
							// nickname edit clears showBitmap, not the upload).
							if (attach_media != null) {
								modificationNumber++;
								resultImageData = ProtocolCommon.getInstance()
										.uploadHeadImage(Constant.CMD_MY_DATA_HEAD_SAVE, attach_media);
								// Any non-null response counts as success; its content is not
								// read.
								if (resultImageData != null) {
									b.putBoolean("faceResult", true);
								} else {
									b.putBoolean("faceResult", false);
								}
								resultImageData = null;
							}
							// Needs both nicknameOld and nickname in bundle; equal names skip the
							// name request.
							if (!bundle.getString("nicknameOld").equals(
									bundle.getString("nickname"))) {
								modificationNumber++;
								resultData = ProtocolCommon.getInstance()
										.dataEdit(bundle.getString("nickname"));
								// A JSONException leaves result false, so the name change is
								// reported as failed.
								try {
									result = resultData.getBoolean("result");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (result) {
									b.putBoolean("nameResult", result);
									b.putString("nickname",
											bundle.getString("nickname"));
								} else {
									b.putBoolean("nameResult", false);
								}
								// Reset because result is a field of the listener and would
								// otherwise carry into the next save.
								result = false;
							}
							b.putInt("modificationNumber", modificationNumber);
							m.setData(b);
							deh.sendMessage(m);
						}
					}
				}.start();
			}

			class DataEditHandler extends Handler {
				/**
				 * Missing Bundle keys read as false, so an untried change counts as failed. For
				 * example, when only the nickname changed and the server answered result true,
				 * modificationNumber is 1, faceResult false and nameResult true, which gives the
				 * name toast, a cached nickname update and RESULT_FIRST_USER + 1.
				 */
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bundle b = msg.getData();
					int modificationNumber = b.getInt("modificationNumber");
					boolean faceResult = b.getBoolean("faceResult");
					boolean nameResult = b.getBoolean("nameResult");
					boolean result = false;
					// With modificationNumber 0 no case matches, so result stays false and
					// RESULT_FIRST_USER is set.
					switch (modificationNumber) {
					case 1:
						result = true;
						if (faceResult) {
							showToast(R.string.face_modification_succeed);
						} else if (nameResult) {
							showToast(R.string.name_modification_succeed);
							DataCache.getInstance().user
									.setNickname(bundle.getString("nickname"));
						} else {
							result = false;
							showToast(R.string.modification_fail);
						}
						break;
					// In case 2 a partial success still sets result true, and the toast names the
					// part that failed.
					case 2:
						result = true;
						if (faceResult && nameResult) {
							showToast(R.string.face_name_modification_succeed);
							DataCache.getInstance().user
									.setNickname(bundle.getString("nickname"));
						} else if (faceResult) {
							showToast(R.string.name_modification_fail);
						} else if (nameResult) {
							showToast(R.string.face_modification_fail);
						} else {
							result = false;
							showToast(R.string.face_modification_fail);
						}
						break;
					}
					executeUpdate = true;
					// Two result codes separate a save with at least one success from failure or
					// no change.
					if (result) {
						setResult(Activity.RESULT_FIRST_USER + 1);
					} else {
						setResult(Activity.RESULT_FIRST_USER);
					}
					finish();
				}
			};
		});
	}

	@Override
	public void initView() {
		headportraitLayout = (RelativeLayout) this
				.findViewById(R.id.data_edit_layout_personal);
		headportrait = (ImageView) this
				.findViewById(R.id.data_edit_image_headportrait);
		authenticationLayout = (RelativeLayout) this
				.findViewById(R.id.data_edit_layout_authentication);
		authenticationContent = (TextView) this
				.findViewById(R.id.data_edit_text_authentication_content);
		addressLayout = (RelativeLayout) this
				.findViewById(R.id.data_edit_layout_address);
		addressContent = (TextView) this
				.findViewById(R.id.data_edit_text_address_content);
		introduceLayout = (RelativeLayout) this
				.findViewById(R.id.data_edit_layout_introduce);
		introduceContent = (TextView) this
				.findViewById(R.id.data_edit_text_introduce_content);

	}

	@Override
	public void onCreateBody() {
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setBackgroundResource(R.drawable.data_edit_complete);

		titleText.setText(R.string.date_edit);
		bundle = getIntent().getExtras();
		setVlaue();

	}

	public void setVlaue() {
		if (bundle != null) {

			headportrait.setImageBitmap(Utils.returnLocalBitMap(this,
					Utils.getUrl(bundle.getString("avatar"))));
			nickname = bundle.getString("nickname");
			authenticationContent.setText(nickname);
			addressContent.setText(bundle.getString("address"));
			aboutMe = bundle.getString("aboutMe");
			// aboutMe is shown only when non-empty and not the literal text "null"; otherwise the
			// layout's text stays.
			if (StringUtils.isNotEmpty(aboutMe) && !aboutMe.equals("null")) {
				introduceContent.setText(aboutMe);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("A", "requestCode:" + requestCode + "\tresultCode:" + resultCode);
		// Results without data, such as a cancelled pick, are ignored entirely, including the
		// result code 3 branch.
		if (data != null) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
			case CAMERA_WITH_DATA: {
				// Gallery and camera results both go to the crop step, whose result carries the
				// bitmap under the extra "data".
				GetImageIntent = GetImageUtil.startPhotoCrop(data.getData());
				startActivityForResult(GetImageIntent, ZOOM_PICTURE_WITH_DATA);
				break;
			}
			case ZOOM_PICTURE_WITH_DATA: {
				Bundle extras = data.getExtras();
				if (extras != null) {
					showBitmap = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					showBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				}
				break;
			}
			}

			// Result code 3 is the reply from DataUpdateActivity: its extras replace bundle, the
			// new nickname is shown, and showBitmap is cleared so no image upload starts below.
			if (resultCode ==3 ){
					bundle = data.getExtras();
					 nickname = bundle.getString("nickname");
					 authenticationContent.setText(nickname);
					 showBitmap=null;
			}
			// A non-null bitmap is saved as temp.jpg and uploaded; the upload thread reads that
			// file back from external storage.
			if (showBitmap != null) {
				GetImageUtil.saveImage(GetImageName, showBitmap);
				final ImageUploadHandler inHandler = new ImageUploadHandler();
				showToast(R.string.loading_head_on);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message m = new Message();
						Bundle b = new Bundle();
						String path = Environment.getExternalStorageDirectory()
								+ "/PGK/Camera/temp.jpg";
						String descript = "temp.jpg";
						// Written on this worker thread and read later by the save button's
						// thread.
						attach_media = ProtocolCommon.getInstance()
								.uploadImage(Constant.CMD_MY_DATA_HEAD_UPLOAD, path, descript);
						b.putString("attach_media", attach_media);
						m.setData(b);
						inHandler.sendMessage(m);
					}
				}).start();
			}
		}
	}

	/**
	 * Runs on the thread that ran onActivityResult; a non-null id means the upload worked, and the
	 * cropped bitmap is then shown as the new head image.
	 */
	class ImageUploadHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object obj = msg.getData().get("attach_media");
			if (obj != null) {
				headportrait.setImageBitmap(showBitmap);
				DataEditActivity.this.showToast(R.string.loading_head_success);
			} else {
				DataEditActivity.this.showToast(R.string.loading_head_fail);
			}
		}
	}
}
