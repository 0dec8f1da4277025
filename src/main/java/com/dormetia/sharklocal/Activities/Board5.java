/*
 * Shows a control screen for three switchable fields of board5 and sends each switch change either
 * over MQTT or as an HTTP JSON request. onCreate restores labels and switch states from stored
 * preferences, builds a VolleyRequests helper, and starts an asynchronous MQTT connect whose
 * success sets isConnected. onClick then saves the new switch state to preferences and picks the
 * transport: MQTT when the stored isLocal value is FALSE and the connect has succeeded, otherwise
 * the local URL request. The preference keys board5_fieldN, isLocal and serverUri are the shared
 * state, read and written through User_Details.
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

public class Board5 extends AppCompatActivity implements View.OnClickListener {

    private SwitchCompat field1;
    private SwitchCompat field2;
    private SwitchCompat field3;
    private TextView field1Name;
    private TextView field2Name;
    private TextView field3Name;
    private TextView field1RoomName;
    private TextView field2RoomName;
    private TextView field3RoomName;
    private Context context;
    private SwitchCompat isLocalButton;
    private RequestQueue requestQueue;
    private VolleyRequests requests;

    private ProgressBar toolbar_progress_bar;

    /**
     * Created in onCreate and used by onClick and onDestroy; connect is asynchronous, so the
     * client exists before it can publish.
     */
    MqttAndroidClient mqttAndroidClient;
    /**
     * Fallback broker address, used only when no serverUri preference is stored.
     */
    final String serverUri = "ssl://203.0.113.10:8883";

    /**
     * Client id sent to the broker; with setCleanSession(false) the broker keeps session state
     * under this id between connects.
     */
    final String clientId = "kodiaBoard5";
    final String publishTopic = "kodiahome";
    /**
     * Used both as the board argument of each MQTT message and as the extra handed to
     * CustomizeIcons.
     */
    final String boardName = "board5";
    /**
     * Filled from UrlSettings.board5 in onCreate and passed as the target of every HTTP request.
     */
    private String urlLocal = "";
    /**
     * Set true only in the connect success callback; until then every toggle takes the HTTP path.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board5);
        VolleySingleton volleySingleton = VolleySingleton.getsInstance();
        requestQueue = volleySingleton.getRequestQueue();
        context = Board5.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("board5");
        // Toolbar navigation just closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isLocalButton = (SwitchCompat) findViewById(R.id.isLocal);
        isLocalButton.setVisibility(View.VISIBLE);
        toolbar_progress_bar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        toolbar_progress_bar.setVisibility(View.GONE);
        field1 = (SwitchCompat) findViewById(R.id.field1);
        field2 = (SwitchCompat) findViewById(R.id.field2);
        field3 = (SwitchCompat) findViewById(R.id.field3);
        field1Name = (TextView) findViewById(R.id.field1Name);
        field2Name = (TextView) findViewById(R.id.field2Name);
        field3Name = (TextView) findViewById(R.id.field3Name);
        field1RoomName = (TextView)findViewById(R.id.field1RoomName);
        field2RoomName = (TextView)findViewById(R.id.field2RoomName);
        field3RoomName = (TextView)findViewById(R.id.field3RoomName);

        // Each label comes from its own preference key, falling back to the given default text
        // when none is stored.
        field1Name.setText(User_Details.getPreference(context, "board5_field1Name", "field1Name"));
        field2Name.setText(User_Details.getPreference(context, "board5_field2Name", "field2Name"));
        field3Name.setText(User_Details.getPreference(context, "board5_field3Name", "field3Name"));
        field1RoomName.setText(User_Details.getPreference(context,"board5_field1RoomName","field1RoomName"));
        field2RoomName.setText(User_Details.getPreference(context,"board5_field2RoomName","field2RoomName"));
        field3RoomName.setText(User_Details.getPreference(context,"board5_field3RoomName","field3RoomName"));
        // Only the exact string TRUE checks a switch; any other stored value leaves it in its
        // layout state.
        if (User_Details.getPreference(context, "board5_field1", "FALSE").equals("TRUE")) {
            field1.setChecked(true);
        }
        if (User_Details.getPreference(context, "board5_field2", "FALSE").equals("TRUE")) {
            field2.setChecked(true);
        }
        if (User_Details.getPreference(context, "board5_field3", "FALSE").equals("TRUE")) {
            field3.setChecked(true);
        }

        // The HTTP target is fixed once here; onClick never changes it.
        urlLocal = UrlSettings.board5;
        if (User_Details.getPreference(context, "board5_field1", "FALSE").equals("TRUE")) {
            field1.setChecked(true);
        }
        if (User_Details.getPreference(context, "board5_field2", "FALSE").equals("TRUE")) {
            field2.setChecked(true);
        }
        if (User_Details.getPreference(context, "board5_field3", "FALSE").equals("TRUE")) {
            field3.setChecked(true);
        }
        // The switch is shown checked when isLocal is FALSE, the same condition onClick uses to
        // choose MQTT, so checked means the MQTT path is selected.
        if(User_Details.getPreference(Board5.this,"isLocal","FALSE").equals("FALSE")){
            isLocalButton.setChecked(true);
        }

        // The helper receives the toolbar progress bar along with the shared queue.
        requests = new VolleyRequests(context,requestQueue,toolbar_progress_bar);

        // All three switches share this activity's onClick, which tells them apart by view id.
        field1.setOnClickListener(this);
        field2.setOnClickListener(this);
        field3.setOnClickListener(this);
        findViewById(R.id.customize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomizeIcons.class);
                intent.putExtra("boardName",boardName);
                startActivity(intent);
            }
        });

        // The broker URI comes from the serverUri preference when set, else the constant above;
        // the application context is passed so the client is not bound to this activity's context.
        mqttAndroidClient = new MqttAndroidClient(context.getApplicationContext(), User_Details.getPreference(context,"serverUri",serverUri),
                clientId);
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Automatic reconnect plus a non-clean session lets the client resume its broker session
        // after a dropped link.
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setUserName("YOUR_MQTT_USERNAME");
        mqttConnectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());

        try {
            mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // Buffer messages published while the connection is down
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    // Holds up to 100 messages in memory only; because oldest messages are not
                    // deleted, Paho rejects further publishes once the buffer is full while
                    // disconnected.
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    // Written from the callback and read in onClick; nothing in this class sets it
                    // back to false, so later disconnects rely on the reconnect and buffer
                    // settings.
                    isConnected = true;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // A failed connect only logs, leaving isConnected false so toggles go to the
                    // local URL.
                    Log.d("logging",exception.toString());
                }
            });
        } catch (MqttException ex) {
            // A synchronous failure of connect is printed, and the screen stays usable over HTTP.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is handed to MqttDisconnect when the activity is destroyed.
        MqttDisconnect.disconnect(mqttAndroidClient);
    }


    @Override
    public void onClick(View v) {

        // The click arrives after the switch has toggled, so isChecked gives the new state.
        switch (v.getId()) {

            case R.id.field1:
                if (field1.isChecked()) {
                    // The state is saved before sending, so the stored value reflects the user's
                    // choice even if the send fails.
                    User_Details.saveToPreferences(context, "board5_field1", "TRUE");
                    // isLocal is re-read on every click rather than cached. Example: isLocal FALSE
                    // and connected publishes payload 1 for field1 on topic kodiahome; isLocal
                    // TRUE instead calls jsonRequest(1, board5/field1, urlLocal).
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field1","1");
                    }else{
                        // The numeric argument carries the new state, 1 for on and 0 for off, and
                        // the path string names the field.
                        requests.jsonRequest(1, "board5/field1", urlLocal);
                    }

                } else {
                    User_Details.saveToPreferences(context, "board5_field1", "FALSE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field1","0");
                    }else{
                        // Unchecking sends 0 by the same rule, whichever transport is chosen.
                        requests.jsonRequest(0, "board5/field1", urlLocal);
                    }
                }
                break;

            // Same save-then-send flow as field1, with field2 keys and path.
            case R.id.field2:
                if (field2.isChecked()) {
                    User_Details.saveToPreferences(context, "board5_field2", "TRUE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field2","1");
                    }else{
                        requests.jsonRequest(1, "board5/field2", urlLocal);
                    }

                } else {
                    User_Details.saveToPreferences(context, "board5_field2", "FALSE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field2","0");
                    }else{
                        requests.jsonRequest(0, "board5/field2", urlLocal);
                    }
                }
                break;

            // Same flow for field3; being the last case, it needs no break.
            case R.id.field3:
                if (field3.isChecked()) {
                    User_Details.saveToPreferences(context, "board5_field3", "TRUE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field3","1");
                    }else{
                        requests.jsonRequest(1, "board5/field3", urlLocal);
                    }
                } else {
                    User_Details.saveToPreferences(context, "board5_field3", "FALSE");
                    // Board5.this here and context elsewhere refer to the same activity, so the
                    // lookup is identical.
                    if(User_Details.getPreference(Board5.this,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field3","0");
                    }else{
                        requests.jsonRequest(0, "board5/field3", urlLocal);
                    }
                }
        }
    }
}
