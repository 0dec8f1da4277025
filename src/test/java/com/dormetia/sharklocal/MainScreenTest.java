/*
 * Checks the main screen with a stored token: the toolbar's isLocal switch, opening each board
 * from the list, renaming by long press, the About and Settings menu entries, and labels edited in
 * CustomizeIcons. Each screen change goes through next(), so every step passes only if the app
 * asked for exactly that activity. BOARDS and NAMES follow the order in which TabFragment lists
 * the boards.
 */
package com.dormetia.sharklocal;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetia.sharklocal.Activities.Board3;
import com.dormetia.sharklocal.Activities.Board4;
import com.dormetia.sharklocal.Activities.Board5;
import com.dormetia.sharklocal.Activities.Board6;
import com.dormetia.sharklocal.Activities.Board7;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    static final Class<?>[] BOARDS = {Board3.class, Board4.class, Board5.class, Board6.class, Board7.class};
    static final String[] NAMES = {"board3", "board4", "board5", "board6", "board8"};

    @Before
    public void logIn() {
        // A stored token lets main() land directly on the board list instead of being sent to
        // Login.
        save("token", "t1");
    }

    MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView boards(MainActivity main) {
        // The board list is the root view of the activity's first fragment, the ListView that
        // TabFragment returns.
        return (ListView) main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void toolbarSwitchSavesTheModeAndIsRestored() {
        MainActivity main = main();
        assertEquals("Shark", main.getTitle());
        SwitchCompat internet = main.findViewById(R.id.isLocal);
        // With no "isLocal" stored, the switch starts checked, which means internet mode. Each
        // click stores the opposite string: first "TRUE" with an "Internet is OFF" toast, then
        // "FALSE".
        assertTrue(internet.isShown() && internet.isChecked());

        internet.performClick();
        assertEquals("TRUE", stored("isLocal"));
        assertEquals("Internet is OFF", ShadowToast.getTextOfLatestToast());
        internet.performClick();
        assertEquals("FALSE", stored("isLocal"));
        assertEquals("Internet is ON", ShadowToast.getTextOfLatestToast());
        // The third click leaves the switch unchecked and "isLocal" at "TRUE", which a new
        // MainActivity must restore.
        internet.performClick();

        int toasts = ShadowToast.shownToastCount();
        assertFalse(((SwitchCompat) main().findViewById(R.id.isLocal)).isChecked());
        // Restoring the switch when the screen is created must not count as a user change, so no
        // toast is added.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void eachBoardOpensFromTheList() {
        ListView list = boards(main());
        for (int i = 0; i < BOARDS.length; i++) {
            // performItemClick with a null view runs TabFragment's item click listener for
            // position i, the same as a tap.
            list.performItemClick(null, i, i);
            Activity board = next(BOARDS[i].asSubclass(Activity.class));
            assertEquals(NAMES[i], board.getTitle());
            // With no labels saved, each board shows its label keys as default text, for example
            // "field2Name".
            assertEquals("field2Name", ((TextView) board.findViewById(R.id.field2Name)).getText().toString());
            assertEquals("field2RoomName", ((TextView) board.findViewById(R.id.field2RoomName)).getText().toString());
        }
    }

    @Test
    public void longPressRenamesTheBoardInTheList() {
        ListView list = boards(main());
        // Position 4 is Board7, whose boardName is "board8". The long-press listener is called
        // directly.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        CustomizeBoard rename = next(CustomizeBoard.class);
        assertEquals("board8", rename.getIntent().getStringExtra("boardName"));
        type(rename, R.id.boardName, "Kitchen");
        rename.findViewById(R.id.save).performClick();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        // The name is read back by the new MainActivity that CustomizeBoard starts after saving,
        // at the same list position.
        assertEquals("Kitchen", boards(next(MainActivity.class)).getItemAtPosition(4));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        rename = next(CustomizeBoard.class);
        type(rename, R.id.boardName, "");
        rename.findViewById(R.id.save).performClick();
        // An empty name is stored as it is rather than replaced by the default, so the row turns
        // blank.
        assertEquals("", stored("board3_name"));
        assertEquals("", boards(next(MainActivity.class)).getItemAtPosition(0));
    }

    @Test
    public void menuOpensAboutAndSettings() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.about_menu);
        AboutApp about = next(AboutApp.class);
        Toolbar toolbar = about.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation arrow is an ImageButton child of the toolbar, so clicking those
            // children runs AboutApp's finish().
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(about.isFinishing());

        save("intranet", "");
        save("isLocal", "TRUE");
        // "intranet" is cleared and local mode is set, so the board tap below can only reach the
        // hub through the address typed into Settings.
        shadowOf(main).clickMenuItem(R.id.settings_menu);
        CustomSettings settings = next(CustomSettings.class);
        type(settings, R.id.intranet, hub.url());
        settings.findViewById(R.id.save).performClick();
        assertEquals(hub.url(), stored("intranet"));
        assertEquals("Successfully Saved Settings", ShadowToast.getTextOfLatestToast());
        boards(next(MainActivity.class)).performItemClick(null, 0, 0);
        next(Board3.class).findViewById(R.id.field1).performClick();
        idleUntil(() -> !hub.requests.isEmpty());
        // A fresh field1 sends 1 on its first tap, named as boardName/field1 in local mode.
        assertEquals("POST /board3 {\"field\":\"board3/field1\",\"value\":1}", received(0));
        // Opened again, it shows the stored address, and a save keeps it.
        shadowOf(main).clickMenuItem(R.id.settings_menu);
        next(CustomSettings.class).findViewById(R.id.save).performClick();
        assertEquals(hub.url(), stored("intranet"));
    }

    @Test
    public void labelsSavedInCustomizeIconsShowOnTheBoard() {
        ListView list = boards(main());
        for (int i : new int[] {0, 1, 2, 4}) {
            list.performItemClick(null, i, i);
            next(BOARDS[i].asSubclass(Activity.class)).findViewById(R.id.customize).performClick();
            CustomizeIcons icons = next(CustomizeIcons.class);
            assertEquals("field2Name", ((EditText) icons.findViewById(R.id.field2Name)).getText().toString());
            type(icons, R.id.field2Name, "Lamp " + i);
            type(icons, R.id.field2RoomName, "Hall");
            type(icons, R.id.field3Name, "");
            icons.findViewById(R.id.save).performClick();
            assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
            next(MainActivity.class);
            for (int n = 1; n <= 8; n++) {
                // Saving writes all eight name and room-name keys under the board's prefix,
                // including untouched ones, which keep defaults such as "field8RoomName".
                assertTrue(stored(NAMES[i] + "_field" + n + "Name") != null && stored(NAMES[i] + "_field" + n + "RoomName") != null);
            }
            assertEquals("field8RoomName", stored(NAMES[i] + "_field8RoomName"));

            list.performItemClick(null, i, i);
            Activity board = next(BOARDS[i].asSubclass(Activity.class));
            assertEquals("Lamp " + i, ((TextView) board.findViewById(R.id.field2Name)).getText().toString());
            assertEquals("Hall", ((TextView) board.findViewById(R.id.field2RoomName)).getText().toString());
            assertEquals("", ((TextView) board.findViewById(R.id.field3Name)).getText().toString());
        }
    }
}
