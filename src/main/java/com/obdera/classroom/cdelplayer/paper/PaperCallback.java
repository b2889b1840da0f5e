package com.obdera.classroom.cdelplayer.paper;

/**
 * Told when the reader of the lecture notes finished a part (its study record).
 */
public interface PaperCallback {
	void onSubmitCommitted(PaperStudyAction paperStudyAction);
}
