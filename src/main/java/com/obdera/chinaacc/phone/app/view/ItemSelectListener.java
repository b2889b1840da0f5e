package com.obdera.chinaacc.phone.app.view;

/**
 * Hears the item chosen in a list or pop-up.
 */
public interface ItemSelectListener<T> {

	void onItemSelected(T item);
}
