/*
 * Shows the chosen level range and, on first creation only, may spend a credit through the
 * activity-scoped UserViewModel shared with other screens. The range and the ignoreLock flag
 * travel in the arguments bundle, so they survive recreation.
 */
package com.almevik.kanjiquiz.view.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.almevik.kanjiquiz.R;
import com.almevik.kanjiquiz.viewmodel.UserViewModel;

/**
 * Game mode for levels slv to flv. Opened without ignoreLock by a user who has neither ads removal
 * nor a subscription, it spends one use of credits.
 */
public class GameModeFragment extends BaseAppFragment {
    private static final String SLV = "slv";
    private static final String FLV = "flv";
    private static final String IGNORE_LOCK = "ignoreLock";

    @BindView(R.id.tv_levels)
    TextView tvLevels;

    public static GameModeFragment newInstance(int slv, int flv) {
        // Without a flag, ignoreLock is false, so a credit is spent unless ads are removed or the
        // user subscribes.
        return newInstance(slv, flv, false);
    }

    public static GameModeFragment newInstance(int slv, int flv, boolean ignoreLock) {
        Bundle args = new Bundle();
        args.putInt(SLV, slv);
        args.putInt(FLV, flv);
        args.putBoolean(IGNORE_LOCK, ignoreLock);
        GameModeFragment fragment = new GameModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_game_mode;
    }

    @Override
    public void initView() {
        // For slv 8 and flv 14 the levels string is filled with 8 and 14; a single level passes
        // the same number twice.
        tvLevels.setText(getString(R.string.levels, getArguments().getInt(SLV), getArguments().getInt(FLV)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity-scoped, so the spent credit is seen by every screen holding this view model.
        UserViewModel userViewModel = getActivityViewModel(UserViewModel.class);
        boolean removedAds = !userViewModel.getShowAds().getValue();
        boolean subscribed = userViewModel.isSubscribe().getValue();
        // savedInstanceState is null only on first creation, so a rotation or restore does not
        // charge again.
        if (savedInstanceState == null && !getArguments().getBoolean(IGNORE_LOCK) && !removedAds && !subscribed) {
            userViewModel.useCredit();
        }
    }

    @Override
    protected void registerViewModel() {
    }
}
