/*
 * A list row that takes its checked state from a CheckedTextView child, so a ListView in choice
 * mode can check the whole row through Checkable. Until onFinishInflate has found that child, or
 * if the layout has none, the row reads as unchecked and setChecked and toggle do nothing.
 */
package com.jalvilix.gstompercommon.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import unnamed.ResourceIds11;

public class FileBrowserLinearLayout extends LinearLayout implements Checkable {
	public CheckedTextView checkedText;

	public FileBrowserLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FileBrowserLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		if (checkedText!=null) {
			return checkedText.isChecked();
		} else {
			return false;
		}
	}

	@Override
	public void onFinishInflate() {
		// call the superclass
		super.onFinishInflate();

		// Looked up once, after inflation has added the children; before this runs checkedText is
		// still null.
		this.checkedText = (CheckedTextView) findViewById(ResourceIds11.checkedText);
	}

	@Override
	public void setChecked(boolean checked) {
		if (checkedText!=null) {
			checkedText.setChecked(checked);
		}
	}

	@Override
	public void toggle() {
		if (checkedText!=null) {
			checkedText.toggle();
		}
	}

}
