/*
 * Gives subclass activities two kinds of progress indicator. One is a ProgressDialogFragment added
 * and removed through the support fragment manager under a fixed tag. The other is a single
 * ProgressDialog, built lazily in pd, shown or hidden under a static lock and reused between uses
 * until the activity is destroyed.
 */
package com.google.firebase.samples.apps.friendlypix;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import java.util.concurrent.Semaphore;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG_DIALOG_FRAGMENT = "tagDialogFragment";

    ProgressDialog pd;
    int waitDialogOpen;

    protected void showProgressDialog(String string) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Create and show the dialog.
        Fragment prev = getExistingDialogFragment();
        // Adds a fragment only when none is found under the tag, so repeated calls do not stack
        // dialogs.
        if (prev == null) {
            ProgressDialogFragment.newInstance(string).show(ft, TAG_DIALOG_FRAGMENT);
            // Added now, so the next call finds it by its tag.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    protected void dismissProgressDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Remove the dialog if it is showing.
        Fragment prev = getExistingDialogFragment();
        if (prev != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity state
            // has been saved, where a plain commit would throw.
            ft.remove(prev).commitAllowingStateLoss();
        }
    }

    private Fragment getExistingDialogFragment() {
        return getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
    }

    /**
     * Static, so every BaseActivity instance synchronizes on this same lock.
     */
    static final Object locker = new Object();
    static Semaphore mSemaphore;

    private ProgressDialog getWatDialog() {
        if (pd != null) return pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setTitle("Wait");
        pd.setMessage("Processing...");
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        return pd;
    }

    public void showWaitDialog(boolean show)
    {
        // Hiding before pd exists returns early instead of building a dialog only to hide it.
        if (!show && pd == null) return;
        synchronized (locker)
        {
            if (show)
                getWatDialog().show();
            else
                getWatDialog().hide();
        }
    }

    /**
     * The wait dialog is only hidden between uses, so its window is released here.
     */
    @Override
    protected void onDestroy() {
        if (pd != null) pd.dismiss();
        super.onDestroy();
    }

}
