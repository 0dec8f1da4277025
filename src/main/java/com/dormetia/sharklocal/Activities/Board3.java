/*
 * Shows a control screen for one relay board with four on/off switches. Each switch is labelled
 * with a name and room read from stored preferences and restored to its last saved state. onCreate
 * wires the views, builds an HTTP helper and starts an asynchronous MQTT connection. The click
 * handler then saves each toggle and sends it either as an MQTT message on a shared topic or as an
 * HTTP request to the board's local address. The route depends on the stored "isLocal" preference
 * and on a flag that only the MQTT connect success callback sets; the client is handed to a
 * disconnect helper when the activity is destroyed.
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

public class Board3 extends AppCompatActivity implements View.OnClickListener {
    /**
     * The four relay switches plus a toolbar switch. The relay switches share this activity as
     * their click listener, while this class only sets the toolbar switch from the stored
     * "isLocal" value.
     */
    private SwitchCompat field1,field2,field3,field4,isLocalButton;
    private TextView field1Name,field2Name,field3Name,field4Name,
            field1RoomName,field2RoomName,field3RoomName,field4RoomName;
    /**
     * HTTP helper built in onCreate around the toolbar progress bar; every toggle not sent over
     * MQTT goes through it.
     */
    private VolleyRequests requests;
    private ProgressBar toolbar_progress_bar;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Connection to the broker, created in onCreate; the click handler and onDestroy rely on
     * onCreate having run first.
     */
    MqttAndroidClient mqttAndroidClient;
    /**
     * Fallback broker address, used only when no "serverUri" preference is stored.
     */
    final String serverUri = "ssl://203.0.113.10:8883";
    /**
     * Fixed client id for this board's screen; because clean session is off, the broker keeps
     * session state under this id between connects.
     */
    final String clientId = "kodiaBoard3";
    /**
     * Every board screen publishes to this same topic; boardName and the field name are passed
     * with each value to the publish helper.
     */
    final String publishTopic = "kodiahome";
    final String boardName = "board3";
    /**
     * Local HTTP address for this board, copied from UrlSettings in onCreate.
     */
    private String urlLocal = "";
    /**
     * Set to true only in the connect success callback; while it is false, every toggle takes the
     * HTTP path whatever isLocal holds.
     */
    private boolean isConnected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board3);

        VolleySingleton volleySingleton = VolleySingleton.getsInstance();
        requestQueue = volleySingleton.getRequestQueue();
        // Kept as a field so the anonymous listeners and the click handler can reach the activity
        // as a Context.
        context = this;


        //<--------------TOOLBAR------------------>
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("board3");
        // The toolbar's up arrow simply closes this screen, returning to the activity that started
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isLocalButton = (SwitchCompat)findViewById(R.id.isLocal);
        isLocalButton.setVisibility(View.VISIBLE);
        toolbar_progress_bar = (ProgressBar)findViewById(R.id.toolbar_progress_bar);
        toolbar_progress_bar.setVisibility(View.GONE);

        //<--------------IS LOCAL------------>
        if (User_Details.getPreference(this,"isLocal","FALSE").equals("FALSE")){
            isLocalButton.setChecked(true);
        }
        //<----------------FIELDS---------------->
        field1 = (SwitchCompat)findViewById(R.id.field1);
        field2 = (SwitchCompat)findViewById(R.id.field2);
        field3 = (SwitchCompat)findViewById(R.id.field3);
        field4 = (SwitchCompat)findViewById(R.id.field4);

        //<------------------NAME BOARD----------------->
        field1Name = (TextView)findViewById(R.id.field1Name);
        field2Name = (TextView)findViewById(R.id.field2Name);
        field3Name = (TextView)findViewById(R.id.field3Name);
        field4Name = (TextView)findViewById(R.id.field4Name);
        field1RoomName = (TextView)findViewById(R.id.field1RoomName);
        field2RoomName = (TextView)findViewById(R.id.field2RoomName);
        field3RoomName = (TextView)findViewById(R.id.field3RoomName);
        field4RoomName = (TextView)findViewById(R.id.field4RoomName);
        // Labels come from per-board preference keys and fall back to key-like placeholders such
        // as "field1Name". They are read only here, so changed labels appear after the activity is
        // recreated.
        field1Name.setText(User_Details.getPreference(context,"board3_field1Name","field1Name"));
        field2Name.setText(User_Details.getPreference(context,"board3_field2Name","field2Name"));
        field3Name.setText(User_Details.getPreference(context,"board3_field3Name","field3Name"));
        field4Name.setText(User_Details.getPreference(context,"board3_field4Name","field4Name"));
        field1RoomName.setText(User_Details.getPreference(context,"board3_field1RoomName","field1RoomName"));
        field2RoomName.setText(User_Details.getPreference(context,"board3_field2RoomName","field2RoomName"));
        field3RoomName.setText(User_Details.getPreference(context,"board3_field3RoomName","field3RoomName"));
        field4RoomName.setText(User_Details.getPreference(context,"board3_field4RoomName","field4RoomName"));

        urlLocal = UrlSettings.board3;

        //<---------------------PREFERENCES-------------------->
        if (User_Details.getPreference(context,"board3_field1","FALSE").equals("TRUE")){
            field1.setChecked(true);
        }
        if (User_Details.getPreference(context,"board3_field2","FALSE").equals("TRUE")){
            field2.setChecked(true);
        }
        if (User_Details.getPreference(context,"board3_field3","FALSE").equals("TRUE")){
            field3.setChecked(true);
        }
        if (User_Details.getPreference(context,"board3_field4","FALSE").equals("TRUE")){
            field4.setChecked(true);
        }
        // Uses the toolbar progress bar found above, so it must be built after the toolbar setup.
        requests = new VolleyRequests(context,requestQueue,toolbar_progress_bar);


        //<---------------FUNCTIONS----------------------->
        field1.setOnClickListener(this);
        field2.setOnClickListener(this);
        field3.setOnClickListener(this);
        field4.setOnClickListener(this);

        // Opens the icon customisation screen and tells it which board through the "boardName"
        // extra.
        findViewById(R.id.customize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent customize = new Intent(Board3.this.context,CustomizeIcons.class);
                customize.putExtra("boardName","board3");
                startActivity(customize);
            }
        });


        //<-------------IOT-MQTT-SETUP-------------------------->
        mqttAndroidClient = new MqttAndroidClient(context.getApplicationContext(), User_Details.getPreference(context,"serverUri",serverUri),clientId);
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        // Automatic reconnect lets the client restore a dropped link on its own. With clean
        // session off, the broker keeps this client id's session between connects.
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setUserName("MQTT_USERNAME");
        mqttConnectOptions.setPassword("MQTT_PASSWORD".toCharArray());
        try
        {
            // connect returns at once and the listener runs later, so toggles made before success
            // go over HTTP.
            mqttAndroidClient.connect(mqttConnectOptions,null,new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // Once connected, up to 100 messages published while the link is down are held
                    // in memory and are not persisted. With deleteOldestMessages off, a full
                    // buffer rejects new publishes rather than dropping the oldest.
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    disconnectedBufferOptions.setBufferEnabled(true);
                    disconnectedBufferOptions.setBufferSize(100);
                    disconnectedBufferOptions.setPersistBuffer(false);
                    disconnectedBufferOptions.setDeleteOldestMessages(false);
                    mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                    isConnected = true;
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    // Only a debug log is written on failure, and isConnected stays false, keeping
                    // every toggle on the HTTP path.
                    Log.d("logging",throwable.toString());
                }
            });
        }catch (MqttException ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the client to the shared disconnect helper after the activity is torn down.
        MqttDisconnect.disconnect(mqttAndroidClient);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.field1:
                if (field1.isChecked()){
                    User_Details.saveToPreferences(context,"board3_field1","TRUE");
                    // isLocal is read again on every click, so a change to that preference takes
                    // effect without reopening the screen.
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field1","1");
                    } else {
                        requests.jsonRequest(1,"board3/field1",urlLocal);
                    }
                }else {
                    User_Details.saveToPreferences(context,"board3_field1","FALSE");
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field1", "0");
                    }
                    else {
                        requests.jsonRequest(0,"board3/field1",urlLocal);
                    }
                }
                break;
            case R.id.field2:
                if (field2.isChecked()){
                    User_Details.saveToPreferences(context,"board3_field2","TRUE");
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field2","1");
                    } else {
                        requests.jsonRequest(1,"board3/field2",urlLocal);
                    }
                }else {
                    User_Details.saveToPreferences(context,"board3_field2","FALSE");
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field2", "0");
                    }
                    else {
                        requests.jsonRequest(0,"board3/field2",urlLocal);
                    }
                }
                break;
            case R.id.field3:
                if (field3.isChecked()){
                    User_Details.saveToPreferences(context,"board3_field3","TRUE");
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field3","1");
                    } else {
                        requests.jsonRequest(1,"board3/field3",urlLocal);
                    }
                }else {
                    User_Details.saveToPreferences(context,"board3_field3","FALSE");
                    // this and context are the same activity here, so this lookup behaves like the
                    // other cases.
                    if (User_Details.getPreference(this,"isLocal","FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field3", "0");
                    }
                    else {
                        requests.jsonRequest(0,"board3/field3",urlLocal);
                    }
                }
                break;
            case R.id.field4:
                if (field4.isChecked()){
                    User_Details.saveToPreferences(context,"board3_field4","TRUE");
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field4","1");
                    } else {
                        requests.jsonRequest(1,"board3/field4",urlLocal);
                    }
                }else {
                    User_Details.saveToPreferences(context,"board3_field4","FALSE");
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field4", "0");
                    }
                    else {
                        requests.jsonRequest(0,"board3/field4",urlLocal);
                    }
                }
                break;
        }
    }
}
