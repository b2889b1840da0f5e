package com.obdera.chinaacc.phone.report.zygj;

import java.util.List;

public class ReportUtils {

	/**
	 * A rate over a zero full score comes out NaN or infinite: such a chapter has no score yet, so it
	 * shows 0.
	 */
	public static void fillScores(List<ReportItem> list) {
		for (ReportItem item : list) {
			item.learnScoreRate = rate(item.learnScoreRate);
			item.chapterScoreRate = rate(item.chapterScoreRate);
		}
	}

	private static float rate(float value) {
		return Float.isNaN(value) || Float.isInfinite(value) ? 0 : value;
	}
}
