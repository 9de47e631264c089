/*
 * Shows stores on an embedded map with a panel for the picked store's name, address and phone, a
 * five-column service filter grid, and buttons to relocate, navigate and choose another area.
 * Location fixes and camera idles call fetchNearbyStores. Its response is parsed into storeList,
 * filtered by the selected grid items into nearbyStores, turned into marker options by
 * updateMarkers and drawn by redrawMarkers. A zip search instead opens StoreListActivity, and the
 * picked index comes back through onActivityResult. Marker work needs googleMap, which is only set
 * once onMapReady has run.
 */
package com.lanvizo.okpay.callback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.StoreListActivity;
import com.lanvizo.okpay.adapter.SmallGridAdapter;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.api.model.Store;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import e.v_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import m8.u_2;

import org.json.JSONException;
import org.json.JSONObject;

import p5.b0_2;
import p5.c0_2;

/**
 * Fragment that acts as click handler, wheel-picker listener, map callback and location callback
 * for the store map, so every listener set up here routes back into its own methods.
 */
public final class StoreMapFragment extends Fragment
        implements View.OnClickListener, WheelPickerDialogFragment.OnWheelPickedListener, b5.e_2.b_2,
        b5.e_2.c_2, t5.a_2, u5.b_2.a_2, u5.d {

    /**
     * The header views below are found in onCreateView, and all of them except titleView are
     * routed to onClick.
     */
    private TextView titleView;
    private ImageView backButton;
    private ImageView menuButton;
    private ImageButton profileButton;
    private ImageView relocateButton;

    /**
     * Info panel labels that showStoreInfo fills for whichever store is selected.
     */
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView navigateView;
    private TextView otherStoreView;

    /**
     * Grid of service filters, laid out five per row; its adapter's selectedItems hold the chosen
     * service numbers.
     */
    private RecyclerView recyclerView;
    private SmallGridAdapter gridMenuAdapter;
    /**
     * Built in the constructor but never attached; the grid uses its own GridLayoutManager.
     */
    private LinearLayoutManager layoutManager;
    private LinearLayout mapContainer;
    private MapView mapView;
    private u5.b_2 googleMap;
    private b5.e_2 apiClient;
    private Location lastLocation;

    /**
     * When false, redrawMarkers draws only markers near the camera target; it starts true, so
     * every option is drawn and a marker's position in markers matches its index in currentStores.
     */
    private boolean showAll = true;

    /**
     * Placeholder store created in onCreateView and shown on the map before any store list has
     * been fetched.
     */
    private Store defaultStore;
    private Store selectedStore;
    /**
     * The list most recently passed to updateMarkers, held by reference; marker tags and
     * selectedIndex are indexes into it.
     */
    private List<Store> currentStores;
    private List<Store> storeList; // 查詢周邊店家回傳結果
    private List<Store> listStores = new ArrayList<>(); //準備丟進去的原始店家資料
    /**
     * Stores from storeList whose services include every selected grid item; refilled by the grid
     * click handler and by each fetch response.
     */
    private List<Store> nearbyStores = new ArrayList<>();
    /**
     * One options entry per store in currentStores, in the same order; redrawMarkers turns them
     * into map markers.
     */
    private List<w5.b_2> markerOptionsList = new ArrayList<>();
    /**
     * Markers currently on the map, added in the order redrawMarkers creates them.
     */
    private List<w5.a_2> markers = new ArrayList<>();

    private UsersApi usersApi;

    /**
     * Position in markers of the highlighted store, or -1 after a redraw clears the map.
     */
    private int selectedIndex = -1;
    /**
     * Extra marker drawn with the oval icon at the selected store's position; selectMarker
     * replaces it on every selection.
     */
    private w5.a_2 selectedMarker;
    /**
     * Template for selectedMarker, built in onMapReady with the oval icon and an empty title;
     * selectMarker moves each new copy to the store's position.
     */
    private w5.b_2 centerMarkerOptions;

    /**
     * Together with locationRequested, decides whether a fetch response should select the store
     * nearest the last fix; both are reset once that happens.
     */
    private boolean firstLoad = true;
    private boolean locationRequested = false;
    /**
     * storeid of the store to re-highlight after each redraw; empty means nothing is re-selected.
     */
    private String selectedStoreId = "";

    public StoreMapFragment() {
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Handles the pick made in StoreListActivity, started with request code 1002. The returned
     * "data" index must lie within listStores, and it defaults to 0 when missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {

            int data_index = data.getIntExtra("data", 0);
            // Shows the map again without relocating, then draws the listed stores so the returned
            // index matches a marker.
            showStoreGrid(false);
            updateMarkers(listStores);
            redrawMarkers();
            selectMarker(data_index);

            // Centres the camera on the picked store and records its id, so a later fetch
            // re-selects the same store.
            Store store = listStores.get(data_index);
            LatLng latLng = new LatLng(Double.valueOf(store.latitude), Double.valueOf(store.longitude));
            k5.b_2 cameraUpdate;
            try {
                v5.a_2 cameraUpdateFactory = k7.d.h;
                d5.m_2.g(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                cameraUpdate = cameraUpdateFactory.v(latLng);
                d5.m_2.f(cameraUpdate);
            } catch (RemoteException e) {
                throw new w5.c_2(e);
            }
            try {
                googleMap.a.F(cameraUpdate);
            } catch (RemoteException e) {
                throw new w5.c_2(e);
            }
            showStoreInfo(store);
            selectedStoreId = store.storeid;
        }
    }

    /**
     * Builds the view, seeds the placeholder store, wires the filter grid and buttons, and starts
     * map setup. The map calls onMapReady once it is ready.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Placeholder store that is also the first selectedStore, so the navigate button has
        // coordinates before any fetch.
        selectedStore = defaultStore = new Store(
                "範例門市", "範例市範例區範例路1號", "00-00000000",
                "1,2", "25.046211", "121.582767999", "115");

        final View view = inflater.inflate(R.layout.fragment_store, null);
        mapContainer = (LinearLayout) view.findViewById(R.id.ll_store_map_container);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        String[] mStringList = getResources().getStringArray(R.array.store_grid_menu);
        gridMenuAdapter = new SmallGridAdapter(mStringList);
        recyclerView.setAdapter(gridMenuAdapter);
        // Refilters the last fetched stores by the chosen services and redraws. With no items
        // selected, containsAll of an empty list is true, so every store stays; with items 1 and 2
        // selected, a store whose services are "1,2" stays and one with only "1" is dropped.
        gridMenuAdapter.setItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing has been fetched yet, so there is nothing to filter.
                if (storeList == null) return;
                int position = (Integer) v.getTag();

                List<Integer> selectedItems = new ArrayList<Integer>(gridMenuAdapter.selectedItems.values());
                nearbyStores.clear();

                for (Store store : storeList) {
                    // updateService is called before the check, which is read from
                    // mIntServiceList.
                    store.updateService();
                    if (store.mIntServiceList.containsAll(selectedItems)) {
                        nearbyStores.add(store);
                    }
                }

                updateMarkers(nearbyStores);
                redrawMarkers();
            }
        });

        nameView = (TextView) view.findViewById(R.id.tv_store_name);
        addressView = (TextView) view.findViewById(R.id.tv_store_address);
        phoneView = (TextView) view.findViewById(R.id.tv_store_phone);


        mapView = (MapView) view.findViewById(R.id.mapview);
        mapView.b(savedInstanceState);
        mapView.a(this);

        // The client is built only once per fragment instance, so it survives the view being
        // recreated; this fragment is registered on it as listener.
        if (apiClient == null) {
            Context context = getActivity().getApplicationContext();
            b5.e_2.a_2 builder = new b5.e_2.a_2(context);
            builder.l.add(this);
            builder.m.add(this);
            builder.a(t5.b_2.b);
            apiClient = builder.b();
        }

        navigateView = (TextView) view.findViewById(R.id.tv_navigate);
        navigateView.setOnClickListener(this);
        otherStoreView = (TextView) view.findViewById(R.id.tv_orther_store);
        otherStoreView.setOnClickListener(this);

        relocateButton = (ImageView) view.findViewById(R.id.iv_relocation);
        relocateButton.setOnClickListener(this);

        backButton = (ImageView) view.findViewById(R.id.iv_back);
        menuButton = (ImageView) view.findViewById(R.id.iv_menu);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        profileButton = (ImageButton) view.findViewById(R.id.ibtn_profile);

        titleView.setText("門市查詢");
        profileButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        menuButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);

        return view;
    }

    /**
     * Stores the map, applies three settings calls, registers the camera and marker listeners,
     * draws the placeholder store and adds the oval selection marker.
     */
    @Override
    public void onMapReady(u5.b_2 map) {
        googleMap = map;
        v_2 uiSettings = map.c();
        try {
            ((v5.d) uiSettings.a).N();
        } catch (RemoteException e) {
            throw new w5.c_2(e);
        }
        uiSettings = googleMap.c();
        try {
            ((v5.d) uiSettings.a).H();
        } catch (RemoteException e) {
            throw new w5.c_2(e);
        }
        uiSettings = googleMap.c();
        try {
            ((v5.d) uiSettings.a).w();
        } catch (RemoteException e) {
            throw new w5.c_2(e);
        }
        // A SecurityException from this call is printed and setup continues, so the map still
        // loads without location permission.
        try {
            try {
                googleMap.a.l();
            } catch (RemoteException e) {
                throw new w5.c_2(e);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            googleMap.a.C(new u5.g_2(this));
        } catch (RemoteException e) {
            throw new w5.c_2(e);
        }
        // Marker clicks are consumed by returning true. The tag set in redrawMarkers or
        // selectMarker gives the store index used to highlight and show that store.
        u5.b_2.b_3 markerClickListener = new u5.b_2.b_3() {
            @Override
            public boolean onMarkerClick(w5.a_2 marker) {
                Object tag;
                try {
                    tag = k5.d.R(marker.a.z());
                } catch (RemoteException e) {
                    throw new w5.c_2(e);
                }
                // marker tag holds the index into currentStores
                int index = (Integer) tag;
                selectMarker(index);
                Store store = currentStores.get(index);
                showStoreInfo(store);
                return true;
            }
        };
        try {
            googleMap.a.k(new u5.f_2(markerClickListener));
        } catch (RemoteException e) {
            throw new w5.c_2(e);
        }

        // Until a fetch succeeds, the map shows only the placeholder store.
        ArrayList<Store> initialStores = new ArrayList<>();
        initialStores.add(defaultStore);
        updateMarkers(initialStores);
        redrawMarkers();
        showStoreInfo(defaultStore);

        // Store coordinates are kept as strings and parsed here; a malformed value throws
        // NumberFormatException.
        double latitude = Double.valueOf(defaultStore.latitude);
        double longitude = Double.valueOf(defaultStore.longitude);
        u5.a_2 cameraUpdate = k7.d.O(new LatLng(latitude, longitude), 10.0F);
        googleMap.d(cameraUpdate);

        // Template reused by selectMarker for each highlight; the first copy is placed at the
        // placeholder store.
        u5.a_2 icon_center = k7.d.D(R.drawable.oval);
        w5.b_2 centerOptions = new w5.b_2();
        centerOptions.a = new LatLng(latitude, longitude);
        centerOptions.d_3 = icon_center;
        centerOptions.b = "";
        centerMarkerOptions = centerOptions;
        selectedMarker = googleMap.a(centerOptions);
        selectedMarker.b(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.a.c(null, new k5.g_2(mapView.a));
    }

    /**
     * Forwards the pause to the map's delegate when one exists; otherwise passes a state code to
     * the map lifecycle helper.
     */
    @Override
    public void onPause() {
        super.onPause();
        k5.a_2 lifecycleHelper = mapView.a;
        k5.c_2 delegate = lifecycleHelper.a;
        if (delegate != null) {
            MapView.a_2 mapDelegate = (MapView.a_2) delegate;
            try {
                mapDelegate.b.c();
            } catch (RemoteException e) {
                throw new w5.c_2(e);
            }
        } else {
            lifecycleHelper.b(5);
        }
    }

    /**
     * Paired with the call in onStop, so the client is only in use while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        apiClient.c();
    }

    /**
     * Same pattern as onPause for the map, and also calls the same client method as onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        k5.a_2 lifecycleHelper = mapView.a;
        k5.c_2 delegate = lifecycleHelper.a;
        if (delegate != null) {
            MapView.a_2 mapDelegate = (MapView.a_2) delegate;
            try {
                mapDelegate.b.onDestroy();
            } catch (RemoteException e) {
                throw new w5.c_2(e);
            }
        } else {
            lifecycleHelper.b(1);
        }
        apiClient.c();
    }

    private static double toRadians(double deg) {
        return deg * Math.PI / 180.0;
    }

    /**
     * Great-circle distance by the haversine formula on a sphere of radius 6378137 m, rounded to
     * four decimals. For example, points 0.001° of latitude apart on the same meridian give about
     * 111.32 m, and identical points give 0.
     */
    public static double distanceMeters(
            double lat1, double lon1,
            double lat2, double lon2) {
        double longitudeDiff = toRadians(lon1) - toRadians(lon2);
        double latitudeDiff = Math.pow(Math.sin((toRadians(lat1) - toRadians(lat2)) / 2.0), 2.0);
        double totalDiff = latitudeDiff
                + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2))
                * Math.pow(Math.sin(longitudeDiff / 2.0), 2.0);
        return Math.round(Math.asin(Math.sqrt(totalDiff)) * 2.0 * 6378137.0 * 10000.0) / 10000.0;
    }

    /**
     * Posts the coded, encoded query to the shop list endpoint, then rebuilds markers and the
     * selection from the reply. Nothing is sent when mCode is empty. A non-empty zip means an area
     * search, whose results open StoreListActivity.
     */
    private void fetchNearbyStores(double lat, double lng, final String zip) {
        if (TextUtils.isEmpty(OkpayUtils.mCode)) return;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("code", OkpayUtils.mCode);
            // A latitude or longitude of zero or below is sent as an empty string; the zip search
            // passes 0, 0 so it sends only the zip.
            String latitude = lat > 0 ? String.valueOf(lat) : "";
            String longitude = lng > 0 ? String.valueOf(lng) : "";
            jsonObject.putOpt("latitude", latitude);
            jsonObject.putOpt("longitude", longitude);
            jsonObject.putOpt("zip", zip);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonData = OkpayUtils.encodeParameters(jsonObject.toString());
        String auth = OkpayUtils.getAuthHeader();

        usersApi = APIClient.getInstance().b(UsersApi.class);
        wa.b_2<BasicModel> call = usersApi.getShopList(auth, jsonData);
        call.n(new wa.d<BasicModel>() {
            @Override
            public void onResponse(wa.b_2<BasicModel> apiCall, wa.e0_2<BasicModel> apiResponse) {
                // The progress dialog from onZipSelected is dismissed on every response, whatever
                // its status.
                if ((BaseAuthActivity) getActivity() != null) ((BaseAuthActivity) getActivity()).dismissProgressDialog();
                if (apiResponse.a.d_3 == 200) {
                    //success
                    m8.i_2 gson = androidx.activity.e_2.i();
                    String decodeResult = OkpayUtils.decodeApiresult(apiResponse.b.items.toString());
                    // An empty decoded result leaves markers unchanged; for an area search the
                    // list screen still opens, with null data.
                    if (TextUtils.isEmpty(decodeResult)) {
                        if (!TextUtils.isEmpty(zip)) showStoreListActivity(null);
                        return;
                    }

                    try {
                        Type listType = new t8.a_2<List<Store>>() {
                        }.getType();
                        storeList = gson.c(decodeResult, listType);

                        // Finds the store nearest the last fix. minDist starts at Double.MAX_VALUE
                        // so the first store always wins at first, and on equal distances the
                        // earlier store is kept; without a fix none is picked.
                        Store defalutStore = null;
                        if (lastLocation != null) {
                            double minDist = Double.MAX_VALUE;
                            for (Store store : storeList) {
                                store.updateService();
                                double dist = distanceMeters(lastLocation.getLatitude(), lastLocation.getLongitude(),
                                        Double.valueOf(store.latitude), Double.valueOf(store.longitude));
                                if (dist < minDist) {
                                    defalutStore = store;
                                    minDist = dist;
                                }
                            }
                        }

                        // Same service filter as the grid click handler, so the current selection
                        // still applies to new results.
                        List<Integer> selectedItems = new ArrayList<Integer>(gridMenuAdapter.selectedItems.values());
                        nearbyStores.clear();
                        for (Store store : storeList) {
                            store.updateService();
                            if (store.mIntServiceList.containsAll(selectedItems)) {
                                nearbyStores.add(store);
                            }
                        }
                        updateMarkers(nearbyStores);

                        if (!TextUtils.isEmpty(zip)) {
                            showStoreListActivity(storeList);
                        }

                        // Selects the nearest store only on the first response or after a relocate
                        // request; camera-idle refreshes keep the user's current pick.
                        if (firstLoad || locationRequested) {
                            firstLoad = false;
                            locationRequested = false;

                            if (defalutStore != null) {
                                showStoreInfo(defalutStore);
                                selectedStoreId = defalutStore.storeid;
                            }
                        }

                        redrawMarkers();

                        // Highlights the marker whose store id matches the remembered one,
                        // searching by index in currentStores.
                        if (TextUtils.isEmpty(selectedStoreId)) return;
                        for (int i = 0; i < currentStores.size(); i++) {
                            Store store = currentStores.get(i);
                            if (store.storeid.contentEquals(selectedStoreId)) {
                                selectMarker(i);
                                break;
                            }
                        }

                    } catch (u_2 e) {
                        e.printStackTrace();
                    }

                } else {
                    OkpayUtils.showApiResponseErrorToast(getActivity(), apiResponse);
                }
            }

            // Errors are shown only while the hosting activity is still alive and not finishing.
            @Override
            public void onFailure(wa.b_2<BasicModel> apiCall, Throwable t) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((BaseAuthActivity) getActivity()).dismissProgressDialog();
                    OkpayUtils.showNetworkErrorAlert(getActivity());
                }
            }
        });
    }

    /**
     * Shows the map, hides the back button and clears the service selection; setting the adapter
     * again redraws the grid with nothing chosen. With relocate true, the relocate button's
     * onClick branch runs as if it were tapped.
     */
    private void showStoreGrid(boolean relocate) {
        mapContainer.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        gridMenuAdapter.selectedItems.clear();
        recyclerView.setAdapter(gridMenuAdapter);

        if (relocate) {
            relocateButton.performClick();
        }
    }

    /**
     * Asks for location updates, delivered to this fragment, only when apiClient.i() is true. The
     * calling thread must have a prepared Looper, or the check below throws.
     */
    private void requestLocationUpdates() {
        if (apiClient.i()) {
            LocationRequest request = new LocationRequest();
            request.a = 100;
            request.b = 1000;
            if (!request.d_3) {
                request.c = (long) (request.b / 6.0);
            }

            request.d_3 = true;
            request.c = 1000;

            d5.m_2.g(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
            apiClient.e(new b0_2(apiClient, request, this));
        }
    }

    /**
     * Fills the info panel and makes the store the navigation target.
     */
    private void showStoreInfo(Store store) {
        nameView.setText(store.name);
        addressView.setText("門市地址 : " + store.address);
        phoneView.setText("門市電話 : " + store.phoneNumber);
        selectedStore = store;
    }

    /**
     * Warns the user when the system location mode reads 0, which is
     * Settings.Secure.LOCATION_MODE_OFF; the dialog's button does nothing else. A missing setting
     * is only printed.
     */
    public void checkLocationService() {
        try {

            if (getActivity() != null) {
                int readValue = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (readValue == 0) {
                    OkpayUtils.showAlert(getActivity(), "定位服務", "目前「DemoShop」定位服務設定為關閉狀態，請至「設定→定位服務」中開啟定位服務！", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map, including the selection marker, and recreates one marker per options entry.
     * Each marker is tagged with its options index, so the click handler can find its store in
     * currentStores.
     */
    private void redrawMarkers() {
        try {
            googleMap.a.clear();
        } catch (RemoteException e) {
            throw new w5.c_2(e);
        }

        markers.clear();
        selectedIndex = -1;

        for (int i = 0; i < markerOptionsList.size(); i++) {
            w5.b_2 opts = markerOptionsList.get(i);

            // With filtering on, a marker is kept only if both its latitude and longitude are
            // within 0.005 degrees of the camera target.
            boolean inNearby = true;
            if (!showAll) {
                // only keep markers close to the camera target
                LatLng nearby = googleMap.b().a;

                double dist0 = Math.abs(nearby.a - opts.a.a);
                double dist1 = Math.abs(nearby.b - opts.a.b);
                inNearby = dist0 < 0.005 && dist1 < 0.005;
            }

            if (inNearby) {
                w5.a_2 marker = googleMap.a(opts);
                marker.a(i);
                markers.add(marker);
            }
        }
    }

    /**
     * Rebuilds markerOptionsList from the given list, one entry per store with the same icon and
     * the store name as title. It must run before redrawMarkers, which only reads these options.
     */
    private void updateMarkers(List<Store> storeList) {

        markerOptionsList.clear();
        this.currentStores = storeList;

        u5.a_2 icon_store = k7.d.D(R.drawable.com_solrito_1);

        for (int i = 0; i < storeList.size(); i++) {
            Store store = storeList.get(i);
            LatLng latLng = new LatLng(Double.valueOf(store.latitude), Double.valueOf(store.longitude));

            w5.b_2 makerOptions = new w5.b_2();
            makerOptions.a = latLng;
            makerOptions.d_3 = icon_store;
            makerOptions.b = store.name;
            markerOptionsList.add(makerOptions);
        }
    }

    /**
     * Restores the previous marker, highlights the one at index, and moves a fresh oval marker
     * onto it. The index must be valid for markers, which is only true after redrawMarkers has
     * drawn them.
     */
    private void selectMarker(int index) {
        if (selectedIndex >= 0 && selectedIndex < markers.size()) {
            w5.a_2 oldMarker = markers.get(selectedIndex);
            oldMarker.b(true);
        }

        w5.a_2 newMarker = markers.get(index);
        newMarker.b(false);

        LatLng position;
        try {
            position = newMarker.a.getPosition();
        } catch (RemoteException e) {
            throw new w5.c_2(e);
        }

        // Only one oval marker is kept: the old one is removed before the template is added again.
        if (selectedMarker != null) {
            try {
                selectedMarker.a.remove();
            } catch (RemoteException e) {
                throw new w5.c_2(e);
            }
        }

        selectedMarker = googleMap.a(centerMarkerOptions);
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        try {
            selectedMarker.a.m(position);
        } catch (RemoteException e) {
            throw new w5.c_2(e);
        }
        selectedMarker.a(index);
        selectedIndex = index;
    }

    /**
     * Keeps a copy of the results in listStores so onActivityResult can map the returned index
     * back to a store. The list is passed to StoreListActivity as a JSON string under "data".
     */
    public void showStoreListActivity(List<Store> storeList) {

        listStores.clear();
        if (storeList != null) {
            listStores.addAll(storeList);
        }
        m8.i_2 gson = new m8.i_2();
        String each_data = gson.g(storeList);
        Intent intobj = new Intent();
        intobj.putExtra("data", each_data);
        intobj.setClass(getActivity(), StoreListActivity.class);
        startActivityForResult(intobj, 1002);
    }

    /**
     * Starts location updates at once if fine or coarse permission is granted. Otherwise, when
     * b0.a_2.f returns false, asks for both permissions with code 1001, which
     * onRequestPermissionsResult handles.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        boolean hasPermission = c0.a_2.a(getActivity(), "android.permission.ACCESS_FINE_LOCATION") ==
                PackageManager.PERMISSION_GRANTED ||
                c0.a_2.a(getActivity(), "android.permission.ACCESS_COARSE_LOCATION") ==
                        PackageManager.PERMISSION_GRANTED;

        if (hasPermission) {
            y0.d.g(apiClient);
            requestLocationUpdates();
            return;
        }

        boolean shouldExplain = b0.a_2.f(getActivity(), "android.permission.ACCESS_FINE_LOCATION");
        if (!shouldExplain) {
            String[] permissions = new String[]{
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
            };
            requestPermissions(permissions, 1001);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(a5.a_2 result) {
    }

    /**
     * Moves the camera to the fix and stores it before fetching, so the nearest-store search in
     * the response uses this location. Fixes that arrive before the map is ready are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (googleMap != null) {
            LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            u5.a_2 cameraUpdate = k7.d.O(myLatLng, 16);
            googleMap.d(cameraUpdate);

            lastLocation = location;
            fetchNearbyStores(location.getLatitude(), lastLocation.getLongitude(), "");

            if (apiClient.i()) {
                apiClient.e(new c0_2(apiClient, this));
            }
        }
    }

    /**
     * Only code 1001 is handled, and location updates start only when the first permission in the
     * result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1001: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestLocationUpdates();
                    }
                }
            }
            return;
        }
    }

    /**
     * Area picked in the wheel picker: shows progress and fetches by zip alone, so the reply opens
     * the store list instead of staying on the map.
     */
    @Override
    public void onZipSelected(String zip) {
        if (TextUtils.isEmpty(OkpayUtils.mCode)) return;
        ((BaseAuthActivity) getActivity()).showProgressDialog();
        fetchNearbyStores(0, 0, zip);
    }

    /**
     * Refetches stores around wherever the camera stopped, but only after at least one location
     * fix has been received.
     */
    @Override
    public void onCameraIdle() {
        LatLng latLng = googleMap.b().a;
        if (lastLocation != null) {
            fetchNearbyStores(latLng.a, latLng.b, "");
        }
    }

    /**
     * Routes header and panel buttons. Back goes through showStoreGrid into the relocate branch,
     * and the other-store button opens the wheel picker, with onZipSelected as this fragment's
     * override of its listener.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            showStoreGrid(true);
        } else if (v.equals(menuButton)) {
            getActivity();
        } else if (v.equals(profileButton)) {
            getActivity();
        } else if (v.equals(relocateButton)) {
            try {
                // 跟使用者要定位後用最後的座標更新 map
                locationRequested = true;
                requestLocationUpdates();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else if (v.equals(navigateView)) {
            // Builds a google.navigation: URI to the selected store's coordinates and limits the
            // intent to the Google Maps package.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + selectedStore.latitude + "," + selectedStore.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else if (v.equals(otherStoreView)) {
            WheelPickerDialogFragment dialogFragment = new WheelPickerDialogFragment();
            dialogFragment.onWheelPickedListener = this;
            dialogFragment.show(getChildFragmentManager(), "WheelPickerDialogFragment");
        }
    }
}
