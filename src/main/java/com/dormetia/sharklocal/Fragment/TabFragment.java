/*
 * Builds the main screen's board list as a bare ListView, reading each display name from
 * preferences when the view is created. BOARDS and BOARD_NAMES are parallel arrays indexed by list
 * position: a tap at position i opens BOARDS[i], and a long press hands BOARD_NAMES[i] to
 * CustomizeBoard. Names are read only in onCreateView, so a rename shows once the list is built
 * again.
 */
package com.dormetia.sharklocal.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dormetia.sharklocal.Activities.Board3;
import com.dormetia.sharklocal.Activities.Board4;
import com.dormetia.sharklocal.Activities.Board5;
import com.dormetia.sharklocal.Activities.Board6;
import com.dormetia.sharklocal.Activities.Board7;
import com.dormetia.sharklocal.Core.User_Details;
import com.dormetia.sharklocal.CustomizeBoard;

/**
 * The board list on the main screen. Each entry shows the board's display name, stored under its
 * boardName + "_name"; a tap opens the board screen and a long press renames it in CustomizeBoard.
 */
public class TabFragment extends Fragment {

    /**
     * Must stay in the same order as BOARD_NAMES, because the adapter's positions index into both
     * arrays.
     */
    private static final Class<?>[] BOARDS = {Board3.class, Board4.class, Board5.class, Board6.class, Board7.class};
    // The boardName each screen uses for its preferences. Board7 uses "board8" throughout.
    private static final String[] BOARD_NAMES = {"board3", "board4", "board5", "board6", "board8"};

    private Toolbar toolbar;

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] names = new String[BOARD_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            // For example, with no "board5_name" stored the row shows "board5". An empty stored
            // name shows a blank row, as MainScreenTest checks.
            names[i] = User_Details.getPreference(getActivity(), BOARD_NAMES[i] + "_name", BOARD_NAMES[i]);
        }
        ListView boards = new ListView(getActivity());
        boards.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        boards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), BOARDS[position]));
            }
        });
        boards.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), CustomizeBoard.class).putExtra("boardName", BOARD_NAMES[position]));
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });
        return boards;
    }
}
