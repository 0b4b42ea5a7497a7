/*
 * Reuses the DestinationActivity picker under an origin title. A chosen place becomes the route
 * start, and MainActivity is started with INTENT_LOCATION_KEY set to false before this screen
 * finishes.
 */
package com.telrotro.www.map;

import android.content.Intent;
import android.os.Bundle;

import com.telrotro.www.R;
import com.telrotro.www.home.MainActivity;

/**
 * 选择出发地：与目的地相同，选中的地点设为路线起点；主页以它为中心，不再以定位点为出发地
 */
public class OriginActivity extends DestinationActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        // super sets the layout and the destination title first, so the title set here replaces
        // it.
        super.initView(savedInstanceState);
        setTitleBarTitle(getString(R.string.origin));
    }

    @Override
    protected void onPositionChosen(PositionEntity entity) {
        RouteTask routeTask = RouteTask.getInstance(this);
        routeTask.setStartPoint(entity);
        routeTask.search();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("INTENT_LOCATION_KEY", false);
        startActivity(intent);
        finish();
    }
}
