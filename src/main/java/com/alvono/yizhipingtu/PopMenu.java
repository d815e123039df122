/*
 * Shows a drop-down list of icon-and-title rows, as wide as the given screen width, below an
 * anchor view. Rows come from the shared items list, which addItem fills and the inner adapter
 * reads, so row order is insertion order. A row click passes its position to the listener and then
 * dismisses the popup. Because the popup is focusable and has a background drawable, a touch
 * outside it also closes it.
 */
package com.alvono.yizhipingtu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单：一列图标加标题，点击一项后通知监听器并关闭
 */
public class PopMenu {
	/**
	 * Read by PopAdapter on every call, so a row's position is its index here.
	 */
	private List<PopMenuItem> items = new ArrayList<PopMenuItem>();
	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private BaseAdapter adapter;

	public PopMenu(Context context, final IPopMenuListener listener, int screenWidth) {
		inflater = LayoutInflater.from(context);
		adapter = new PopAdapter();
		ListView listView = new ListView(context);
		listView.setBackgroundColor(0xEE424242);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Called before dismiss; the position is the clicked row's index in items.
				listener.itemClick(position);
				popupWindow.dismiss();
			}
		});
		// The last argument makes the popup focusable, so it gets touches and key events before
		// the screen beneath it.
		popupWindow = new PopupWindow(listView, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景才能点击外部关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void addItem(PopMenuItem item) {
		items.add(item);
		// Without this, a list already on screen would keep its old row count.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 在anchor下方显示
	 */
	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled row is given. Icon and title are set on
			// every call, so a reused row never keeps the previous item's content.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pop_menu_item, parent, false);
			}
			PopMenuItem item = items.get(position);
			((ImageView) convertView.findViewById(R.id.iv_icon)).setImageResource(item.iconRes);
			((TextView) convertView.findViewById(R.id.tv_title)).setText(item.title);
			return convertView;
		}
	}

	public interface IPopMenuListener {
		void itemClick(int position);
	}
}
