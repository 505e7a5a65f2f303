package com.oblalio.ui.base;

import android.app.Activity;

/**
 * Base of the SDK's plain activities; subclasses call the three init steps themselves.
 */
public abstract class BaseActivity extends Activity {

    /**
     * The subclasses shown call initView before initVariable, the reverse of BaseFragment.
     */
    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();
}
