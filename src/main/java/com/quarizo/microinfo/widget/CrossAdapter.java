/*
 * ListView adapter that shows each row in one of two layouts, chosen from the row's "who" value,
 * and fills the row in its own bindView using the same from/to pairs given to SimpleAdapter.
 * Declaring two view types makes the list recycle a view only into a row of the same type, so
 * getView can reuse convertView without inflating again.
 */
package com.quarizo.microinfo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 交叉布局适配器：按每行的 "who" 选用布局，0 为自己发的（resources[1]），
 * 其他为对方发的（resources[0]）。from/to 的绑定同 SimpleAdapter，并遵从 ViewBinder。
 */
public class CrossAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> mData;
	private String[] mFrom;
	private int[] mTo;
	private int[] mResources;
	private LayoutInflater mInflater;

	public CrossAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int[] resources) {
		super(context, data, resource, from, to);
		mData = data;
		mFrom = from;
		mTo = to;
		mResources = resources;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 返回 resources 的下标：自己发的为 1，对方发的为 0
	 */
	@Override
	public int getItemViewType(int position) {
		// who must be the Integer 0 to count as one's own message. A Long 0L or the string "0"
		// falls to index 0, the other party.
		return Integer.valueOf(0).equals(mData.get(position).get("who")) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(mResources[getItemViewType(position)], parent, false);
		}
		bindView(position, view);
		return view;
	}

	private void bindView(int position, View view) {
		Map<String, ?> dataSet = mData.get(position);
		ViewBinder binder = getViewBinder();
		for (int i = 0; i < mTo.length; i++) {
			View v = view.findViewById(mTo[i]);
			if (v == null) {
				continue;
			}
			Object data = dataSet.get(mFrom[i]);
			// A missing value becomes empty text. The ViewBinder sees the raw object first, and if
			// it returns true the view is left to it.
			String text = data == null ? "" : data.toString();
			if (binder != null && binder.setViewValue(v, data, text)) {
				continue;
			}
			if (v instanceof TextView) {
				setViewText((TextView) v, text);
			} else if (v instanceof ImageView) {
				if (data instanceof Bitmap) {
					((ImageView) v).setImageBitmap((Bitmap) data);
				} else if (data instanceof Integer) {
					setViewImage((ImageView) v, (Integer) data);
				} else {
					// Other values go to SimpleAdapter.setViewImage as text, which tries the text
					// as a resource id and otherwise as a Uri.
					setViewImage((ImageView) v, text);
				}
			}
		}
	}
}
