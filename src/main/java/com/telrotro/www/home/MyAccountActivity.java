/*
 * Lists the user's coupons. initData creates the backing list, attaches the adapter and fetches
 * the coupons once. The reply replaces the list contents, and then the adapter is notified.
 * XEmptyLayout wraps the list view and switches between the list and an empty message depending on
 * the reply. CouponAdapter reads the activity's mList directly and fills each row from one Coupon,
 * using a formatted date and format-string resources.
 */
package com.telrotro.www.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telrotro.www.widget.PullToRefreshListView;
import com.norrotro.network.Interface.HttpCallBack;
import com.telrotro.www.CC;
import com.telrotro.www.R;
import com.telrotro.www.model.Coupon;
import com.telrotro.www.model.CouponResponse;
import com.telrotro.www.model.HistoryTripRequestInfo;
import com.telrotro.www.util.DateFormatUtil;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.widget.XEmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class MyAccountActivity extends BaseActivity {

    private PullToRefreshListView mListView;
    private CouponAdapter mCouponAdapter;
    private XEmptyLayout xEmptyLayout;

    /**
     * The callback rewrites this list and the adapter reads it, so every change must be followed
     * by notifyDataSetChanged.
     */
    private List<Coupon> mList;
    /**
     * 初始化布局
     *
     * @param savedInstanceState
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_account);
        initTitleBar();
        setTitleBarTitle(getString(R.string.my_account));

        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Built around mListView. The empty message is set once here, and getData later calls
        // showContentView or showEmpty on this object.
        xEmptyLayout = new XEmptyLayout(this, mListView);
        xEmptyLayout.setEmptyMessage("您目前还没有优惠券哦");

    }

    /**
     * 设置监听器
     */
    @Override
    public void setListener() {
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Must be created before setAdapter, because getCount and getItem read mList as soon as
        // the list asks for rows.
        mList = new ArrayList<Coupon>();
        mCouponAdapter = new CouponAdapter(this);
        mListView.setAdapter(mCouponAdapter);
        getData();
    }

    private void getData(){
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        // The request body is a new HistoryTripRequestInfo with no fields set.
        CC.get("https://api.rideapp.example:8080/wallet/coupon_list", CC.createHttpRequest(new HistoryTripRequestInfo(), CC.createPubInfo()), new HttpCallBack<CouponResponse>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only shows a toast; the list or empty view stays as it was.
                Toast.makeText(MyAccountActivity.this, "返回数据失败", Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().dismissProgressDialog();
            }

            @Override
            public void onResponse(CouponResponse couponResponse) {
                LoadingDialogUtil.getInstance().dismissProgressDialog();

                if (CouponResponse.isResponseCodeSuccess(couponResponse)) {
                    // A null data, a null coupon list and an empty list all count as having no
                    // coupons. They show the empty state and leave mList as it was.
                    if (couponResponse.data != null && couponResponse.data.coupons != null && !couponResponse.data.coupons.isEmpty()) {
                        // Clearing before adding replaces the earlier rows instead of appending,
                        // so a repeated getData cannot duplicate coupons.
                        mList.clear();
                        mList.addAll(couponResponse.data.coupons);
                        xEmptyLayout.showContentView();
                        mCouponAdapter.notifyDataSetChanged();
                    }else {
                        xEmptyLayout.showEmpty();
                    }
                }else {
                    xEmptyLayout.showEmpty();
                }
            }
        }, CouponResponse.class);
    }

    private class CouponAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private LayoutInflater inflater;

        public CouponAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids do not follow a coupon across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder
            // stored as the tag; a reused row gets its holder back from the tag without calling
            // findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.coupon_list_item, null);
                holder = new ViewHolder();

                holder.coupon_type_title = (TextView) convertView.findViewById(R.id.coupon_type_title);
                holder.coupon_expire_time = (TextView) convertView.findViewById(R.id.coupon_expire_time);
                holder.valide_times = (TextView) convertView.findViewById(R.id.valide_times);
                holder.coupon_limit = (TextView) convertView.findViewById(R.id.coupon_limit);
                holder.coupon_source = (TextView) convertView.findViewById(R.id.coupon_source);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            //setData
            try {
                // Any exception while filling a row is printed and swallowed, and the row is still
                // returned. Fields set before the failure keep their new text; the rest keep
                // whatever the row showed before.
                Coupon item = mList.get(position);
                holder.coupon_type_title.setText(item.coupon_type_title);

                // expireTime is formatted as yyyy-MM-dd and placed into the coupon_expire_time
                // string resource with String.format.
                holder.coupon_expire_time.setText(String.format(getResources().getString(R.string.coupon_expire_time), DateFormatUtil.getDateByPattern("yyyy-MM-dd", item.expireTime)));
                holder.coupon_limit.setText(String.format(getResources().getString(R.string.coupon_limit), item.coupon_type_describe));
                holder.coupon_source.setText(String.format(getResources().getString(R.string.coupon_source), item.coupon_source));

            }catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }

        /**
         * Holds one row's text views, looked up once when the row is inflated.
         */
        class ViewHolder {
            TextView coupon_type_title;//优惠券标题
            TextView coupon_expire_time; //优惠券到期时间
            TextView valide_times;//优惠券剩余次数
            TextView coupon_limit;//使用限制
            TextView coupon_source;//来源
        }

    }
}
