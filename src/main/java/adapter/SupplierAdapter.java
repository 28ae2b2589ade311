/*
 * setDataList stores the context and replaces the list. getView uses that context to inflate
 * item_select_supplier and fills in the logo, the tenant name and two labelled lines. Each label
 * is joined to its value by a colon string from resources. setDataList must run before any row is
 * drawn, since getView needs the context it stores.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

import java.util.ArrayList;

/**
 * Rows of the supplier choice list: logo, tenant name, customer and supplier of each entry.
 */
public class SupplierAdapter extends BaseAdapter {
    private final ArrayList<SelectedSupplier> dataList = new ArrayList<>();
    /**
     * Set only by setDataList; getView uses it for inflating, loading and reading strings.
     */
    private Context context;

    /**
     * The raw list is copied as it is; each element is cast to SelectedSupplier when getView reads
     * it, so elements of another type fail there with a ClassCastException.
     */
    public void setDataList(Context context, ArrayList list) {
        this.context = context;
        dataList.clear();
        dataList.addAll(list);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_supplier, parent, false);
        }
        SelectedSupplier supplier = dataList.get(position);
        // The logo_default drawable is shown when the logo URL fails to load.
        GlideHelper.with(context)
                .load(supplier.getLogoUrl())
                .error(ContextCompat.getDrawable(context, R.drawable.logo_default))
                .into((ImageView) convertView.findViewById(R.id.tenant_logo_image));
        ((TextView) convertView.findViewById(R.id.tenant_name_text)).setText(supplier.getTenantName());
        // The same colon joins both labelled lines: the customer label + colon + customer name,
        // and the supplier label + colon + supplier name.
        String colon = context.getString(R.string.string_colon);
        ((TextView) convertView.findViewById(R.id.custom_name_text)).setText(
                context.getString(R.string.custom_name) + colon + supplier.getCustomName());
        ((TextView) convertView.findViewById(R.id.supplier_name_text)).setText(
                context.getString(R.string.supplier_name) + colon + supplier.getSupplierName());
        return convertView;
    }
}
