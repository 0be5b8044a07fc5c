/*
 * Gives the app's dialog fragments one creation path: a subclass names its layout and fills its
 * views in initView, which runs only after ButterKnife has bound its fields, so those fields are
 * set there. A click listener may also be stored for subclasses to call.
 */
package com.almevik.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

/**
 * Base for the app's dialogs: inflates getContentView(), binds ButterKnife to the dialog, then calls
 * initView(view).
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * Null until setOnViewClickListener is called, so a subclass must check it before calling it.
     */
    protected OnViewClickListener onViewClickListener;

    protected abstract int getContentView();

    protected abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public interface OnViewClickListener {
        void onViewClicked(View view);
    }
}
