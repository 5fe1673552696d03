/*
 * Base fragment that wires a presenter to the fragment over the lifecycle. onCreate creates the
 * presenter and attaches it. onCreateView inflates the layout into rootView. onViewCreated runs
 * the initView and initListener hooks. onDestroy detaches the presenter. onDestroyView is not
 * overridden, so after a view is recreated one presenter can see initView run more than once.
 */
package com.bradatro.htzhcw.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The fragment twin of BaseActivity: inflates provideContentViewId(), attaches the presenter to
 * this view, then runs initView(rootView) and initListener() once the view is created.
 */
public abstract class BaseFragment<V, T extends BasePresenter<V>> extends Fragment {
    protected T mPresenter;
    protected View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // Unchecked cast that is erased at runtime. A subclass that does not implement V fails
            // only later, when the presenter calls a view method.
            mPresenter.attachView((V) this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(provideContentViewId(), container, false);
        return rootView;
    }

    /** The views are set up once the fragment holds its view (getView() is set from here on). */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
    }

    protected abstract int provideContentViewId();

    /**
     * May return null. Every use of mPresenter in this class checks for null first.
     */
    protected abstract T createPresenter();

    public void initView(View rootView) {
    }

    public void initListener() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check matches createPresenter being allowed to return null.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }
}
