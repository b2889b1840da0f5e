/*
 * Wraps an inflated search layout, made of an input field, a cancel button and a search button,
 * inside a LinearLayout, and lets callers attach listeners to each part and read the typed text.
 * Both constructors inflate the layout right away, so every setter and getEditContent can rely on
 * the three child views being set. There is no constructor that takes only a Context, so the bar
 * must be built with an AttributeSet, as when it is inflated from XML.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;

/**
 * 搜索条(输入框+取消按钮+搜索按钮)
 */
public class SearchBar extends LinearLayout {
    private EditText searchEdit;
    private Button cancelButton;
    private Button searchButton;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    @SuppressLint("NewApi")
    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true adds the layout's views as children of this bar and
        // returns this bar itself, so the lookups below search this bar's own subtree.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_search, this, true);
        this.searchEdit = (EditText) view.findViewById(R.id.et_search);
        this.cancelButton = (Button) findViewById(R.id.btn_cancel);
        this.searchButton = (Button) findViewById(R.id.btn_search);
    }

    /**
     * 设置输入框变化监听
     */
    public void setEditListener(TextWatcher textWatcher) {
        // addTextChangedListener adds rather than replaces, so calling this twice leaves both
        // watchers active on the field.
        this.searchEdit.addTextChangedListener(textWatcher);
    }

    /**
     * 设置输入框焦点变化监听
     */
    public void setEditFocusChangeListener(View.OnFocusChangeListener listener) {
        // Unlike the text watcher, this replaces any focus listener set before.
        this.searchEdit.setOnFocusChangeListener(listener);
    }

    /**
     * 设置输入框触摸监听
     */
    public void setEditTouchListener(View.OnTouchListener listener) {
        this.searchEdit.setOnTouchListener(listener);
    }


    /**
     * 设置取消按钮监听
     */
    public void setCancelListener(View.OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
    }

    /**
     * 设置搜索按钮监听
     */
    public void setSearchListener(View.OnClickListener listener) {
        this.searchButton.setOnClickListener(listener);
    }

    /**
     * 获取输入框内容
     */
    public String getEditContent() {
        // Returns an empty string, not null, when nothing has been typed.
        return this.searchEdit.getText().toString();
    }
}
