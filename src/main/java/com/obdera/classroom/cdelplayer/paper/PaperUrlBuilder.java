package com.obdera.classroom.cdelplayer.paper;

/**
 * The link to the lecture notes at a point, sent with a question so the teacher sees where it was
 * asked: the notes page of the lecture (under the image server for new notes, under the course
 * ware's address for old ones) with the part as its anchor.
 */
public class PaperUrlBuilder {

	public static String build(boolean newPaper, String imageApi, String cwareUrl, String point, String cwareId,
			String videoId) {
		String base = newPaper ? imageApi + "/paper/" + cwareId + "/" : cwareUrl + "/paper/";
		return base + videoId + ".html" + (point == null ? "" : "#" + point);
	}
}
