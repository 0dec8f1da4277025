package com.dormetia.sharklocal.Core;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Closes a board screen's client: ends its broker connection and unbinds Paho's service, so that
 * the client of a screen opened again, with the same id, is the only one.
 */
public class MqttDisconnect {

    public static void disconnect(MqttAndroidClient mqttAndroidClient) {
        try {
            // disconnect() needs the bound service, which is not there until the connect went
            // through.
            if (mqttAndroidClient.isConnected()) {
                mqttAndroidClient.disconnect();
            }
        } catch (MqttException ex) {
            ex.printStackTrace();
        }
        mqttAndroidClient.unregisterResources();
    }
}
