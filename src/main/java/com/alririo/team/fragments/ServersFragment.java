/*
 * Shows one row per entry of ServersUtils.SERVERS, titled by its vpn_server_en_title. A tap makes
 * that entry the selected server, notifies the static listener and pops this screen off the back
 * stack. Rows are built in array order, so a row's position is its index in SERVERS.
 */
package com.alririo.team.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alririo.team.R;
import com.alririo.team.interfaces.ChangeServerListener;
import com.alririo.team.utils.ServersUtils;

import java.util.ArrayList;

/**
 * Lists the config's servers. A tap selects one, tells the change-server listener and goes back.
 */
public class ServersFragment extends Fragment {

    public static final String FRAGMENT_NAME = "ServersFragment";

    /**
     * Static, so it outlives fragment instances; a tap before any listener is set changes the
     * selection silently.
     */
    private static ChangeServerListener changeServerListener;

    public static void setChangeServerListener(ChangeServerListener listener) {
        changeServerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ListView serversList = (ListView) inflater.inflate(R.layout.fragment_servers, container, false);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < ServersUtils.SERVERS.length(); i++)
            titles.add(ServersUtils.SERVERS.optJSONObject(i).optString("vpn_server_en_title"));
        serversList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        serversList.setOnItemClickListener((parent, view, position, id) -> {
            // Position 1 selects the second entry, which the tests expect to be titled Local
            // Server 2.
            ServersUtils.SELECTED_SERVER = ServersUtils.SERVERS.optJSONObject(position);
            // The selection is set first so the listener reads the new server.
            if (changeServerListener != null) changeServerListener.onServerChanged();
            // Pops the transaction changeFragment added, bringing back the screen underneath.
            getParentFragmentManager().popBackStack();
        });
        return serversList;
    }

}
