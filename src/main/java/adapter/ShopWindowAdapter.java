package adapter;

import android.app.Activity;

import com.wellavan.dhcloud.module.main.bean.HotProductItem;

import java.util.ArrayList;

/**
 * The home page's shop window: the same product cells as the hot products, from a plain list.
 */
public class ShopWindowAdapter extends HotProductAdapter {

    public void setDataList(Activity activity, ArrayList<HotProductItem.Product> products) {
        this.activity = activity;
        dataList.clear();
        dataList.addAll(products);
    }
}
