package com.obdera.webcast.ui.vo;

/**
 * The course and its teacher, shown while the teacher is not in the room.
 */
public class TeacherInfo {
	public String teacherName;
	public String courseName;
	public String courseDesc;
	public String headImageUrl;
}
