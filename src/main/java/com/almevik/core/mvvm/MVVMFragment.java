/*
 * Gives each screen one setup order: inflate and bind in onCreateView, then initView and
 * registerViewModel in onViewCreated, so both run with bound views. Subclasses get view models
 * scoped either to themselves or to the hosting activity, and swap screens in place with
 * switchFragmentClearTop.
 */
package com.almevik.core.mvvm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;

/**
 * Base for the app's screens: inflates getLayoutResource(), binds ButterKnife, then calls initView()
 * and registerViewModel().
 */
public abstract class MVVMFragment extends Fragment {

    protected abstract int getLayoutResource();

    protected abstract void registerViewModel();

    public void initView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before registerViewModel, so the views are set up before the view models
        // are registered.
        initView();
        registerViewModel();
    }

    protected <T extends ViewModel> T getViewModel(Class<T> modelClass) {
        // Scoped to this fragment: the same instance comes back for it until it is destroyed, and
        // another fragment gets its own.
        return new ViewModelProvider(this).get(modelClass);
    }

    protected <T extends ViewModel> T getActivityViewModel(Class<T> modelClass) {
        // Scoped to the activity, so every fragment in it asking for the same class shares one
        // instance; requireActivity throws if the fragment is not attached.
        return new ViewModelProvider(requireActivity()).get(modelClass);
    }

    /** Replaces this screen with the given one in the same container and clears the back stack. */
    protected void switchFragmentClearTop(Fragment fragment) {
        FragmentManager fragmentManager = getParentFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry; the pop is queued
        // before the replace, so the replace runs on an empty stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // getId() is the container this fragment sits in, so the new screen takes its place; the
        // transaction is not added to the back stack.
        fragmentManager.beginTransaction().replace(getId(), fragment).commit();
    }
}
