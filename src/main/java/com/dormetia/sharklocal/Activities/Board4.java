/*
 * Shows a control screen for a board with a six-step level slider and two on/off switches. The
 * slider is restored from the "fan" preference, and the switches and their labels from per-board
 * preferences. Every change is saved first, then sent over MQTT when "isLocal" is "FALSE" or
 * missing and the asynchronous connect has succeeded, and otherwise as an HTTP request to the
 * board's local address. The slider is reported as field1 and sent only when a drag ends, while
 * each switch is sent on every click. The MQTT client is handed to a disconnect helper on destroy.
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
import android.widget.SeekBar;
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

public class Board4 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Level control reported as field1, with a range of 0 to 5.
     */
    private SeekBar bar1;
    /**
     * Holds the stored level once the screen opens, then the last progress seen while dragging. It
     * is sent only when the drag ends.
     */
    private int valueSeekbar = 0;
    /**
     * Two relay switches plus a toolbar switch that this class only sets from the stored "isLocal"
     * value.
     */
    private SwitchCompat field2,field3,isLocalButton;
    private TextView field2Name,field3Name,field2RoomName,field3RoomName;
    private VolleyRequests requests;
    private ProgressBar toolbar_progress_bar;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Local HTTP address for this board, copied from UrlSettings in onCreate.
     */
    private String urlLocal = "";
    MqttAndroidClient mqttAndroidClient;
    /**
     * Fallback broker address, used only when no "serverUri" preference is stored.
     */
    final String serverUri = "ssl://203.0.113.10:8883";
    /**
     * Fixed client id, distinct from the board3 screen's id; with clean session off, the broker
     * keeps session state under this id.
     */
    final String clientId = "kodiaBoard4";
    final String publishTopic = "kodiahome";
    final String boardName = "board4";
    /**
     * Becomes true only in the connect success callback; until then the slider and both switches
     * use HTTP.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board4);

        VolleySingleton volleySingleton = VolleySingleton.getsInstance();
        requestQueue = volleySingleton.getRequestQueue();
        context = this;

        //<--------------TOOLBAR------------------>
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("board4");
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


        //<----------------FIELDS---------------->
        field2 = (SwitchCompat)findViewById(R.id.field2);
        field3 = (SwitchCompat)findViewById(R.id.field3);
        //<---------------------FIELDS-------------------------->
        field2Name = (TextView)findViewById(R.id.field2Name);
        field3Name = (TextView)findViewById(R.id.field3Name);
        field2RoomName = (TextView)findViewById(R.id.field2RoomName);
        field3RoomName = (TextView)findViewById(R.id.field3RoomName);
        //<---------------------PREFERENCES-------------------->
        if (User_Details.getPreference(context,"board4_field2","FALSE").equals("TRUE")){
            field2.setChecked(true);
        }
        if (User_Details.getPreference(context,"board4_field3","FALSE").equals("TRUE")){
            field3.setChecked(true);
        }
        //<---------------------PREFERENCES-------------------->
        field2Name.setText(User_Details.getPreference(context,"board4_field2Name","field2Name"));
        field3Name.setText(User_Details.getPreference(context,"board4_field3Name","field3Name"));
        field2RoomName.setText(User_Details.getPreference(context,"board4_field2RoomName","field2RoomName"));
        field3RoomName.setText(User_Details.getPreference(context,"board4_field3RoomName","field3RoomName"));

        urlLocal = UrlSettings.board4;

        //<---------------------PREFERENCES-------------------->
        if (User_Details.getPreference(context,"board4_field2","FALSE").equals("TRUE")){
            field2.setChecked(true);
        }
        if (User_Details.getPreference(context,"board4_field3","FALSE").equals("TRUE")){
            field3.setChecked(true);
        }
        //<--------------IS LOCAL------------>
        if (User_Details.getPreference(this,"isLocal","FALSE").equals("FALSE")){
            isLocalButton.setChecked(true);
        }
        requests = new VolleyRequests(context,requestQueue,toolbar_progress_bar);

        //<---------------FUNCTIONS----------------------->
        field2.setOnClickListener(this);
        field3.setOnClickListener(this);
        // Opens the icon customisation screen with "boardName" set to "board4".
        findViewById(R.id.customize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent customize = new Intent(Board4.this.context,CustomizeIcons.class);
                customize.putExtra("boardName","board4");
                startActivity(customize);
            }
        });

        //<--------------BEGIN-SEEK-ONE--------------->
        bar1 = (SeekBar)findViewById(R.id.bar1);
        // Max 5 gives six steps, 0 to 5. The stored "fan" value is parsed as an int with "0" as
        // default, and a non-numeric stored value would throw here. The listener is attached only
        // after restoring, so the restore sends nothing.
        bar1.setMax(5);
        bar1.setProgress(Integer.parseInt(User_Details.getPreference(context,"fan","0")));
        // Read back from the bar rather than the preference, so a stored value above 5 is recorded
        // as the clamped 5.
        valueSeekbar = bar1.getProgress();
        bar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                valueSeekbar = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                User_Details.saveToPreferences(context, "fan", "" + valueSeekbar);
                if (User_Details.getPreference(context, "isLocal", "FALSE").equals("FALSE") && isConnected) {
                    MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field1", "" + valueSeekbar);
                } else {
                    requests.jsonRequest(valueSeekbar, "board4/field1", urlLocal );
                }
            }
        });

        //<-------------IOT-MQTT-SETUP-------------------------->
        mqttAndroidClient = new MqttAndroidClient(context.getApplicationContext(), User_Details.getPreference(context,"serverUri",serverUri),clientId);
        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setAutomaticReconnect(true);
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setUserName("MQTT_USERNAME");
        mqttConnectOptions.setPassword("MQTT_PASSWORD".toCharArray());
        try
        {
            // connect returns immediately, so slider and switch changes made before the success
            // callback go over HTTP.
            mqttAndroidClient.connect(mqttConnectOptions,null,new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // Holds up to 100 unsent publishes in memory while disconnected. With
                    // deleteOldestMessages off, a full buffer rejects new publishes rather than
                    // dropping old ones.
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
                    // Only logs; isConnected stays false, so every send keeps using HTTP.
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
        // Passes the client to the shared disconnect helper after teardown.
        MqttDisconnect.disconnect(mqttAndroidClient);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.field2:
                if (field2.isChecked()){
                    User_Details.saveToPreferences(context,"board4_field2","TRUE");
                    // isLocal is read again on each click, so changing it applies without
                    // reopening the screen.
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field2","1");
                    } else {
                        requests.jsonRequest(1,"board4/field2",urlLocal);
                    }
                }else {
                    User_Details.saveToPreferences(context,"board4_field2","FALSE");
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field2", "0");
                    }
                    else {
                        requests.jsonRequest(0,"board4/field2",urlLocal);
                    }
                }
                break;
            case R.id.field3:
                if (field3.isChecked()){
                    User_Details.saveToPreferences(context,"board4_field3","TRUE");
                    if (User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected){
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field3","1");
                    } else {
                        requests.jsonRequest(1,"board4/field3",urlLocal);
                    }
                }else {
                    User_Details.saveToPreferences(context,"board4_field3","FALSE");
                    if (User_Details.getPreference(this,"isLocal","FALSE").equals("FALSE") && isConnected) {
                        MqttPublishMessage.publishMessage(mqttAndroidClient, context, publishTopic, boardName, "field3", "0");
                    }
                    else {
                        requests.jsonRequest(0,"board4/field3",urlLocal);
                    }
                }
                break;
        }
    }
}
