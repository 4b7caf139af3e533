/*
 * Drives EditProfileActivity against a MockWebServer on port 1221 that first serves a one-city
 * list. The city list, the device registration and later position reports all land on this one
 * server, in order. The tests cover three cases. The first chooses a city end to end, through
 * Settings and an SOS report. The second uses an empty id and then a backend that is down. The
 * third checks the path, header and body of each ApiService call.
 */
package com.lanreren.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.lanreren.tracker.location.PreferenceStore;
import com.lanreren.tracker.model.CityInfo;
import com.lanreren.tracker.network.ApiClient;
import com.lanreren.tracker.network.ApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The backend's host name reaches this server through the hosts file that surefire's argLine names. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore preferences = new PreferenceStore(app);
    /**
     * Each test instance gets a new server, and tearDown shuts it down so the fixed port is free
     * for the next test.
     */
    private final MockWebServer backend = new MockWebServer();
    private String cityUrl;

    @Before
    public void setUp() throws Exception {
        // The port is fixed because cityUrl names it.
        backend.start(1221);
        cityUrl = "http://tracker-api.example:1221/pune/";
        // Every test starts with this city list queued. auto_register true makes picking Pune also
        // post a device to cityUrl.
        backend.enqueue(new MockResponse().setBody("[{\"city_groupid\":\"7\",\"city_name\":\"Pune\",\"city_url\":\""
                + cityUrl + "\",\"city_username\":\"admin\",\"city_password\":\"secret\",\"auto_register\":true}]"));
    }

    @After
    public void tearDown() throws Exception {
        backend.shutdown();
    }

    /**
     * Waits until loadCities has filled the adapter with its one city, since the reply arrives
     * asynchronously.
     */
    private ListView openWithCities() throws Exception {
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        TestUtil.waitFor(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void pickingCitySavesProfileRegistersDeviceAndSosReachesIt() throws Exception {
        ListView list = openWithCities();
        assertEquals("Pune", list.getAdapter().getItem(0));
        // takeRequest returns requests in arrival order, so this is the city list call.
        RecordedRequest cityList = backend.takeRequest();
        assertEquals("/CityMaster/GetCityList", cityList.getPath());
        // The list call must carry no Authorization header at all.
        assertNull(cityList.getHeader("Authorization"));

        // Queues the reply for the registration post that the click triggers.
        backend.enqueue(new MockResponse());
        ((EditText) list.getRootView().findViewById(R.id.edt_device_id)).setText("dev42");
        shadowOf(list).performItemClick(0);
        assertEquals("dev42", preferences.getString("id"));
        assertEquals(cityUrl, preferences.getString("url"));
        RecordedRequest register = backend.takeRequest();
        assertEquals("/pune/api/devices", register.getPath());
        // The Basic header expected for the username and password in the served city.
        assertEquals("Basic YWRtaW46c2VjcmV0", register.getHeader("Authorization"));
        assertTrue(register.getBody().readUtf8().contains("\"dev42\""));

        // Settings reads the same stored url, so its server dialog must show the city url.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.linear_server).performClick();
        EditText url = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_server_url);
        assertEquals(cityUrl, url.getText().toString());

        backend.enqueue(new MockResponse());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An SOS through ShortcutActivity with fine location granted. The simulated fix becomes
        // the third request, after the list and the registration.
        Robolectric.buildActivity(ShortcutActivity.class, new Intent().putExtra("action", "sos")).setup();
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(TestUtil.location());
        TestUtil.waitFor(() -> backend.getRequestCount() == 3);
        // The report goes to the city url, with the saved id as the first query parameter.
        assertTrue(backend.takeRequest().getPath().startsWith("/pune/?id=dev42&"));
    }

    @Test
    public void emptyIdSavesNothingAndBackendDownIsToasted() throws Exception {
        // No id was typed, so the click must only show the empty id toast.
        shadowOf(openWithCities()).performItemClick(0);
        assertEquals(app.getString(R.string.error_empty_id), ShadowToast.getTextOfLatestToast());
        // The stored url differs from the city url, which shows the click saved nothing.
        assertFalse(preferences.getString("url").equals(cityUrl));

        // With the server shut down, a new activity's list call fails and is reported by a toast,
        // leaving the list empty.
        backend.shutdown();
        ListView list = Robolectric.buildActivity(EditProfileActivity.class).setup().get().findViewById(android.R.id.list);
        TestUtil.waitFor(() -> app.getString(R.string.error_city_list).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void apiServiceCallsReachTheirPaths() throws Exception {
        // Calls the service directly against the server root, with the queued city list as the
        // first reply.
        ApiService service = ApiClient.getService(backend.url("/").toString());
        MediaType json = MediaType.parse("application/json");
        List<CityInfo> cities = service.getCityList("Basic a", RequestBody.create(json, "{}")).execute().body();
        CityInfo city = cities.get(0);
        assertEquals("7", city.getGroupId());
        assertEquals("Pune", city.getCityName());
        assertEquals(cityUrl, city.getUrl());
        assertEquals("admin", city.getUsername());
        assertEquals("secret", city.getPassword());
        assertTrue(city.isAutoRegister());

        backend.enqueue(new MockResponse().setBody("{}"));
        service.getDevices("Basic b", RequestBody.create(json, "{\"name\":\"d\"}")).execute();
        backend.enqueue(new MockResponse().setBody("[]"));
        service.getUserInfo("Basic c", RequestBody.create(json, "{\"user\":1}")).execute();
        backend.enqueue(new MockResponse().setBody("{}"));
        service.addUser("Basic d", RequestBody.create(json, "{\"user\":2}")).execute();

        // Each row holds the path, Authorization header and body, in the order the four calls were
        // made; headers and bodies must arrive unchanged.
        String[][] expected = {{"/CityMaster/GetCityList", "Basic a", "{}"}, {"/api/devices", "Basic b", "{\"name\":\"d\"}"},
                {"/UserMaster/GetUserInfo", "Basic c", "{\"user\":1}"}, {"/UserMaster/AddUser", "Basic d", "{\"user\":2}"}};
        for (String[] call : expected) {
            RecordedRequest request = backend.takeRequest();
            assertEquals(call[0], request.getPath());
            assertEquals(call[1], request.getHeader("Authorization"));
            assertEquals(call[2], request.getBody().readUtf8());
        }
    }
}
