/*
 * Lists the 42 lessons in a recycler view and gates access to them. A lesson or word opens
 * directly when the user counts as unlocked; otherwise an unlock dialog offers a rewarded video,
 * credit packs, ads removal, a single-lesson purchase or a subscription. registerViewModel feeds
 * two sources into the adapter and the credits header: PracticeViewModel's word list and unlocked
 * lessons, and UserViewModel's ads, subscription and credit streams. These observers call
 * lessonListAdapter, which initView creates, so initView must run before any of them fires. A
 * banner ad fills root_ads only when there is network, ads are enabled and there is no
 * subscription.
 */
package com.almevik.kanjiquiz.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.almevik.core.BaseDialog;
import com.almevik.core.helper.NetworkUtils;
import com.almevik.core.helper.PrefUtils;
import com.almevik.core.helper.StringUtil;
import com.almevik.kanjiquiz.AppConstant;
import com.almevik.kanjiquiz.R;
import com.almevik.kanjiquiz.SkuConstant;
import com.almevik.kanjiquiz.model.Lesson;
import com.almevik.kanjiquiz.model.Wordinfo;
import com.almevik.kanjiquiz.navigator.PracticeNavigator;
import com.almevik.kanjiquiz.util.AppUtils;
import com.almevik.kanjiquiz.view.adapter.LessonListAdapter;
import com.almevik.kanjiquiz.view.adapter.ListWordAdapter;
import com.almevik.kanjiquiz.view.dialog.KanjiDetailDialog;
import com.almevik.kanjiquiz.view.dialog.UnlockDialog;
import com.almevik.kanjiquiz.viewmodel.PracticeViewModel;
import com.almevik.kanjiquiz.viewmodel.UserViewModel;

import java.util.ArrayList;

import timber.log.Timber;

public class PracticeFragment extends BaseAppFragment implements
        AppConstant, SkuConstant, PracticeNavigator, LessonListAdapter.OnLevelClick, ListWordAdapter.OnWordClickListener, BaseDialog.OnViewClickListener {

    /**
     * The adapter is given this list when it is created, and the word observer later points the
     * field at each newly emitted list.
     */
    ArrayList<Wordinfo> words = new ArrayList<>();

    @BindView(R.id.rcv_word)
    RecyclerView rcvWord;
    @BindView(R.id.tv_credits)
    TextView tvCredits;
    @BindView(R.id.buttonHome)
    ImageView btnHome;
    @BindView(R.id.btn_credits)
    View btnCredits;
    @BindView(R.id.buttonTest)
    ImageView btnTest;
    @BindView(R.id.buttonLessons)
    ImageView btnLessons;
    @BindView(R.id.root_ads)
    LinearLayout layoutAds;

    @OnClick(R.id.buttonHome)
    void onClickBtnHome() {
        AppUtils.playSound(getContext(), R.raw.click);
        switchFragmentClearTop(HomeFragment.newInstance());
    }

    @OnClick(R.id.buttonTest)
    void onClickBtnTest() {
        AppUtils.playSound(getContext(), R.raw.click);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-community.example/"));
        startActivity(intent);
    }

    LessonListAdapter lessonListAdapter;

    PracticeViewModel viewModel;

    UserViewModel userViewModel;

    /**
     * This is true when UserViewModel says ads should show, and the adapter receives its negation
     * as the remove-ads flag; it stays false until the first emission.
     */
    boolean isAds = false;

    public static PracticeFragment newInstance() {

        Bundle args = new Bundle();

        PracticeFragment fragment = new PracticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void registerViewModel() {
        // Lesson data comes from the fragment-scoped PracticeViewModel, while user state comes
        // from the activity-scoped UserViewModel below.
        viewModel = getViewModel(PracticeViewModel.class);
        if (viewModel != null) {
            viewModel.init();

            viewModel.getMutableLiveDataListWordInfo().observe(this, new Observer<ArrayList<Wordinfo>>() {
                @Override
                public void onChanged(ArrayList<Wordinfo> wordinfos) {
                    // The previous list is emptied before the field is repointed, and the new list
                    // is then handed to the adapter.
                    words.clear();
                    words = wordinfos;
                    lessonListAdapter.setWordinfos(words);
                }
            });

            // Each unlocked lesson is reduced to its id; for example, lessons with ids 3 and 9
            // give [3, 9] as the adapter's unlocked levels.
            viewModel.getUnlocks().observe(this, list -> {
                ArrayList<Integer> ids = new ArrayList<>();
                for (Lesson lesson : list) {
                    ids.add(lesson.getId());
                }
                lessonListAdapter.setUnlockLevels(ids);
            });

        }
        userViewModel = getActivityViewModel(UserViewModel.class);

        if (userViewModel != null) {
            userViewModel.init();
            userViewModel.getShowAds().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    //Check ads
                    isAds = aBoolean;
                    // The adapter takes the inverse of the ads flag, so showAds true means ads are
                    // not removed; the banner is then rebuilt or hidden to match.
                    lessonListAdapter.setCheckRemoveAds(!isAds);
                    loadAds();
                }
            });

            userViewModel.isSubscribe().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    lessonListAdapter.setSubscribed(aBoolean);
                }
            });

            // The credits button becomes visible once a credit count arrives, and the count is
            // shown through StringUtil.formatMoney.
            userViewModel.getCredits().observe(this, aInt -> {
                btnCredits.setVisibility(View.VISIBLE);
                tvCredits.setText(StringUtil.formatMoney(aInt));
            });
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_level;
    }

    @Override
    public void initView() {
        super.initView();
        btnHome.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ico_home));
        btnLessons.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ico_lv_hi));


        // Rows are separated by the R.drawable.line divider instead of the default vertical
        // divider.
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.line);
        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        itemDecorator.setDrawable(divider);

        rcvWord.addItemDecoration(itemDecorator);
        // The adapter is created here, and the observers registered in registerViewModel depend on
        // it.
        setUpRecyclerView();
    }

    @OnClick(R.id.btn_credits)
    protected void onCreditButtonClick() {
        AppUtils.playSound(getContext(), R.raw.click);
        openCreditDialog();
    }

    @Override
    public void onLevelClick(int slv, int flv, boolean isRate) {
        AppUtils.playSound(getContext(), R.raw.click);
        if (isUnlock()) {
            switchFragmentClearTop(GameModeFragment.newInstance(slv, flv));
        } else {
            clickUnlock(null, slv, flv);
        }
    }

    @Override
    public void onWordClick(Wordinfo wordinfo) {
        // An unlocked user sees the word's detail with the lock still enforced; otherwise the
        // unlock dialog is scoped to the word's single lesson.
        AppUtils.playSound(getContext(), R.raw.click);
        if (isUnlock()) {
            showDetail(wordinfo, false);
        } else {
            clickUnlock(wordinfo, wordinfo.getLesson(), wordinfo.getLesson());
        }
    }

    @Override
    public void onUnlockWordClick(Wordinfo wordinfo) {
        // The isUnlock check is skipped, so this always opens the unlock dialog.
        clickUnlock(wordinfo, wordinfo.getLesson(), wordinfo.getLesson());
    }

    /**
     * Ads removal or a subscription unlocks everything; otherwise the stored credit count decides.
     * For example, with ads showing, no subscription and 9 credits the result is false, and with
     * 10 credits it is true.
     */
    private boolean isUnlock() {
        boolean isSubscription = false;
        boolean isAdsRemoved = false;

        boolean hasUserViewModel = userViewModel != null;

        if (hasUserViewModel && userViewModel.getShowAds() != null && !userViewModel.getShowAds().getValue()) {
            isAdsRemoved = true;
        }

        if (hasUserViewModel && userViewModel.isSubscribe() != null && userViewModel.isSubscribe().getValue()) {
            isSubscription = true;
        }

        if (isAdsRemoved || isSubscription) return true;

        // Credits are read from the "user_credits" preference rather than from the credits
        // LiveData, and nothing is deducted here.
        return PrefUtils.getPreferences(getContext(), "user_credits", 0) >= 10;
    }

    /**
     * wordinfo is null for lesson-row clicks and set for word clicks; slv and flv are passed to
     * the dialog and to both unlock paths.
     */
    private void clickUnlock(Wordinfo wordinfo, int slv, int flv) {
        AppUtils.playSound(getContext(), R.raw.click);
        UnlockDialog unlockDialog =
                new UnlockDialog(getActivity(), wordinfo, slv, flv, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first button starts the rewarded-video path, which unlocks access
                        // only if the reward callback fires.
                        loadRewardAds(getContext(), wordinfo, slv, flv);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The second button refreshes user state and redraws every row so that new
                        // unlocks show up.
                        if (userViewModel != null) {
                            userViewModel.init();
                        }
                        lessonListAdapter.notifyDataSetChanged();
                    }
                });
        unlockDialog.setUnlockListener(new UnlockDialog.UnlockListener() {
            @Override
            public void onPurchaseAdsRemoval() {
                userViewModel.init();
            }

            // A word unlocks its own lesson; without a word, a lesson is bought only when slv
            // equals flv. For example, slv=flv=5 unlocks lesson 5, while slv=1 and flv=7 does
            // nothing.
            @Override
            public void onPurchaseLevel() {
                if (wordinfo != null) {
                    unlockLesson(wordinfo.getLesson());
                } else {
                    if (slv == flv) {
                        unlockLesson(slv);
                    }
                }
            }

            @Override
            public void showPurchaseCredits() {
                // The dialog can chain into the credit-pack dialog from BaseAppFragment.
                openCreditDialog();
            }

            // This uses the same SKU-to-credit mapping as BaseAppFragment, but through this
            // fragment's userViewModel field rather than a fresh lookup.
            @Override
            public void onPurchaseCredits(String skuId) {
                // Credits granted for each purchasable credit pack
                int creditValue = 0;
                switch (skuId) {
                    case ITEM_SKU_50:
                        creditValue = 50;
                        break;
                    case ITEM_SKU_100:
                        creditValue = 100;
                        break;
                    case ITEM_SKU_200:
                        creditValue = 200;
                        break;
                    case ITEM_SKU_400:
                        creditValue = 400;
                        break;
                    case ITEM_SKU_800:
                        creditValue = 800;
                        break;
                    case ITEM_SKU_2000:
                        creditValue = 2000;
                        break;
                    default:
                        break;
                }
                if (creditValue > 0) {
                    userViewModel.saveBuyCredit(creditValue);
                }
            }

            @Override
            public void showPurchaseSubscriptions() {
                openSubscriptionDialog();
            }

            @Override
            public void onPurchaseSubscription() {
                userViewModel.init();
            }
        });

        unlockDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * The list holds 42 lesson rows, with a separator after rows 7, 14, 21, 28, 35 and 42, giving
     * 48 rows in all. Because isAds is still false at this point, the adapter starts with
     * remove-ads set to true.
     */
    private void setUpRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rcvWord.setLayoutManager(mLayoutManager);

        lessonListAdapter = new LessonListAdapter(getActivity(), words, !isAds, this, this);
        // 42 levels, with a separator after every 7
        for (int i = 1; i <= 42; i++) {
            lessonListAdapter.addItem(i);
            if (i % 7 == 0) {
                lessonListAdapter.addSeparatorItem(i);
            }
        }
        // The list is fixed, so no load-more paging is attached.
        lessonListAdapter.setOnLoadMoreListener(null);
        rcvWord.setAdapter(lessonListAdapter);
        lessonListAdapter.notifyDataSetChanged();
    }

    /**
     * This re-initialises PracticeViewModel so lesson and unlock data reload; it is also the
     * callback passed into KanjiDetailDialog.
     */
    @Override
    public void onViewClicked(View view) {
        if (viewModel != null) {
            viewModel.init();

        }
    }

    private void unlockLesson(int lesson) {
        // The purchase is recorded through PracticeViewModel, whose unlocks stream then updates
        // the adapter.
        viewModel.updatePurchaseLesson(lesson);
    }

    /**
     * With no network the ad container is hidden straight away; otherwise both user flags decide.
     * Each call builds a new AdView and clears the container first, so a banner never stacks.
     */
    private void loadAds() {

        boolean hasInternet = NetworkUtils.isNetworkAvailable(getActivity());

        if (!hasInternet) {
            layoutAds.setVisibility(View.GONE);
            return;
        }

        boolean hasUserViewModel = userViewModel != null;
        boolean isShowAds = false;
        boolean isSubscription = false;

        // Unlike isUnlock, this checks the LiveData value for null before unboxing it.
        if (hasUserViewModel && userViewModel.getShowAds().getValue() != null && userViewModel.getShowAds().getValue()) {
            isShowAds = true;
        }

        if (hasUserViewModel && userViewModel.isSubscribe().getValue() != null && userViewModel.isSubscribe().getValue()) {
            isSubscription = true;
        }

        // For example, showAds true together with an active subscription still hides the banner.
        if (!isShowAds || isSubscription) {
            layoutAds.setVisibility(View.GONE);
            return;
        }

        AdView mAdView = new AdView(getActivity());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.banner_home_footer));
        layoutAds.removeAllViews();
        layoutAds.addView(mAdView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * ignoreLock is forwarded to GameModeFragment: it is true after a rewarded video and false for
     * a normal unlocked tap.
     */
    void showDetail(Wordinfo wordinfo, boolean ignoreLock) {
        AppUtils.playSound(getContext(), R.raw.click);
        KanjiDetailDialog dialog = new KanjiDetailDialog(wordinfo, this::onViewClicked);
        // This listener opens GameModeFragment with the word's lesson as both slv and flv.
        dialog.setOnViewClickListener(new BaseDialog.OnViewClickListener() {
            @Override
            public void onViewClicked(View view) {
                switchFragmentClearTop(GameModeFragment.newInstance(wordinfo.getLesson(), wordinfo.getLesson(), ignoreLock));
            }
        });
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        dialog.show(fragmentManager, "Show info");
        // Pending transactions run at once, so the dialog is added before this method returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * The ad SDK is initialised, the shared rewarded-video instance is fetched and a listener is
     * attached, then a load is requested. The listener shows the ad as soon as it loads, and
     * closing the ad after a reward opens the word detail or the lesson range with the lock
     * ignored.
     */
    private void loadRewardAds(Context context, Wordinfo wordinfo, int slv, int flv) {
        MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");

        RewardedVideoAd mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // Reset when the video starts and set by onRewarded, so closing early grants nothing.
            boolean isRewarded;

            @Override
            public void onRewardedVideoAdLoaded() {
                Timber.i("AdMob onRewardedVideoAdLoaded ");
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Timber.i("AdMob onRewardedVideoAdOpened ");
            }

            @Override
            public void onRewardedVideoStarted() {
                isRewarded = false;
                Timber.i("AdMob onRewardedVideoStarted ");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (isRewarded) {
                    if (wordinfo != null) {
                        showDetail(wordinfo, true);
                    } else {
                        // The fragment switch runs 200 ms after the ad closes, on a Handler posted
                        // from this callback.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                switchFragmentClearTop(GameModeFragment.newInstance(slv, flv, true));
                            }
                        }, 200);

                    }
                }
                Timber.i("AdMob onRewardedVideoAdClosed ");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                isRewarded = true;
                Timber.i("AdMob onRewarded ");


            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Timber.i("AdMob onRewardedVideoAdLeftApplication ");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // A failed load is only logged, and no unlock takes place.
                Timber.i("AdMob onRewardedVideoAdFailedToLoad " + errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        // A load is requested only when no ad is already loaded on the shared instance.
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(context.getResources().getString(R.string.reward_ad), new AdRequest.Builder().build());
        }
    }
}
