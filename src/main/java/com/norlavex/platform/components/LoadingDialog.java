/*
 * A progress dialog that inflates its layout lazily, on the first show(). Title, message, cancel
 * flags and the progress-text flag set before then are buffered in fields and applied when the
 * view is built; setters called later update the views directly. The progress TextView goes into a
 * static field so that ProgressHandler, reached through the static progressHandler, can write a
 * percentage into the dialog whose view was built most recently. Every show() also starts a new
 * looping three-frame gear animation on the progress image.
 */
package com.norlavex.platform.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavex.platform.utils.ResourceIds;

public final class LoadingDialog extends Dialog {
	private int progressMode;
	private View progressView;
	private ImageView progressImage;

	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	private boolean showProgressText;
	private String title;
	private String message;
	private int flagMode;
	private Context context;
	/**
	 * Static, so one slot serves every LoadingDialog. Each dialog's first show() overwrites it
	 * with that dialog's text view, and ProgressHandler writes percentages into it.
	 */
	static TextView progressText;

	/**
	 * 用于更新进度百分比文字的Handler
	 */
	private static Handler progressHandler = new ProgressHandler();
	
	/**
	 * 构造器
	 * @param context 上下文
	 */
	public LoadingDialog(Context context) {
		// The dialog style is looked up by resource name at construction.
		super(context, ResourceIds.getStyleId(context, "egls_agp_dialog"));
		// 初始化各属性值
		this.progressMode = 0;
		this.flagMode = 0;
		this.progressView = null;
		// Progress text is visible unless hideProgressText() runs before the first show().
		this.showProgressText = true;
		this.context = context;
	}
	
	/**
	 * 不显示进度百分比
	 */
	public final void hideProgressText() {
		// Read only when show() first builds the view, so calling this afterwards leaves the
		// current view unchanged.
		this.showProgressText = false;
	}
	
	/**
	 * 设置进度对话框中的文字
	 */
	public final void setMessage(String message) {
		this.message = message;
		// Before the first show() the text is only buffered, and show() applies it when it builds
		// the view.
		if (this.progressView == null) {
			return;
		}
		// A null or empty message hides the view (8 = GONE); otherwise it is set and made visible
		// (0 = VISIBLE). show() itself hides only on null, so a buffered "" there gives a visible
		// empty line.
		if (TextUtils.isEmpty(this.message)) {
			((TextView) progressView.findViewById(ResourceIds.getIdId(context, "message"))).setVisibility(8);
		} else {
			((TextView) progressView.findViewById(ResourceIds.getIdId(context, "message"))).setText(this.message);
			((TextView) progressView.findViewById(ResourceIds.getIdId(context, "message"))).setVisibility(0);
		}
	}
	
	/**
	 * 设置进度对话框类型
	 */
	public final void setProgressMode() {
		this.progressMode = 1;
	}

	@Override
	public final void dismiss() {
		super.dismiss();
	}
	
	/**
	 * 设置进度对话框是否可以取消
	 */
	@Override
	public final void setCancelable(boolean cancelable) {
		// Kept in a field so show() can reapply it after installing the content view.
		this.cancelable = cancelable;
		super.setCancelable(this.cancelable);
	}
	
	/**
	 * 设置点击空白区域背景是否可以关闭进度对话框
	 */
	@Override
	public final void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		super.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
	}
	
	/**
	 * 设置对话框的标题
	 */
	@Override
	public final void setTitle(int resId) {
		// The resource string is resolved at once, and then the same buffer-or-apply rule as
		// setMessage follows.
		this.title = (String)this.context.getText(resId);
		if (this.progressView == null) {
			return;
		}
		if (TextUtils.isEmpty(this.title)) {
			((TextView) progressView.findViewById(ResourceIds.getIdId(context, "title"))).setVisibility(8);
		} else {
			((TextView) progressView.findViewById(ResourceIds.getIdId(context, "title"))).setText(this.title);
			((TextView) progressView.findViewById(ResourceIds.getIdId(context, "title"))).setVisibility(0);
		}
	}
	
	/**
	 * 设置进度对话框需要显示的布局
	 */
	@Override
	public final void show() {
		// A null context makes show() do nothing at all, not even display the dialog.
		if (this.context != null) {
			// The view is built once per instance; later show() calls reuse it and go straight to
			// super.show().
			if (this.progressView == null) {
				// 初始化LayoutInflater
				LayoutInflater localLayoutInflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
				// 将布局解析成View
				this.progressView = localLayoutInflater.inflate(ResourceIds.getLayoutId(context, "egls_agp_progress_layout"), null);
				// 设置对话框中加载的View
				addContentView(this.progressView, new ViewGroup.LayoutParams(-1, -2));
				
				progressText = (TextView) this.progressView.findViewById(ResourceIds.getIdId(context, "textProgress"));
				progressImage = (ImageView) this.progressView.findViewById(ResourceIds.getIdId(context, "imageProgress"));
				
				// 4 is INVISIBLE, which keeps the text's space in the layout, unlike GONE.
				if (showProgressText) {
					progressText.setVisibility(0);
				} else {
					progressText.setVisibility(4);
				}

				// A title or message still null at this point is hidden with GONE.
				if (this.title != null) {
					((TextView) this.progressView.findViewById(ResourceIds.getIdId(context, "title"))).setText(this.title);
				} else {
					((TextView) this.progressView.findViewById(ResourceIds.getIdId(context, "title"))).setVisibility(8);
				}
				
				if (this.message != null) {
					((TextView) this.progressView.findViewById(ResourceIds.getIdId(context, "message"))).setText(this.message);
				} else {
					((TextView) this.progressView.findViewById(ResourceIds.getIdId(context, "message"))).setVisibility(8);
				}
				
				// Reapplies the buffered cancel flags to the dialog.
				setCancelable(this.cancelable);
				setCanceledOnTouchOutside(this.canceledOnTouchOutside);
				setContentView(this.progressView);
			}
			
			super.show();
			
			// Each show() builds a fresh AnimationDrawable of three 50 ms frames, a 150 ms cycle
			// that repeats because one-shot is turned off.
			if (progressImage != null) {
				AnimationDrawable localAnimationDrawable = new AnimationDrawable();
				// 添加帧
				localAnimationDrawable.addFrame(this.context.getResources().getDrawable(ResourceIds.getDrawableId(context, "egls_agp_progress_gear_001")), 50);
				localAnimationDrawable.addFrame(this.context.getResources().getDrawable(ResourceIds.getDrawableId(context, "egls_agp_progress_gear_002")), 50);
				localAnimationDrawable.addFrame(this.context.getResources().getDrawable(ResourceIds.getDrawableId(context, "egls_agp_progress_gear_003")), 50);
				// 设置为背景并循环播放
				progressImage.setBackgroundDrawable(localAnimationDrawable);
				localAnimationDrawable.setOneShot(false);
				// 启动帧动画
				localAnimationDrawable.start();
			}
		}
	}
	
} // CLASS::LoadingDialog
