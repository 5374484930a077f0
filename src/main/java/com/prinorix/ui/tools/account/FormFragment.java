/*
 * Concrete form screen that uses the fragment_form layout and plain CodesFieldLayout fields, with
 * no extra setup per field.
 */
package com.prinorix.ui.tools.account;

import android.support.annotation.LayoutRes;
import android.view.View;

import com.prinorix.R;
import com.prinorix.ui.view.custom.CodesFieldLayout;

public class FormFragment extends AbstractFormFragment {

    @Override
    protected CodesFieldLayout createFieldLayout() {
        return new CodesFieldLayout(getActivity());
    }

    @Override
    @LayoutRes
    protected int getFragmentLayoutId(){
        return R.layout.fragment_form;
    }

    @Override
    protected void onFieldCreated(View field) {

    }

}
