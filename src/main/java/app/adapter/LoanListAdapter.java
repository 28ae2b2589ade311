/*
 * Binds LoanInfo records to list rows showing product name, debit number, formatted amount, start
 * and end dates, and a product image fetched over the network. Rows are recycled through a
 * ViewHolder stored as the view tag. setArrayList swaps the backing list but does not call
 * notifyDataSetChanged, so the caller must do that for the list to redraw.
 */
package app.adapter;

import app.model.LoanInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.dhcloud.ViewIds;
import com.wellavan.dhcloud.LayoutIds;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 贷款列表适配器
 */

public class LoanListAdapter extends BaseAdapter {
    private Context context;
    ArrayList items;

    public LoanListAdapter(Context context, ArrayList<LoanInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must not be null here, since its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutIds.loanListItem, null);
            holder.productNameView = (TextView) convertView.findViewById(ViewIds.productName);
            holder.debitNumberView = (TextView) convertView.findViewById(ViewIds.debitNumber);
            holder.loanAmountView = (TextView) convertView.findViewById(ViewIds.loanAmount);
            holder.loanStartDateView = (TextView) convertView.findViewById(ViewIds.loanStartDate);
            holder.loanEndDateView = (TextView) convertView.findViewById(ViewIds.loanEndDate);
            holder.logo = (ImageView) convertView.findViewById(ViewIds.productImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LoanInfo mBean = (LoanInfo) items.get(position);
        holder.productNameView.setText(mBean.getProductName());
        holder.debitNumberView.setText(mBean.getDebitNumber());
        // Pattern gives at least one integer digit and exactly two decimals, so "1234.5" parses to
        // 1234.5 and is shown as "¥1234.50"; an amount that is not a number makes parseDouble
        // throw.
        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        String amount = decimalFormat.format(Double.parseDouble(mBean.getLoanAmount()));
        holder.loanAmountView.setText("¥" + amount);
        holder.loanStartDateView.setText(mBean.getLoanStartDate());
        holder.loanEndDateView.setText(mBean.getLoanEndDate());


        // A new BitmapUtils is built on every getView call and loads the image from a fixed base
        // address plus the record's image path into the logo view.
        com.lidroid.xutils.BitmapUtils utils = new com.lidroid.xutils.BitmapUtils(context);
        utils.display(holder.logo, "https://pay-service.example/"
                + mBean.getImgUrl());

        return convertView;
    }

    class ViewHolder {
        TextView productNameView;
        TextView debitNumberView;
        TextView loanAmountView;
        TextView loanStartDateView;
        TextView loanEndDateView;
        ImageView logo;
    }

    /**
     * Replaces only the reference.
     */
    public void setArrayList(ArrayList<LoanInfo> items) {
        this.items = items;
    }
}
