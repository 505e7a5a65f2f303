/*
 * On tap, opens the pay server's records page in a web dialog, with the payment's uid added as the
 * uid query parameter.
 */
package com.galneza.module.payment.ui;

import android.view.View;

import com.galneza.config.AppConfig;
import com.galneza.utils.WebHelper;

/** Opens the user's recharge records page of the pay server. */
class RechargeRecordClickListener implements View.OnClickListener {
    final PtbRechargeFragment fragment;

    RechargeRecordClickListener(PtbRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new WebHelper(this.fragment.getActivity()).open(this.fragment.getActivity(),
                AppConfig.payServer + "/page/records", WebHelper.TYPE_USER, this.fragment.payInfo.getUid());
    }
}
