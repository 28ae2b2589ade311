/*
 * Builds each row in code as a bare TextView rather than from a layout, with sizes in dp scaled by
 * the screen density. A row is highlighted when its option id equals the id passed to the
 * constructor. The list and the current id are both fixed at construction, so moving the highlight
 * takes a new adapter.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellavan.dhcloud.module.main.bean.TypeSelect;

import java.util.List;

/**
 * The options of a home page filter, one row each; the current option is shown in red.
 */
public class FilterOptionAdapter extends BaseAdapter {
    private final Context context;
    private final List<TypeSelect> options;
    /**
     * Compared with equals against each option's id; a null value highlights no row.
     */
    private final String currentId;

    public FilterOptionAdapter(Context context, List<TypeSelect> options, String currentId) {
        this.context = context;
        this.options = options;
        this.currentId = currentId;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a
        // fresh one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.0 this gives an 88-pixel-high row and 32 pixels of side padding.
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        row.setBackgroundColor(Color.WHITE);
        TypeSelect option = options.get(position);
        row.setText(option.name);
        // An option with a null id is never shown as current.
        row.setSelected(option.id != null && option.id.equals(currentId));
        // Reads the selected state set on the line above, so these two lines must keep their
        // order.
        row.setTextColor(row.isSelected() ? Color.parseColor("#eb464a") : Color.parseColor("#333333"));
        return row;
    }
}
