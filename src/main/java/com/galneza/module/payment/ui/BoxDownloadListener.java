/*
 * Download callback for the payment screen: when a download starts, it reuses the fragment's
 * download dialog to show a message and a progress bar.
 */
package com.galneza.module.payment.ui;

import com.galneza.utils.DownloadCallback;

class BoxDownloadListener implements DownloadCallback {
    final PaymentFragment fragment;

    BoxDownloadListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStarted() {
        if (this.fragment.downloadDialog != null) {
            this.fragment.downloadDialog.setMessage("正在下载49盒子,安装后完成支付。");
            this.fragment.downloadDialog.setShowProgress(true);
            // Calls show only when the dialog is hidden, so repeated start events don't show it
            // twice.
            if (!this.fragment.downloadDialog.isShowing())
                this.fragment.downloadDialog.show();
        }
    }
}
