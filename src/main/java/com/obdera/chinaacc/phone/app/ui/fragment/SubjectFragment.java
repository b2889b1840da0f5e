package com.obdera.chinaacc.phone.app.ui.fragment;

/**
 * The free app's subject tab: the subjects of the user's major.
 */
public class SubjectFragment extends CourseListFragment {
}
