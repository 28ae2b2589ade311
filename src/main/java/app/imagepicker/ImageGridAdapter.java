/*
 * Backs a photo grid where each cell shows an image and a check icon. Tapping the icon toggles
 * that image's id in a shared selection list, capped at maxSelect. After each change the adapter
 * posts the new count to the caller's Handler and redraws. setDataList replaces the shown photos
 * but keeps the selection.
 */
package app.imagepicker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.glide.GlideHelper;

import java.util.ArrayList;

import app.photo.PhotoInfo;

public class ImageGridAdapter  extends BaseAdapter{
	private ArrayList<PhotoInfo> dataList =new ArrayList<PhotoInfo>();
	/**
	 * Holds image ids, not paths. The toggle checks contains before adding, so an id never appears
	 * twice.
	 */
	private ArrayList<String> selectedList= new ArrayList<String>();
	private Context context;
	private int maxSelect;
	private Handler handler;
	/**
	 * The handler must be non-null, because every successful toggle calls obtainMessage on it.
	 */
	public ImageGridAdapter(Context context, int maxSelect, Handler handler){
		this.context=context;
		this.maxSelect=maxSelect;
		this.handler=handler;
	}
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int location) {
		return dataList.get(location);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}
	/**
	 * Returns the live list, not a copy, so changes made by a caller show up as check marks on the
	 * next redraw.
	 */
	public ArrayList<String> getSelectedList(){
		return selectedList;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder= null;
		// A new cell is inflated only when there is no recycled view; otherwise the cached
		// ViewHolder is reused.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.image_gridview_item, parent,false);
			holder.photoView=(ImageView)convertView.findViewById(R.id.ccm_image_item_photo);
			holder.checkView=(ImageView)convertView.findViewById(R.id.ccm_image_item_check);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		PhotoInfo item=dataList.get(position);
		String path=item.getPath();
		final String imageId = item.getImage_id();
		GlideHelper.with(context).load( path).error(R.drawable.error_widget_1).into(holder.photoView);
		if(selectedList.contains(imageId)){
			holder.checkView.setImageResource(R.drawable.selected);
		}else{
			holder.checkView.setImageResource(R.drawable.select_blue);
		}
		// The listener is replaced on every bind, so a recycled cell always toggles the id of its
		// current item.
		holder.checkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectedList.contains(imageId)){
					selectedList.remove(imageId);
				}else{
					// With maxSelect 3 and three ids already chosen, a fourth tap shows the toast
					// and returns early, with no message and no redraw.
					if(selectedList.size()>=maxSelect){
						Toast.makeText(context,String.format(context.getString(R.string.bimp_select_max), maxSelect), Toast.LENGTH_SHORT).show();
						return;
					}else{
						selectedList.add(imageId);
					}
				}
				// 32769: some images selected (count in arg1), 32770: nothing selected
				Message msg=handler.obtainMessage();
				if(selectedList.size()>0){
					msg.what=32769;
					msg.arg1=selectedList.size();
					handler.sendMessage(msg);
				}else{
					msg.what=32770;
					handler.sendMessage(msg);
				}
				// Redraws every cell so the check icons match selectedList.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public final class ViewHolder{
		private ImageView photoView;
		private ImageView checkView;
	}
	/**
	 * Copies the given items but does not call notifyDataSetChanged, so the caller must do that to
	 * refresh the grid.
	 */
	public void setDataList(ArrayList<PhotoInfo> list){
		dataList.clear();
		dataList.addAll(list);
	}
}
