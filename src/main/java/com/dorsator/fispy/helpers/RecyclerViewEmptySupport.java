package com.dorsator.fispy.helpers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Class provides methods for the Recycleview snd is needed
 * for hiding views when the enclosing recyclerview is empty.
 */
public class RecyclerViewEmptySupport extends RecyclerView {

    //-- Variables.
    private Integer hideMode = 8;
    /**
     * Stays null until setEmptyView is called. While it is null the observer changes nothing.
     */
    private View showingView;
    private final HashMap<String, View> views = new HashMap<>();
    private boolean observerRegistered = false;

    //-- Objects.
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {

        // Only full onChanged notifications refresh the empty state; item-range notifications do
        // not reach this observer. Every alternate view is hidden first, so only one is visible
        // afterwards.
        @Override public void onChanged() {

            Adapter<?> adapter = getAdapter();
            if (adapter != null && showingView != null) {

                //-- Make sure that all alternate views
                //-- are hidden beore they are shown.
                hideAllAlternateViews();

                //-- Now toogle visibility.
                if (adapter.getItemCount() == 0) showingView.setVisibility(View.VISIBLE);
                else setVisibility(View.VISIBLE);

            }

        }
    };

    public RecyclerViewEmptySupport(Context context) {

        super(context);

    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    public Integer getHideMode() {

        return hideMode;

    }

    public void setHideMode(Integer hideMode) {

        this.hideMode = hideMode;

    }

    /**
     * Hide all alternate views, so that any one of them can be shown.
     */
    private void hideAllAlternateViews() {

        // 8 is the value of View.GONE. View.INVISIBLE (4) keeps the hidden views' space in the
        // layout.
        if (views.size() > 0) for (Map.Entry<String, View> entry : views.entrySet()) {

            View view = entry.getValue();
            if (view != null) view.setVisibility(hideMode);

        }

    }

    /**
     * Returns the view currently showing.
     * @return Current view.
     */
    public View getShowingView() {

        return showingView;

    }

    /**
     * Set the current showing view. The key provided must be from the alternate
     * views list, identified by its key.
     * @param key Key to show.
     */
    private void setShowingView(String key) {

        // An unknown key leaves showingView null, which stops the observer from toggling anything.
        showingView = views.get(key);

    }

    /**
     * Sets thi adapter attached to this list view.
     * @param adapter Adapter attached to this view.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {

        // The observer moves from the adapter set before to the new one.
        if (getAdapter() != null && observerRegistered) {
            getAdapter().unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {

            adapter.registerAdapterDataObserver(emptyObserver);
            observerRegistered = true;

        }

        // Called directly so the current item count is applied without waiting for a data change.
        emptyObserver.onChanged();

    }

    /**
     * <p>Sets alternate views to show or hide from view.
     * Set your views. 'key' can be anything, but 'default'
     * is used by {@link #setEmptyView(View)}.</p>
     * @param key Key of the view.
     * @param view View to show or hide.
     */
    public void setAlternateView(String key, View view) {

        views.put(key, view);

    }

    /**
     * <p>Sets the view to show when the list is empty.</p>
     * @param view View to show for empty data set.
     */
    public void setEmptyView(View view) {

        // Calling this again replaces the previous "default" view.
        views.put("default", view);
        setShowingView("default");

    }

}
