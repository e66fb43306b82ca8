package com.veldelin.app.entity;

/**
 * A course category tag as the server lists it; hasChildren is kept as text.
 */
public class FindCourseTag {

	private int categoryId;
	private String categoryName;
	/**
	 * Unlike FindCourseSecondBean this class is not Serializable, so it cannot go into saveObject
	 * or an Intent extra as is.
	 */
	private String hasChildren;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(String hasChildren) {
		this.hasChildren = hasChildren;
	}
}
