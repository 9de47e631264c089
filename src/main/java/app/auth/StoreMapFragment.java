/*
 * Shows stores on a Google map, with an info panel for the chosen store and an icon grid that
 * filters stores by service. onStart connects the location client, onConnected checks permission
 * and asks for a fix, and onLocationChanged moves the camera, keeps the fix and calls
 * fetchNearbyStores; after that, each settled camera move fetches again around the map center. A
 * fetch sends an encrypted request, then decrypts and parses the store list, picks the nearest
 * store, applies the grid filter, and rebuilds markerOptions and markers. Those two lists stay
 * aligned by index with displayedStores, and each marker's tag holds that index. The store list
 * screen is a round trip: launchStoreList saves the list in stores, and onActivityResult selects
 * the returned index from it; googleMap must be set by onMapReady before any marker or camera
 * work.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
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

import app.lottery.IconGridAdapter;
import app.callbacks.BaseProgressActivity;
import app.solrito.util.AppUtils;
import com.lanvizo.solrito.MainActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.StoreListActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.Store;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreMapFragment extends Fragment implements
        WheelAreaDialog.WheelAreaCallback,
        View.OnClickListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnCameraIdleListener {

    // Request code of the location permission request
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Read by updateMarkers: true draws every prepared marker, while false draws only those near
     * the camera target.
     */
    public boolean showAllStores = true;

    /**
     * Holds the fetched stores whose service list covers every grid selection. It is cleared and
     * refilled in place, and after setDisplayedStores it is the same list object as
     * displayedStores.
     */
    public ArrayList<Store> filteredStores = new ArrayList<>();

    /**
     * Copy of the list last handed to the store list screen, so the index that screen returns in
     * onActivityResult can be looked up here.
     */
    public ArrayList<Store> stores = new ArrayList<>();

    /**
     * Null until onMapReady; updateMarkers, selectStore and the camera calls all dereference it,
     * so they need the map to be ready first.
     */
    public GoogleMap googleMap;

    public LinearLayout mapContainer;

    public ImageView backButton;

    public ImageView menuButton;

    public ImageButton profileButton;

    public TextView titleView;

    public TextView storeNameView;

    public TextView storeAddressView;

    public TextView storePhoneView;

    public RecyclerView storeList;

    public ImageView relocateButton;

    public TextView navigateView;

    public TextView otherStoreView;

    /**
     * Placeholder store built in onCreateView; it supplies the first marker, the starting camera
     * target and the initial selectedStore.
     */
    public Store defaultStore;

    /**
     * The store whose details fill the info panel; the navigate button reads its coordinates.
     */
    public Store selectedStore;

    /**
     * Template for the oval highlight marker that selectStore places over the chosen store.
     */
    public MarkerOptions defaultMarkerOptions;

    /**
     * The stores currently drawn. Index i matches markerOptions index i and the tag of the marker
     * built from it. It holds the caller's list itself, not a copy.
     */
    public List<Store> displayedStores;

    public List<Store> fetchedStores;

    /**
     * One option per displayed store, rebuilt by setDisplayedStores and turned into map markers by
     * updateMarkers.
     */
    public ArrayList<MarkerOptions> markerOptions = new ArrayList<>();

    public IconGridAdapter gridAdapter;

    /**
     * Markers added by the last updateMarkers, in the order they were added; selectStore indexes
     * this list.
     */
    public ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Index of the marker hidden under the highlight, or -1 when none; updateMarkers resets it
     * because it recreates every marker.
     */
    public int selectedIndex = -1;

    public Marker selectedMarker;

    /**
     * Together with relocateRequested, lets a fetch move the selection to the nearest store only
     * on the first load or after a relocate press.
     */
    public boolean firstLoad = true;

    public boolean relocateRequested = false;

    public static final int NO_INDEX = 0;

    /**
     * Converts degrees to radians, for example 180 gives π and 90 gives π/2; used by the distance
     * calculation in fetchNearbyStores.
     */
    public static double toRadians(double n) {
        return n * Math.PI / 180d;
    }

    public MapView mapView;

    public GoogleApiClient apiClient;

    public Location currentLocation;

    /**
     * The storeid to reselect after each marker rebuild in fetchNearbyStores; empty means there is
     * nothing to restore.
     */
    public String selectedStoreId = "";

    public UsersApi usersApi;

    public StoreMapFragment() {
        // layout manager built while no activity is attached yet and never used
        new LinearLayoutManager(getActivity());
    }

    /**
     * 更新所有符合條件的標記
     */
    public void updateMarkers() {
        // clear removes every marker from the map, including the highlight marker, so the markers
        // list is emptied to match.
        googleMap.clear();

        markers.clear();

        selectedIndex = -1;

        for (int i = 0; i < markerOptions.size(); i++) {
            MarkerOptions opt = markerOptions.get(i);

            boolean nearby = false;
            // With showAllStores off, a marker is kept only if it lies within 0.005 degrees of the
            // camera target on both axes. For example, a target latitude of 25.0400 and a store at
            // 25.0430 differ by 0.003, so the store passes.
            if (!showAllStores) {
                double currentLat = googleMap.getCameraPosition().target.latitude;
                double currentLng = googleMap.getCameraPosition().target.longitude;
                double latDiff = Math.abs(currentLat - opt.getPosition().latitude);
                double lngDiff = Math.abs(currentLng - opt.getPosition().longitude);
                if (latDiff < 0.005 && lngDiff < 0.005) {
                    nearby = true;
                }
            }

            if (!showAllStores && !nearby) {
                continue;
            }

            Marker marker = googleMap.addMarker(opt);
            // The tag is the index into markerOptions and displayedStores, which the marker click
            // listener uses to look up the store.
            marker.setTag(i);
            markers.add(marker);
        }
    }

    /**
     * 顯示門市地圖
     */
    public void showMap(boolean displayAllStores) {
        mapContainer.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.INVISIBLE);

        // Clearing selections and setting the adapter again redraws the grid with no services
        // picked, so later filtering keeps every store.
        gridAdapter.selections.clear();
        storeList.setAdapter(gridAdapter);

        if (displayAllStores) {
            // Acts as a relocate press, which sets relocateRequested and asks for a fresh location
            // fix.
            relocateButton.performClick();
        }
    }

    /**
     * 指定顯示的門市標記
     *
     * @param stores 門市列表
     */
    public void setDisplayedStores(List<Store> stores) {
        // Options are rebuilt from scratch so that index i always lines up with stores.get(i).
        markerOptions.clear();

        // 建立門市標記選項
        displayedStores = stores;

        // 為所有Marker使用同一個Icon
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.com_solrito_1);

        for (int i = 0; i < stores.size(); i++) {
            Store store = stores.get(i);

            // Coordinates are held as strings; a value that is not a number makes Double.valueOf
            // throw NumberFormatException, which ends the loop.
            double lat = Double.valueOf(store.latitude);
            double lng = Double.valueOf(store.longitude);
            String content = store.name;

            MarkerOptions opt = new MarkerOptions();
            opt.position(new LatLng(lat, lng));
            opt.icon(icon);
            opt.title(content);
            markerOptions.add(opt);

        }
    }

    /**
     * 請求一次位置更新
     */
    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates() {
        // When the client is not connected nothing is requested; onConnected calls this again once
        // the connection is up.
        if (!apiClient.isConnected()) {
            return;
        }

        // 生成位置要求物件
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval time in milliseconds
        request.setInterval(1000);
        request.setFastestInterval(1000);


        // 請求位置更新，直到呼叫removeLocationUpdates為止
        // onLocationChanged unregisters after the first fix, which makes this a one-shot request.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
    }

    /**
     * 顯示門市資訊
     */
    public void showStoreInfo(Store store) {
        storeNameView.setText(store.name);
        storeAddressView.setText("門市地址 : " + store.address);
        storePhoneView.setText("門市電話 : " + store.phoneNumber);

        selectedStore = store;
    }

    /**
     * 更換為其他顏色的Marker圖片
     */
    public void selectStore(int markerIndex) {
        // The range check skips the restore when nothing is selected (-1) or when the old index no
        // longer fits the rebuilt markers list.
        if (selectedIndex >= 0 && selectedIndex < markers.size()) {
            // Restore the last selected marker
            markers.get(selectedIndex).setVisible(true);
        }

        // markerIndex must be a valid position in markers, or get throws
        // IndexOutOfBoundsException. The plain marker is hidden so that only the highlight shows
        // at that spot.
        Marker marker = markers.get(markerIndex);
        marker.setVisible(false);

        LatLng target = marker.getPosition();

        // Only one highlight exists at a time; the previous one is removed before a new one is
        // added from defaultMarkerOptions.
        if (selectedMarker != null)
            selectedMarker.remove();

        selectedMarker = googleMap.addMarker(defaultMarkerOptions);
        selectedMarker.setPosition(target);

        // Tag the marker with the store index
        selectedMarker.setTag(markerIndex);

        // Update selected store index
        selectedIndex = markerIndex;
    }

    /**
     * 獲取附近的門市
     */
    public void fetchNearbyStores(final double lat, final double lng, final String marketName) {
        // Without a user name no request is sent and the caller's progress dialog is closed.
        if (TextUtils.isEmpty(AppUtils.userName)) {
            if (getActivity() != null) {
                ((BaseProgressActivity) getActivity()).dismissProgress();
            }
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.putOpt("code", AppUtils.userName);

            String strLat = "";
            String strLng = "";
            // Only positive coordinates are sent, and zero or negative values go out as empty
            // strings; for example, a latitude of -33.9 is sent empty.
            if (0d < lat) {
                strLat = String.valueOf(lat);
            }
            if (0d < lng) {
                strLng = String.valueOf(lng);
            }

            json.putOpt("latitude", strLat);
            json.putOpt("longitude", strLng);
            // marketName goes in the zip field. It is empty for location-driven fetches, and when
            // it is non-empty the reply also opens the store list screen.
            json.putOpt("zip", marketName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON payload is encrypted by AppUtils.encrypt and sent with a basic auth header; the
        // reply arrives on the Retrofit callback below.
        String data = AppUtils.encrypt(json.toString());
        String token = AppUtils.getBasicAuthHeader();
        usersApi = APIClient.getInstance().create(UsersApi.class);
        usersApi.getShopList(token, data).enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // The progress dialog is dismissed before anything else, whatever the status code.
                if (getActivity() != null) {
                    ((BaseProgressActivity) getActivity()).dismissProgress();
                }

                // Only status 200 is parsed; any other code goes to AppUtils.showResponseMessage.
                if (response.code() == 200) {
                    String item = response.body().items.toString();
                    String decryptStoreList = AppUtils.decrypt(item);
                    // An empty decrypted list leaves the map unchanged. If a market name was
                    // given, the list screen still opens with stores cleared.
                    if (TextUtils.isEmpty(decryptStoreList)) {
                        if (!TextUtils.isEmpty(marketName)) {
                            launchStoreList(StoreMapFragment.this, null);
                        }
                    } else {
                        Gson parser = new Gson();
                        try {
                            Type type = new StoreListToken().getType();
                            // fetchedStores keeps the full unfiltered result, which the grid click
                            // listener later refilters.
                            StoreMapFragment.this.fetchedStores = (List<Store>) parser.fromJson(decryptStoreList, type);

                            // 尋找最近的一家門市
                            Store nearest = null;
                            // Without a location fix no nearest store is picked, so the selection
                            // stays as it was.
                            if (currentLocation != null) {
                                double minDistance = Double.MAX_VALUE;
                                for (Store store : fetchedStores) {
                                    store.updateService();
                                    double distance = 0d;
                                    double myLat;
                                    double myLng;
                                    myLat = currentLocation.getLatitude();
                                    myLng = currentLocation.getLongitude();
                                    double storeLat = Double.valueOf(store.latitude);
                                    double storeLng = Double.valueOf(store.longitude);

                                    // Haversine distance in meters, rounded down to whole meters
                                    double radLat1 = toRadians(myLat);
                                    double radLat2 = toRadians(storeLat);
                                    double deltaLng = toRadians(myLng) - toRadians(storeLng);
                                    double latTerm = Math.pow(Math.sin((radLat1 - radLat2) / 2.0), 2.0);
                                    double cosProduct = Math.cos(radLat2) * Math.cos(radLat1);
                                    // Haversine formula with 6378137 m as the Earth radius.
                                    // Math.round returns a long, so dividing by the long 10000
                                    // truncates: for example, 1234.56789 m becomes 12345679 and
                                    // then 1234.
                                    distance = Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin(deltaLng / 2.0), 2.0) * cosProduct + latTerm))
                                            * 2.0 * 6378137.0 * 10000.0) / 10000L;
                                    // Strict less-than keeps the earlier store when two distances
                                    // tie.
                                    if (distance < minDistance) {
                                        minDistance = distance;
                                        nearest = store;
                                    }
                                }
                            }

                            // The grid's service selection still applies to the fetched stores.
                            List<Integer> selectedIndexes = new ArrayList<>(gridAdapter.selections.values());
                            filteredStores.clear();
                            for (Store store : fetchedStores) {
                                store.updateService();
                                // containsAll on an empty selection is true, so when no service is
                                // picked every store passes.
                                if (store.mIntServiceList.containsAll(selectedIndexes)) {
                                    filteredStores.add(store);
                                }
                            }
                            // From here on, displayedStores refers to filteredStores itself.
                            setDisplayedStores(filteredStores);

                            if (!TextUtils.isEmpty(marketName)) {
                                launchStoreList(StoreMapFragment.this, fetchedStores);
                            }

                            // The nearest store replaces the selection only on the first
                            // successful load or after a relocate. The flags are then cleared so
                            // that later camera-idle fetches keep the user's choice.
                            if (firstLoad || relocateRequested) {
                                firstLoad = false;
                                relocateRequested = false;

                                if (nearest != null) {
                                    showStoreInfo(nearest);
                                    selectedStoreId = nearest.storeid;
                                }
                            }

                            updateMarkers();

                            // updateMarkers reset the selection, so it is restored by id. Position
                            // i in displayedStores is also the marker position.
                            if (!TextUtils.isEmpty(selectedStoreId)) {
                                for (int i = 0; i < displayedStores.size(); i++) {
                                    Store store = displayedStores.get(i);
                                    // Matching is by storeid text, so the same store is found even
                                    // though the fetched objects are new.
                                    if (store.storeid.contentEquals(selectedStoreId)) {
                                        selectStore(i);
                                        break;
                                    }
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppUtils.showResponseMessage(getActivity(), response);
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // A detached or finishing activity gets no dialog; otherwise the host is cast to
                // BaseProgressActivity to close its progress dialog.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                ((BaseProgressActivity) getActivity()).dismissProgress();
                AppUtils.showNoNetworkDialog(getActivity());
            }
        });
    }

    /**
     * 開啟門市列表頁面
     *
     * @param data 門市列表
     */
    public static void launchStoreList(StoreMapFragment fragment, List<Store> data) {
        // stores is refilled before launching so onActivityResult can map the returned index back
        // to a Store; null data leaves it empty.
        fragment.stores.clear();
        if (data != null) {
            fragment.stores.addAll(data);
        }

        // Gson turns a null list into the text null, so the list screen receives either a JSON
        // array or that literal.
        String list = new Gson().toJson(data);

        Intent intent = new Intent();
        intent.putExtra("data", list);
        intent.setClass(fragment.getActivity(), StoreListActivity.class);
        // Request code 1002 is the one onActivityResult checks.
        fragment.startActivityForResult(intent, 1002);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            // Back returns to the map and, through showMap(true), triggers a relocate.
            showMap(true);
        } else if (view.equals(menuButton)) {
            // the menu button is hidden on this page
        } else if (view.equals(profileButton)) {
            ((MainActivity) getActivity()).openMemberCenter();
        } else if (view.equals(relocateButton)) {
            try {
                // The flag is set before the request so the resulting fetch selects the nearest
                // store. A SecurityException from missing permission is caught here.
                relocateRequested = true;
                requestLocationUpdates();
            } catch (SecurityException ex) {
                ex.printStackTrace();
            }
        } else if (view.equals(navigateView)) {
            // The google.navigation URI opens navigation to the selected store's coordinates,
            // limited to the Google Maps app package.
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + selectedStore.latitude + "," + selectedStore.longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        } else if (view.equals(otherStoreView)) {
            WheelAreaDialog fragment = new WheelAreaDialog();
            // The dialog's callbacks reach this fragment through areaCallback.
            fragment.areaCallback = this;
            fragment.show(getChildFragmentManager(), "WheelPickerDialogFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The demo store serves as both defaultStore and the initial selectedStore, so the info
        // panel and navigate button have data before any fetch.
        selectedStore = defaultStore = new Store("示範店", "示範市示範區示範路1號", "00-00000000", "1,2", "25.046211", "121.582767999", "115");
        View view = inflater.inflate(R.layout.fragment_store, null);

        mapContainer = (LinearLayout) view.findViewById(R.id.ll_store_map_container);
        storeList = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Five columns for the service icon grid, whose titles come from the store_grid_menu
        // array.
        storeList.setLayoutManager(new GridLayoutManager(this.getActivity(), 5));

        String[] titles = this.getResources().getStringArray(R.array.store_grid_menu);

        gridAdapter = new IconGridAdapter(titles);
        storeList.setAdapter(gridAdapter);

        gridAdapter.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful fetch there is nothing to filter, so a click only
                // changes the grid selection.
                if (fetchedStores == null) {
                    return;
                }

                // Applies the same filter as fetchNearbyStores to the last fetched list, without a
                // network call.
                List<Integer> selectedIndexes = new ArrayList<>(gridAdapter.selections.values());
                filteredStores.clear();
                for (Store store : fetchedStores) {
                    store.updateService();
                    boolean allMatches = store.mIntServiceList.containsAll(selectedIndexes);
                    if (allMatches) {
                        filteredStores.add(store);
                    }
                }

                setDisplayedStores(filteredStores);
                updateMarkers();
            }
        };

        storeNameView = (TextView) view.findViewById(R.id.tv_store_name);
        storeAddressView = (TextView) view.findViewById(R.id.tv_store_address);
        storePhoneView = (TextView) view.findViewById(R.id.tv_store_phone);

        mapView = (MapView) view.findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState); // 指定在fragment生命週期中的onCreate，不可缺少此行程式碼
        mapView.getMapAsync(this); // 該方法用來設定地圖的回條

        // The client is built once and reused when the view is recreated; it uses the application
        // context and only the LocationServices API.
        if (apiClient == null) {
            Context context = getActivity().getApplicationContext();
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView needs the fragment's lifecycle calls passed on, as is also done in onResume
        // and onPause.
        mapView.onDestroy();
        apiClient.disconnect();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap = map;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);

        try {
            // The my-location layer needs location permission. Without it, SecurityException is
            // caught here and the map runs without that layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        googleMap.setOnCameraIdleListener(this);

        GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tag is the Integer index set in updateMarkers or selectStore. The highlight
                // marker carries the same index, so clicking it reselects the same store.
                Object tag = marker.getTag();
                int index = (Integer) tag;
                selectStore(index);

                Store store = displayedStores.get(index);
                showStoreInfo(store);
                // Returning true consumes the click, so the map skips its default centering and
                // info window.
                return true;
            }
        };
        googleMap.setOnMarkerClickListener(markerClickListener);

        ArrayList<Store> mockData = new ArrayList<>();
        mockData.add(defaultStore);

        // Until the first fetch, the map shows only the default store.
        setDisplayedStores(mockData);

        updateMarkers();

        showStoreInfo(defaultStore);

        double defaultLat = Double.valueOf(defaultStore.latitude);
        double defaultLng = Double.valueOf(defaultStore.longitude);
        // Zoom 10 frames the default area; a location fix later moves the camera to zoom 16.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(defaultLat, defaultLng), 10);
        googleMap.moveCamera(cameraUpdate);

        BitmapDescriptor mapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.oval);
        MarkerOptions defaultOpt = new MarkerOptions();
        defaultOpt.position(new LatLng(defaultLat, defaultLng));
        defaultOpt.icon(mapDescriptor);
        defaultOpt.title("");
        defaultMarkerOptions = defaultOpt;
        // The highlight marker exists from the start but stays hidden until selectStore places a
        // new one.
        selectedMarker = googleMap.addMarker(defaultMarkerOptions);
        selectedMarker.setVisible(false);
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
    public void onCameraIdle() {
        // Each pan or zoom that settles refetches stores around the new center, but only once a
        // location fix has been received.
        LatLng latLng = googleMap.getCameraPosition().target;
        if (this.currentLocation != null) {
            this.fetchNearbyStores(latLng.latitude, latLng.longitude, "");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        final String ACCESS_FINE_LOCATION = android.Manifest.permission.ACCESS_FINE_LOCATION;
        final String ACCESS_COARSE_LOCATION = android.Manifest.permission.ACCESS_COARSE_LOCATION;
        int fine = ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION);
        int coarse = ContextCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION);
        // Updates are requested when either fine or coarse permission is held. Otherwise the
        // permission dialog is shown, and onRequestPermissionsResult resumes with the same request
        // code.
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            // 詢問使用者位置權限
            requestPermissions(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, REQUEST_RESOLVE_ERROR);
            return;
        }

        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int errorCode) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Fixes that arrive before the map is ready are ignored while updates stay registered, so
        // a later fix is handled once the map exists.
        if (googleMap != null) {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16);
            // Moving the camera can also lead to onCameraIdle, which now sees currentLocation and
            // fetches for the same center.
            googleMap.moveCamera(cameraUpdate);

            currentLocation = location;

            this.fetchNearbyStores(location.getLatitude(), currentLocation.getLongitude(), "");
            if (apiClient.isConnected()) {
                // 解除註冊位置更新
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RESOLVE_ERROR: {
                // 請求位置權限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationUpdates();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // The list screen returns the chosen position in the data extra, or 0 if it is absent;
            // the position indexes stores, the same list that screen was given.
            int index = data.getIntExtra("data", 0);

            // Reveals the map and clears the grid filter without a relocate, and then every store
            // from the list is drawn.
            showMap(false);
            setDisplayedStores(stores);
            updateMarkers();
            // With showAllStores true, every option becomes a marker in order, so the index names
            // the same store in markers and in stores.
            selectStore(index);

            Store store = stores.get(index);

            double selectedLat = Double.valueOf(store.latitude);
            double selectedLng = Double.valueOf(store.longitude);
            LatLng selectedLoc = new LatLng(selectedLat, selectedLng);

            CameraUpdate update = CameraUpdateFactory.newLatLng(selectedLoc);

            // newLatLng keeps the current zoom and only pans the camera.
            googleMap.animateCamera(update);

            showStoreInfo(store);
            // Saving the id lets later fetches reselect this store after they rebuild the markers.
            selectedStoreId = store.storeid;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties location access to the started state;
        // onConnected follows a successful connect.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        apiClient.disconnect();
    }

}
