/*
 * Holder for one TCLASSMEMBER row; unlike the other holders it neither extends BaseEntity nor is
 * Serializable, and every field is private behind a getter and setter.
 */
package com.veldelin.ui.message.db;

public class ClassMembers {
	/**
	 * ClassId and MemberId are int, matching the INTEGER columns of TCLASSMEMBER; the table's _id
	 * has no field here.
	 */
	private int ClassId;
	private String Account;
	private int MemberId;
	private String MemeberName;
	private String MemberPhoto;
	private int Authority;
	/**
	 * sex and devType map to the Sex and DevType TEXT columns.
	 */
	private String sex;
	private String devType;

	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getDevType() {
		return devType;
	}
	public void setDevType(String devType) {
		this.devType = devType;
	}
	public int getClassId() {
		return ClassId;
	}
	public void setClassId(int classId) {
		ClassId = classId;
	}
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public int getMemberId() {
		return MemberId;
	}
	public void setMemberId(int memberId) {
		MemberId = memberId;
	}
	public String getMemeberName() {
		return MemeberName;
	}
	public void setMemeberName(String memeberName) {
		MemeberName = memeberName;
	}
	public String getMemberPhoto() {
		return MemberPhoto;
	}
	public void setMemberPhoto(String memberPhoto) {
		MemberPhoto = memberPhoto;
	}
	public int getAuthority() {
		return Authority;
	}
	public void setAuthority(int authority) {
		Authority = authority;
	}
	
}
