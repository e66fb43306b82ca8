/*
 * LinearLayout base class that copies the screen size, scale factors and density from AppContext
 * into fields when it is constructed, so subclasses can size their children in pixels relative to
 * the screen. The copy is taken only once, so later changes to those AppContext values do not
 * reach a view that is already built.
 */
package com.veldelin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veldelin.app.AppContext;

public class ASLinearLayout extends LinearLayout {
	
	protected Context context;
	
	protected float scalX;
	protected float scalY;
	protected int width;
	protected int height;
	protected float density;
	protected int densityDpi;
	
	public ASLinearLayout(Context context) {
		super(context);
		this.context = context;
		
		this.scalX = AppContext.SCALE_X;
		this.scalY = AppContext.SCALE_Y;
		this.width = AppContext.SCREEN_WIDTH;
		this.height = AppContext.SCREEN_HEIGHT;
		this.density = AppContext.DENSITY;
		this.densityDpi = AppContext.DENSITY_DPI;
	}

	public ASLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.context = context;
		
		this.scalX = AppContext.SCALE_X;
		this.scalY = AppContext.SCALE_Y;
		this.width = AppContext.SCREEN_WIDTH;
		this.height = AppContext.SCREEN_HEIGHT;
		this.density = AppContext.DENSITY;
		this.densityDpi = AppContext.DENSITY_DPI;
	}

	public ASLinearLayout(Context context, AttributeSet attrs) {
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
	 * Scales a design value by the horizontal factor and truncates toward zero; with scalX 1.5, 75
	 * gives 112.
	 */
	public int getIntForScalX(int x){
		return (int)(x * scalX);
	}
	
	public int getIntForScalY(int y){
		return (int)(y * scalY);
	}
	
	/**
	 * Applies the density on top of the scale factor, which turns a dp-like value into pixels; 10
	 * with scalX 1.5 and density 2 gives 30.
	 */
	public int getDensityScalX(int x){
		return (int)(x * scalX * density);
	}
	
	public int getDensityScalY(int y){
		return (int)(y * scalY * density);
	}

}
