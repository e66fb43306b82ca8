/*
 * Serializable bean carrying one course's listing and detail data: identifiers, title, owner,
 * images, counters kept as strings, price, access flags, topic levels, tags, and lists of child
 * courses and content items. Values go in through the setters and come out through the getters
 * unchanged, with no validation or derivation between them.
 */
package com.veldelin.ui.domain;

import java.io.Serializable;
import java.util.List;

/**
 *课程信息
 */
public class CourseInfo implements Serializable{
	/**
	 * The fixed version ID lets serialized instances be read back after compatible class changes;
	 * changing it makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
    private String id;
    private String courseTitle;
    private String owner;
    private String photoUrl;
    /**
     * A long holding the raw value as given, with no unit conversion here; it stays 0 until set.
     */
    private long createTime;
    private String courseType;
    /**
     * Length, study count and comment count are kept as strings, so callers must parse them before
     * doing arithmetic, and each is null until set.
     */
    private String totalLength;
    private String studyTimes;
    private String commentCnt;
    private String coursePhoto;
    /**
     * This is a boxed Boolean, so it is null until set, unlike the primitive flags below, which
     * default to false.
     */
    private Boolean canRead;
    /**
     * Defaults to 0.0 until setPrice is called.
     */
    private double price;
    private String snapshotId;//课程快照ID
    private boolean isExternalLink;//是否外链课程
    private boolean isFree;//是否免费
    private boolean dowmload;//是否可以下载
    private String threewinType;
    
    private String description;//课程简介
    private String FTopicTitle;//一级话题
    private String STopicTitle;//二级话题
    private String TTopicTitle;//三级话题
    private String Tags;//标签
    private List<ChildrenCourse> childrenCourseLists;//子课程集合
    private List<CourseContent> courseContentLists;//课程内容集合

	public boolean getDowmload() {
		return dowmload;
	}

	public void setDowmload(boolean dowmload) {
		this.dowmload = dowmload;
	}
	
	public String getCoursePhoto() {
        return coursePhoto;
    }

    public void setCoursePhoto(String coursePhoto) {
        this.coursePhoto = coursePhoto;
    }

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(String totalLength) {
        this.totalLength = totalLength;
    }

    public String getStudyTimes() {
        return studyTimes;
    }

    public void setStudyTimes(String studyTimes) {
        this.studyTimes = studyTimes;
    }

    public String getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(String commentCnt) {
        this.commentCnt = commentCnt;
    }

	/**
	 * Returns null if the value was never set, and unboxing that null into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getCanRead() {
		return canRead;
	}

	public void setCanRead(Boolean canRead) {
		this.canRead = canRead;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * Takes a boxed Double that is unboxed on assignment, so passing null throws
	 * NullPointerException, while setPrice(19.9) stores 19.9.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public boolean isExternalLink() {
		return isExternalLink;
	}

	public void setExternalLink(boolean isExternalLink) {
		this.isExternalLink = isExternalLink;
	}

	public boolean isFree() {
		return isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	public String getThreewinType() {
		return threewinType;
	}

	public void setThreewinType(String threewinType) {
		this.threewinType = threewinType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFTopicTitle() {
		return FTopicTitle;
	}

	/**
	 * The parameter is the lowercase fTopicTitle, so the bare name FTopicTitle refers to the
	 * field; renaming the parameter to match would turn this into a self-assignment that never
	 * changes the field.
	 */
	public void setFTopicTitle(String fTopicTitle) {
		FTopicTitle = fTopicTitle;
	}

	public String getSTopicTitle() {
		return STopicTitle;
	}

	/**
	 * Same case split as the first-level setter: the bare STopicTitle is the field and sTopicTitle
	 * is the parameter.
	 */
	public void setSTopicTitle(String sTopicTitle) {
		STopicTitle = sTopicTitle;
	}

	public String getTTopicTitle() {
		return TTopicTitle;
	}

	/**
	 * Same case split: the bare TTopicTitle is the field and tTopicTitle is the parameter.
	 */
	public void setTTopicTitle(String tTopicTitle) {
		TTopicTitle = tTopicTitle;
	}

	public String getTags() {
		return Tags;
	}

	/**
	 * The field is capitalised Tags and the parameter is lowercase tags, which keeps this bare
	 * assignment aimed at the field.
	 */
	public void setTags(String tags) {
		Tags = tags;
	}

	/**
	 * Returns the stored list reference itself, so changes the caller makes are seen by this
	 * object; it is null until set.
	 */
	public List<ChildrenCourse> getChildrenCourseLists() {
		return childrenCourseLists;
	}

	public void setChildrenCourseLists(List<ChildrenCourse> childrenCourseLists) {
		this.childrenCourseLists = childrenCourseLists;
	}

	public List<CourseContent> getCourseContentLists() {
		return courseContentLists;
	}

	/**
	 * Stores the given reference without copying it, so the caller and this object share the same
	 * list.
	 */
	public void setCourseContentLists(List<CourseContent> courseContentLists) {
		this.courseContentLists = courseContentLists;
	}

}
