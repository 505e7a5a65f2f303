package com.oblalio.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.oblalio.core.utils.UiUtil;

/**
 * Base of the SDK's fragments: once the view exists, initVariable, initView and initListener run
 * in that order. A click hides the soft keyboard.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected abstract void initVariable();

    protected abstract void initView();

    protected abstract void initListener();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is null when onCreateView returned no view; then none of the init steps run.
        if (getView() != null) {
            initVariable();
            initView();
            initListener();
        }
    }

    @Override
    public void onClick(View v) {
        // Subclasses overriding onClick call super to keep this.
        UiUtil.onClick(getActivity(), v);
    }
}
