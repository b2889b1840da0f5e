package com.obdera.chinaacc.phone.report.zygj;

/**
 * One chapter row of the study report.
 */
public class ReportItem {
	public int smallListId;
	public String smallListName;
	public float learnProgress;
	public float learnScoreRate;
	public float chapterScoreRate;
	public float learnSelfScore;
	public float learnScore;
	public float chapterSelfScore;
	public float chapterScore;
}
