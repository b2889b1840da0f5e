package com.obdera.webcast.ui.activity;

import com.obdera.webcast.ui.vo.BarrageMessage;
import com.obdera.webcast.ui.vo.QuestionVo;

/**
 * The classroom screen as its fragments call back into it (webcast MainScene and com.elrotra.activity.MainScene).
 */
public interface ClassroomScreen {

	// ChatFragment
	void refreshDoc();

	void showNetChangeFragment();

	void setBarrageData(BarrageMessage barrageMessage);

	// DocFragment
	void resetDisplay();

	void setChatEnabled(Boolean enabled);

	void updatePageNumber(int currentPage, int totalPages);

	void noOp();

	void showMenu();

	void onPageChanged(int pageWidth, int pageHeight, Boolean fitWidth);

	void toggleMenu();

	void showMenuBar();

	// NetChangeFragment
	void removeNetChangeFragment();

	void onRoomRefresh();

	// question, result, video and image fragments
	void submitAnswer(QuestionVo qVo);

	void removeRadioFragment();

	void refreshResult();

	void removeSubjectFragment();

	void removeResultFragment();

	void removeVideoFragment();

	void removeImageFragment();
}
