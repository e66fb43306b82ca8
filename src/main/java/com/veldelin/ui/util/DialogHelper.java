/*
 * Keeps app-wide dialogs in static fields: a confirm-exit dialog, and one shared progress-dialog
 * slot, searchToast, that the show methods fill with different layouts. Each show method builds a
 * new dialog only when its slot is empty or its dialog is not on screen, so a second call while
 * one is visible does nothing. setSearchMsg changes the text of the loading dialog or opens a new
 * one with that text. dismissSearchToast closes whatever fills the slot and clears it. Confirming
 * exit updates download state through Dao, stops three services and calls AppManager to exit.
 */
package com.veldelin.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldelin.app.AppManager;
import com.veldelin.app.LoginExamineService;
import com.veldelin.ui.download.AgainDownloadService;
import com.veldelin.ui.download.CheckNetService;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.widget.ASCDialog;

import www.ysedu.com.R;

public class DialogHelper {
	private static ASCDialog exitDialog;
	public static Dialog searchToast;
	private static TextView msgtv;
	private static Dialog collectionToast;

	public static void showExitDialog(final Context context){
		
		// A dismissed exit dialog is replaced by a new one, not reused, while a visible one blocks
		// a second dialog from stacking on top.
		if(exitDialog == null || !exitDialog.isShowing()){
			exitDialog = new ASCDialog(context, R.style.dialog, R.layout.dialog_simple_content);
			
			Button m_dialog_ok_btn_id = (Button) exitDialog.findViewById(R.id.dialog_ok_btn_id);
			Button m_dialog_cancel_btn_id = (Button) exitDialog.findViewById(R.id.dialog_cancel_btn_id);
			TextView m_dialog_msg_id = (TextView)exitDialog.findViewById(R.id.dialog_msg_id);
			
			m_dialog_ok_btn_id.setText("确定");
			m_dialog_cancel_btn_id.setText("取消");
			m_dialog_msg_id.setText("是否退出示例学院客户端？");
			
			m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("==============================================");
					// Before exiting, the click sets the popup flag and calls
					// Dao.updatealldownstatus. It then stops the download, re-download and
					// network-check services, so none of them keeps running after AppExit.
					LoginExamineService.isPopup=true;
					Dao dao=new Dao(context);
					dao.updatealldownstatus();
					Intent downloadIntent = new Intent(context,DownloadService.class);
					Intent againDownloadIntent = new Intent(context,AgainDownloadService.class);
					 Intent checkNetIntent = new Intent(context, CheckNetService.class);
					context.stopService(downloadIntent);//关闭下载服务
					context.stopService(againDownloadIntent);//关闭下载服务
				   context.stopService(checkNetIntent);
					AppManager.getAppManager().AppExit(context);
				}
			});
			m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only dismisses the dialog; the field keeps the old object, and the
					// next showExitDialog builds a fresh one because isShowing is false.
					exitDialog.dismiss();
				}
			});
			
			exitDialog.show("提示");
		}
	}
	/**
	 * 显示加载进度框
	 * @param context
	 */
	public static void showSearchToast(Context context){
		if(searchToast == null || !searchToast.isShowing()){
			searchToast = new Dialog(context, R.style.Dialog);
			searchToast.setContentView(R.layout.search_toast_layout);
			// msgtv is looked up only for search_toast_layout, here and in setSearchMsg. The other
			// show methods replace searchToast and leave msgtv as it was.
			msgtv = (TextView) searchToast.findViewById(R.id.search_dialog_msg);
			searchToast.show();
		}
	}
	public static void setSearchMsg(Context context,String msg){
		// If a dialog is showing, only the cached message view changes. Otherwise a new loading
		// dialog is created with the message already set.
		if(searchToast != null && searchToast.isShowing()){
			msgtv.setText(msg);
		}else{
			searchToast = new Dialog(context, R.style.Dialog);
			searchToast.setContentView(R.layout.search_toast_layout);
			msgtv = (TextView) searchToast.findViewById(R.id.search_dialog_msg);
			msgtv.setText(msg);
			searchToast.show();
		}
	}
	public static void dismissSearchToast(){
		if(searchToast != null && searchToast.isShowing()){
			searchToast.dismiss();
		}
		// The reference is cleared even when nothing was showing, so the next show call always
		// builds a new dialog.
		searchToast = null;
	}
	
	 /**
	  * The wait, submit, delete and verify variants share the searchToast slot and its
	  * show-if-not-showing rule, and differ only in layout. Touching outside does not cancel them,
	  * so callers close them with dismissSearchToast.
	  */
	 public static void showWaitToast(Context context){
			if(searchToast == null || !searchToast.isShowing()){
				searchToast = new Dialog(context, R.style.Dialog);
				searchToast.setCanceledOnTouchOutside(false);
				searchToast.setContentView(R.layout.wait_toast_layout);
				searchToast.show();
			}
		}
   public static void showtijiaoToast(Context context){
		if(searchToast == null || !searchToast.isShowing()){
			searchToast = new Dialog(context, R.style.Dialog);
			 searchToast.setCanceledOnTouchOutside(false);
			searchToast.setContentView(R.layout.tijiao_toast_layout);
			searchToast.show();
		}
	}
   public static void showdelToast(Context context){
		if(searchToast == null || !searchToast.isShowing()){
			searchToast = new Dialog(context, R.style.Dialog);
			 searchToast.setCanceledOnTouchOutside(false);
			searchToast.setContentView(R.layout.del_toast_layout);
			searchToast.show();
		}
	}
   public static void showyanzhengToast(Context context){
		if(searchToast == null || !searchToast.isShowing()){
			searchToast = new Dialog(context, R.style.Dialog);
			 searchToast.setCanceledOnTouchOutside(false);
			searchToast.setContentView(R.layout.wait_yanzheng_layout);
			searchToast.show();
		}
	}
   
}
