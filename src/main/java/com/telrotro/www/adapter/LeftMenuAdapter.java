/*
 * List adapter for the left menu drawer: each row shows the icon and title of one Item from the
 * list given at construction. Row ids equal positions. An active position and a MenuListener can
 * also be stored on the adapter.
 */
package com.telrotro.www.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrotro.www.R;
import com.telrotro.www.model.Item;

import java.util.List;

public class LeftMenuAdapter extends BaseAdapter
{

    private Context context;

    private List<Item> items;

    private MenuListener listener;

    /**
     * -1 means no row is active.
     */
    private int mActivePosition = -1;

    public LeftMenuAdapter(Context context, List<Item> items)
    {
        this.context = context;
        this.items = items;
    }

    public void setActivePosition(int activePosition)
    {
        this.mActivePosition = activePosition;
    }

    public void setListener(MenuListener listener)
    {
        this.listener = listener;
    }

    public interface MenuListener
    {
        public void onActiveViewChanged(View v);
    }

    @Override
    public int getCount()
    {
        // The constructor keeps the caller's list itself, so later changes to it show here; a null
        // list fails on the first call.
        return this.items.size();
    }

    @Override
    public Item getItem(int position)
    {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is not reused.
        View itemView = View.inflate(context, R.layout.left_menu_item, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_icon);
        TextView itemName = (TextView) itemView.findViewById(R.id.tv_item_name);
        Item item = getItem(position);
        imageView.setImageResource(item.mIconRes);
        itemName.setText(item.title);
        // The position is stored under the R.id.left_drawer_list_view key so the row index can be
        // recovered from the view alone.
        itemView.setTag(R.id.left_drawer_list_view, position);
        return itemView;
    }


}
