/*
 * Opens the unlock dialog in one of two modes and turns its purchase callbacks into updates to the
 * user state. In credit mode a purchased pack SKU becomes a credit count, which is saved through
 * the activity-scoped UserViewModel. In subscription mode a completed subscription re-runs that
 * view model's init. Both dialogs go on the host activity's support fragment manager, so
 * getActivity() must be non-null whenever either method is called.
 */
package com.almevik.kanjiquiz.view.fragment;

import com.almevik.core.mvvm.MVVMFragment;
import com.almevik.kanjiquiz.AppConstant;
import com.almevik.kanjiquiz.SkuConstant;
import com.almevik.kanjiquiz.view.dialog.UnlockDialog;
import com.almevik.kanjiquiz.viewmodel.UserViewModel;

public abstract class BaseAppFragment extends MVVMFragment implements AppConstant, SkuConstant {

    protected void openCreditDialog() {
        // The dialog is built in credit mode, and onPurchaseCredits is the only callback in this
        // listener that does anything.
        UnlockDialog purchaseCreditsDialog = new UnlockDialog(getActivity(), UnlockDialog.TYPE_CREDIT);
        purchaseCreditsDialog.setUnlockListener(new UnlockDialog.UnlockListener() {
            @Override
            public void onPurchaseCredits(String skuId) {
                // Credits granted for each purchasable credit pack
                int creditValue = 0;
                // For example, ITEM_SKU_400 sets creditValue to 400, while an SKU outside the six
                // packs falls to default and leaves it at 0.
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
                // Zero means the SKU was not recognised, so nothing is saved.
                if (creditValue > 0) {
                    // The view model is looked up at activity scope, the same way PracticeFragment
                    // does for its credit display.
                    UserViewModel userViewModel = getActivityViewModel(UserViewModel.class);
                    userViewModel.saveBuyCredit(creditValue);
                }
            }

            @Override
            public void onPurchaseAdsRemoval() {

            }

            @Override
            public void onPurchaseLevel() {

            }

            @Override
            public void showPurchaseCredits() {

            }

            @Override
            public void showPurchaseSubscriptions() {

            }

            @Override
            public void onPurchaseSubscription() {

            }
        });
        // The dialog is added with an empty tag.
        purchaseCreditsDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    protected void openSubscriptionDialog() {
        UnlockDialog unlockSubscriptionDialog = new UnlockDialog(getActivity(), UnlockDialog.TYPE_SUBSCRIPTION);
        unlockSubscriptionDialog.setUnlockListener(new UnlockDialog.UnlockListener() {

            @Override
            public void onPurchaseCredits(String skuId) {

            }

            @Override
            public void showPurchaseCredits() {

            }

            @Override
            public void onPurchaseAdsRemoval() {

            }

            @Override
            public void onPurchaseLevel() {

            }

            @Override
            public void showPurchaseSubscriptions() {

            }

            @Override
            public void onPurchaseSubscription() {
                // Calling init again is the only response to a finished subscription;
                // PracticeFragment observes isSubscribe on this view model.
                UserViewModel userViewModel = getActivityViewModel(UserViewModel.class);
                userViewModel.init();
            }
        });
        unlockSubscriptionDialog.show(getActivity().getSupportFragmentManager(), "");
    }
}
