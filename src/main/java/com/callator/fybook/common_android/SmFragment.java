package com.callator.fybook.common_android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the tab pages. Inflate keeps the inflated view, so getView() answers inside
 * onCreateView too.
 */
public class SmFragment extends Fragment {
    private View m_view = null;

    public View Inflate(LayoutInflater inflater, int nLayout, ViewGroup container, boolean bAttach) {
        m_view = inflater.inflate(nLayout, container, bAttach);
        return m_view;
    }

    @Override
    public View getView() {
        View view = super.getView();
        return view != null ? view : m_view;
    }

    public void LoadPage() {}
}
