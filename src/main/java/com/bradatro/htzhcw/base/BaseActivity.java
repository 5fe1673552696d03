/*
 * Base screen that ties a presenter and ButterKnife view binding to the activity lifecycle.
 * onCreate registers the activity in APP.activities, runs init, creates and attaches the
 * presenter, inflates the layout, binds views, then calls initView, initData and initListener in
 * that order. onDestroy detaches the presenter and releases the bindings. Subclasses supply the
 * layout id and the presenter, and may return null for no presenter.
 */
package com.bradatro.htzhcw.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bradatro.htzhcw.APP;

public abstract class BaseActivity<V, T extends BasePresenter<V>> extends AppCompatActivity {
    protected Unbinder mBind;
    protected T mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP.activities.add(this);//将Activity添加至集合中
        init();
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        setContentView(provideContentViewId());
        // Binding must follow setContentView, because ButterKnife looks up views in the layout
        // just set; the hooks after it can then use the bound fields.
        mBind = ButterKnife.bind(this);
        initView();
        initData();
        initListener();
    }

    /**
     * 让内容根布局适配系统窗口（状态栏）
     */
    private void excuteStatesBar() {
        ViewGroup decorViewGroup = this.getWindow().findViewById(android.R.id.content);
        View statusBarView = decorViewGroup.getChildAt(0);
        if (statusBarView != null) {
            statusBarView.setFitsSystemWindows(true);
        }
    }

    protected abstract int provideContentViewId();

    public void init() {

    }

    public void initView() {

    }

    public void initData() {

    }

    public void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (mBind != null && mBind != Unbinder.EMPTY) {
            mBind.unbind();
            mBind = null;
        }
    }

    protected abstract T createPresenter();
}
