/*
 * Loads the city list once in onCreate and shows each city's name in a ListView. The CityInfo
 * objects are kept in a parallel list, so a tapped row index maps back to its city. Choosing a
 * city reads the device id field and stores it with the city url in PreferenceStore. For cities
 * marked for auto registration, it also posts a device named by that id to the city's own server
 * with the city's Basic credentials. Network replies arrive in Retrofit callbacks and reach the
 * screen only through runOnUiThread, as toasts or list updates.
 */
package com.lanreren.tracker;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.lanreren.tracker.location.PreferenceStore;
import com.lanreren.tracker.model.CityInfo;
import com.lanreren.tracker.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the cities from the backend. Picking one saves the device id and the city's url, and
 * registers the device on the city's server when the city asks for it.
 */
public class EditProfileActivity extends AppCompatActivity {

    /**
     * Content type for every request body this screen posts.
     */
    private static final MediaType JSON = MediaType.parse("application/json");

    PreferenceStore preferences;
    EditText deviceIdText;
    /**
     * Rows are kept in the same order as the adapter's rows. Both are appended together in one
     * UI-thread run, so row i is always cities.get(i).
     */
    private final List<CityInfo> cities = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** Retrofit may answer on a background thread, so the screen is only changed on the UI thread. */
    private void toast(final int text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EditProfileActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadCities() {
        // No Authorization header is known for the city list, so none is sent.
        ApiClient.getDefaultService().getCityList(null, RequestBody.create(JSON, "{}"))
                .enqueue(new Callback<List<CityInfo>>() {
                    @Override
                    public void onResponse(Call<List<CityInfo>> call, Response<List<CityInfo>> response) {
                        // An unsuccessful status and a null body both count as a failed load, and
                        // the list then stays empty.
                        final List<CityInfo> loaded = response.body();
                        if (!response.isSuccessful() || loaded == null) {
                            toast(R.string.error_city_list);
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The city list and the adapter change in the same run, so a click
                                // never sees a row without its city.
                                cities.addAll(loaded);
                                for (CityInfo city : loaded) {
                                    adapter.add(city.getCityName());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<List<CityInfo>> call, Throwable t) {
                        toast(R.string.error_city_list);
                    }
                });
    }

    private void selectCity(CityInfo city) {
        // A blank or whitespace-only id stops here before anything is saved, so the previous id
        // and url stay as they were.
        String deviceId = deviceIdText.getText().toString().trim();
        if (deviceId.isEmpty()) {
            toast(R.string.error_empty_id);
            return;
        }
        preferences.saveString("id", deviceId);
        preferences.saveString("url", city.getUrl());
        toast(R.string.profile_saved);

        // Registration runs after the profile is saved, and its failure only shows a toast. The
        // device name and uniqueId are both the typed id; for example, "dev42" gives
        // {"name":"dev42","uniqueId":"dev42"}.
        if (city.isAutoRegister()) {
            JsonObject device = new JsonObject();
            device.addProperty("name", deviceId);
            device.addProperty("uniqueId", deviceId);
            ApiClient.getService(city.getUrl())
                    .getDevices(ApiClient.basicAuth(city.getUsername(), city.getPassword()),
                            RequestBody.create(JSON, device.toString()))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            toast(response.isSuccessful() ? R.string.device_registered : R.string.device_register_fail);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            toast(R.string.device_register_fail);
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        preferences = new PreferenceStore(this);
        deviceIdText = (EditText) findViewById(R.id.edt_device_id);
        // Prefills the last saved id, so choosing another city keeps it unless it is edited.
        deviceIdText.setText(preferences.getString("id"));

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(cities.get(position));
            }
        });

        loadCities();
    }
}
