/*
 * Vertical, centered button with an icon over a label, built in code on the scaling LinearLayout
 * base. init creates both children up front with scaled sizes and resource colors, and the setters
 * then change the image, the text or the layout of those same children.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.ysedu.com.R;

public class ImageTextBtn extends ASLinearLayout {
	
	LinearLayout.LayoutParams imageLP;
	LinearLayout.LayoutParams textLP;
	
	ImageView image;
	TextView text;
	
	public ImageTextBtn(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// The icon uses the X factor for both sides, so it stays square at 32 scaled.
		imageLP = new LinearLayout.LayoutParams(getIntForScalX(32),getIntForScalX(32));
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(imageLP);
		textLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		text = new TextView(context);
		// The label stays hidden until setText makes it visible, so a button with only an icon
		// takes no space for text.
		text.setVisibility(View.GONE);
		text.setTextColor(getColor(R.color.navigation_text));
		text.setShadowLayer(1, 1, 1, getColor(R.color.navigation_text_shade));
		// setTextSize takes sp, so at font scale 1 dividing by density cancels the sp scaling;
		// with scalX 1.5 and density 2 this gives 12 sp, about 24 pixels.
		text.setTextSize(16 * scalX / density);
		text.setLayoutParams(textLP);
		addView(image);
		addView(text);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public void setTextSize(float textSize){
		text.setTextSize(textSize);
	}
	
	/**
	 * Takes a resolved color value, which is passed directly to the TextView, not a resource id.
	 */
	public void setTextColor(int colorId){
		text.setTextColor(colorId);
	}
	
	public void setTextLayoutParams(LinearLayout.LayoutParams layoutParams){
		text.setLayoutParams(layoutParams);
	}
	
	/**
	 * The resource goes to the background, while the Bitmap overload sets the image content, so
	 * both can show at once.
	 */
	public void setImage(int resourceid){
		image.setBackgroundResource(resourceid);
	}
	
	public void setImage(Bitmap bitmap){
		image.setImageBitmap(bitmap);
	}
	
	public void setText(String data){
		text.setText(data);
		text.setVisibility(View.VISIBLE);
	}
	
	public void setImageLayoutParams(LinearLayout.LayoutParams layoutParams){
		image.setLayoutParams(layoutParams);
	}
	
	

}
