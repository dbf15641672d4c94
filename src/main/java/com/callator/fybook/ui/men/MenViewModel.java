/*
 * Holds one fixed placeholder string in LiveData, set in the constructor and exposed read-only
 * through getText.
 */
package com.callator.fybook.ui.men;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MenViewModel extends ViewModel {
    private final MutableLiveData<String> mText;

    public MenViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is men fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
