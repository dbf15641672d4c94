/*
 * Holds one string in LiveData. It is set once to a fixed text in the constructor and exposed
 * read-only through getText.
 */
package com.callator.fybook.ui.grade;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GradeViewModel extends ViewModel
{
    private final MutableLiveData<String> mText;

    public GradeViewModel()
    {
        mText = new MutableLiveData<>();
        mText.setValue("This is grade fragment");
    }

    public LiveData<String> getText()
    {
        return mText;
    }
}
