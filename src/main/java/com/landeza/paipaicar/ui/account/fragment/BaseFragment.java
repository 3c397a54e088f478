/*
 * Gives list fragments a shared lifecycle: it inflates the layout the subclass names, lets the
 * subclass bind its views, and holds back the data load until the fragment is both created and
 * visible. onCreateView sets context, activity and rootView and then calls initView.
 * onActivityCreated marks the fragment created, runs initData and initListeners, and makes a first
 * tryLoadData. setUserVisibleHint records visibility and tries again, so whichever of the two
 * comes last triggers loadData, and isDataLoaded limits this to once unless forced. showLoading
 * and hideLoading put one loading overlay on the activity's decor view and switch its visibility.
 */
package com.landeza.paipaicar.ui.account.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.util.LogUtil;

public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    /**
     * Set in onActivityCreated; loadDataIfVisible does nothing before then, even if the fragment
     * was already reported visible.
     */
    protected boolean isCreated;
    protected boolean isVisibleToUser;//记录fragment是否可见
    protected View rootView;
    protected Context context;
    /**
     * Becomes true after the first loadData and is never reset here, so later visibility changes
     * do not reload unless force is passed.
     */
    protected boolean isDataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log(getClass().getSimpleName() + ">>>>>>>>>>>　　onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.log(getClass().getSimpleName() + ">>>>>>>>>>>　　onCreateView");
        context = getContext();
        activity = getActivity();
        // Inflated with no parent, so layout params on the layout's root element are not resolved
        // against a container.
        rootView = View.inflate(context, getLayoutId(), null);
        // Subclasses look up their views here, so rootView, context and activity are already set
        // when initView runs.
        initView(rootView);
        LogUtil.log(getClass().getSimpleName() + ">>>>>>>>>>>　　initView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.log(getClass().getSimpleName() + ">>>>>>>>>>>　　onActivityCreated");
        // Set before tryLoadData so a fragment that is already visible loads here; if it is not
        // visible yet, a later setUserVisibleHint(true) does the load.
        isCreated = true;
        initData();
        initListeners();
        tryLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.log(getClass().getSimpleName() + ">>>>>>>>>>>　　onDestroyView");
    }

    /**
     * 加载要显示的布局
     */
    protected abstract int getLayoutId();

    /**
     * 加载数据
     */
    public abstract void loadData();

    /**
     * 初始化控件
     */
    protected abstract void initView(View mRootView);

    /**
     * 初始化事件，和要显示的数据，子类需要覆写该方法，完成对应的事件设置
     */
    protected void initListeners() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // This can run before onCreateView; isCreated is then still false, so the call does
        // nothing.
        tryLoadData();
    }

    public boolean tryLoadData() {
        return loadDataIfVisible(false);
    }

    /**
     * Loads only when the fragment is visible and created, and only the first time unless force is
     * true; returns whether loadData ran. Example: visible, created and already loaded, with force
     * false, returns false without loading.
     */
    public boolean loadDataIfVisible(boolean force) {
        if (isVisibleToUser && isCreated) {
            if (!isDataLoaded || force) {
                loadData();
                isDataLoaded = true;
                return true;
            }
        }
        return false;
    }

    private View loadingView;

    public void showLoading() {
        if (loadingView == null) {
            // The overlay is built once and kept in loadingView, and later calls only change its
            // visibility. activity must already be set, so call this only after onCreateView.
            loadingView = LayoutInflater.from(activity).inflate(R.layout.loading_car_view_full, null);
            ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView();
            mDecorView.addView(loadingView);
            ImageView ivWheel = (ImageView) loadingView.findViewById(R.id.ivCarWheel);
            Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.rotate);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            // setAnimation only attaches the rotation; it runs when the wheel is next drawn.
            ivWheel.setAnimation(operatingAnim);
        }
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);//显示加载框
        }
    }

    public void hideLoading() {
        try {
            // Does nothing if showLoading never ran, because loadingView is still null.
            if (loadingView != null && View.GONE != loadingView.getVisibility()) {
                loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
