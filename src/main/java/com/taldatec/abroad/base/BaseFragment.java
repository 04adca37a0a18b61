/*
 * Base for the SDK's dialog fragments that records the host context and activity, inflates a
 * subclass layout, and runs the subclass setup hooks once the view exists. The host activity must
 * implement BaseInterface; onCreate enforces this and stores the host for subclasses. The dialog
 * itself comes from the subclass's showDialog, and a shared progress dialog can be shown and
 * hidden around server calls.
 */
package com.taldatec.abroad.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.taldatec.abroad.widget.LogoView;

public abstract class BaseFragment extends DialogFragment {


    protected Context mContext;
    protected Activity mActivity;
    protected View rootView;
    protected BaseInterface mInterface;
    protected Dialog mDialog;
    private ProgressDialog progressDialog;

    /**
     * Default no-op listener, so subclasses can pass it wherever a LogoView listener is required
     * without supplying their own.
     */
    protected LogoView.OnClickFastListener mOnClickFastListener = new LogoView.OnClickFastListener() {
        @Override
        public void onClickfast() {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails at once with ClassCastException when the host does not implement BaseInterface,
        // rather than at the first use of mInterface.
        if (!(mActivity instanceof BaseInterface)) {
            throw new ClassCastException("Hosting Activity must implement BaseInterface");
        }
        this.mInterface = (BaseInterface)mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a layout id of 0, only a stack trace is printed and null is returned, so the
        // fragment has no content view.
        if (getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            try {
                throw new Exception("layout is empty");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes rootView, the view inflated in onCreateView, rather than the view argument.
        initView(rootView);
        setListener(rootView);
        initData();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = showDialog();
        return mDialog;
    }

    /**
     * 获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T obtainView(int resid) {
        return (T) rootView.findViewById(resid);
    }

    protected abstract Dialog showDialog();
    protected abstract void initView(View view);
    protected abstract void setListener(View view);
    protected abstract void initData();
    protected abstract int getLayoutId();

    protected void showProgress(final Context context){
         // Posted to the main looper so it can be called from any thread; the isShowing check
         // keeps repeated calls from stacking dialogs.
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()){
                    return;
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Server connection...");
                progressDialog.show();
            }
        });

    }

    protected void hideProgress(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

}
