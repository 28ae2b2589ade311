/*
 * Feeds a list-style view with MenuInfo rows. Each row inflates main_menu_item_2 and shows the
 * entry's icon and name. The adapter keeps its own copy of the entries, and each recycled row
 * reuses a ViewHolder stored in the view's tag. Icons load through GlideHelper, with the app logo
 * drawn when loading fails.
 */
package com.wellavan.dhcloud.module.main.bean;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;

import java.util.ArrayList;

public class SecondMenuAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and never replaced, only cleared and refilled, so outside lists never
     * alias it.
     */
    private ArrayList<MenuInfo> dataList = new ArrayList();
    private Context mContext;
    private Handler handler;
    private int maxCount;

    /**
     * The entries are copied in through setDataList, so a null list fails here when addAll runs on
     * it.
     */
    public SecondMenuAdapter(Context context, ArrayList<MenuInfo> dataList) {
        mContext = context;
        this.setDataList(dataList);
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an entry's id changes whenever entries before
        // it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once, then cached in the tag. Later
        // reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.main_menu_item_2, parent, false);
            viewHolder.setIconView((ImageView) convertView.findViewById(R.id.main_menu_icon_iv));
            viewHolder.setNameView((TextView) convertView.findViewById(R.id.main_menu_name_tv));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both the icon and the name are set on every call, so a recycled row never keeps the
        // previous entry's content.
        MenuInfo sort = dataList.get(position);

        GlideHelper.with(mContext)
                .load(sort.getIcon())
                .error(ContextCompat.getDrawable(mContext, R.drawable.app_logo))
                .into(viewHolder.getIconView());
        viewHolder.getNameView().setText(sort.getName());
        return convertView;
    }

    /**
     * Clears and then copies, so later changes to the caller's list do not show here. No observer
     * notification happens in this method.
     */
    public void setDataList(ArrayList<MenuInfo> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
    }

    public final class ViewHolder {
        private ImageView iconIv;
        private TextView nameTv;

        public ImageView getIconView() {
            return iconIv;
        }

        public void setIconView(ImageView icon) {
            this.iconIv = icon;
        }

        public TextView getNameView() {
            return nameTv;
        }

        public void setNameView(TextView name) {
            this.nameTv = name;
        }
    }

}
