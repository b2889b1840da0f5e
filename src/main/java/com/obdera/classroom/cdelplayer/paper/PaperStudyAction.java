package com.obdera.classroom.cdelplayer.paper;

/**
 * The record of one part (div) of the lecture notes read along with the lecture.
 */
public class PaperStudyAction {
	public String uid, cwareId, videoId, divId, beginSecond, endSecond, date, playType;
}
