/*
 * Lets the user pick a place by typing a name or tapping a past pick. Empty input shows saved
 * places with repeats removed. Any other text starts an asynchronous geocode whose results replace
 * the list. mPositions and the adapter are always refilled together, so a row index selects the
 * matching PositionEntity. A tap saves the entity to history and passes it to onPositionChosen,
 * which a subclass overrides to use it as a different route point.
 */
package com.telrotro.www.map;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.telrotro.www.R;
import com.telrotro.www.db.HistoryPositionService;
import com.telrotro.www.home.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 选择目的地：输入地名搜索，或从历史记录中选择；选中的地点存入历史并设为路线终点
 */
public class DestinationActivity extends BaseActivity implements TextWatcher,
        AdapterView.OnItemClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Number of history rows requested from the store; repeats are removed after the read, so
     * fewer rows may appear.
     */
    private static final int HISTORY_SIZE = 20;

    private EditText mEditText;
    private ArrayAdapter<String> mAdapter;
    /**
     * Parallel to the adapter rows: row i shows mPositions.get(i).address.
     */
    private List<PositionEntity> mPositions = new ArrayList<PositionEntity>();
    private GeocodeSearch mGeocodeSearch;
    private ListView mListView;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_destination);
        initTitleBar();
        setTitleBarTitle(getString(R.string.destination));
        mEditText = (EditText) findViewById(R.id.edit_text);
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        mEditText.addTextChangedListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void initData() {
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        showHistory();
    }

    /**
     * 历史记录，同一地址只列一次
     */
    private void showHistory() {
        // The LinkedHashSet drops repeats but keeps the order the store returned; what counts as a
        // repeat depends on PositionEntity's equals and hashCode.
        showPositions(new ArrayList<PositionEntity>(new LinkedHashSet<PositionEntity>(
                HistoryPositionService.getInstance(this).getScrollData(1, HISTORY_SIZE))));
    }

    private void showPositions(List<PositionEntity> positions) {
        // The given list is kept as is, not copied, so a caller must not change it afterwards.
        mPositions = positions;
        mAdapter.clear();
        for (PositionEntity entity : positions) {
            mAdapter.add(entity.address);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit starts a new search, and clearing the box switches back to history.
        String name = s.toString().trim();
        if (name.length() == 0) {
            showHistory();
        } else {
            mGeocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(name, ""));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // A failed or empty search leaves the current list as it is.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
            List<PositionEntity> positions = new ArrayList<PositionEntity>();
            for (GeocodeAddress address : result.getGeocodeAddressList()) {
                // Each address becomes a PositionEntity with coordinates, formatted address and
                // city, the same type history stores.
                positions.add(new PositionEntity(address.getLatLonPoint().getLatitude(),
                        address.getLatLonPoint().getLongitude(), address.getFormatAddress(), address.getCity()));
            }
            showPositions(positions);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Works only because mPositions mirrors the adapter rows index for index.
        PositionEntity entity = mPositions.get(position);
        // Saved before the callback, so this pick appears in history next time.
        HistoryPositionService.getInstance(this).save(entity);
        onPositionChosen(entity);
    }

    /**
     * 设为终点，计算路线，回到主页
     */
    protected void onPositionChosen(PositionEntity entity) {
        // The end point goes into the shared RouteTask. search() runs only once a start point is
        // also set, and its listeners get the result after this screen has finished.
        RouteTask routeTask = RouteTask.getInstance(this);
        routeTask.setEndPoint(entity);
        routeTask.search();
        finish();
    }
}
