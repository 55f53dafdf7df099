/*
 * Shows the useful_resources text in a TextView built in code, with no layout file.
 */
package com.dorsator.fispy.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsator.fispy.R;

/**
 * Links to useful resources.
 */
public class ResourcesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        // getText keeps the string's styled spans, and LinkMovementMethod makes its link spans
        // clickable to the touch.
        text.setText(getResources().getText(R.string.useful_resources));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return text;
    }
}
