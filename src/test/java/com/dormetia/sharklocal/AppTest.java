package com.dormetia.sharklocal;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dormetia.sharklocal.Core.User_Details;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import hub.Hub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the hub stand-in on loopback as "intranet", the MQTT server pointed at a closed
 * loopback port until a test starts a broker, and Paho's MqttService bound as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected Hub hub;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        hub = new Hub();
        save("intranet", hub.url());
        save("serverUri", "tcp://127.0.0.1:" + freePort());
        Intent bind = new Intent(app, MqttService.class);
        MqttService service = Robolectric.buildService(MqttService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(bind));
    }

    @After
    public void stopHub() {
        hub.stop();
    }

    void save(String key, String value) {
        User_Details.saveToPreferences(app, key, value);
    }

    String stored(String key) {
        return User_Details.getPreference(app, key, null);
    }

    /** The hub's i-th request, with JSON's optional "\/" escape written as "/". */
    String received(int i) {
        return hub.requests.get(i).replace("\\/", "/");
    }

    /** A loopback port that nothing listens on. */
    static int freePort() throws IOException {
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timeout");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the screen the app asked for last, as Android would, once it is the expected one. */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
