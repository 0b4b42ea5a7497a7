/*
 * Lists the user's past taxi orders, reloading them from the server every time the screen resumes.
 * A successful, non-empty reply replaces the shared order list and shows it. Any other reply shows
 * the empty-state message. The inner adapter reads the same list for drawing rows and for handling
 * taps. A tap opens the detail screen with that order's taxiOrderId.
 */
package com.telrotro.www.home;

import android.content.Context;
import android.content.Intent;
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
import com.telrotro.www.model.HistoryTripRequestInfo;
import com.telrotro.www.model.HistoryTripResponse;
import com.telrotro.www.model.TaxiOrder;
import com.telrotro.www.util.DateFormatUtil;
import com.telrotro.www.util.LoadingDialogUtil;
import com.telrotro.www.widget.XEmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class HistoryTripActivity extends BaseActivity {

    private PullToRefreshListView mListView;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Backing list shared by the adapter. It is only changed in the response callback, and
     * notifyDataSetChanged follows each change.
     */
    private List<TaxiOrder> mTaxiOrders = new ArrayList<TaxiOrder>();
    private XEmptyLayout xEmptyLayout;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_history_trip);
        initTitleBar();
        setTitleBarTitle(getString(R.string.history_trip));
        mListView = (PullToRefreshListView) findViewById(R.id.history_listview);
        mHistoryAdapter = new HistoryAdapter(this);
        mListView.setAdapter(mHistoryAdapter);
        mListView.setOnItemClickListener(mHistoryAdapter);
        // Wraps the list view so it can switch between the list and the empty message set below.
        xEmptyLayout = new XEmptyLayout(this,mListView);
        xEmptyLayout.setEmptyMessage("您目前还没有历史行程哦");
    }


    @Override
    public void setListener() {

    }

    @Override
    public void initData() {


    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in initData refreshes the list whenever the user comes back,
        // for example from the detail screen.
        getData();
    }

    private void getData() {
        // The dialog is dismissed in both callbacks.
        LoadingDialogUtil.getInstance().showProgressDialog(context);
        CC.get("https://api.service.example:8080/taxi_order/history_taxi_orders", CC.createHttpRequest(new HistoryTripRequestInfo(), CC.createPubInfo()),
                new HttpCallBack<HistoryTripResponse>() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(HistoryTripActivity.this, "返回数据失败", Toast.LENGTH_SHORT).show();
                        LoadingDialogUtil.getInstance().dismissProgressDialog();
                    }

                    @Override
                    public void onResponse(HistoryTripResponse historyTripResponse) {
                        LoadingDialogUtil.getInstance().dismissProgressDialog();
                        if (HistoryTripResponse.isResponseCodeSuccess(historyTripResponse)) {
                            // Null data, a null list and an empty list all show the empty view.
                            // mTaxiOrders is not cleared in these cases, so earlier items stay in
                            // memory while hidden.
                            if (historyTripResponse.data != null
                                    && historyTripResponse.data.history_taxi_orders != null && !historyTripResponse.data.history_taxi_orders.isEmpty()){
                                // The list is cleared before adding because getData runs on every
                                // resume; without clearing, orders would be duplicated.
                                mTaxiOrders.clear();
                                mTaxiOrders.addAll(historyTripResponse.data.history_taxi_orders);
                                xEmptyLayout.showContentView();
                                mHistoryAdapter.notifyDataSetChanged();
                            } else {
                                xEmptyLayout.showEmpty();
                            }
                        } else {
                            xEmptyLayout.showEmpty();
                        }
                    }
                }, HistoryTripResponse.class);
    }

    private class HistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private LayoutInflater inflater;

        public HistoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);

        }

        @Override
        public Object getItem(int position) {
            return mTaxiOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and caches the three text views only for new rows. Recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.history_trip_listview_item, null);
                holder = new ViewHolder();
                holder.start_place = (TextView) convertView.findViewById(R.id.start_location_tv);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.end_place = (TextView) convertView.findViewById(R.id.end_location_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Any exception while binding, such as during time formatting, is printed and the view
            // is still returned. One bad order therefore does not stop the list from drawing.
            try {
                TaxiOrder taxiOrder = mTaxiOrders.get(position);
                holder.start_place.setText(taxiOrder.originText);
                holder.end_place.setText(taxiOrder.destinationText);
                // Formats publish_time as month, day, hour and minute.
                holder.time.setText(DateFormatUtil.getDateByPattern("MM月dd日 HH:mm", taxiOrder.publish_time));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return mTaxiOrders.size();
        }


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps reporting a negative id are ignored. For example, the first order arrives as
            // position 1 and maps to index 0.
            if (id >= 0) {
                Intent intent = new Intent(HistoryTripActivity.this, HistoryTripDetailActivity.class);
                // 下拉刷新列表带有头部，位置需减一
                intent.putExtra("INTENT_INFO_KEY", mTaxiOrders.get(position - 1).taxiOrderId);
                CC.startActivity(HistoryTripActivity.this, intent);
            }
        }

        /**
         * Caches the three text views of a row so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            TextView start_place;
            TextView end_place;
            TextView time;
        }
    }


}
