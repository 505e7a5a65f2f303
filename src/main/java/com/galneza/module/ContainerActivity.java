/*
 * Adds one pay fragment to android.R.id.content, chosen by the sj_fragment extra. "ptb" gives
 * PtbRechargeFragment with its label argument; any other value, or none, gives PaymentFragment.
 * The activity also routes the back key and activity results to whichever fragment holds that
 * container.
 */
package com.galneza.module;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.galneza.module.payment.ui.PaymentFragment;
import com.galneza.module.payment.ui.PtbRechargeFragment;

/** Hosts the pay screen ("sj_fragment" = "payment") or the platform-coin recharge ("ptb"). */
public class ContainerActivity extends Activity implements ActivityCallback {
    public static final String EXTRA_FRAGMENT = "sj_fragment";
    private boolean canback = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a second one.
        if (savedInstanceState != null) return;
        Fragment fragment;
        if ("ptb".equals(getIntent().getStringExtra(EXTRA_FRAGMENT))) {
            fragment = new PtbRechargeFragment();
            Bundle args = new Bundle();
            String label = getIntent().getStringExtra(PtbRechargeFragment.TAG);
            // A missing label becomes an empty string, so the fragment always receives the
            // argument.
            args.putString(PtbRechargeFragment.TAG, label == null ? "" : label);
            fragment.setArguments(args);
        } else {
            fragment = new PaymentFragment();
        }
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void setCanback(boolean canback) {
        this.canback = canback;
    }

    private Fragment shown() {
        return getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    public void onBackPressed() {
        Fragment f = shown();
        // With canback false a BaseFragment handles back itself; otherwise the default behaviour
        // pops the fragment back stack or finishes the activity.
        if (!canback && f instanceof BaseFragment) ((BaseFragment) f).onBackPressed();
        else super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment f = shown();
        // Passes results to the fragment in the content container, so a result the activity
        // receives reaches the screen being shown.
        if (f != null) f.onActivityResult(requestCode, resultCode, data);
    }
}
