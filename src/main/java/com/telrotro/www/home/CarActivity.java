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
import com.telrotro.www.model.CarTypeResponse;
import com.telrotro.www.model.CarTypeResponse.DataBean.CarTypesBean;
import com.telrotro.www.model.CarTypeResponse.DataBean.CarTypesBean.BrandsBean;
import com.telrotro.www.net.HttpConstants;
import com.telrotro.www.util.LoadingDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车型：先选品牌，再选车系；返回 "Car"（车系）和 "BrandName"
 */
public class CarActivity extends BaseActivity {
    private ListView mListView;
    private CarAdapter mAdapter;
    private List<BrandsBean> mBrands = new ArrayList<>();
    private BrandsBean mBrand;//已选品牌，为空时列出品牌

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
                if (mBrand == null) {
                    mBrand = mBrands.get(position);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("Car", mBrand.series.get(position));
                intent.putExtra("BrandName", mBrand.brand_name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        mAdapter = new CarAdapter();
        mListView.setAdapter(mAdapter);
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.get(HttpConstants.GET_CAR_TYPE_LIST, CC.createDefaultUserHttpRequest(), new HttpCallBack<CarTypeResponse>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                Toast.makeText(context, "返回数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(CarTypeResponse response) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();
                if (CarTypeResponse.isResponseCodeSuccess(response) && response.data != null && response.data.carTypes != null) {
                    for (CarTypesBean carTypes : response.data.carTypes) {
                        mBrands.addAll(carTypes.brands);
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (response != null && response.status != null && !TextUtils.isEmpty(response.status.message)) {
                    Toast.makeText(context, response.status.message, Toast.LENGTH_SHORT).show();
                }
            }
        }, CarTypeResponse.class);
    }

    @Override
    public void onBackPressed() {
        if (mBrand != null) {//回到品牌列表
            mBrand = null;
            mAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    class CarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBrand == null ? mBrands.size() : mBrand.series.size();
        }

        @Override
        public Object getItem(int position) {
            return mBrand == null ? mBrands.get(position) : mBrand.series.get(position);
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
            TextView tvHeader = (TextView) convertView.findViewById(R.id.tv_header);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            String header = null;
            if (mBrand == null) {
                BrandsBean brand = mBrands.get(position);
                //字母组的第一个品牌显示字母
                if (position == 0 || !TextUtils.equals(brand.firstLetter, mBrands.get(position - 1).firstLetter)) {
                    header = brand.firstLetter;
                }
                tvName.setText(brand.brand_name);
            } else {
                tvName.setText(mBrand.series.get(position).series_name);
            }
            tvHeader.setVisibility(header == null ? View.GONE : View.VISIBLE);
            tvHeader.setText(header);
            return convertView;
        }
    }
}
