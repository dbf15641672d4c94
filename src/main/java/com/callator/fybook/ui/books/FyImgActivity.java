/*
 * Hosts an image grid for the current book. onCreate passes the edit permission to the IAVGrid,
 * and LoadPage calls its LoadDir(1,-1). Results from the IAVActivity and IAVInputActivity pages
 * are passed back to the grid so it can refresh. Leaving the page clears the grid's adapter and
 * interrupts its loader thread.
 */
package com.callator.fybook.ui.books;

import android.content.Intent;
import android.os.Bundle;

import com.callator.fybook.R;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.iav.IAVActivity;
import com.callator.fybook.ui.iav.IAVAdapter;
import com.callator.fybook.ui.iav.IAVGrid;
import com.callator.fybook.ui.iav.IAVInputActivity;

public class FyImgActivity extends SmActivity {
    public static final int m_nClassID=36;
    private boolean m_bCanEdit=false;
    IAVGrid m_grid=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fy_img);
        setTitle("影像册");

        // Same rule as the other pages: the global edit flag plus a negative field 1 in
        // SysVar.m_pwr.
        m_bCanEdit=SysVar.CanEdit() && SysVar.m_pwr.GetLong(1)<0;

        m_grid=(IAVGrid)findViewById(R.id.iav_grid);
        m_grid.m_bCanEdit=m_bCanEdit;

        LoadPage();
    }
    @Override
    public void LoadPage() {
        m_grid.LoadDir(1,-1);
    }
    @Override
    public void onActivityResult(int code, int result, Intent data) {
        super.onActivityResult(code, result, data);
        switch (code) {
            case IAVActivity.m_nClassID:
                // The result intent is passed on as is, even when it is null.
                m_grid.Refresh(data);
                break;
            case IAVInputActivity.m_nClassID:
                m_grid.RefreshForAddFile(data);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        StopThread();
        super.onBackPressed();
    }
    /**
     * Runs from both onBackPressed and finish; without an adapter, nothing is cleared or
     * interrupted.
     */
    public void StopThread() {
        IAVAdapter adpt=(IAVAdapter)m_grid.getAdapter();
        if (adpt==null) return;
        adpt.clear();
        if (m_grid.m_hdl!=null && !m_grid.m_hdl.m_thread.isInterrupted())
            m_grid.m_hdl.m_thread.interrupt();
    }
    @Override
    public void finish() {
        StopThread();
        super.finish();
    }

}
