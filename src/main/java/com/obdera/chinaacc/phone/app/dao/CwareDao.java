package com.obdera.chinaacc.phone.app.dao;

import android.database.Cursor;

import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.db.CourseDb;
import com.obdera.chinaacc.phone.course.entity.CourseWare;

import java.util.ArrayList;

/**
 * The downloaded course wares of a subject: those with lectures in the download list, and for a user
 * who has not bought the subject only those with free lectures there.
 */
public class CwareDao {

	public static ArrayList<CourseWare> getCwareList(String subjectId, boolean bought) {
		ArrayList<CourseWare> list = new ArrayList<CourseWare>();
		for (Object cware : CourseDb.query(RequestType.Query_Cware, subjectId)) {
			Cursor cursor = CourseDb.getDatabase().rawQuery("SELECT 1 FROM download d LEFT JOIN video v ON v.video_id = d.video_id"
					+ " WHERE d.cware_id = ? AND (? = '1' OR v.free = '1')",
					new String[] { ((CourseWare) cware).getCwareId(), bought ? "1" : "0" });
			if (cursor.moveToFirst()) {
				list.add((CourseWare) cware);
			}
			cursor.close();
		}
		return list;
	}
}
