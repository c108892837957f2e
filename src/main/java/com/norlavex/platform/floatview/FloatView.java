/*
 * Shows a draggable floating icon and its menu as overlay windows through WindowManager. init sets
 * up the shared window state once: screen size, display metrics, layout params for both windows,
 * the position saved in the player config, and the inflated layouts with their listeners. show
 * adds the icon window and hide removes it, plus the menu window when it is open; savePoint writes
 * the current position back to the config. Most fields are static and shared with
 * FloatTouchListener and FloatViewHandler. The view fields of an instance, such as menuLeftLayout,
 * are set only by the instance whose init finds iconLayoutParams still null.
 */
package com.norlavex.platform.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.database.AgpDatabaseManager;
import com.norlavex.platform.utils.LocalStorageUtil;
import com.norlavex.platform.utils.ResourceIds;
import com.norlavex.platform.components.AGPLogger;

public final class FloatView {
	
	static WindowManager windowManager = null; // WindowManager 对象
	static WindowManager.LayoutParams iconLayoutParams = null; // 图标窗口布局属性对象
	static WindowManager.LayoutParams menuLayoutParams = null; // 菜单窗口布局属性对象
	static ImageView iconImageView = null; // 图标组件
	
	/**
	 * This down point is the origin for the 20-pixel drag threshold in FloatTouchListener.
	 */
	int touchDownX = 0; // 触碰事件按下 X
	int touchDownY = 0; // 触碰事件按下 Y
	/**
	 * This is the finger's distance from the icon's top-left at touch-down, subtracted while
	 * dragging.
	 */
	int grabOffsetX = 0; // 偏移 X
	int grabOffsetY = 0; // 偏移 Y
	
	/**
	 * In the shown code, mode 3 uses inline menu layouts inside the icon window, and other modes
	 * add menuLayout as its own window. init always resets it to 0.
	 */
	static int menuMode = 0; // 菜单样式
	/**
	 * This is the icon's untucked top-left in pixels. The handler may place the window half a
	 * width beyond it without changing it.
	 */
	static int moveToX = 0; // 移动到 X
	static int moveToY = 0; // 移动到 Y
	static int screenWidth = 0; // 手机屏幕宽度
	static int screenHeight = 0; // 手机屏幕高度

	/**
	 * This is the menu window's offset to the right of the icon when docked left.
	 */
	static int menuWidthDp = 36; // 悬浮框宽度DP
	private static int iconSizeDp = 42; // 图标尺寸DP
	/**
	 * This is the menu window's offset to the left of the icon when docked right.
	 */
	static int menuLeftWidthDp = 88; // 悬浮框移动宽度DP

	static boolean menuShown = false; // 判断菜单是否开启
	static boolean dockedLeft = true; // 判断按钮所在位置, true-左, false-右
	
	static Handler handler = null; // handler ：触发消息
	
	static DisplayMetrics displayMetrics = null; // 显示器信息对象
	
	AgpDatabaseManager databaseManager = null; // 数据库管理类
	
	/**
	 * This flag keeps show from adding the icon window twice and lets hide know whether there is
	 * anything to remove.
	 */
	private boolean added = false; // 判断悬浮框是否增加
	
	static LinearLayout iconLayout = null; // 图标布局组件
	
	static LinearLayout menuLayout = null; // 菜单布局组件
	LinearLayout menuContentLayout = null; // 菜单内容布局组件
	
	private static View.OnTouchListener touchListener = null; // 触碰监听器

	private TextView userCenterText = null; // 用户中心文本信息组件
	
	LinearLayout iconBackgroundLayout = null; // 图标背景布局组件
	LinearLayout menuLeftLayout = null; // 菜单左布局组件
	LinearLayout menuRightLayout = null; // 菜单右布局组件
	
	/**
	 * This flag is true only between a touch-down on the icon and a drag or release.
	 */
	boolean touchingIcon = false; // 判断图标事件

	static {
		// The no-argument Handler constructor binds to the Looper of the thread that loads this
		// class, so that thread needs a Looper.
		handler = new FloatViewHandler();
	}
	
	/**
	 * 更新屏幕尺寸
	 */
	public static void updateScreenSize() {
		// Both branches store the size in pixels; the size bounds dragging and decides the dock
		// side.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			windowManager.getDefaultDisplay().getRealSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = windowManager.getDefaultDisplay().getWidth();
			screenHeight = windowManager.getDefaultDisplay().getHeight();
		}
	}
	
	/**
	 * 设置参数的位置信息
	 * @param params WindowManager.LayoutParams
	 * @param x X
	 * @param y Y
	 */
	static void setParamsPosition(WindowManager.LayoutParams params, int x, int y) {
		// This only changes the params. The caller must still pass them to addView or
		// updateViewLayout for the window to move.
		params.x = x;
		params.y = y;
	}
	
	/**
	 * 保存移动坐标
	 */
	public static void savePoint() {
		AGPLogger.debug("[AGPFloatView][savePoint():moveToX = " + moveToX + "]");
		AGPLogger.debug("[AGPFloatView][savePoint():moveToY = " + moveToY + "]");
		// The position is stored as strings under "left" and "top", the keys init reads back.
		PlatformConfig.getInstance().getPlayerProps().put("left", String.valueOf(moveToX));
		PlatformConfig.getInstance().getPlayerProps().put("top", String.valueOf(moveToY));
		LocalStorageUtil.writeConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
	}
	
	/**
	 * 初始化
	 * @param context 上下文
	 */
	@SuppressWarnings("deprecation")
	public void init(Context context) {
		// This runs only on the first init. show and hide reassign windowManager later from their
		// own context.
		if (windowManager == null) {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			updateScreenSize();
			menuMode = 0;
			displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		}
		
		// 初始化菜单窗口属性对象
		if (menuLayoutParams == null) {
			menuLayoutParams = new WindowManager.LayoutParams();
			
			// The window type is chosen by SDK level before the window is first added.
			if (Build.VERSION.SDK_INT < 25) {
				if (Build.VERSION.SDK_INT >= 21) {
					menuLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else if (Build.VERSION.SDK_INT >= 19) {
					menuLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {
					menuLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				}
			} else {
				menuLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}

			// The two upper branches set the same flags. Below level 19 the translucent flags are
			// left out.
			if (Build.VERSION.SDK_INT >= 21) {
				menuLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			} else if (Build.VERSION.SDK_INT >= 19) {
				menuLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			} else {
				menuLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
			
			menuLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			// 读取移动坐标
			LocalStorageUtil.readConfigFile(PlatformConfig.getInstance().getPlayerPropFile(), PlatformConfig.getInstance().getPlayerProps());
			// The position is restored only when the config holds entries; otherwise moveToX and
			// moveToY keep their current values.
			if (PlatformConfig.getInstance().getPlayerProps() != null && PlatformConfig.getInstance().getPlayerProps().size() > 0) {
				String top = (String) PlatformConfig.getInstance().getPlayerProps().get("top");
				String left = (String) PlatformConfig.getInstance().getPlayerProps().get("left");
				if (left == null || left.length() == 0) {
					left = "0";
				}
				moveToX = Integer.parseInt(left);
				if (top == null || top.length() == 0) {
					// The default top centres the icon vertically; with a height of 1920 and
					// density 2 it is 960 - 21 * 2 = 918. Integer division makes 42 / 2 exactly
					// 21.
					top = String.valueOf((int) (screenHeight / 2 - (iconSizeDp / 2) * displayMetrics.density));
				}
				moveToY = Integer.parseInt(top);

				// This is the same midpoint test as in FloatTouchListener, but it uses the
				// configured icon size because the views are not yet measured.
				if (moveToX + (iconSizeDp / 2) * displayMetrics.density <= screenWidth / 2) {
					dockedLeft = true;
				} else {
					dockedLeft = false;
				}
			}
			AGPLogger.debug("[AGPFloatView][loadPoint():moveToX = " + moveToX + "]");
			AGPLogger.debug("[AGPFloatView][loadPoint():moveToY = " + moveToY + "]");
			// The menu window starts to the right of the icon, which matches a left dock.
			setParamsPosition(menuLayoutParams, moveToX + (int) (menuWidthDp * displayMetrics.density), moveToY);

			menuLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			menuLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			menuLayoutParams.format = PixelFormat.RGBA_8888;
		}
		
		// 初始化图标窗口属性对象
		if (iconLayoutParams == null) {
			iconLayoutParams = new WindowManager.LayoutParams();
			
			if (Build.VERSION.SDK_INT < 25) {
				if (Build.VERSION.SDK_INT >= 21) {
					iconLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else if (Build.VERSION.SDK_INT >= 19) {
					iconLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
				} else {
					iconLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				}
			} else {
				iconLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			}

			if (Build.VERSION.SDK_INT >= 21) {
				iconLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			} else if (Build.VERSION.SDK_INT >= 19) {
				iconLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

			} else {
				iconLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}

			iconLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			setParamsPosition(iconLayoutParams, moveToX, moveToY);

			iconLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			iconLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			iconLayoutParams.format = PixelFormat.RGBA_8888;

			touchListener = new FloatTouchListener(this, context);
			
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			
			iconLayout = (LinearLayout) layoutInflater.inflate(ResourceIds.getLayoutId(context, "egls_agp_floatview_icon_layout"), null);
			menuLayout = (LinearLayout) layoutInflater.inflate(ResourceIds.getLayoutId(context, "egls_agp_floatview_menu_layout"), null);

			iconBackgroundLayout = (LinearLayout) iconLayout.findViewById(ResourceIds.getIdId(context, "ll_floatview_icon_bg"));
			
			// The inline left and right menus live inside the icon layout, so they move with the
			// icon.
			menuLeftLayout = (LinearLayout) iconLayout.findViewById(ResourceIds.getIdId(context, "ll_floatview_menu_left"));
			menuLeftLayout.setOnClickListener(new FloatMenuLeftClickListener(this, context));
			menuRightLayout = (LinearLayout) iconLayout.findViewById(ResourceIds.getIdId(context, "ll_floatview_menu_right"));
			menuRightLayout.setOnClickListener(new FloatMenuRightClickListener(this, context));
			iconImageView = (ImageView) iconLayout.findViewById(ResourceIds.getIdId(context, "floatview_main_imageview_icon"));
			iconImageView.setOnTouchListener(touchListener);
			
			menuContentLayout = (LinearLayout) menuLayout.findViewById(ResourceIds.getIdId(context, "floatview_main_linearlayout_menu"));

			// Measuring with UNSPECIFIED gives getMeasuredWidth and getMeasuredHeight real values
			// before any window is attached. The touch listener and the handler rely on these
			// sizes.
			iconLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			menuLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			userCenterText = (TextView) menuLayout.findViewById(ResourceIds.getIdId(context, "floatview_main_textview_usercenter"));
			userCenterText.setOnClickListener(new FloatUserCenterClickListener(this, context));
		}
	}
	
	/**
	 * 判断图标是否显示
	 * @return true 显示; false 未显示
	 */
	public boolean isAttached() {
		return added;
	}
	
	/**
	 * 显示图标
	 * @param context 上下文
	 */
	public void show(Context context) {
		// Exceptions, including a failure from addView, are swallowed. added is set only once
		// addView has taken the icon, so a later show tries again.
		try {
			// Each call takes the WindowManager from the given context and replaces the shared
			// one.
			FloatView.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			
			if (!added) {
				if (iconBackgroundLayout != null) {
					iconBackgroundLayout.setVisibility(View.GONE);
				}
				if (menuLeftLayout != null) {
					menuLeftLayout.setVisibility(View.GONE);
				}
				if (menuRightLayout != null) {
					menuRightLayout.setVisibility(View.GONE);
				}
				if (windowManager != null && iconLayout != null && iconLayoutParams != null) {
					windowManager.addView(iconLayout, iconLayoutParams);
				}
				added = true;

				// A freshly shown icon has its menu closed, and the message lets the handler tuck
				// it if it sits at an edge.
				menuShown = false;
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 隐藏图标
	 * @param context 上下文
	 */
	public void hide(Context context) {
		try {
			FloatView.windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			
			if (iconBackgroundLayout != null) {
				iconBackgroundLayout.setVisibility(View.GONE);
			}
			if (windowManager != null) {
				if (added && iconLayout != null) {
					// The flag is cleared before removal, so an exception thrown by
					// removeViewImmediate still leaves it false.
					added = false;
					windowManager.removeViewImmediate(iconLayout);
				}
				// The menu window is removed only when menuShown says it is open; menuShown itself
				// is left unchanged here.
				if (menuShown && menuLayout != null) {
					windowManager.removeViewImmediate(menuLayout);
				}
			}
		} catch (Exception e) {
		}
	}
	
}
