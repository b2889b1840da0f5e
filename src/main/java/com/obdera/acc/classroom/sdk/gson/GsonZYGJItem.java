/*
 * Maps one parsed chapter entry onto a ReportItem, turning the percentage progress into a fraction
 * and both score pairs into rates.
 */
package com.obdera.acc.classroom.sdk.gson;

import android.util.Log;

import com.obdera.chinaacc.phone.report.zygj.ReportItem;

public class GsonZYGJItem {
	
	private final static String TAG = "GsonZYGJItem";

	public int smallListID;
	public String smallListName;
	public String outChapterID;

	// 学习进度
	public float learnProgress;
	// 学习分数
	public float learnScore;
	// 学习成绩
	public float learnSelfScore;

	// 阶段成绩和满分
	public float chapterSelfScore;
	public float chapterScore;

	public ReportItem to() {
		ReportItem zygjItem = new ReportItem();
		zygjItem.smallListId = smallListID;
		zygjItem.smallListName = smallListName;
		// Percent to fraction: 75 becomes 0.75.
		zygjItem.learnProgress = learnProgress / 100;
		try {
			// Float division does not throw, so a zero denominator gives Infinity or NaN instead,
			// e.g. 0/0 is NaN and 5/0 is Infinity.
			zygjItem.learnScoreRate = learnSelfScore / learnScore;
			zygjItem.chapterScoreRate = chapterSelfScore / chapterScore;

			zygjItem.learnSelfScore = learnSelfScore;
			zygjItem.chapterSelfScore = chapterSelfScore;

			zygjItem.chapterScore = chapterScore;
			zygjItem.learnScore = learnScore;

		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
		return zygjItem;
	}

}
