/*
 * Menu entry that is both a serializable data record and a PageGridView grid item. Plain accessors
 * carry the menu fields, and children holds nested entries. The grid callbacks bind the entry to
 * views: setCount shows count as a badge, and setIcon(ImageView) loads the icon URL.
 * SelectedSupplier indexes these entries by id and filters them by maxver.
 */
package com.wellavan.dhcloud.module.login.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.main.view.PageGridView;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuInfo implements PageGridView.GridItem, Serializable {
    private static final long serialVersionUID = 6934253367663453991L;
    /**
     * Starts empty, but setChildren can replace it with any list, including null.
     */
    private ArrayList<MenuInfo> children = new ArrayList<MenuInfo>();
    private String icon;
    private String id;
    private String locm;
    private String maxver;
    private String minver;
    private String name;
    private String ops;
    private String url;
    private String va;
    /**
     * Public and mutable; read by setCount each time the badge is bound.
     */
    public int count;

    public ArrayList<MenuInfo> getChildren() {
        return this.children;
    }

    @Override
    public void setCount(TextView v) {
        v.setTag(id);
        if (count > 0) {
            if (count > 99) {
                v.setText(BaseApplication.getAppContext().getString(R.string.max_number));
            }else {
                v.setText(String.valueOf(count));
            }
            v.setVisibility(View.VISIBLE);
        }else {
            v.setVisibility(View.GONE);
        }
    }

    public String getIcon() {
        return this.icon;
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String getItemName() {
        return this.name;
    }

    public String getLocm() {
        return this.locm;
    }

    public String getMaxver() {
        return this.maxver;
    }

    public String getMinver() {
        return this.minver;
    }

    public String getName() {
        return this.name;
    }

    public String getOps() {
        return this.ops;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVa() {
        return this.va;
    }

    public void setChildren(ArrayList<MenuInfo> arrayList) {
        this.children = arrayList;
    }

    /**
     * Stores the icon URL; the grid callback is the setIcon(ImageView) overload.
     */
    public void setIcon(String s) {
        this.icon = s;
    }

    public void setId(String s) {
        this.id = s;
    }

    public void setLocm(String s) {
        this.locm = s;
    }

    public void setMaxver(String s) {
        this.maxver = s;
    }

    public void setMinver(String s) {
        this.minver = s;
    }

    public void setName(String s) {
        this.name = s;
    }

    public void setOps(String s) {
        this.ops = s;
    }

    public void setUrl(String s) {
        this.url = s;
    }

    public void setVa(String s) {
        this.va = s;
    }

    @Override
    public void setItemView(View view) {

    }

    @Override
    public void setIcon(ImageView imageView) {
        // Uses the application context and shows home_comn_icon when loading fails.
        GlideHelper.with(BaseApplication.getAppContext()).load(icon).error(ContextCompat.getDrawable(BaseApplication.getAppContext(), R.drawable.home_comn_icon)).into(imageView);
    }

}
