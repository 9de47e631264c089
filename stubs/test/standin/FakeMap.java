/*
 * Stand-in for the Google Maps host (stubs/test): maps can't load or draw under Robolectric, so the
 * test hands the app a real GoogleMap over this in-memory map (camera, markers, the listeners the
 * app registers) and fires those listeners the way the map would. It also sets up the camera and
 * icon factories that MapsInitializer sets up on a device.
 */
package standin;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class FakeMap implements InvocationHandler {

    /** A marker on the map. Marker's setTag/getTag reach the delegate as zze/zzk (maps 17.0.0). */
    public final class Pin implements InvocationHandler {
        public final String title;
        public LatLng position;
        public boolean visible = true;
        public Object tag;
        Object delegate;

        Pin(MarkerOptions options) {
            title = options.getTitle();
            position = options.getPosition();
            visible = options.isVisible();
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "getPosition": return position;
                case "setPosition": position = (LatLng) a[0]; return null;
                case "setVisible": visible = (Boolean) a[0]; return null;
                case "remove": pins.remove(this); return null;
                case "zze": tag = ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "zzk": return ObjectWrapper.wrap(tag);
                default: return zero(m.getReturnType());
            }
        }
    }

    public CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    public final List<Pin> pins = new ArrayList<>();
    private Object idleListener;
    private Method idleMethod;
    private Object clickListener;
    private Method clickMethod;
    public final GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, this));

    static {
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(
                m.getName().equals("newLatLngZoom") ? CameraPosition.fromLatLngZoom((LatLng) a[0], (Float) a[1]) : a[0])));
        try {
            for (Method init : BitmapDescriptorFactory.class.getMethods()) {
                if (init.getName().equals("zza")) {
                    init.invoke(null, proxy(init.getParameterTypes()[0], (p, m, a) -> ObjectWrapper.wrap(a == null ? null : a[0])));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
        switch (m.getName()) {
            case "getCameraPosition": return camera;
            case "moveCamera":
            case "animateCamera":
                Object update = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                // Both calls set the camera at once and call no listener, unlike a real map, which
                // moves (or animates) and then reports camera idle; a test calls cameraIdle for
                // that.
                camera = update instanceof CameraPosition ? (CameraPosition) update
                        : CameraPosition.fromLatLngZoom((LatLng) update, camera.zoom);
                return null;
            case "addMarker":
                Pin pin = new Pin((MarkerOptions) a[0]);
                pin.delegate = proxy(m.getReturnType(), pin);
                pins.add(pin);
                return pin.delegate;
            case "clear": pins.clear(); return null;
            // Every UiSettings call is ignored here and its getters give false, zero or null,
            // unlike a real map, which keeps the settings it is given.
            case "getUiSettings": return proxy(IUiSettingsDelegate.class, (p, mm, aa) -> zero(mm.getReturnType()));
            case "setOnCameraIdleListener":
                idleListener = a[0];
                idleMethod = m.getParameterTypes()[0].getMethod("onCameraIdle");
                return null;
            case "setOnMarkerClickListener":
                clickListener = a[0];
                clickMethod = m.getParameterTypes()[0].getMethods()[0];
                return null;
            // Any other map call does nothing here and gives false, zero or null.
            default: return zero(m.getReturnType());
        }
    }

    /** The camera comes to rest on target, and the map tells its idle listener. */
    public void cameraIdle(LatLng target) throws Exception {
        camera = CameraPosition.fromLatLngZoom(target, camera.zoom);
        idleMethod.invoke(idleListener);
    }

    /** The user taps the marker. */
    public boolean click(Pin pin) throws Exception {
        // Only the listener's answer comes back; when it is false, this fake neither centers the
        // camera nor opens the info window as a real map does.
        return (Boolean) clickMethod.invoke(clickListener, pin.delegate);
    }

    /** The markers with this title that are shown. */
    public List<Pin> shown(String title) {
        List<Pin> found = new ArrayList<>();
        for (Pin pin : pins) if (pin.visible && title.equals(pin.title)) found.add(pin);
        return found;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(FakeMap.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    static Object zero(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }
}
