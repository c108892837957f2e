/*
 * Shows a share panel for one item read from the launching intent (title, text, image path, link),
 * with a button for each share channel that AGSHelper reports as enabled. A tapped channel button
 * carries its AGSGlobal share type as a tag, and doShare hands the item to the matching AGSHelper
 * share method; WeChat first asks in a dialog which of two targets to use. Results coming back
 * from other apps arrive through onActivityResult, onNewIntent and onResponse, and are passed to
 * the helpers or to the static AGSHelper.onAGSShareCallback. A save button copies the image into
 * the system media store on a worker thread, once per activity instance unless that save fails.
 */
package com.norlavex.socialization.performance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlavex.socialization.components.AGSGlobal;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSResUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.io.File;
import java.io.OutputStream;

/**
 * 分享窗口对应的Activity.
 */
public class AGSShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {

	/**
	 * Set to this activity in getData; the save thread and its toasts use it as their context.
	 */
	private Activity me;
	private int ibCloseId, ibSaveId;
	private ImageButton btnDoShare, btnWXShare, btnWBShare, btnFBShare, btnLNShare, btnTWShare, btnNVShare, ibQQShare;
	private ImageButton ibClose, ibSave;
	private ImageView imgOverView;

	/**
	 * Holds the share type of the last tapped channel; onClick writes it and passes it straight to
	 * doShare.
	 */
	private int focusIndex = 0;
	/** 此次分享的标题 */
	private String title = "";
	/** 此次分享的内容 */
	private String content = "";
	/** 此次分享的图片文件地址 */
	private String fileAddress = "";
	/** 此次分享的网页地址 */
	private String contentUrl = "";

	/** 是否已保存個图片 */
	private boolean isSaved = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getData must run before initViews, because initViews reads fileAddress to choose the
		// preview image.
		getData();

		setContentView(AGSResUtil.getLayoutId(this, "egls_ags_share_layout"));
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		overridePendingTransition(0, 0);        //去掉切换时的原有效果。
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is handed to both the Facebook and the Tencent helper, and requestCode is
		// not checked here.
		AGSHelper.getInstance().getAGSFacebookHelper().onActivityResult(requestCode, resultCode, data);
		AGSHelper.getInstance().getAGSTencentHelper().onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        //来接收微博客户端返回的数据
        AGSHelper.getInstance().getAGSWeiboHelper().onNewIntent(intent, this);
    }

    /**
     * 新浪微博的回调
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // A null response is ignored, so no callback fires.
        if (baseResponse == null) {
            return;
        }
        // Codes 0, 1 and 2 are passed on unchanged as the callback status, tagged as a Weibo
        // share; any other code reports nothing.
        switch (baseResponse.errCode) {
            case 0:
            	if(AGSHelper.onAGSShareCallback != null){
            		AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WB, 0, baseResponse.errMsg);
            	}
                break;
            case 1:
            	if(AGSHelper.onAGSShareCallback != null){
            		AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WB, 1, baseResponse.errMsg);
            	}
                break;
            case 2:
            	if(AGSHelper.onAGSShareCallback != null){
            		AGSHelper.onAGSShareCallback.onShare(AGSGlobal.TYPE_SHARE_WB, 2, baseResponse.errMsg);
            	}
                break;
        }
    }

	/**
	 * onclick事件处理函数
	 */
	@Override
	public void onClick(View v) {

		// Channel buttons carry a boxed share type set in initViews, whose string form parseInt
		// turns back into the int for doShare. Views with no tag go on to the id checks below.
		if (v.getTag() != null && v.getTag().toString().length() > 0) {
			focusIndex = Integer.parseInt(v.getTag().toString());
			
			doShare(focusIndex);
		} else {
			if (v.getId() == ibCloseId) {
				// 关闭本窗口
				finish();
			}else if(v.getId() == ibSaveId){
				// 保存图片(如果為第一次保存)
				if(isSaved){
					// The image was already saved by this activity instance, so only a toast is
					// shown and no second copy is written.
					me.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(me, getString(AGSResUtil.getStringId(me, "egls_ags_share_save_image_done")), Toast.LENGTH_SHORT).show();
						}
					});
				}else{
					// The flag is set before the worker thread starts, so a second tap during the
					// write does not start another save. A failed save sets it back to false.
					isSaved = true;
					
					new Thread(){
						public void run() {
							try {
								// The target folder sits under the external storage root, and
								// mkdir creates only this last level.
								File appDir = new File(Environment.getExternalStorageDirectory(), "SHARE_IMAGE_EGLS");
								if (!appDir.exists()) {
									appDir.mkdir();
								}

								// One timestamp serves as the file name and as all three date
								// columns.
								long currentTime = System.currentTimeMillis();
								
								String fileName = currentTime + ".jpg";
								File file = new File(appDir, fileName);

								// The image at the shared path is decoded and then recompressed
								// below, rather than having its bytes copied.
								Bitmap bmp = BitmapFactory.decodeFile(fileAddress);
								
								long dateTaken = currentTime;
						        // DATE_TAKEN is stored in milliseconds, but DATE_ADDED and
						        // DATE_MODIFIED are in seconds. For example, 12345 ms becomes 12 s
						        // through integer division.
						        long dateSeconds = dateTaken / 1000;
						        
								ContentValues values = new ContentValues();
								ContentResolver resolver = me.getContentResolver();
								// From Android 10 (API 29) the media store picks the file itself and
								// refuses a given path.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
									values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
								}
								values.put(MediaStore.Images.Media.TITLE, file.getName());
								values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
								values.put(MediaStore.Images.Media.DATE_TAKEN, currentTime);
								values.put(MediaStore.Images.Media.DATE_ADDED, dateSeconds);
								values.put(MediaStore.Images.Media.DATE_MODIFIED, dateSeconds);
								values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
								values.put(MediaStore.Images.Media.WIDTH, bmp.getWidth());
								values.put(MediaStore.Images.Media.HEIGHT, bmp.getHeight());

								
								// insert creates the media row and returns its content Uri, and
								// the image bytes are then written through that Uri rather than to
								// the File directly.
								Uri url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
								OutputStream out = resolver.openOutputStream(url);  
								
								// Writes JPEG at quality 100, the maximum, whatever the source
								// format was.
								bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.flush();  
								out.close();
								
								// values is cleared so that the update sets only SIZE and leaves
								// the other columns as they were inserted.
								values.clear();  
								values.put(MediaStore.MediaColumns.SIZE, file.length());  
								resolver.update(url, values, null, null);

								// Toasts must be shown on the UI thread, so this worker posts them
								// through runOnUiThread.
								me.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(me, getString(AGSResUtil.getStringId(me, "egls_ags_share_save_image_success")), Toast.LENGTH_SHORT).show();
									}
								});

							}catch(Exception ex){
								ex.printStackTrace();
								// Resetting the flag lets the user tap save again after any
								// exception in the steps above.
								isSaved = false;
								
								me.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(me, getString(AGSResUtil.getStringId(me, "egls_ags_share_save_image_fail")), Toast.LENGTH_SHORT).show();
									}
								});
							}
						};
					}.start();
				}
			}
		}
	}

	/**
	 * 调用各分享组件, 执行分享.
	 * 
	 * @param type
	 *            分享的类型
	 */
	private void doShare(int type) {
		AGSDebugUtil.logPrint("doShare():index = " + type);

		// A type not listed here is ignored without feedback.
		switch (type) {
		case AGSGlobal.TYPE_SHARE_WB:
			AGSHelper.getInstance().wbShare(this, title, content, fileAddress, contentUrl);
			break;
			
		case AGSGlobal.TYPE_SHARE_WX:
			// 首先进行一次选择, 是分享给微信朋友还是微信朋友圈
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			// show() comes before setContentView so that the custom layout replaces the dialog's
			// own content after it has been built.
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(AGSResUtil.getLayoutId(this, "egls_ass_dialog_weixin_type_layout"));
			
			//分享到朋友圈
			window.findViewById(AGSResUtil.getId(this, "btn_egls_wx_pyq")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last argument is true for this button and false for the other one, and
					// that is how wxShare tells the two targets apart.
					AGSHelper.getInstance().wxShare(AGSShareActivity.this, title, content, fileAddress, contentUrl, true);
					// The dialog closes only after wxShare has been called.
					alertDialog.dismiss();
				}
			});
			
			//分享到通讯录
			window.findViewById(AGSResUtil.getId(this, "btn_egls_wx_txl")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AGSHelper.getInstance().wxShare(AGSShareActivity.this, title, content, fileAddress, contentUrl, false);
					alertDialog.dismiss();
				}
			});
			
			break;
			
		case AGSGlobal.TYPE_SHARE_FB:
			AGSHelper.getInstance().fbShare(this, title, content, fileAddress, contentUrl);
			break;
			
		case AGSGlobal.TYPE_SHARE_TW:
			AGSHelper.getInstance().twShare(this, title, content, fileAddress, contentUrl);
			break;
			
		case AGSGlobal.TYPE_SHARE_LN:
			AGSHelper.getInstance().lnShare(this, title, content, fileAddress, contentUrl);
			break;
		
		case AGSGlobal.TYPE_SHARE_NV:
			AGSHelper.getInstance().nvShare(this, title, content, fileAddress, contentUrl);
			break;
			
		case AGSGlobal.TYPE_SHARE_QQ:
			AGSHelper.getInstance().qqShare(this, title, content, fileAddress, contentUrl);
			break;
		}
	}

	/**
	 * 各ViewId的初始化
	 * <br>调用统一接口, 判断是否开启了该功能选项. 如果有, 则打开; 否则关闭
	 */
	private void initViews() {

		// Ids are looked up by name at runtime through AGSResUtil. The close and save ids are kept
		// in fields so that onClick can compare against them.
		ibCloseId = AGSResUtil.getId(this, "ibClose");
		ibClose = (ImageButton) findViewById(ibCloseId);
		ibClose.setOnClickListener(this);
		
		ibSaveId = AGSResUtil.getId(this, "ibSave");
		ibSave = (ImageButton) findViewById(ibSaveId);
		ibSave.setOnClickListener(this);
		
		btnDoShare = (ImageButton) findViewById(AGSResUtil.getId(this, "ibDoShare"));
		btnDoShare.setOnClickListener(this);
		
		/** 微信分享 */
		btnWXShare = (ImageButton) findViewById(AGSResUtil.getId(this, "ibWXShare"));
		// setTag boxes the AGSGlobal constant, and onClick parses its string form back into an
		// int.
		btnWXShare.setTag(AGSGlobal.TYPE_SHARE_WX);
		btnWXShare.setOnClickListener(this);
		// A channel is shown only when both its isOpen check and its getStatus check return true;
		// otherwise GONE also frees its space in the layout.
		if(AGSHelper.getInstance().isOpenWechatShare() && AGSHelper.getInstance().getStatusWeiXin(this)){
			btnWXShare.setVisibility(View.VISIBLE);
		}else{
			btnWXShare.setVisibility(View.GONE);
		}

		/** 微博分享 */
		btnWBShare = (ImageButton) findViewById(AGSResUtil.getId(this, "ibWBShare"));
		btnWBShare.setTag(AGSGlobal.TYPE_SHARE_WB);
		btnWBShare.setOnClickListener(this);
		if(AGSHelper.getInstance().isOpenWeiboShare() && AGSHelper.getInstance().getStatusWeiBo(this)){
			btnWBShare.setVisibility(View.VISIBLE);
		}else{
			btnWBShare.setVisibility(View.GONE);
		}
		
		/** facebook分享 */
		btnFBShare = (ImageButton) findViewById(AGSResUtil.getId(this, "ibFBShare"));
		btnFBShare.setTag(AGSGlobal.TYPE_SHARE_FB);
		btnFBShare.setOnClickListener(this);
		if(AGSHelper.getInstance().isOpenFacebookShare() && AGSHelper.getInstance().getStatusFacebook(this)){
			btnFBShare.setVisibility(View.VISIBLE);
		}else{
			btnFBShare.setVisibility(View.GONE);
		}
		
		/** Line分享 */
		btnLNShare = (ImageButton) findViewById(AGSResUtil.getId(this, "ibLNShare"));
		btnLNShare.setTag(AGSGlobal.TYPE_SHARE_LN);
		btnLNShare.setOnClickListener(this);
		// Line is gated only by its enabled switch, with no status check.
		if(AGSHelper.getInstance().isOpenLineShare()){
			btnLNShare.setVisibility(View.VISIBLE);
		}else{
			btnLNShare.setVisibility(View.GONE);
		}
		
		/** Twitter分享 */
		btnTWShare = (ImageButton) findViewById(AGSResUtil.getId(this, "ibTWShare"));
		btnTWShare.setTag(AGSGlobal.TYPE_SHARE_TW);
		btnTWShare.setOnClickListener(this);
		if(AGSHelper.getInstance().isOpenTwitterShare() && AGSHelper.getInstance().getStatusTwitter(this)){
			btnTWShare.setVisibility(View.VISIBLE);
		}else{
			btnTWShare.setVisibility(View.GONE);
		}

		/** naver cafe分享 */
		btnNVShare = (ImageButton) findViewById(AGSResUtil.getId(this, "ibNVShare"));
		btnNVShare.setTag(AGSGlobal.TYPE_SHARE_NV);
		btnNVShare.setOnClickListener(this);
		if(AGSHelper.getInstance().isOpenNaverCafeShare() && AGSHelper.getInstance().getStatusNaverCafe(this)){
			btnNVShare.setVisibility(View.VISIBLE);
		}else{
			btnNVShare.setVisibility(View.GONE);
		}

		/** 腾讯QQ分享 */
		ibQQShare = (ImageButton) findViewById(AGSResUtil.getId(this, "ibQQShare"));
		ibQQShare.setTag(AGSGlobal.TYPE_SHARE_QQ);
		ibQQShare.setOnClickListener(this);
		if(AGSHelper.getInstance().isOpenQQShare() && AGSHelper.getInstance().getStatusTencent(this)){
			ibQQShare.setVisibility(View.VISIBLE);
		}else{
			ibQQShare.setVisibility(View.GONE);
		}

		// The preview shows the shared file when the path names an existing regular file, and the
		// bundled default drawable otherwise. getData has already turned an empty or "null" path
		// into null.
		imgOverView = (ImageView) findViewById(AGSResUtil.getId(this, "imgOverView"));
		if(fileAddress != null && fileAddress.length() > 0){
			File file = new File(fileAddress);
			if(file.exists() && file.isFile()){
				Bitmap bitmap = BitmapFactory.decodeFile(fileAddress);
				// setBackground exists from API 16 onward; older versions use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imgOverView.setBackground(new BitmapDrawable(this.getResources(), bitmap));
				} else {
					imgOverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
				imgOverView.setVisibility(View.VISIBLE);
				// The same bitmap is set as both background and image.
				imgOverView.setImageBitmap(bitmap);
				imgOverView.invalidate();
			}else{
				// A path that does not point to an existing regular file falls back to the default
				// preview.
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), AGSResUtil.getDrawableId(this, "egls_ass_overview"));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					imgOverView.setBackground(new BitmapDrawable(this.getResources(), bitmap));
				} else {
					imgOverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
				imgOverView.setVisibility(View.VISIBLE);
				imgOverView.setImageBitmap(bitmap);
				imgOverView.invalidate();
			}
		}else{
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), AGSResUtil.getDrawableId(this, "egls_ass_overview"));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				imgOverView.setBackground(new BitmapDrawable(this.getResources(), bitmap));
			} else {
				imgOverView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
			imgOverView.setVisibility(View.VISIBLE);
			imgOverView.setImageBitmap(bitmap);
			imgOverView.invalidate();
		}
	}

	/**
	 * 取得此次分享的内容
	 */
	private void getData() {

		me = AGSShareActivity.this;

		// The saved flag is reset on each create, so a recreated activity can save again.
		isSaved = false;
		
		// title is kept exactly as given, even when null; the three fields below are normalized.
		title = getIntent().getStringExtra("title");

		content = getIntent().getStringExtra("content");
		// Missing, empty or literal "null" text all become null, so later code sees a single form
		// of "no value".
		if (content == null || content.length() == 0 || content.equals("null")) {
			content = null;
		}

		fileAddress = getIntent().getStringExtra("fileAddress");
		if (fileAddress == null|| fileAddress.length() == 0 || fileAddress.equals("null")) {
			fileAddress = null;
		}

		contentUrl = getIntent().getStringExtra("contentUrl");
		if (contentUrl == null|| contentUrl.length() == 0 || contentUrl.equals("null")) {
			contentUrl = null;
		}
	}

}
