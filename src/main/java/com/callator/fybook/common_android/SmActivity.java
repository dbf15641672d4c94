package com.callator.fybook.common_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's pages: LoadPage fills a page, RunPage opens one for a result, and ReturnData
 * hands a page's result back to the page that opened it.
 */
public class SmActivity extends AppCompatActivity {
    public void LoadPage() {}

    /**
     * Opens cls with the bundle as its extras. master is the Activity or Fragment that receives
     * the result under nRequestCode, or a Context, which receives it when it is an Activity.
     */
    public static void RunPage(Object master, Class<?> cls, Bundle bundle, int nRequestCode) {
        if (master instanceof Fragment) {
            Fragment fragment = (Fragment) master;
            fragment.startActivityForResult(MakeIntent(fragment.getActivity(), cls, bundle), nRequestCode);
        } else if (master instanceof Activity) {
            Activity activity = (Activity) master;
            activity.startActivityForResult(MakeIntent(activity, cls, bundle), nRequestCode);
        } else if (master instanceof Context) {
            Intent intent = MakeIntent((Context) master, cls, bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((Context) master).startActivity(intent);
        }
    }

    private static Intent MakeIntent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) intent.putExtras(bundle);
        return intent;
    }

    /**
     * Sets the bundle as the page's result, with nClassID as the result code; the page itself
     * decides when to finish.
     */
    public static void ReturnData(Activity activity, Bundle bundle, int nClassID) {
        Intent intent = new Intent();
        if (bundle != null) intent.putExtras(bundle);
        activity.setResult(nClassID, intent);
    }
}
