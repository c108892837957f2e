/*
 * Tucks the floating icon half past the screen edge and makes it half transparent when it rests at
 * an edge with the menu closed. FloatTouchListener and FloatView.show send it message 0, but it
 * ignores the message content and reads FloatView's static state instead. Any exception is
 * swallowed.
 */
package com.norlavex.platform.floatview;

import android.os.Handler;
import android.os.Message;

/**
 * 触发事件
 */
final class FloatViewHandler extends Handler {

	@Override
    public void handleMessage(Message msg) {

		try {
			// 根据菜单样式支持触碰
			switch (FloatView.menuMode) {
				
				case 0:
				
					// Mode 0 tucks on the docked side only when the icon touches that edge. An
					// icon 100 wide at x 0 moves its window to x -50, while moveToX stays 0 so the
					// next touch still measures from the untucked spot.
					if (FloatView.dockedLeft) {
						if ((!FloatView.menuShown) && (FloatView.moveToX <= 0)) {
							FloatView.iconLayoutParams.alpha = 0.5f;
							FloatView.setParamsPosition(FloatView.iconLayoutParams,
								FloatView.moveToX - FloatView.iconImageView.getMeasuredWidth() / 2,
								FloatView.moveToY);
							FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
						}
					} else {
						if ((!FloatView.menuShown) && ((FloatView.moveToX + FloatView.iconImageView.getMeasuredWidth()) >= FloatView.screenWidth)) {
							FloatView.iconLayoutParams.alpha = 0.5f;
							FloatView.setParamsPosition(FloatView.iconLayoutParams,
								FloatView.moveToX + FloatView.iconImageView.getMeasuredWidth() / 2,
								FloatView.moveToY);
							FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
						}
					}
					break;
					
				case 3:
				
					// Mode 3 forces the icon to the left edge and a left dock before tucking it.
					if (FloatView.moveToX > 0) {
						FloatView.moveToX = 0;
						FloatView.dockedLeft = true;
						FloatView.setParamsPosition(FloatView.iconLayoutParams, FloatView.moveToX, FloatView.moveToY);
						FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
					}

					if ((!FloatView.menuShown) && (FloatView.moveToX <= 0)) {
						FloatView.iconLayoutParams.alpha = 0.5f;
						FloatView.setParamsPosition(FloatView.iconLayoutParams,
							FloatView.moveToX - FloatView.iconImageView.getMeasuredWidth() / 2,
							FloatView.moveToY);
						FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
					}
					break;
					
				default:
					break;
			
			}
		} catch (Exception e) {
		}
	}
	
}
