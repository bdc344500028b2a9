package com.lanmerix.Billing;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData for one-off events such as a purchase update.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
}
