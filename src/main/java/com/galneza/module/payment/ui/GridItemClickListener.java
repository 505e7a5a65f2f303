/*
 * Click handler for the payment channel grid that logs the click and starts a payment with the
 * channel at the clicked position.
 */
package com.galneza.module.payment.ui;

import android.view.View;
import android.widget.AdapterView;

import com.galneza.utils.Logger;

class GridItemClickListener implements AdapterView.OnItemClickListener {
    final PaymentFragment fragment;

    GridItemClickListener(PaymentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log("grid onItemClick");
        // The position indexes fragment.channels directly, so that list must back the grid's
        // adapter in the same order.
        this.fragment.payWith(this.fragment.channels.get(position));
    }
}
