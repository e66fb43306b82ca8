package com.veldelin.service;

/**
 * Every method returns a fixed result: createClass always gives 100, and the join methods always
 * succeed.
 */
public class IMApi {

	public void startSocket() {

		
	}

	public boolean joinSystem() {

		return true;
	}

	public static int createClass(String classroomName) {

		return 100;
	}

	public static boolean joinClass(int classId) {

		return true;
	}
}
