/*
 * setDataList replaces the product list and addDataList extends it; getView binds each product to
 * a product_grid_item cell and loads its picture with Glide from AppUtils' image host.
 * ShopWindowAdapter reuses the same cells by filling dataList directly. detailUrl is replaced only
 * by setDataList, so it keeps the first page's value while later pages are added.
 */
package adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.main.bean.HotProductItem;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

/**
 * The home page's hot products: picture, name and sale price per cell. Later pages are appended.
 * The detail URL of the first page is kept for opening a product.
 */
public class HotProductAdapter extends BaseAdapter {
    protected Activity activity;
    /**
     * Protected so the subclass can fill it, and final so the list returned by getDataList stays
     * the same object across refreshes.
     */
    protected final ArrayList<HotProductItem.Product> dataList = new ArrayList<>();
    private String detailUrl = "";

    public void setDataList(Activity activity, HotProductItem item) {
        this.activity = activity;
        dataList.clear();
        if (item.getProducts() != null) {
            dataList.addAll(item.getProducts());
        }
        // Taken from the item even when it has no products.
        detailUrl = item.getDetailUrl();
    }

    public void addDataList(HotProductItem item) {
        if (item.getProducts() != null) {
            dataList.addAll(item.getProducts());
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it show in the grid after
     * notifyDataSetChanged.
     */
    public List getDataList() {
        return dataList;
    }

    public String getDetailUrl() {
        return detailUrl;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, parent, false);
        }
        HotProductItem.Product product = dataList.get(position);
        ((TextView) convertView.findViewById(R.id.product_name)).setText(TextUtils.isEmpty(product.getSpec())
                ? product.getName() : product.getName() + " " + product.getSpec());
        // A sale price of 12.5 with unit "box" reads "¥ 12.5/box"; with no unit it reads "¥ 12.5".
        String unit = TextUtils.isEmpty(product.getUnit_name()) ? "" : "/" + product.getUnit_name();
        ((TextView) convertView.findViewById(R.id.product_price)).setText("¥ " + product.getSale_price() + unit);
        String dir = product.getPicture();
        // Guarantees a slash between host and path, so "img/a.jpg" becomes host + "/img/a.jpg" and
        // "/img/a.jpg" is used as given.
        String url = AppUtils.getImageUrl() + (TextUtils.isEmpty(dir) || !dir.startsWith("/") ? "/" + dir : dir);
        // product_drawable product_def is shown whenever the picture fails to load.
        GlideHelper.with(parent.getContext()).load(url).error(R.drawable.product_def)
                .into((ImageView) convertView.findViewById(R.id.product_image));
        return convertView;
    }
}
