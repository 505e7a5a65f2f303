/*
 * Gives each pay screen a shared frame. On attach it takes the PaymentInfo from the host
 * activity's sj_pay_info extra unless one is already set. onCreateView stacks the title bar above
 * the subclass's content. The back view, switchFragment and onBackPressed work together: a page
 * pushed with a back-stack entry is popped first, and the activity closes only when no entry
 * remains.
 */
package com.galneza.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galneza.common.PaymentInfo;
import com.galneza.utils.ResourceUtil;

/** A galneza screen: the payment from the activity's "sj_pay_info" extra, a title bar, then the content. */
public abstract class BaseFragment extends Fragment {
    public static final String EXTRA_PAY_INFO = "sj_pay_info";
    /**
     * Public, so a caller can set it before the fragment attaches; onAttach then keeps that value
     * instead of the intent's.
     */
    public PaymentInfo payInfo;
    private TextView titleButton;

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract String getTitle();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (payInfo == null) payInfo = activity.getIntent().getParcelableExtra(EXTRA_PAY_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF5F5F5);
        // A clickable root consumes touches no child handles, so they do not pass to views behind
        // it.
        root.setClickable(true);
        View bar = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "sjtitle_bar"), root, false);
        ((TextView) bar.findViewById(ResourceUtil.getViewId(getActivity(), "tv_title"))).setText(getTitle());
        bar.findViewById(ResourceUtil.getViewId(getActivity(), "tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleButton = (TextView) bar.findViewById(ResourceUtil.getViewId(getActivity(), "tv_title_btn"));
        root.addView(bar);
        // Zero height with weight 1 gives the content all the space below the bar.
        root.addView(onCreateContentView(inflater, root, savedInstanceState), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    /**
     * Works only after onCreateView, because titleButton is looked up there.
     */
    public void setTitleButton(View.OnClickListener listener, String text) {
        titleButton.setText(text);
        titleButton.setVisibility(View.VISIBLE);
        titleButton.setOnClickListener(listener);
    }

    /** Shows {@code fragment} over this one in the same container. */
    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        // Hides this fragment and adds the new one in the same container id. With addToBackStack a
        // pop shows this fragment again; without it the new page stays until the activity ends.
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction().hide(this).add(getId(), fragment);
        if (addToBackStack) ft.addToBackStack(null);
        ft.commit();
    }

    public void showToast(String msg) {
        // Does nothing when detached or when msg is null or empty.
        if (getActivity() != null && !TextUtils.isEmpty(msg)) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void close() {
        if (getActivity() != null) getActivity().finish();
    }

    public void showExitDialog(String msg) {
        new AlertDialog.Builder(getActivity()).setMessage(msg).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                }).show();
    }

    /** Back: leaves a page opened over another one, else closes the screen. */
    protected void onBackPressed() {
        // Called from the title bar's back view, and from ContainerActivity's back key while its
        // canback is false.
        if (getFragmentManager().getBackStackEntryCount() > 0) getFragmentManager().popBackStack();
        else close();
    }
}
