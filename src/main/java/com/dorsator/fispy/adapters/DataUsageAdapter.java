/*
 * Feeds a RecyclerView one card per app's data usage summary, choosing a basic or an advanced card
 * by the "advancedDataUsage" access check. The caller's list is kept by reference.
 * loadInitialDataUsage stores and sorts it, and each sort reorders it in place, records the sort
 * kind and direction, and redraws every row. onCreateViewHolder, the ViewHolder constructor and
 * onBindViewHolder each run the access check on their own, so a holder is filled correctly only
 * when all three get the same answer. Tapping an advanced card opens that app's system settings
 * page.
 */
package com.dorsator.fispy.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.R;
import com.dorsator.fispy.data.AppDataUsageDetail;
import com.dorsator.fispy.data.AppDataUsageSummary;
import com.dorsator.fispy.helpers.DataUsageHelper;
import com.dorsator.fispy.helpers.DorsatorLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DataUsageAdapter extends RecyclerView.Adapter<DataUsageAdapter.ViewHolder> implements Serializable {

    private final static String TAG = "DataUsageAdapter";

    /**
     * Direction and kind ("name" or "size") of the last sort, set before sorting so they describe
     * the current order; false and null until a sort runs.
     */
    private boolean sortAsc;
    private String sortType;

    /**
     * Taken from the parent in onCreateViewHolder and used by click listeners to start settings
     * screens, so it is null until the first holder is created.
     */
    private Context mContext;
    /**
     * The same list object the caller passed in, so sorting here reorders the caller's list too;
     * null until data arrives, which getItemCount reports as zero rows.
     */
    private ArrayList<AppDataUsageSummary> appDataUsageSummaries;

    private DataUsageAdapter(){

    }


    public static DataUsageAdapter newInstance(){
        return new DataUsageAdapter();
    }

    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType){
        this.sortType = sortType;
    }

    public boolean isSortAsc(){
        return sortAsc;
    }

    public void setSortAsc(boolean sortAsc){
        this.sortAsc = sortAsc;
    }

    public void sortByName(){
        sortByName(true);
    }

    /**
     * Sorts ascending first and reverses afterwards for descending order, so one comparator serves
     * both directions.
     */
    public void sortByName(boolean ascending){
        setSortAsc(ascending);
        setSortType("name");

        Collections.sort(appDataUsageSummaries, new Comparator<AppDataUsageSummary>(){
            @Override
            public int compare(AppDataUsageSummary dataUsage1, AppDataUsageSummary dataUsage2) {
                // Names are lowercased before comparing, so "chrome" sorts before "Maps", whereas
                // plain compareTo would put uppercase "M" first.
                return dataUsage1.getAppInfo().getName().toLowerCase().compareTo(dataUsage2.getAppInfo().getName().toLowerCase());
            }
        });

        if(!ascending){
            Collections.reverse(appDataUsageSummaries);
        }

        // Any row may have moved, so the whole list is redrawn rather than single items.
        notifyDataSetChanged();
    }

    public void sortBySize(){
        sortBySize(true);
    }

    public void sortBySize(boolean ascending){
        setSortAsc(ascending);
        setSortType("size");

        Collections.sort(appDataUsageSummaries, new Comparator<AppDataUsageSummary>(){
            @Override
            public int compare(AppDataUsageSummary dataUsage1, AppDataUsageSummary dataUsage2) {
                // Three-way comparison of totals: 500 against 2000 gives -1, so 500 comes first
                // before any reversal; equal totals give 0.
                return dataUsage1.getTotalBytes() < dataUsage2.getTotalBytes() ? -1 : dataUsage1.getTotalBytes() > dataUsage2.getTotalBytes() ? 1 : 0;
            }
        });

        if(!ascending){
            Collections.reverse(appDataUsageSummaries);
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps the given list and sorts it at once, which also notifies the view; the list must not
     * be null because sorting is its first use.
     */
    public void loadInitialDataUsage(ArrayList<AppDataUsageSummary> appDataUsageSummaries){
        this.appDataUsageSummaries = appDataUsageSummaries;

        if(FiSpy.getInstance().getAclHelper().hasAccess("advancedDataUsage")) {
            sortBySize(false); // sort large to small
        } else {
            sortByName();
        }
    }

    /**
     * Only swaps the list reference: nothing is sorted or notified, so new rows show on screen
     * only after a later sort or data-change notification.
     */
    public void appendDataUsage(ArrayList<AppDataUsageSummary> appDataUsageSummaries){
        this.appDataUsageSummaries = appDataUsageSummaries;
    }

    /**
     * Position indexes the current sorted order; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public AppDataUsageSummary getDataUsage(Integer position){
        return appDataUsageSummaries.get(position);
    }

    @Override
    public DataUsageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        // The inflated layout decides which view fields the ViewHolder fills, so this check must
        // agree with the one in binding.
        if(FiSpy.getInstance().getAclHelper().hasAccess("advancedDataUsage")) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.data_usage_card_pro, parent, false);
            final ViewHolder result = new ViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, not when the holder is created,
                    // because recycled holders move between rows. A row being changed or removed
                    // has no position and ignores the click.
                    if (result.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AppDataUsageSummary appDataUsageSummary = appDataUsageSummaries.get(result.getAdapterPosition());
                    Intent settingsIntent;

                    try {
                        // Asks for the tapped app's own details screen by its package URI; if no
                        // activity handles that, the catch opens the general app list instead.
                        settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                        Uri uri = Uri.parse("package:" + appDataUsageSummary.getPackageName());
                        settingsIntent.setData(uri);
                        mContext.startActivity(settingsIntent);
                    } catch (ActivityNotFoundException ex) {
                        settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        mContext.startActivity(settingsIntent);
                    }
                }
            });

            return result;
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.data_usage_card_basic, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(DataUsageAdapter.ViewHolder holder, int position) {
        AppDataUsageSummary appDataUsageSummary = appDataUsageSummaries.get(position);

        if(FiSpy.getInstance().getAclHelper().hasAccess("advancedDataUsage")) {
            holder.dataUsageProIcon.setImageDrawable(appDataUsageSummary.getAppInfo().getIcon());
            // A name of "?" gets a descriptive label in place of the bare placeholder.
            if(appDataUsageSummary.getAppInfo().getName().equals("?")) {
                holder.dataUsageProName.setText("Low Level Android Tasks, Tethering and Uninstalled Apps");
            } else {
                holder.dataUsageProName.setText(appDataUsageSummary.getAppInfo().getName());
            }
            holder.dataUsageProSizeTotal.setText(FiSpy.getInstance().getDataUsageHelper().formatSize(appDataUsageSummary.getTotalBytes()));

            String breakdown = "";

            holder.dataUsageProSizeBreakdown.setVisibility(View.VISIBLE);

            // Each detail appends "operator size," with "????" when no operator is attached, so
            // details for operators A and B yield "A x,B y," where x and y are the formatted
            // sizes.
            for(AppDataUsageDetail appDataUsageDetail: appDataUsageSummary.getAppDataUsageDetails().values()){
                DorsatorLog.d(TAG, "onBindViewHolder: Did we get firebasenetworkoperator for " + appDataUsageSummary.getAppInfo().getName() +  " = " + appDataUsageDetail.getFirebaseNetworkOperator());
                breakdown += (appDataUsageDetail.getFirebaseNetworkOperator() == null ? "????" : appDataUsageDetail.getFirebaseNetworkOperator().getName()) + " " + DataUsageHelper.formatSize(appDataUsageDetail.getTotalBytes()) + ",";
            }
            // Drops the trailing comma after the last entry, leaving "A x,B y".
            holder.dataUsageProSizeBreakdown.setText(breakdown.substring(0, breakdown.length() - 1));
        } else {
            // Basic cards show only icon, name and total, with no per-operator breakdown and no
            // "?" relabelling.
            holder.dataUsageBasicIcon.setImageDrawable(appDataUsageSummary.getAppInfo().getIcon());
            holder.dataUsageBasicName.setText(appDataUsageSummary.getAppInfo().getName());
            holder.dataUsageSizeTotal.setText(FiSpy.getInstance().getDataUsageHelper().formatSize(appDataUsageSummary.getTotalBytes()));
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero before any list is set, so the view draws nothing instead of failing.
        if(appDataUsageSummaries != null) {
            return appDataUsageSummaries.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds either the basic or the advanced set of views. The set not matching the inflated
     * layout stays null, so binding must read only the set chosen by the same access check.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView dataUsageBasicIcon;
        final TextView dataUsageBasicName;
        final TextView dataUsageSizeTotal;

        final ImageView dataUsageProIcon;
        final TextView dataUsageProName;
        final TextView dataUsageProSizeTotal;
        final TextView dataUsageProSizeBreakdown;

        public ViewHolder(View view){
            super(view);

            if(FiSpy.getInstance().getAclHelper().hasAccess("advancedDataUsage")) {
                dataUsageBasicIcon = null;
                dataUsageBasicName = null;
                dataUsageSizeTotal = null;

                dataUsageProIcon = (ImageView) view.findViewById(R.id.data_usage_pro_icon);
                dataUsageProName = (TextView) view.findViewById(R.id.data_usage_pro_name);
                dataUsageProSizeTotal = (TextView) view.findViewById(R.id.data_usage_pro_size_total);
                dataUsageProSizeBreakdown = (TextView) view.findViewById(R.id.data_usage_pro_size_breakdown);
            } else {
                dataUsageBasicIcon = (ImageView) view.findViewById(R.id.data_usage_basic_icon);
                dataUsageBasicName = (TextView) view.findViewById(R.id.data_usage_basic_name);
                dataUsageSizeTotal = (TextView) view.findViewById(R.id.data_usage_basic_size_total);

                dataUsageProIcon = null;
                dataUsageProName = null;
                dataUsageProSizeTotal = null;
                dataUsageProSizeBreakdown = null;
            }

        }

    }
}
