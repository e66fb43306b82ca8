/*
 * A frame-layout button that stacks an overlay image on top of an ImageTextBtn and shows the
 * overlay while a finger is down. The constructor builds both children at 56 units scaled by
 * AppContext.SCALE_X. The touch listener toggles the overlay and, once showBuleBackground has been
 * called, a menu-item background on the lower button. The remaining setters pass text and images
 * on to the lower button or just store flags.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldelin.app.AppContext;

import www.ysedu.com.R;

public class NavigationBtn extends FrameLayout {
	/**
	 * Added after belowImage, so it is drawn over it; hidden until an ACTION_DOWN arrives.
	 */
	ImageView aboveImage;

	ImageTextBtn belowImage;
	FrameLayout.LayoutParams aboveImageLP;
	/**
	 * Only showBuleBackground sets this, and nothing here sets it back to false.
	 */
	boolean showBuleBackground = false;
	private boolean hasReflectionImage;
	private boolean useDefault = true;
	/**
	 * Replaces the overlay drawable that the constructor set; the argument is a drawable resource
	 * id.
	 */
	public void setPressedRes(int view) {
		aboveImage.setBackgroundResource(view);
	}

	public void setText(String str) {
		belowImage.setText(str);
	}

	public void setImageLayoutParams(LinearLayout.LayoutParams layoutParams) {
		belowImage.setImageLayoutParams(layoutParams);
	}

	public void setImageBitmap(Bitmap bitmap) {
		belowImage.setImage(bitmap);
	}

	public void setImageResource(int resId) {
		belowImage.setImage(resId);
	}

	LinearLayout.LayoutParams belowImageLP;
	Context context;

	/**
	 * Field initializers run before the constructor body, so this already holds the factor when
	 * the sizes are computed; for example, 1.5 gives 84-pixel images.
	 */
	private float scalX = AppContext.SCALE_X;

	public NavigationBtn(Context context) {
		super(context);
		this.context = context;
		aboveImageLP = new FrameLayout.LayoutParams((int) (56 * scalX),
				(int) (56 * scalX));
		aboveImage = new ImageView(context);
		aboveImage.setLayoutParams(aboveImageLP);
		aboveImage.setScaleType(ImageView.ScaleType.FIT_XY);
		aboveImage.setBackgroundResource(R.drawable.mengban_index);
		aboveImage.setVisibility(View.INVISIBLE);

		belowImageLP = new LinearLayout.LayoutParams((int) (56 * scalX),
				(int) (56 * scalX));
		belowImage = new ImageTextBtn(context);
		belowImage.setImageLayoutParams(belowImageLP);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A negative top margin pulls the text up toward the image; at 1.5 the value -13.5
		// truncates to -13.
		layoutParams.setMargins(0, (int) (-9 * scalX), 0, 0);

		belowImage.setTextLayoutParams(layoutParams);
		this.addView(belowImage);
		this.addView(aboveImage);
		this.setLongClickable(true);
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every action other than ACTION_DOWN hides the overlay, so it goes away on the
				// first move as well as on up or cancel.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					aboveImage.setVisibility(View.VISIBLE);
					if (showBuleBackground) {
						belowImage.setBackgroundResource((R.drawable.bg_menu_item));
					}
				} else {
					aboveImage.setVisibility(View.GONE);
					belowImage.setBackgroundColor(Color.argb(0, 0, 0, 0));
				}
				// Returning false leaves the event to the view's normal handling, so click and
				// long-click still work.
				return false;
			}
		});

	}
	public void showBuleBackground() {
		showBuleBackground = true;

	}


	public void setHasReflectionImage(boolean hasReflectionImage){
		this.hasReflectionImage = hasReflectionImage;
	}
	
	public boolean hasReflectionImage(){
		return hasReflectionImage;
	}

	public boolean isUseDefault() {
		return useDefault;
	}

	public void setUseDefault(boolean useDefault) {
		this.useDefault = useDefault;
	}
}
