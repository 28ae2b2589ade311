/*
 * Base class for fragments that inflates the subclass layout once and keeps it in rootView. It
 * calls initData and then initView each time the view is requested.
 */
package com.wellavan.dhcloud.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Description: fragment base class
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only on the first call. Later calls return the same view, but
        // initData and initView run again each time.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResource(), container, false);
        }
        initData();
        initView();
        return rootView;
    }

    /**
     * 获取布局，用于Fragment创建时候加载布局
     *
     * @return int
     */
    protected abstract int getLayoutResource();

    /**
     * 用于初始化数据
     */
    protected abstract void initData();

    /**
     * 用于初始化布局内容
     */
    protected abstract void initView();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
