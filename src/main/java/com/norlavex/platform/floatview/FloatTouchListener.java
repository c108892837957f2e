/*
 * Turns touches on the floating icon into drags, menu toggles and edge docking. ACTION_DOWN
 * records the touch point and the finger's offset from the icon. ACTION_MOVE drags the icon inside
 * the screen once the finger has moved more than 20 pixels. ACTION_UP toggles the menu if the
 * gesture stayed a tap on the icon, and otherwise decides which side the icon docks to. It works
 * on FloatView's static position and state and the owner's touch fields, and ends every ACTION_UP
 * by messaging FloatView.handler, which may tuck the icon against the edge.
 */
package com.norlavex.platform.floatview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.norlavex.platform.utils.ResourceIds;

/**
 * 按钮触碰监听器
 */
final class FloatTouchListener implements View.OnTouchListener {

	final FloatView owner;
	private final Context context;
	
	FloatTouchListener(FloatView owner, Context context) {
		super();
		this.owner = owner;
		this.context = context;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// performClick runs for every event, including each move.
		v.performClick();
		int eventX = (int) event.getRawX();
		int eventY = (int) event.getRawY();

		switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:

				owner.touchDownX = eventX;
				owner.touchDownY = eventY;
				// The grab offset keeps the icon under the finger while dragging; an icon at
				// (0,300) touched at (20,320) gives an offset of (20,20).
				owner.grabOffsetX = eventX - FloatView.moveToX;
				owner.grabOffsetY = eventY - FloatView.moveToY;

				// Only upper bounds are checked. Alpha 1 undoes the half-transparent look the
				// handler gives a tucked icon.
				if (owner.grabOffsetX <= FloatView.iconImageView.getMeasuredWidth()
					&& owner.grabOffsetY <= FloatView.iconImageView.getMeasuredHeight()) {
					owner.touchingIcon = true;
					FloatView.iconLayoutParams.alpha = 1;
					FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
				} else {
					owner.touchingIcon = false;
				}
				break;
				
			case MotionEvent.ACTION_UP:
			
				// touchingIcon is still true here only when no drag cleared it in ACTION_MOVE.
				if (owner.touchingIcon) {
					if (!FloatView.menuShown) {

						// When docked left, the menu opens to the right of the icon. Mode 3 shows
						// the inline right layout inside the icon window, and other modes add the
						// separate menu window.
						if (FloatView.dockedLeft) {
							FloatView.setParamsPosition(FloatView.iconLayoutParams, FloatView.moveToX, FloatView.moveToY);
							FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
							owner.iconBackgroundLayout.setVisibility(View.VISIBLE);
							owner.iconBackgroundLayout.setBackgroundResource(ResourceIds.getDrawableId(context, "kr_23_li"));

							if (FloatView.menuMode == 3) {
								owner.menuRightLayout.setVisibility(View.VISIBLE);
							} else {
								// The menu window sits menuWidthDp to the right; at density 2 that
								// is 36 * 2 = 72 pixels past moveToX.
								FloatView.setParamsPosition(FloatView.menuLayoutParams, FloatView.moveToX
									+ (int) (FloatView.menuWidthDp * FloatView.displayMetrics.density),
									FloatView.moveToY);
								FloatView.windowManager.addView(FloatView.menuLayout, FloatView.menuLayoutParams);
								owner.menuContentLayout.setBackgroundResource(ResourceIds.getDrawableId(context, "kr_23_r"));
							}

						} else {

							FloatView.setParamsPosition(FloatView.iconLayoutParams, FloatView.moveToX, FloatView.moveToY);
							FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
							owner.iconBackgroundLayout.setVisibility(View.VISIBLE);
							owner.iconBackgroundLayout.setBackgroundResource(ResourceIds.getDrawableId(context, "kr_23_ri"));

							if (FloatView.menuMode == 3) {
								owner.menuLeftLayout.setVisibility(View.VISIBLE);
							} else {
								// When docked right, the menu window sits menuLeftWidthDp to the
								// left; at density 2 that is 88 * 2 = 176 pixels before moveToX.
								FloatView.setParamsPosition(FloatView.menuLayoutParams, FloatView.moveToX
									- (int) (FloatView.menuLeftWidthDp * FloatView.displayMetrics.density),
									FloatView.moveToY);
								FloatView.windowManager.addView(FloatView.menuLayout, FloatView.menuLayoutParams);
								owner.menuContentLayout.setBackgroundResource(ResourceIds.getDrawableId(context, "kr_23_l"));
							}

						}
						FloatView.menuShown = true;
					} else {
						// With the menu open, it closes only when the release point lies strictly
						// inside the icon's measured bounds.
						if ((eventX - FloatView.moveToX > 0)
							&& (eventX - FloatView.moveToX <= FloatView.iconImageView.getMeasuredWidth())
							&& (eventY - FloatView.moveToY > 0)
							&& (eventY - FloatView.moveToY <= FloatView.iconImageView.getMeasuredHeight())) {
							
							FloatView.setParamsPosition(FloatView.iconLayoutParams, FloatView.moveToX, FloatView.moveToY);
							FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
							
							if (FloatView.menuMode == 3) {
								owner.menuLeftLayout.setVisibility(View.GONE);
								owner.menuRightLayout.setVisibility(View.GONE);
							} else {
								// This removes the menu window that was added when the menu opened
								// in a mode other than 3.
								FloatView.windowManager.removeViewImmediate(FloatView.menuLayout);
							}

							owner.iconBackgroundLayout.setVisibility(View.GONE);
							FloatView.menuShown = false;
						}
					}
				} else {
					FloatView floatView = owner;
					int menuMode = FloatView.menuMode;
					// The dock side comes from the icon's centre against the screen midpoint; for
					// a width of 1080 and an icon 100 wide at x 400, 450 <= 540 docks left.
					if (FloatView.moveToX + FloatView.iconImageView.getMeasuredWidth() / 2 <= FloatView.screenWidth / 2) {
						FloatView.dockedLeft = true;
					} else {
						FloatView.dockedLeft = false;
					}
				}
				owner.touchingIcon = false;
				// The handler then re-applies edge tucking for the new state.
				FloatView.handler.sendEmptyMessage(0);
				break;
				
			case MotionEvent.ACTION_MOVE:
			
					// Dragging is ignored while the menu is open, and starts only after more than
					// 20 pixels of movement on either axis from the down point.
					if ((!FloatView.menuShown) && ((Math.abs(owner.touchDownX - eventX) > 20) || (Math.abs(owner.touchDownY - eventY) > 20))) {
						FloatView.moveToX = eventX - owner.grabOffsetX;
						FloatView.moveToY = eventY - owner.grabOffsetY;

						// These clamps keep the whole icon on screen using its measured size.
						if (FloatView.moveToX < 0) {
							FloatView.moveToX = 0;
						}

						if (FloatView.moveToY < 0) {
							FloatView.moveToY = 0;
						}

						if (FloatView.moveToX + FloatView.iconImageView.getMeasuredWidth() > FloatView.screenWidth) {
							FloatView.moveToX = FloatView.screenWidth - FloatView.iconImageView.getMeasuredWidth();
						}

						if (FloatView.moveToY + FloatView.iconImageView.getMeasuredHeight() > FloatView.screenHeight) {
							FloatView.moveToY = FloatView.screenHeight - FloatView.iconImageView.getMeasuredHeight();
						}

						FloatView.setParamsPosition(FloatView.iconLayoutParams, FloatView.moveToX, FloatView.moveToY);
						FloatView.windowManager.updateViewLayout(FloatView.iconLayout, FloatView.iconLayoutParams);
						// Clearing the flag makes the following ACTION_UP treat the gesture as a
						// drag rather than a tap.
						owner.touchingIcon = false;
					}
				break;
				
			default:
				break;
		}
		// Returning true consumes every event on the icon.
		return true;
	}
	
}
