package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The dialer's number field: it takes focus, a cursor and long-press paste, but never brings up
 * the soft keyboard; digits come from the on-screen keypad.
 */
public class KeyboardlessEditText extends AppCompatEditText {

    public KeyboardlessEditText(Context context) {
        super(context);
        init();
    }

    public KeyboardlessEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardlessEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setShowSoftInputOnFocus(false);
    }

    /**
     * Adds the character at the end of the number and moves the cursor after it.
     */
    public void appendChar(char c) {
        Editable text = getText();
        if (text != null) {
            text.append(c);
            setSelection(text.length());
        }
    }

    /**
     * Removes the last character; an empty field stays empty.
     */
    public void deleteLastChar() {
        Editable text = getText();
        if (text != null && text.length() > 0) {
            text.delete(text.length() - 1, text.length());
            setSelection(text.length());
        }
    }

    public void clearText() {
        Editable text = getText();
        if (text != null) {
            text.clear();
        }
    }

    /**
     * Focuses the field with the cursor at the end, keeping the soft keyboard hidden.
     */
    public void requestInputFocus() {
        requestFocus();
        Editable text = getText();
        if (text != null) {
            setSelection(text.length());
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
