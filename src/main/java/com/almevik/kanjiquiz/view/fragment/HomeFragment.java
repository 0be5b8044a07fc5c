/*
 * Home screen with no view model and one button.
 */
package com.almevik.kanjiquiz.view.fragment;

import butterknife.OnClick;

import com.almevik.kanjiquiz.R;
import com.almevik.kanjiquiz.util.AppUtils;

/** The home screen: its one button opens the practice screen. */
public class HomeFragment extends BaseAppFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home;
    }

    @Override
    protected void registerViewModel() {
    }

    @OnClick(R.id.btn_practice)
    void onClickBtnPractice() {
        AppUtils.playSound(getContext(), R.raw.click);
        // Plays the click sound, then replaces home with the practice screen in the same container
        // and empties the back stack.
        switchFragmentClearTop(PracticeFragment.newInstance());
    }
}
