/*
 * Runs a control screen for one board: seven on/off switches, each labelled from saved
 * preferences, whose toggles go out either as MQTT messages or as local JSON requests. onCreate
 * finds the views, restores names, room names and switch states from preference keys prefixed with
 * boardName, then starts an asynchronous MQTT connect whose success callback sets isConnected.
 * onClick first saves a switch's new state, then publishes to publishTopic when the stored isLocal
 * value is "FALSE" and the connect has succeeded, otherwise it sends a Volley request against
 * urlLocal. onDestroy passes the shared client to MqttDisconnect.
 */
package com.dormetia.sharklocal.Activities;

import android.content.Context;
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
import com.dormetia.sharklocal.R;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

public class Board6 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each switch maps to one layout id, R.id.field1 to R.id.field7, and to one preference key,
     * board6_field1 to board6_field7, which onCreate reads and onClick writes.
     */
    private SwitchCompat field1,field2,field3,field4,field5,field6,field7;
    private TextView field1Name,field2Name,field3Name,field4Name,field5Name,field6Name,field7Name;
    private TextView field1RoomName,field2RoomName,field3RoomName,field4RoomName,field5RoomName,field6RoomName,field7RoomName;
    /**
     * Its checked state is set once in onCreate from the isLocal preference; routing in onClick
     * reads that preference, not this switch.
     */
    private SwitchCompat isLocalButton;
    private Context context;
    private RequestQueue requestQueue;
    private VolleyRequests requests;
    /**
     * Stays empty until onCreate assigns UrlSettings.board6; only the HTTP path in onClick uses
     * it.
     */
    private String urlLocal = "";
    private ProgressBar toolbar_progress_bar;
    MqttAndroidClient mqttAndroidClient;
    /**
     * Default broker URI, used only when no "serverUri" preference is stored.
     */
    final String serverUri = "ssl://203.0.113.10:8883";
    /**
     * A fixed id, so together with setCleanSession(false) the broker can resume the same session
     * for this board on every connect.
     */
    final    String clientId = "exampleBoard6";
    final String publishTopic = "examplehome";
    /**
     * Prefix for every preference key read or written here and the board argument of each publish,
     * e.g. "board6" + "_field3" gives the key "board6_field3".
     */
    final String  boardName ="board6";
    /**
     * Set true only by the connect success callback, so until that callback runs every click takes
     * the HTTP route.
     */
    private boolean isConnected=false;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board6);
        //Volley Request Queue
        VolleySingleton volleySingleton = VolleySingleton.getsInstance();
        // The queue comes from the shared singleton and is handed to VolleyRequests below, so
        // requests from this screen join the app-wide queue.
        requestQueue = volleySingleton.getRequestQueue();
        //-----------Extras-------
        //context
        context=this;
        //----Toolbar--------
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("board6");
        //Making the backbutton work
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity leads to onDestroy, which closes the MQTT client.
                finish();
            }
        });
        //show back button
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //-----toggle button-----
        isLocalButton = (SwitchCompat) findViewById(R.id.isLocal);
        isLocalButton.setVisibility(View.VISIBLE);
        //Progressbar in toolbar
        toolbar_progress_bar=(ProgressBar)findViewById(R.id.toolbar_progress_bar);
        // Hidden at start; the same bar is passed to VolleyRequests, which gets it for its
        // requests.
        toolbar_progress_bar.setVisibility(View.GONE);
        //------SwitchCompat------
        field1= (SwitchCompat) findViewById(R.id.field1);
        field2= (SwitchCompat) findViewById(R.id.field2);
        field3= (SwitchCompat) findViewById(R.id.field3);
        field4= (SwitchCompat) findViewById(R.id.field4);
        field5= (SwitchCompat) findViewById(R.id.field5);
        field6= (SwitchCompat) findViewById(R.id.field6);
        field7= (SwitchCompat) findViewById(R.id.field7);
        //-----TextView----
        field1Name =(TextView) findViewById(R.id.field1Name);
        field2Name =(TextView) findViewById(R.id.field2Name);
        field3Name =(TextView) findViewById(R.id.field3Name);
        field4Name =(TextView) findViewById(R.id.field4Name);
        field5Name =(TextView) findViewById(R.id.field5Name);
        field6Name =(TextView) findViewById(R.id.field6Name);
        field7Name =(TextView) findViewById(R.id.field7Name);
        //-----field room name---
        field1RoomName=(TextView)findViewById(R.id.field1RoomName);
        field2RoomName=(TextView)findViewById(R.id.field2RoomName);
        field3RoomName=(TextView)findViewById(R.id.field3RoomName);
        field4RoomName=(TextView)findViewById(R.id.field4RoomName);
        field5RoomName=(TextView)findViewById(R.id.field5RoomName);
        field6RoomName=(TextView)findViewById(R.id.field6RoomName);
        field7RoomName=(TextView)findViewById(R.id.field7RoomName);


        //Setting field name
        //-----field names----
        field1Name.setText(User_Details.getPreference(context,boardName+"_field1Name","field1Name"));
        field2Name.setText(User_Details.getPreference(context,boardName+"_field2Name","field2Name"));
        field3Name.setText(User_Details.getPreference(context,boardName+"_field3Name","field3Name"));
        field4Name.setText(User_Details.getPreference(context,boardName+"_field4Name","field4Name"));
        field5Name.setText(User_Details.getPreference(context,boardName+"_field5Name","field5Name"));
        field6Name.setText(User_Details.getPreference(context,boardName+"_field6Name","field6Name"));
        field7Name.setText(User_Details.getPreference(context,boardName+"_field7Name","field7Name"));
        //----room names---
        field1RoomName.setText(User_Details.getPreference(context,boardName+"_field1RoomName","field1RoomName"));
        field2RoomName.setText(User_Details.getPreference(context,boardName+"_field2RoomName","field2RoomName"));
        field3RoomName.setText(User_Details.getPreference(context,boardName+"_field3RoomName","field3RoomName"));
        field4RoomName.setText(User_Details.getPreference(context,boardName+"_field4RoomName","field4RoomName"));
        field5RoomName.setText(User_Details.getPreference(context,boardName+"_field5RoomName","field5RoomName"));
        field6RoomName.setText(User_Details.getPreference(context,boardName+"_field6RoomName","field6RoomName"));
        field7RoomName.setText(User_Details.getPreference(context,boardName+"_field7RoomName","field7RoomName"));

        // Only the exact string "TRUE" checks a switch; the default "FALSE" or any other value
        // leaves it unchecked. Click listeners are attached later and setChecked does not fire an
        // OnClickListener, so restoring state sends nothing.
        if(User_Details.getPreference(context,boardName+"_field1","FALSE").equals("TRUE"))
            field1.setChecked(true);
        if(User_Details.getPreference(context,boardName+"_field2","FALSE").equals("TRUE"))
            field2.setChecked(true);
        if(User_Details.getPreference(context,boardName+"_field3","FALSE").equals("TRUE"))
            field3.setChecked(true);
        if(User_Details.getPreference(context,boardName+"_field4","FALSE").equals("TRUE"))
            field4.setChecked(true);
        if(User_Details.getPreference(context,boardName+"_field5","FALSE").equals("TRUE"))
            field5.setChecked(true);
        if(User_Details.getPreference(context,boardName+"_field6","FALSE").equals("TRUE"))
            field6.setChecked(true);
        if(User_Details.getPreference(context,boardName+"_field7","FALSE").equals("TRUE"))
            field7.setChecked(true);
        //----setting the base ip address for the board----
        urlLocal= UrlSettings.board6;
        //Setting the current state of toggle button
        if(User_Details.getPreference(this,"isLocal","FALSE").equals("FALSE"))
            isLocalButton.setChecked(true);

        //---requests----
        requests = new VolleyRequests(context,requestQueue,toolbar_progress_bar);

        //Listeners
        field1.setOnClickListener(this);
        field2.setOnClickListener(this);
        field3.setOnClickListener(this);
        field4.setOnClickListener(this);
        field5.setOnClickListener(this);
        field6.setOnClickListener(this);
        field7.setOnClickListener(this);
        // The client is built on the application context, and the broker URI comes from the
        // "serverUri" preference, falling back to the default constant.
        mqttAndroidClient = new MqttAndroidClient(context.getApplicationContext(), User_Details.getPreference(context,"serverUri",serverUri), clientId);


            //setting the client options
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            // Paho reconnects on its own after a lost link, and with a non-clean session the
            // broker keeps subscriptions and queued messages for this client id.
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setCleanSession(false);
            mqttConnectOptions.setUserName("<MQTT_USERNAME>");
            mqttConnectOptions.setPassword("<MQTT_PASSWORD>".toCharArray());

            // connect returns at once and reports through the listener; only errors raised while
            // starting the call reach the catch below.
            try{
                mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        //buffer options
                        DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                        // Installed only after the first successful connect: up to 100 messages
                        // published while offline are held in memory, not persisted, and since
                        // oldest messages are not deleted, a publish into a full buffer is refused
                        // instead of evicting an old one.
                        disconnectedBufferOptions.setBufferEnabled(true);
                        disconnectedBufferOptions.setBufferSize(100);
                        disconnectedBufferOptions.setPersistBuffer(false);
                        disconnectedBufferOptions.setDeleteOldestMessages(false);
                        mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                        // The single place that enables MQTT publishing from onClick.
                        isConnected=true;

                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        // A failed connect is only logged; isConnected stays false, so clicks keep
                        // using HTTP.
                        Log.d("logging",exception.toString());
                    }
                });
            }catch(MqttException ex){
                ex.printStackTrace();
            }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the client built in onCreate when the screen is destroyed.
        MqttDisconnect.disconnect(mqttAndroidClient);
    }

    @Override
    public void onClick(View view) {
        // The view id picks which of the seven switches was tapped; any other id matches no case
        // and nothing is saved or sent.
        int id = view.getId();
        switch (id) {
            case R.id.field1:
                // For a switch the checked state has already flipped when the click listener runs,
                // so this is the new state the user chose.
                if(field1.isChecked()) {
                    // The preference is written before sending, so the stored state follows the
                    // switch even if the message or request later fails.
                    User_Details.saveToPreferences(context,boardName+"_field1","TRUE");
                    // Route rule, e.g. with isLocal unset (read as "FALSE") and a connected
                    // client, field1 on publishes board6, field1, "1"; with isLocal "TRUE" or no
                    // connection yet, it calls jsonRequest(1, "board6/field1", urlLocal) instead.
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field1","1");
                    else
                        requests.jsonRequest(1,"board6/field1",urlLocal);
                }
                else {
                    // The off branch mirrors the on branch, storing "FALSE" and sending "0" over
                    // MQTT or 0 over HTTP.
                    User_Details.saveToPreferences(context,boardName+"_field1","FALSE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field1","0");
                    else
                        requests.jsonRequest(0,"board6/field1",urlLocal);
                }
                // Without the break the next case would run and also save and send for field2.
                break;

            // This and each later case repeat the field1 pattern, changing only the number in the
            // preference key, the field argument and the request path.
            case R.id.field2:
                if(field2.isChecked()) {
                    User_Details.saveToPreferences(context,boardName+"_field2","TRUE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field2","1");
                    else
                        requests.jsonRequest(1,"board6/field2",urlLocal);
                }
                else {
                    User_Details.saveToPreferences(context,boardName+"_field2","FALSE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field2","0");
                    else
                        requests.jsonRequest(0,"board6/field2",urlLocal);
                }

                break;
            case R.id.field3:
                if(field3.isChecked()) {
                    User_Details.saveToPreferences(context,boardName+"_field3","TRUE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field3","1");
                    else
                        requests.jsonRequest(1,"board6/field3",urlLocal);
                }
                else {
                    User_Details.saveToPreferences(context,boardName+"_field3","FALSE");
                    // Here this is the same activity object as context, so the isLocal lookup
                    // gives the same result as in the other cases.
                    if(User_Details.getPreference(this,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field3","0");
                    else
                        requests.jsonRequest(0,"board6/field3",urlLocal);
                }

                break;
            case R.id.field4:
                if(field4.isChecked()) {
                    User_Details.saveToPreferences(context,boardName+"_field4","TRUE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field4","1");
                    else
                        requests.jsonRequest(1,"board6/field4",urlLocal);
                }
                else {
                    User_Details.saveToPreferences(context,boardName+"_field4","FALSE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field4","0");
                    else
                        requests.jsonRequest(0,"board6/field4",urlLocal);
                }

                break;
            case R.id.field5:
                if(field5.isChecked()) {
                    User_Details.saveToPreferences(context,boardName+"_field5","TRUE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field5","1");
                    else
                        requests.jsonRequest(1,"board6/field5",urlLocal);
                }
                else {
                    User_Details.saveToPreferences(context,boardName+"_field5","FALSE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field5","0");
                    else
                        requests.jsonRequest(0,"board6/field5",urlLocal);
                }

                break;
            case R.id.field6:
                if(field6.isChecked()) {
                    User_Details.saveToPreferences(context,boardName+"_field6","TRUE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field6","1");
                    else
                        requests.jsonRequest(1,"board6/field6",urlLocal);
                }
                else {
                    User_Details.saveToPreferences(context,boardName+"_field6","FALSE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field6","0");
                    else
                        requests.jsonRequest(0,"board6/field6",urlLocal);
                }

                break;
            case R.id.field7:
                if(field7.isChecked()) {
                    User_Details.saveToPreferences(context,boardName+"_field7","TRUE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field7","1");
                    else
                        requests.jsonRequest(1,"board6/field7",urlLocal);
                }
                else {
                    User_Details.saveToPreferences(context,boardName+"_field7","FALSE");
                    if(User_Details.getPreference(context,"isLocal","FALSE").equals("FALSE") && isConnected)
                        MqttPublishMessage.publishMessage(mqttAndroidClient,context,publishTopic,boardName,"field7","0");
                    else
                        requests.jsonRequest(0,"board6/field7",urlLocal);
                }

                // Last case; each case ends in break so one tap saves and sends exactly one field.
                break;
        }
    }
}
