/*
 * Lists the entries of the Plate string array and returns the tapped one to the caller. initData
 * loads the array and attaches the adapter. A row tap puts the chosen string under the "Plate"
 * extra, sets RESULT_OK and finishes, so the caller must start this screen for a result. The city
 * list layouts are reused with their group header hidden.
 */
package com.telrotro.www.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotro.www.R;

import java.util.Arrays;
import java.util.List;

public class PlateActivity extends BaseActivity{
    private ListView mListView;
    private PlateAdapter mAdapter;
    /**
     * Fixed-size list from Arrays.asList; the adapter and the click listener both index into it,
     * so a row position always maps to the string shown in that row.
     */
    private List<String> mList;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_city);
        initTitleBar();
        setTitleBarTitle(getString(R.string.car_info));
        mListView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("Plate",mList.get(position));
                setResult(RESULT_OK, intent) ;
                finish();
            }
        });
    }

    @Override
    public void initData() {
        mList = Arrays.asList(getResources().getStringArray(R.array.Plate));
        mAdapter = new PlateAdapter();
        mListView.setAdapter(mAdapter);
    }

    class PlateAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ViewHolder constructor stores itself as the view's tag, so getTag below works
            // for both new and recycled rows.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_city_item, null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String item = getItem(position);
            // The header text view of the shared item layout is hidden because this list has no
            // groups.
            holder.tvHeader.setVisibility(View.GONE);
            holder.tvName.setText(item);
            return convertView;
        }

        class ViewHolder {
            TextView tvHeader;
            TextView tvName;
            public ViewHolder(View view) {
                tvHeader = (TextView) view.findViewById(R.id.tv_header);
                tvName = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(this);
            }
        }
    }


}
