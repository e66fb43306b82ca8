/*
 * Starts two message activities with int extras: class id and member count for
 * ClassMemberActivity, and user id for PersonalInfo. The extra keys are literals here, so the
 * receiving activities must read the same strings.
 */
package com.veldelin.ui.util;

import android.content.Context;
import android.content.Intent;

import com.veldelin.ui.message.ClassMemberActivity;
import com.veldelin.ui.message.PersonalInfo;

public class IntentUtils {

	private IntentUtils() {
	}
	public static void enterClassMemberActivity(Context cx , int classId , int count){
		Intent intent = new Intent(cx,ClassMemberActivity.class);
		intent.putExtra("classId", classId);
		intent.putExtra("count", count);
		cx.startActivity(intent);
	}
	public static void enterPersonal(Context cx,int userid){
		
		Intent intent = new Intent(cx,PersonalInfo.class);
		intent.putExtra("userId", userid);
		cx.startActivity(intent);
	}
}
