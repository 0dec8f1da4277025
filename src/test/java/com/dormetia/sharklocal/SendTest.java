package com.dormetia.sharklocal;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.dormetia.sharklocal.Activities.Board3;
import com.dormetia.sharklocal.Activities.Board4;
import com.dormetia.sharklocal.Activities.Board5;
import com.dormetia.sharklocal.Activities.Board6;
import com.dormetia.sharklocal.Activities.Board7;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendTest extends AppTest {
    static final int[] FIELDS = {0, R.id.field1, R.id.field2, R.id.field3, R.id.field4, R.id.field5, R.id.field6, R.id.field7};
    // Screen, its boardName, its hub path, its MQTT topic, its first and last field.
    static final Object[][] BOARDS = {
            {Board3.class, "board3", "/board3", "kodiahome", 1, 4},
            {Board4.class, "board4", "/board4", "kodiahome", 2, 3},
            {Board5.class, "board5", "/board5", "kodiahome", 1, 3},
            {Board6.class, "board6", "/board6", "examplehome", 1, 7},
            {Board7.class, "board8", "/board7", "examplehome", 1, 6}};

    Server broker;
    MqttClient listener;
    final List<String> published = new CopyOnWriteArrayList<>();

    /**
     * Starts a broker without persistence on a fresh loopback port and stores its address as
     * "serverUri" for screens opened afterwards. A separate client subscribes to "#", so every
     * published message lands in published as "topic payload".
     */
    void startBroker() throws Exception {
        int port = freePort();
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", "" + port);
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(p));
        save("serverUri", "tcp://127.0.0.1:" + port);
        listener = new MqttClient("tcp://127.0.0.1:" + port, "listener", new MemoryPersistence());
        listener.connect();
        // This callback runs on Paho's thread while the test thread reads the list, which is why
        // published is a CopyOnWriteArrayList.
        listener.subscribe("#", (topic, message) -> published.add(topic + " " + new String(message.getPayload())));
    }

    @After
    public void stopBroker() throws Exception {
        // broker stays null in tests that never call startBroker, so there is nothing to stop.
        if (broker != null) {
            listener.disconnect();
            broker.stopServer();
        }
    }

    static ActivityController<? extends Activity> open(Object[] board) {
        return Robolectric.buildActivity(((Class<?>) board[0]).asSubclass(Activity.class)).setup();
    }

    static void waitForBroker(Activity board) throws Exception {
        // The screen's private isConnected field is read by reflection. idleUntil keeps running
        // the main looper so Paho's connect callback can set it.
        Field connected = board.getClass().getDeclaredField("isConnected");
        connected.setAccessible(true);
        idleUntil(() -> {
            try {
                return connected.getBoolean(board);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void localModeSendsEachTapToTheHub() throws Exception {
        save("isLocal", "TRUE");
        for (Object[] board : BOARDS) {
            Activity screen = open(board).get();
            View progress = screen.findViewById(R.id.toolbar_progress_bar);
            for (int n = (int) board[4]; n <= (int) board[5]; n++) {
                // Each field is tapped twice: the first tap sends 1 and stores "TRUE", the second
                // sends 0 and stores "FALSE".
                for (int value : new int[] {1, 0}) {
                    screen.findViewById(FIELDS[n]).performClick();
                    assertEquals(value == 1 ? "TRUE" : "FALSE", stored(board[1] + "_field" + n));
                    // The progress bar must show right after the tap and hide once the hub
                    // answers, before the request is checked.
                    assertEquals(View.VISIBLE, progress.getVisibility());
                    idleUntil(() -> progress.getVisibility() == View.GONE);
                    // The last hub request is compared. For Board7 field 2 the first tap expects
                    // POST /board7 {"field":"board8/field2","value":1}.
                    assertEquals("POST " + board[2] + " {\"field\":\"" + board[1] + "/field" + n + "\",\"value\":" + value + "}",
                            received(hub.requests.size() - 1));
                }
            }
        }
    }

    @Test
    public void internetModeSendsOverMqttOnceConnected() throws Exception {
        // "isLocal" is never saved in this test, so the screens start in internet mode.
        startBroker();
        for (Object[] board : BOARDS) {
            ActivityController<? extends Activity> controller = open(board);
            Activity screen = controller.get();
            waitForBroker(screen);
            for (int n = (int) board[4]; n <= (int) board[5]; n++) {
                published.clear();
                screen.findViewById(FIELDS[n]).performClick();
                idleUntil(() -> !published.isEmpty());
                // Over MQTT the payload names the board and the field separately.
                assertEquals(board[3] + " {\"board\":\"" + board[1] + "\",\"field\":\"field" + n + "\",\"value\":\"1\"}",
                        published.get(0));
            }
            // A closed screen leaves the broker, so its reopened client is the only one.
            controller.destroy();
            // A count of 1 means only the listener is still connected.
            idleUntil(() -> broker.listConnectedClients().size() == 1);
        }
        assertTrue(hub.requests.isEmpty());

        // Without a connection to the broker, the tap goes to the hub.
        save("serverUri", "tcp://127.0.0.1:" + freePort());
        // Board5's field2 was set to 1 in the loop above, so this tap sends 0.
        Robolectric.buildActivity(Board5.class).setup().get().findViewById(R.id.field2).performClick();
        idleUntil(() -> !hub.requests.isEmpty());
        assertEquals("POST /board5 {\"field\":\"board5/field2\",\"value\":0}", received(0));
        // published still holds only the message from the loop's last tap, Board7 field 6.
        assertEquals(1, published.size());
    }

    @Test
    public void fanLevelIsSentOnReleaseAndRestored() throws Exception {
        save("isLocal", "TRUE");
        SeekBar fan = Robolectric.buildActivity(Board4.class).setup().get().findViewById(R.id.bar1);
        // setProgress alone sends nothing; the level is sent from onStopTrackingTouch, so the test
        // calls that listener as a release would.
        fan.setProgress(3);
        shadowOf(fan).getOnSeekBarChangeListener().onStopTrackingTouch(fan);
        idleUntil(() -> !hub.requests.isEmpty());
        assertEquals("POST /board4 {\"field\":\"board4/field1\",\"value\":3}", received(0));
        // The level is also stored under "fan", which the second Board4 restores as progress 3.
        assertEquals("3", stored("fan"));

        save("isLocal", "FALSE");
        startBroker();
        Board4 board = Robolectric.buildActivity(Board4.class).setup().get();
        fan = board.findViewById(R.id.bar1);
        assertEquals(3, fan.getProgress());
        waitForBroker(board);
        // Released without a move, it sends the level it shows.
        shadowOf(fan).getOnSeekBarChangeListener().onStopTrackingTouch(fan);
        idleUntil(() -> !published.isEmpty());
        assertEquals("kodiahome {\"board\":\"board4\",\"field\":\"field1\",\"value\":\"3\"}", published.get(0));
    }

    @Test
    public void unreachableHubHidesTheProgressAndTellsTheUser() throws Exception {
        save("intranet", "http://127.0.0.1:" + freePort());
        save("isLocal", "TRUE");
        Board3 board = Robolectric.buildActivity(Board3.class).setup().get();
        View progress = board.findViewById(R.id.toolbar_progress_bar);
        board.findViewById(R.id.field1).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("Could not reach the hub", ShadowToast.getTextOfLatestToast());
        // The field keeps its new stored state even though the hub could not be reached.
        assertEquals("TRUE", stored("board3_field1"));
    }
}
