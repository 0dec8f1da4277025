package com.dormetia.sharklocal;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void firstStartLogsInThroughTheHubAndShowsTheBoardList() throws Exception {
        // No token is stored yet, so MainActivity's start asks for Login, which next() asserts and
        // then builds.
        Robolectric.buildActivity(MainActivity.class).setup();
        Login login = next(Login.class);

        type(login, R.id.username, "anna");
        login.findViewById(R.id.login).performClick();
        assertEquals("Enter username and password", ShadowToast.getTextOfLatestToast());
        assertTrue(hub.requests.isEmpty());

        type(login, R.id.password, "secret");
        login.findViewById(R.id.login).performClick();
        idleUntil(login::isFinishing);
        assertEquals("POST /login {\"username\":\"anna\",\"password\":\"secret\"}", hub.requests.get(0));
        assertFalse(stored("token").isEmpty());

        MainActivity main = next(MainActivity.class);
        // The new MainActivity, which now has a token, asks for no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Shark", main.getTitle());
        ListView boards = (ListView) main.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(5, boards.getCount());
        assertEquals("board3", boards.getItemAtPosition(0));
    }

    @Test
    public void unreachableHubRefusesTheLogin() throws Exception {
        // freePort() returns a port its ServerSocket has just released, so the POST is refused and
        // Volley's error listener runs.
        save("intranet", "http://127.0.0.1:" + freePort());
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.username, "anna");
        type(login, R.id.password, "secret");
        login.findViewById(R.id.login).performClick();
        idleUntil(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(stored("token"));
        assertFalse(login.isFinishing());
    }
}
