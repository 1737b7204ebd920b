/*
 * Shows the attach_options string array as a list and reports a tap's position to the host
 * activity as the chosen option.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvalio.mobiledialer.soft_card_76728.R;

/**
 * The attachment panel: camera, video, gallery, file or cancel, handed as 0-4 to the hosting
 * AttachOptionListener.
 */
public final class FileTransferFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        // The position is passed on unchanged, so the array's order must match
        // AttachOptionListener's numbering, from 0 for camera through 4 for none.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.attach_options)));
        list.setOnItemClickListener(this);
        return list;
    }

    /**
     * The host activity must implement AttachOptionListener, or this cast fails.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((AttachOptionListener) getActivity()).onAttachOptionSelected(position);
    }
}
