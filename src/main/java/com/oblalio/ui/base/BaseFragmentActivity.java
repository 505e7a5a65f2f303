package com.oblalio.ui.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.oblalio.core.utils.UiUtil;

/**
 * Base of the SDK's fragment containers; subclasses call the three init steps themselves. A click
 * hides the soft keyboard.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    @Override
    public void onClick(View v) {
        // Overrides must call super.onClick, as the real-name screen does, or the keyboard stays
        // open.
        UiUtil.onClick(this, v);
    }
}
