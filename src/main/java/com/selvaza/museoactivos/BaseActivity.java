/*
 * Gives subclass activities one lazily built, indeterminate loading dialog that showProgressDialog
 * reuses across calls and hideProgressDialog hides without dismissing; onDestroy dismisses it.
 */
package com.selvaza.museoactivos;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity{
    private ProgressDialog mProgressDialog;
    /**
     * Builds the dialog on the first call only, so later calls just show the same instance again.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog, shown or hidden, so its window is not left attached to this
        // destroyed activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


}
