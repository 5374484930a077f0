/*
 * Plain AppCompatButton that adds only a public row field for callers to attach a form row; its
 * constructors pass straight through to the superclass.
 */
package com.prinorix.ui.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.prinorix.manager.configuration.forms.RowInForm;

public class CodesDimmedButton extends AppCompatButton {

    public RowInForm row;

    public CodesDimmedButton(Context context) {
        super(context);
    }

    public CodesDimmedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CodesDimmedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
