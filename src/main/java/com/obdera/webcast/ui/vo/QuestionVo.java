package com.obdera.webcast.ui.vo;

import java.io.Serializable;

/** A teacher's question, or one student's answer to it (type 4 = subjective). */
public class QuestionVo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String label;
	public String courseCode;
	public String problem;
	public String teacherId;
	public String nickName;
	public int type;
	public String[] answers;
	public String[] options;
}
