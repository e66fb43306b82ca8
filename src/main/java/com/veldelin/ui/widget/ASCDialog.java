/*
 * Builds a dialog from a shared frame layout that holds a title text and a bottom container, and
 * inflates a layout chosen by the caller into that container. The constructor does all of the
 * inflation, so show(String) only has to set the title before the dialog is shown.
 */
package com.veldelin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.ysedu.com.R;

public class ASCDialog extends Dialog {
	static ASCDialog m_Dialog = null; 
	
	TextView m_text = null;
	LinearLayout m_dialog_bottom_viewgroup = null;
	View m_view = null;
	View m_content_view = null;
	Context m_context = null;
	
    public ASCDialog(Context context, int theme, int layout) {
	    super(context, theme);
	    init(context, layout);
    }
    
	private void init(Context context,int resource_id) {
		m_context = context;
		initUI(resource_id);
	}
	private void initUI(int resource_id) {
		LayoutInflater inflater = LayoutInflater.from(m_context);
		
	    m_view = inflater.inflate(
	    		R.layout.asc_dialog_frame, 
	    		null);
	    // The caller's layout is inflated without a parent and is attached only when it is added
	    // to the frame's bottom container below.
	    m_content_view = inflater.inflate(resource_id, null);
	    m_text = (TextView)m_view.findViewById(R.id.dialog_frame_title);
	    m_dialog_bottom_viewgroup = (LinearLayout)m_view.findViewById(R.id.dialog_bottom_viewgroup);
		m_dialog_bottom_viewgroup.addView(m_content_view);
	    setContentView(m_view);
	    
	}
	
	public void show(String msg) {
		m_text.setText(msg);
		show();
	}
}
