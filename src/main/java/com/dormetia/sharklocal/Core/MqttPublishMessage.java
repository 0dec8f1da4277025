/*
 * Wraps the board name, field and value in a three-key JSON object and publishes its text bytes on
 * the given topic through the caller's Paho client. A JSON or MQTT failure is not thrown on to the
 * caller but becomes a short toast with the exception message.
 */
package com.dormetia.sharklocal.Core;

import android.content.Context;
import android.widget.Toast;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a field's new value to the broker as {"board", "field", "value"} on the board's topic.
 */
public class MqttPublishMessage {

    public static void publishMessage(MqttAndroidClient mqttAndroidClient, Context context, String topic,
                                      String boardName, String field, String value) {
        try {
            JSONObject message = new JSONObject();
            message.put("board", boardName);
            message.put("field", field);
            message.put("value", value);
            // The value goes out as a JSON string, so a tap arrives as "1", not 1, as SendTest
            // expects.
            mqttAndroidClient.publish(topic, new MqttMessage(message.toString().getBytes()));
        } catch (JSONException | MqttException e) {
            Toast.makeText(context, "Could not send: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
