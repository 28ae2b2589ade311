/*
 * Supplies the rows of a printer device list, where each row shows a device address followed by
 * its name in parentheses. Only the last row shows a footer instead of a divider. The list is held
 * by reference, so callers change it and then call notifyDataSetChanged to redraw. getView reuses
 * recycled rows through a holder kept in the view tag, so child lookups run only once per inflated
 * row.
 */
package com.wellavan.dhcloud.common.print;

import bluetooth.PrintDevice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list shared with the caller; getView casts every element to PrintDevice, so only
     * PrintDevice objects may be put in it.
     */
    private ArrayList items;

    /**
     * 构造函数
     */
    public DeviceListAdapter(Context con, ArrayList<PrintDevice> datas) {
        this.items = datas;
        this.context = con;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        if(this.items != null){
            return this.items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is offered; the holder stored as its tag
        // lets later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_device_list, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.dividerView =  convertView.findViewById(R.id.dividerView);
            holder.footerView = convertView.findViewById(R.id.footerView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: with 3 devices, positions 0 and 1 show the divider and position 2 shows the
        // footer.
        if (position != items.size() - 1) {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.footerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
            holder.footerView.setVisibility(View.VISIBLE);
        }
        PrintDevice d = ((PrintDevice)items.get(position));
        holder.nameText.setText(d.address  + "(" + d.name + ")");
        return convertView;
    }
    public void setData(ArrayList<PrintDevice> datas){
        // Only swaps the reference; the caller still has to call notifyDataSetChanged for the list
        // to redraw.
        this.items = datas;
    }

    private class ViewHolder {
        TextView nameText;

        View dividerView;

        View footerView;
    }
}
