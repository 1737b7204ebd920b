/*
 * Builds a four-column grid from EmoticonHolder.emoticons and reports each tap to the host
 * activity as an index into that list. Each cell shows the emoticon's icon and code through the
 * platform's activity_list_item layout.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoticon pad: a grid of the emoticons with their codes; a tap hands the position to the
 * hosting EmoticonSelectListener.
 */
public final class EmoPadFragment extends Fragment implements AdapterView.OnItemClickListener {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Items are added in list order, so a grid position equals the emoticon's index in
        // EmoticonHolder.emoticons.
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Emoticon emoticon : EmoticonHolder.emoticons) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("icon", emoticon.icon);
            item.put("code", emoticon.code);
            items.add(item);
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(4);
        // SimpleAdapter binds the "icon" value into the layout's icon view and the "code" value
        // into its text1 view.
        grid.setAdapter(new SimpleAdapter(getActivity(), items, android.R.layout.activity_list_item,
                new String[]{"icon", "code"}, new int[]{android.R.id.icon, android.R.id.text1}));
        grid.setOnItemClickListener(this);
        return grid;
    }

    /**
     * The host activity must implement EmoticonSelectListener, or the cast throws
     * ClassCastException on the first tap.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((EmoticonSelectListener) getActivity()).onEmoticonSelected(position);
    }
}
