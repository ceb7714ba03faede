package com.nordenia.wlbmiddleware.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.R;

/**
 * Keeps a free-text field (memo, notice title and text) storable by the ERP server: characters
 * outside the Basic Multilingual Plane (emoji and the like) are taken out as they are typed or
 * pasted, with a short notice.
 */
public class InputTextWatcher implements TextWatcher {

	private EditText mEditText;
	private boolean mFixing = false;

	public InputTextWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each delete below calls this watcher again; those nested calls do nothing.
		if (mFixing) {
			return;
		}
		mFixing = true;
		boolean removed = false;
		try {
			// Going backwards keeps the indexes of the part not yet checked.
			for (int i = s.length() - 1; i >= 0; i--) {
				char c = s.charAt(i);
				if (Character.isHighSurrogate(c) || Character.isLowSurrogate(c)) {
					s.delete(i, i + 1);
					removed = true;
				}
			}
		} finally {
			mFixing = false;
		}
		if (removed) {
			Toast.makeText(mEditText.getContext(), R.string.widget_emoji_unsupported,
					Toast.LENGTH_SHORT).show();
		}
	}
}
