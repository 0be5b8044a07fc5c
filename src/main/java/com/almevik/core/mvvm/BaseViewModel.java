/*
 * Common parent of the app's view models; it adds nothing to ViewModel.
 */
package com.almevik.core.mvvm;

import androidx.lifecycle.ViewModel;

public abstract class BaseViewModel extends ViewModel {
}
