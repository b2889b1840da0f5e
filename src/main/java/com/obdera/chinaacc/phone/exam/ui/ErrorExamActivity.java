package com.obdera.chinaacc.phone.exam.ui;

/** The personal page's "我的错题": the choice questions the user answered wrong, with their answers. */
public class ErrorExamActivity extends StoreExamActivity {

	@Override
	String[] list() {
		return new String[] { "我的错题", "wrong" };
	}
}
