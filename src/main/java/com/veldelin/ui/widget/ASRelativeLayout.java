/*
 * RelativeLayout version of the scaling base. Each constructor copies the screen width and height,
 * the X and Y scale factors and the density from AppContext, and the helpers multiply design sizes
 * by them. Subclasses call these helpers from their own init, which runs after the fields have
 * been filled.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.veldelin.app.AppContext;

public class ASRelativeLayout extends RelativeLayout {
	
	protected Context context;
	
	protected float scalX;
	protected float scalY;
	protected int width;
	protected int height;
	protected float density;
	protected int densityDpi;

	public ASRelativeLayout(Context context) {
		super(context);
		this.context = context;
		
		this.scalX = AppContext.SCALE_X;
		this.scalY = AppContext.SCALE_Y;
		this.width = AppContext.SCREEN_WIDTH;
		this.height = AppContext.SCREEN_HEIGHT;
		this.density = AppContext.DENSITY;
		this.densityDpi = AppContext.DENSITY_DPI;
	}

	public ASRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		this.scalX = AppContext.SCALE_X;
		this.scalY = AppContext.SCALE_Y;
		this.width = AppContext.SCREEN_WIDTH;
		this.height = AppContext.SCREEN_HEIGHT;
		this.density = AppContext.DENSITY;
		this.densityDpi = AppContext.DENSITY_DPI;
	}

	public ASRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		this.scalX = AppContext.SCALE_X;
		this.scalY = AppContext.SCALE_Y;
		this.width = AppContext.SCREEN_WIDTH;
		this.height = AppContext.SCREEN_HEIGHT;
		this.density = AppContext.DENSITY;
		this.densityDpi = AppContext.DENSITY_DPI;
	}
	
	protected int getColor(int colorId){
		return context.getResources().getColor(colorId);
	}
	
	/**
	 * The cast truncates: 75 with scalX 1.2 gives 90, and 5 with scalX 0.9 gives 4.
	 */
	public int getIntForScalX(int x){
		return (int)(x * scalX);
	}
	
	public int getIntForScalY(int y){
		return (int)(y * scalY);
	}
	
	/**
	 * Both the scale and the density are applied, so 20 with scalX 1 and density 3 gives 60
	 * pixels.
	 */
	public int getDensityScalX(int x){
		return (int)(x * scalX * density);
	}
	
	public int getDensityScalY(int y){
		return (int)(y * scalY * density);
	}
	
}
