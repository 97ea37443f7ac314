/*
 * Keeps one shared loading dialog that shows a spinner. showLoading creates the dialog on first
 * use and shows it, and hideLoading dismisses it and drops the reference, so the next showLoading
 * builds a fresh one.
 */
package com.alvitia.guideunse;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class CDialog {
    private static Dialog m_loadingDialog;

    public static void showLoading(Context _oContext,Boolean flag) {
        // While a dialog exists, later calls reuse it and ignore their context and cancelable
        // flag.
        if (m_loadingDialog == null) {
            m_loadingDialog = new Dialog(_oContext, R.style.TransDialog);

            ProgressBar oProgressBar = new ProgressBar(_oContext);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_loadingDialog.addContentView(oProgressBar, params);
            m_loadingDialog.setCancelable(flag);
        }
        m_loadingDialog.show();
    }

    public static Dialog getDialog() {
        return m_loadingDialog;
    }

    public static void hideLoading() {
        if (m_loadingDialog != null) {
            m_loadingDialog.dismiss();
            // Clearing the reference makes the next showLoading build a dialog with its own
            // context and flag.
            m_loadingDialog = null;
        }
    }
}
