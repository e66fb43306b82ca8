package com.veldelin.ui.domain;

/**
 * A category of a custom course package (定制课程分类), shown in the filter popup.
 */
public class Dingzhifenlei {

	/**
	 * Public as well as behind accessors, so callers may read the fields either way.
	 */
	public int categoryId;
	public String categoryName;
	/**
	 * Read through isHasChildren, the getter name the field gives.
	 */
	public boolean hasChildren;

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

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}
}
