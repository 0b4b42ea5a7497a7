package com.telrotro.www.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.City;
import com.telrotro.www.model.CityResponse;
import com.telrotro.www.net.HttpConstants;
import com.telrotro.www.util.LoadingDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：返回 "City"
 */
public class CityActivity extends BaseActivity {
    private ListView mListView;
    private CityAdapter mAdapter;
    private List<City> mList = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_city);
        initTitleBar();
        setTitleBarTitle(getString(R.string.city));
        mListView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("City", mList.get(position).name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        mAdapter = new CityAdapter();
        mListView.setAdapter(mAdapter);
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.get(HttpConstants.GET_CITIES, CC.createDefaultUserHttpRequest(), new HttpCallBack<CityResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(CityResponse response) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                if (CityResponse.isResponseCodeSuccess(response) && response.data != null) {
                    addCities("已开通", response.data.getOpen_cities());
                    addCities("即将开通", response.data.getReady_open_cities());
                    addCities("待开通", response.data.getWait_open_cities());
                    mAdapter.notifyDataSetChanged();
                } else if (response != null && response.status != null && !TextUtils.isEmpty(response.status.message)) {
                    Toast.makeText(context, response.status.message, Toast.LENGTH_SHORT).show();
                }
            }
        }, CityResponse.class);
    }

    /** 每组只有第一行显示组名 */
    private void addCities(String header, List<String> names) {
        if (names == null) {
            return;
        }
        for (int i = 0; i < names.size(); i++) {
            City city = new City();
            city.header = i == 0 ? header : null;
            city.name = names.get(i);
            mList.add(city);
        }
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public City getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_city_item, null);
            }
            City city = getItem(position);
            TextView tvHeader = (TextView) convertView.findViewById(R.id.tv_header);
            tvHeader.setVisibility(city.header == null ? View.GONE : View.VISIBLE);
            tvHeader.setText(city.header);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(city.name);
            return convertView;
        }
    }
}
