/*
 * Exercises the store tab, index 3 of the launcher, against a FakeMap and the Backend's store
 * endpoints. The tests cover location fixes, camera pans, service filters, marker taps,
 * navigation, picking a store from another area's list, and failed fetches. setUp launches the
 * main screen with an issued code, switches to the store tab and hands the fragment the fake map,
 * so each test starts with a ready map and no fix. Helpers feed a fix straight to the fragment's
 * listener, wait for the next screen started, and lay out a grid so its cells exist before a tap.
 */
package com.lanvizo.solrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Parcel;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.auth.StoreMapFragment;
import app.belnelio.MarkerDelegateProxy;
import app.auth.WheelAreaDialog;
import app.lottery.holder.GridItemViewHolder;
import app.solrito.util.AppUtils;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.FakeMap;
import standin.StoreEndpoints;

@RunWith(RobolectricTestRunner.class)
public class StoreFinderTest {
    private Backend backend;
    private MainActivity main;
    private StoreMapFragment tab;
    /**
     * FakeMap exposes the camera and the markers the fragment sets; tests read them back through
     * camera, shown() and click().
     */
    private final FakeMap map = new FakeMap();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // A code the Backend issued is in place before the launch, so the main screen starts with
        // one.
        AppUtils.userName = backend.issueCode();
        main = StartTest.launch();
        main.findViewById(R.id.ibtn_store).performClick();
        tab = (StoreMapFragment) main.fragments.get(3);
        tab.onMapReady(map.map); // the map the fragment asked for with getMapAsync
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void fix(double lat, double lng) {
        // The provider name is only a label; just the coordinates are set.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        tab.onLocationChanged(location); // as the fused location provider calls its listener
    }

    /** The next screen started, past the launcher's permission request. */
    private Intent started() {
        // A one-slot array lets the lambda pass its result out. Each poll takes one intent off the
        // queue, drops a start aimed at Robolectric's permission controller and keeps the first
        // other one.
        Intent[] found = new Intent[1];
        TestSupport.waitFor("a started screen", () -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && !"org.robolectric.permissioncontroller".equals(next.getPackage())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    private void tapFilter(RecyclerView grid, int position) {
        // A RecyclerView binds no cells until it is measured and laid out; the 1000 by 1000 box
        // gives the cell at position room to bind, without which findViewHolderForAdapterPosition
        // returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        ((GridItemViewHolder) grid.findViewHolderForAdapterPosition(position)).checkView.performClick();
    }

    @Test
    public void aLocationFixShowsTheNearestStoreAndMarksTheOthers() throws Exception {
        // These coordinates fall nearest the store the wait expects; the wait covers the fetch,
        // which answers off the main thread.
        fix(25.0522, 121.6064);
        TestSupport.waitFor("the nearest store", () -> tab.storeNameView.getText().toString().equals("南港店"));
        assertEquals("門市地址 : 臺北市南港區南港路一段1號", tab.storeAddressView.getText().toString());
        assertEquals("門市電話 : 02-27830001", tab.storePhoneView.getText().toString());
        // After a fix the camera zooms to 16, and there is one marker for each entry in STORES.
        assertEquals(16f, map.camera.zoom, 0f);
        assertEquals(StoreEndpoints.STORES.length, tab.markers.size());
        // The nearest store's own marker is hidden, and a highlight marker with an empty title
        // stands at a point beside it.
        assertEquals(0, map.shown("南港店").size()); // hidden under the highlight marker
        assertEquals(new LatLng(25.0520, 121.6066), map.shown("").get(0).position);

        // cameraIdle reports a pan to a new centre and the fragment fetches again around it;
        // fetchedStores then starts with the store there, while the shown pick stays.
        map.cameraIdle(new LatLng(25.0265, 121.5438)); // panned to 大安
        TestSupport.waitFor("a refetch", () -> tab.fetchedStores.get(0).name.equals("大安店"));
        assertEquals("南港店", tab.storeNameView.getText().toString()); // panning keeps the pick
    }

    @Test
    public void navigateOpensDirectionsToTheShownStore() {
        // With no fix yet, directions go to the store shown at start. The intent carries a
        // navigation URI with that store's latitude and longitude and targets the Google Maps
        // package.
        tab.navigateView.performClick();
        Intent navigation = started();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("google.navigation:q=25.046211,121.582767999", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    @Test
    public void aServiceFilterNarrowsTheMarkersAndATapShowsThatStore() throws Exception {
        fix(25.0522, 121.6064);
        TestSupport.waitFor("stores", () -> tab.fetchedStores != null);
        // The fix loads the stores first. The filter at position 5 then cuts the markers to three,
        // keeping one named store and dropping another.
        tapFilter(tab.storeList, 5); // coffee: service code 7
        assertEquals(3, tab.markers.size());
        assertEquals(1, map.shown("信義店").size());
        assertEquals(0, map.shown("松山店").size());

        // click returns true when the marker tap was handled, and the tapped store becomes the one
        // shown.
        assertTrue(map.click(map.shown("大安店").get(0)));
        assertEquals("大安店", tab.storeNameView.getText().toString());
    }

    private void pickSecondRowOfNangang(int filter, String expected) throws Exception {
        // Opening the other-store dialog commits a child fragment; idling the looper lets it
        // attach before the lookup by tag.
        tab.otherStoreView.performClick();
        shadowOf(main.getMainLooper()).idle();
        WheelAreaDialog dialog = (WheelAreaDialog) tab.getChildFragmentManager().findFragmentByTag("WheelPickerDialogFragment");
        // Position 10 of the area wheel must yield zip 115, which confirm passes on in the
        // StoreListActivity request.
        dialog.areaPicker.areaPicker.setSelectedItemPosition(10); // 臺北市 南港區
        assertEquals("115", dialog.areaPicker.getZip());
        dialog.confirmButton.performClick();
        Intent request = started();
        assertEquals(StoreListActivity.class.getName(), request.getComponent().getClassName());

        // Built from that request, the list shows three stores for the zip; a negative filter
        // skips the grid tap.
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class, request).setup().get();
        assertEquals(3, list.storeRecyclerView.getAdapter().getItemCount());
        if (filter >= 0) {
            tapFilter(list.gridRecyclerView, filter);
        }
        // Laying out the list creates its rows; getChildAt(1) is the second row shown, after any
        // filter.
        list.storeRecyclerView.measure(0, 0);
        list.storeRecyclerView.layout(0, 0, 1000, 1000);
        list.storeRecyclerView.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        // The two screens are built separately, so the list's result is handed back to main by
        // hand under the same request intent.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        // The picked store is shown, its marker hidden and the camera centred on it. The latitude
        // check compares selectedStore.latitude as text with String.valueOf of the camera target,
        // so both must print alike.
        assertEquals(expected, tab.storeNameView.getText().toString());
        assertEquals(0, map.shown(expected).size());
        assertEquals(tab.selectedStore.latitude, String.valueOf(map.camera.target.latitude));
    }

    @Test
    public void anotherAreasListOpensAndItsSecondRowIsSelectedOnTheMap() throws Exception {
        // With no filter, the second of the three rows is picked.
        pickSecondRowOfNangang(-1, "南港車站店");
    }

    @Test
    public void theRowPickedInAFilteredListIsTheStoreSelected() throws Exception {
        pickSecondRowOfNangang(1, "經貿店"); // ATM: 南港店 and 經貿店 remain
    }

    @Test
    public void aFetchTheServerRefusesShowsItsMessageAndKeepsTheMap() {
        fix(-33.86, 151.21); // south of the equator: the latitude is not sent
        // The Backend refuses the fetch with a message that appears as a toast; the store shown
        // before the fetch stays.
        TestSupport.waitFor("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("請提供位置或郵遞區號", ShadowToast.getTextOfLatestToast());
        assertEquals("示範店", tab.storeNameView.getText().toString());
    }

    @Test
    public void aFetchWithNoNetworkShowsTheNoNetworkDialog() {
        // With the Backend stopped, the fetch cannot connect. The latest dialog is remembered
        // first, so the wait ends only on a new one.
        backend.stop();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        fix(25.0522, 121.6064);
        TestSupport.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != before);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("目前無網路連線，請檢查網路連線狀態", title.getText().toString());
        assertEquals("示範店", tab.storeNameView.getText().toString());
    }

    @Test
    public void theMarkerProxySetsTheIconAndReadsTheZIndexThroughTheirOwnCalls() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // Calling transact on a local Binder runs onTransact in the same process. Here it records
        // each code and replies with no exception and the float 2.5.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                codes.add(code);
                reply.writeNoException();
                reply.writeFloat(2.5f);
                return true;
            }
        };
        // The proxy sends each call through transact. The checks cover the order of the codes and
        // that getZIndex returns the float from the reply.
        MarkerDelegateProxy marker = new MarkerDelegateProxy(remote);
        marker.setIcon(ObjectWrapper.wrap("icon"));
        assertEquals(2.5f, marker.getZIndex(), 0f);
        assertEquals(Arrays.asList(18, 28), codes); // the maps marker delegate's setIcon and getZIndex
    }
}
