package com.elnolor.ecosphere.ui;

import android.app.Activity;
import android.widget.EditText;

/**
 * Base of the app's screens. Subclasses call initializes_Ccomponent themselves, so onCreate here
 * must not.
 */
public abstract class CommonActivity extends Activity {

    public void initializes_Ccomponent() {
    }

    protected void setEditTextCursorLast(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
