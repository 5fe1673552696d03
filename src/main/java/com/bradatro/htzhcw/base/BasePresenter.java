/*
 * Base for presenters that hold their view only weakly. attachView stores the view, and getView
 * returns null before attach, after detachView, or once the view is collected.
 */
package com.bradatro.htzhcw.base;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<V> {
    /**
     * 这里避免内存泄漏，要用一个弱引用。
     */
    protected Reference<V> mViewRef;

    public void attachView(V view) {
        mViewRef = new WeakReference<V>(view);
    }

    protected V getView() {
        return mViewRef == null ? null : mViewRef.get();
    }

    public boolean isViewAttached() {
        return mViewRef != null && mViewRef.get() != null;
    }

    /**
     * 销毁
     */
    public void detachView() {
        if (mViewRef != null) {
            mViewRef.clear();
            // Nulling the field keeps getView and isViewAttached on their null path.
            mViewRef = null;
        }
    }
}
