/*
 * Shows an AMap map centred on the user's location, with a row of category buttons that open other
 * map screens. onCreate subscribes to the start-location bus event. onCreateView builds the map
 * and the buttons and shows the location once, and each later bus event shows it again. The
 * fragment's lifecycle callbacks are forwarded to the MapView, which needs them to create, resume,
 * pause, save and free the map. The travel button toggles its sub-tab row in place; food resets
 * both selections before opening its screen, and the other buttons open screens directly.
 */
package com.pridatra.cityservice.map;

import android.arch.lifecycle.Observer;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.jeremyliao.livedatabus.LiveDataBus;
import com.pridatra.cityservice.R;
import com.pridatra.cityservice.networking.manager.BusConfig;
import com.pridatra.cityservice.utils.LocationUtils;
import com.pridatra.pdbase.base.BaseFragment;

public class MapFragment extends BaseFragment implements AMap.OnMyLocationChangeListener, View.OnClickListener {
    private Toolbar toolbar;
    private MapView mapView;

    private RelativeLayout layout_travel_subTab, layout_trip_subTab;
    private Button btn_food, btn_travel, btn_trip, btn_scenic, btn_park, btn_wc;

    public MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate; each instance's observer ends with that instance.
        initBus();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        initLayout(view, savedInstanceState);
        return view;
    }

    private void initBus() {
        // The observer is tied to the fragment's lifecycle, so it is active only while the fragment
        // is started (mapView exists then) and is removed when the fragment is destroyed.
        LiveDataBus.get().with(BusConfig.BUS_KEY_START_LOCATION).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                locationShowPoint();
            }
        });
    }

    private void initLayout(View view, Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar_fragment_map);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle("");

        mapView = view.findViewById(R.id.map_fragment);
        // Must run before getMap so the map is created, restoring from the saved state when the
        // fragment is recreated.
        mapView.onCreate(savedInstanceState);

        AMap map = mapView.getMap();
        // Hides the map's built-in zoom buttons.
        map.getUiSettings().setZoomControlsEnabled(false);


        layout_travel_subTab = view.findViewById(R.id.layout_travel_subTab);
        layout_trip_subTab = view.findViewById(R.id.layout_trip_subTab);
        btn_food = view.findViewById(R.id.btn_food);
        btn_travel = view.findViewById(R.id.btn_travel);
        btn_trip = view.findViewById(R.id.btn_trip);
        btn_scenic = view.findViewById(R.id.btn_scenic);
        btn_park = view.findViewById(R.id.btn_park);
        btn_wc = view.findViewById(R.id.btn_wc);

        btn_food.setOnClickListener(this);
        btn_travel.setOnClickListener(this);
        btn_trip.setOnClickListener(this);
        btn_scenic.setOnClickListener(this);
        btn_park.setOnClickListener(this);
        btn_wc.setOnClickListener(this);

        // Shows the location once on first layout; later bus events repeat this.
        locationShowPoint();
    }

    //定位
    private void locationShowPoint() {
        // Applies the shared location style, turns on the my-location layer and zooms to level 16;
        // calling it again just reapplies the same settings.
        mapView.getMap().setMyLocationStyle(LocationUtils.INSTANCE.getLocationStyle());
        mapView.getMap().setMyLocationEnabled(true);
        mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(16));
    }


    /**
     * Clears the travel and trip selection and hides both sub-tab rows before the food screen
     * opens.
     */
    private void foodState() {
        btn_travel.setSelected(false);
        btn_trip.setSelected(false);

        layout_travel_subTab.setVisibility(View.GONE);
        layout_trip_subTab.setVisibility(View.GONE);
    }

    /**
     * Selects or deselects travel, always deselects trip, and shows the travel sub-tab row only
     * when selected; the trip row is hidden either way.
     */
    private void travelState(boolean selected) {
        btn_travel.setSelected(selected);
        btn_trip.setSelected(false);

        layout_travel_subTab.setVisibility(selected ? View.VISIBLE : View.GONE);
        layout_trip_subTab.setVisibility(View.GONE);
    }

    private void tripState(boolean selected) {
        btn_trip.setSelected(selected);
        btn_travel.setSelected(false);

        layout_trip_subTab.setVisibility(selected ? View.VISIBLE : View.GONE);
        layout_travel_subTab.setVisibility(View.GONE);
    }


    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_food:
                foodState();
                openActivity(FoodMapActivity.class);
                break;
            case R.id.btn_travel:
                // Toggles on the button's current state: when it is unselected, travelState(true)
                // selects it and shows its sub-tab row; a second tap passes false and hides the
                // row.
                travelState(!v.isSelected());
                break;
            case R.id.btn_trip:
                // Opens the trip screen without changing any selection or sub-tab row.
                openActivity(TripMapActivity.class);
                break;

            case R.id.btn_scenic://景区
                // The scenic, park and btn_wc buttons open the same activity, and each passes its
                // own code string "1", "2" or "3".
                openActivity(TravelMapActivity.class, "1");
                break;
            case R.id.btn_park://停车场
                openActivity(TravelMapActivity.class, "2");
                break;
            case R.id.btn_wc:
                openActivity(TravelMapActivity.class, "3");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the MapView so it releases the map.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its state in the bundle that initLayout later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
