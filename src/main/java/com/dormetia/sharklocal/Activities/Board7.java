/*
 * Shows one board's six on/off switches, labels them from stored preferences, and sends each
 * switch change to the board either as an MQTT publish or as an HTTP request through Volley.
 * onCreate restores the labels and checked states from preferences, routes every switch to the
 * shared onClick, and starts an asynchronous MQTT connect whose success callback sets isConnected.
 * onClick first saves the new state as "TRUE" or "FALSE". It then sends over MQTT only when the
 * "isLocal" preference is "FALSE" and the connect has succeeded, and otherwise sends to the local
 * HTTP URL. onDestroy passes the client to MqttDisconnect.
 */
package com.dormetia.sharklocal.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dormetia.sharklocal.Core.MqttDisconnect;
import com.dormetia.sharklocal.Core.MqttPublishMessage;
import com.dormetia.sharklocal.Core.UrlSettings;
import com.dormetia.sharklocal.Core.User_Details;
import com.dormetia.sharklocal.Core.VolleyRequests;
import com.dormetia.sharklocal.Core.VolleySingleton;
import com.dormetia.sharklocal.CustomizeIcons;
import com.dormetia.sharklocal.R;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * The activity is itself the click listener for all six switches, so the single switch statement
 * in onClick, keyed on view id, handles every toggle.
 */
public class Board7 extends AppCompatActivity implements View.OnClickListener {
    // MQTt Server url
    final String serverUri = "ssl://203.0.113.1:8883";
    // MQTT board detalils
    final String clientId = "exampleBoard8";
    /**
     * Every field publishes to this one topic; the board and field are passed to
     * MqttPublishMessage as separate arguments.
     */
    final String publishTopic = "examplehome";
    /**
     * Used as the screen title, as the "boardName" extra for CustomizeIcons, as the board argument
     * of every publish and as the prefix of every HTTP path, for example "board8/field4".
     */
    final String boardName = "board8";
    /**
     * Created in onCreate, used for publishing in onClick and handed to MqttDisconnect in
     * onDestroy.
     */
    MqttAndroidClient mqttAndroidClient;
    /**
     * Base address for the HTTP path, taken from UrlSettings.board7 in onCreate; jsonRequest
     * receives it along with a path such as "board8/field2".
     */
    private String urlLocal = "";
    private Context context;
    /**
     * Numbers 1 to 6 line up across R.id.field1..field6, the preference keys
     * "board8_field1".."board8_field6" and the field names "field1".."field6" sent to the board.
     */
    private SwitchCompat field1, field2, field3, field4, field5, field6;
    private TextView field1Name, field2Name, field3Name, field4Name, field5Name, field6Name;

    private TextView field1RoomName, field2RoomName, field3RoomName, field4RoomName, field5RoomName, field6RoomName;

    /**
     * Made visible in the toolbar; onClick's transport choice reads the "isLocal" preference, not
     * this switch's checked state.
     */
    private SwitchCompat isLocalButton;
    private VolleyRequests requests;
    private RequestQueue requestQueue;
    private ProgressBar toolbar_progress_bar;
    /**
     * Set only by the connect success callback, so taps made before the asynchronous connect
     * finishes, or after it fails, go over HTTP.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before every findViewById below, because the views exist only once the
        // layout is inflated.
        setContentView(R.layout.activity_board7);
        //Get Singleton  Volley Instance
        VolleySingleton volleySingleton = VolleySingleton.getsInstance();
        // The queue comes from the app-wide singleton, so this screen shares one Volley queue
        // instead of creating its own.
        requestQueue = volleySingleton.getRequestQueue();
        context = this;
        //Toolbar Set
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.setTitle(boardName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation arrow only closes this activity; finishing it leads to
                // onDestroy, which ends the MQTT connection.
                Board7.this.finish();
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // isLocal Toggle button init
        isLocalButton = (SwitchCompat) findViewById(R.id.isLocal);
        isLocalButton.setVisibility(View.VISIBLE);
        //  Get load indicator
        toolbar_progress_bar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        // Starts hidden; it is handed to VolleyRequests below together with the shared queue.
        toolbar_progress_bar.setVisibility(View.GONE);
        // View set

        field1 = (SwitchCompat) findViewById(R.id.field1);
        field2 = (SwitchCompat) findViewById(R.id.field2);
        field3 = (SwitchCompat) findViewById(R.id.field3);
        field4 = (SwitchCompat) findViewById(R.id.field4);
        field5 = (SwitchCompat) findViewById(R.id.field5);
        field6 = (SwitchCompat) findViewById(R.id.field6);

        // Board TextViews
        field1Name = (TextView) findViewById(R.id.field1Name);
        field2Name = (TextView) findViewById(R.id.field2Name);
        field3Name = (TextView) findViewById(R.id.field3Name);
        field4Name = (TextView) findViewById(R.id.field4Name);
        field5Name = (TextView) findViewById(R.id.field5Name);
        field6Name = (TextView) findViewById(R.id.field6Name);

        // Room TextViews
        field1RoomName = (TextView) findViewById(R.id.field1RoomName);
        field2RoomName = (TextView) findViewById(R.id.field2RoomName);
        field3RoomName = (TextView) findViewById(R.id.field3RoomName);
        field4RoomName = (TextView) findViewById(R.id.field4RoomName);
        field5RoomName = (TextView) findViewById(R.id.field5RoomName);
        field6RoomName = (TextView) findViewById(R.id.field6RoomName);

        //Set Names from preferences
        field1Name.setText(User_Details.getPreference(context, "board8_field1Name", "field1Name"));
        field2Name.setText(User_Details.getPreference(context, "board8_field2Name", "field2Name"));
        field3Name.setText(User_Details.getPreference(context, "board8_field3Name", "field3Name"));
        field4Name.setText(User_Details.getPreference(context, "board8_field4Name", "field4Name"));
        field5Name.setText(User_Details.getPreference(context, "board8_field5Name", "field5Name"));
        field6Name.setText(User_Details.getPreference(context, "board8_field6Name", "field6Name"));

        //Set Room Names from preferences
        field1RoomName.setText(User_Details.getPreference(context, "board8_field1RoomName", "field1RoomName"));
        field2RoomName.setText(User_Details.getPreference(context, "board8_field2RoomName", "field2RoomName"));
        field3RoomName.setText(User_Details.getPreference(context, "board8_field3RoomName", "field3RoomName"));
        field4RoomName.setText(User_Details.getPreference(context, "board8_field4RoomName", "field4RoomName"));
        field5RoomName.setText(User_Details.getPreference(context, "board8_field5RoomName", "field5RoomName"));
        field6RoomName.setText(User_Details.getPreference(context, "board8_field6RoomName", "field6RoomName"));

        // Local Url init
        urlLocal = UrlSettings.board7;
        // set switch states
        if (User_Details.getPreference(context, "board8_field1", "FALSE").equals("TRUE")) {
            // Only the exact string "TRUE" checks a switch; a missing key falls back to "FALSE"
            // and leaves it unchecked. setChecked does not fire an OnClickListener, so restoring
            // state sends nothing to the board.
            field1.setChecked(true);
        }

        if (User_Details.getPreference(context, "board8_field2", "FALSE").equals("TRUE")) {
            field2.setChecked(true);
        }
        if (User_Details.getPreference(context, "board8_field3", "FALSE").equals("TRUE")) {
            field3.setChecked(true);
        }
        if (User_Details.getPreference(context, "board8_field4", "FALSE").equals("TRUE")) {
            field4.setChecked(true);
        }
        if (User_Details.getPreference(context, "board8_field5", "FALSE").equals("TRUE")) {
            field5.setChecked(true);
        }
        if (User_Details.getPreference(context, "board8_field6", "FALSE").equals("TRUE")) {
            field6.setChecked(true);
        }

        // init volley requests class
        requests = new VolleyRequests(context, requestQueue, toolbar_progress_bar);
        // A switch's OnClickListener runs after the switch has toggled, so isChecked inside
        // onClick already reports the new state.
        field1.setOnClickListener(this);
        field2.setOnClickListener(this);
        field3.setOnClickListener(this);
        field4.setOnClickListener(this);
        field5.setOnClickListener(this);
        field6.setOnClickListener(this);

        // Opens CustomizeIcons for this board, passing boardName as the "boardName" extra.
        findViewById(R.id.customize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, CustomizeIcons.class);
                i.putExtra("boardName", boardName);
                startActivity(i);
            }
        });
        // Create a connection to mqtt server
        mqttAndroidClient = new MqttAndroidClient(context.getApplicationContext(), User_Details.getPreference(context,"serverUri",serverUri), clientId);
        // A stored "serverUri" preference replaces the constant serverUri as the broker address;
        // the client id stays fixed.
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Paho reconnects by itself after an established connection drops.
        mqttConnectOptions.setAutomaticReconnect(true);
        // With clean session off, the broker keeps this client id's session state between connects
        // instead of discarding it.
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setUserName("YOUR_MQTT_USERNAME");
        mqttConnectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());

        try {
            // connect returns at once and reports its outcome later through this listener, which
            // is why isConnected stays false until onSuccess runs. A MqttException thrown while
            // starting the connect is only printed.
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // While the client is disconnected, publishes are held in memory and sent
                    // after it reconnects.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    // Up to 100 messages are buffered; they are not persisted, and with
                    // deleteOldestMessages false a full buffer rejects new publishes instead of
                    // dropping the oldest ones.
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    isConnected = true;
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    // A failed connect is only logged; isConnected stays false, so every toggle on
                    // this screen uses the HTTP path.
                    Log.d("logging", throwable.toString());
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, then the client created in onCreate is passed to
        // MqttDisconnect.
        MqttDisconnect.disconnect(mqttAndroidClient);
    }

    //Listener For Buttons
    @Override
    public void onClick(View view) {
        // Each case takes the same steps for its field: save the new state under "board8_fieldN",
        // then choose MQTT or HTTP and send "1"/1 for on or "0"/0 for off.
        switch (view.getId()) {
            case R.id.field1: {
                //If Switch is turned on
                if (field1.isChecked()) {
                    // The state is saved before sending and whatever the send's outcome, so the
                    // stored value follows the switch even if the board never gets the command.
                    User_Details.saveToPreferences(context, "board8_field1", "TRUE");
                    //If app is connected to mqtt
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        // Example: field1 switched on, "isLocal" at "FALSE" and a connected client
                        // gives a publish to "examplehome" with board "board8", field "field1" and
                        // value "1".
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field1", "1");

                    } else {
                        // Otherwise, for example with "isLocal" at "TRUE" or the connect not yet
                        // finished, the same change goes out as jsonRequest(1, "board8/field1",
                        // urlLocal).
                        requests.jsonRequest(1, boardName + "/field1", urlLocal);
                    }


                } else {
                    //If switch turned off
                    User_Details.saveToPreferences(context, "board8_field1", "FALSE");
                    // Switching off mirrors the on branch: "FALSE" is saved, and "0" is published
                    // or 0 is sent to "board8/field1".
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field1", "0");

                    } else {
                        requests.jsonRequest(0, boardName + "/field1", urlLocal);
                    }

                }
                break;
            }
            // Same steps as field1; only the field number in the key, the field name and the path
            // differ.
            case R.id.field2: {
                if (field2.isChecked()) {
                    User_Details.saveToPreferences(context, "board8_field2", "TRUE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field2", "1");
                    } else {
                        requests.jsonRequest(1, boardName + "/field2", urlLocal);
                    }
                }
                else {
                    User_Details.saveToPreferences(context, "board8_field2", "FALSE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field2", "0");
                    } else {
                        requests.jsonRequest(0, boardName + "/field2", urlLocal);
                    }
                }
                break;
            }
            // Example: field3 switched off while "isLocal" is "TRUE" saves "FALSE" under
            // "board8_field3" and calls jsonRequest(0, "board8/field3", urlLocal).
            case R.id.field3: {
                if (field3.isChecked()) {
                    User_Details.saveToPreferences(context, "board8_field3", "TRUE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field3", "1");
                    } else {
                        requests.jsonRequest(1, boardName + "/field3", urlLocal);
                    }
                } else {
                    User_Details.saveToPreferences(context, "board8_field3", "FALSE");
                    // Here "this" and context are the same activity, so this check matches the one
                    // in the other cases.
                    if (User_Details.getPreference(this, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field3", "0");
                    } else {
                        requests.jsonRequest(0, boardName + "/field3", urlLocal);
                    }
                }
                break;
            }
            // Same steps as field1 for field4.
            case R.id.field4: {
                if (field4.isChecked()) {
                    User_Details.saveToPreferences(context, "board8_field4", "TRUE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field4", "1");
                    } else {
                        requests.jsonRequest(1, boardName + "/field4", urlLocal);
                    }

                } else {
                    User_Details.saveToPreferences(context, "board8_field4", "FALSE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field4", "0");
                    } else {
                        requests.jsonRequest(0, boardName + "/field4", urlLocal);
                    }

                }
                break;
            }
            // Same steps as field1 for field5.
            case R.id.field5: {
                if (field5.isChecked()) {
                    User_Details.saveToPreferences(context, "board8_field5", "TRUE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field5", "1");
                    } else {
                        requests.jsonRequest(1, boardName + "/field5", urlLocal);
                    }

                } else {
                    User_Details.saveToPreferences(context, "board8_field5", "FALSE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field5", "0");
                    } else {
                        requests.jsonRequest(0, boardName + "/field5", urlLocal);
                    }

                }
                break;
            }

            // Last case; a click from any other view id matches no case and sends nothing.
            case R.id.field6: {
                if (field6.isChecked()) {
                    User_Details.saveToPreferences(context, "board8_field6", "TRUE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field6", "1");
                    } else {
                        requests.jsonRequest(1, boardName + "/field6", urlLocal);
                    }

                } else {
                    User_Details.saveToPreferences(context, "board8_field6", "FALSE");
                    if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field6", "0");
                    } else {
                        requests.jsonRequest(0, boardName + "/field6", urlLocal);
                    }

                }
                break;
            }
        }
    }

}
