/*
 * Turns each parsed chapter entry into a ReportItem, keeping list order, then passes the whole
 * list to ReportUtils.fillScores.
 */
package com.obdera.acc.classroom.sdk.gson;

import com.obdera.chinaacc.phone.report.zygj.ReportItem;
import com.obdera.chinaacc.phone.report.zygj.ReportUtils;

import java.util.ArrayList;
import java.util.List;

public class GsonZYGJInfo {

	public float assessmentTotalScore;

	public List<GsonZYGJItem> chapterReportList;

	public List<ReportItem> to() {
		List<ReportItem> list = new ArrayList<ReportItem>();
		// A null chapter list gives an empty list, which still goes through fillScores.
		if (chapterReportList != null) {
			for (GsonZYGJItem item : chapterReportList) {
				list.add(item.to());
			}
		}
		ReportUtils.fillScores(list);
		return list;
	}
}
