/*
 * Feeds a RecyclerView with connection history records and renders each one as either a detailed
 * or a basic card, depending on an "advancedHistory" access check. The check runs separately in
 * holder construction, in onCreateViewHolder and in onBindViewHolder, so all three must agree for
 * a holder's non-null fields to match the branch that binds it. The list is set by
 * loadInitialHistoryInfo, grown by appendHistoryInfo and read by position during binding and
 * clicks. In detailed mode a tap opens a dialog built from the record plus detail rows queried
 * from the database helper. Icons are looked up by drawable name, with a helper-provided Icon or
 * an unknown icon as fallback.
 */
package com.dorsator.fispy.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.R;
import com.dorsator.fispy.data.ConnectionInfoHistory;
import com.dorsator.fispy.data.ConnectionInfoHistoryDetail;
import com.dorsator.fispy.data.FirebaseNetworkOperator;
import com.dorsator.fispy.helpers.DorsatorLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> implements Serializable {
    private static final String TAG = "HistoryAdapter";

    /**
     * Captured from the parent in onCreateViewHolder and then used by binding, the click dialog
     * and both icon helpers, so it is only set once a holder has been created.
     */
    private Context mContext;

    /**
     * Null until loadInitialHistoryInfo runs; getItemCount reports 0 in that state, while
     * appendHistoryInfo and getHistoryInfo would throw on it.
     */
    private List<ConnectionInfoHistory> connectionInfoHistories;

    /**
     * Private so instances come only from newInstance.
     */
    private HistoryAdapter () {}

    public static HistoryAdapter newInstance() {
        return new HistoryAdapter();
    }

    /**
     * Keeps the caller's list object rather than a copy, so later appends also change the caller's
     * list. No notify call is made here, so the caller must refresh the RecyclerView.
     */
    public void loadInitialHistoryInfo(List<ConnectionInfoHistory> connectionInfoHistories) {
        this.connectionInfoHistories = connectionInfoHistories;
    }

    /**
     * Requires loadInitialHistoryInfo first, since it adds into the stored list. It does not
     * notify the adapter of the inserted range.
     */
    public void appendHistoryInfo(List<ConnectionInfoHistory> connectionInfoHistories) {
        this.connectionInfoHistories.addAll(connectionInfoHistories);
    }

    /**
     * The Integer is unboxed, so a null index or one outside the list throws.
     */
    public ConnectionInfoHistory getHistoryInfo(Integer index) {
        return this.connectionInfoHistories.get(index);
    }

    /**
     * Holds view references for both card layouts; only the set matching the access check is
     * looked up and the other set stays null. Code touching a field must therefore be in the same
     * access branch that filled it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView historyBasicIcon;
        final TextView historyBasicDescription;
        final TextView historyBasicDate;
        final TextView historyBasicTime;

        final ImageView historyProIcon;
        final TextView historyProMobileTechnology;
        final TextView historyProMobileBand;
        final ImageView historyProMobileLevel;
        final TextView historyProMobileRssi;
        final ImageView historyProDataIcon;
        final TextView historyProMobileData;

        final TextView historyProWifiSsid;
        final TextView historyProWifiBand;
        final ImageView historyProWifiLevel;
        final TextView historyProWifiRssi;
        final ImageView historyProWifiSpeedIcon;
        final TextView historyProWifiSpeed;

        final TextView historyProDate;
        final TextView historyProTime;
        final TextView historyProMisc;

        final View historyProTopLine;
        final View historyProBottomLine;
        final View historyProMiscLine;
        final TextView historyProMiscText;

        public ViewHolder(View view) {
            super(view);
            // Decides which ids to look up; it has to give the same answer as the check in
            // onCreateViewHolder, or findViewById runs against the wrong inflated layout.
            boolean hasAccess = FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory");
            if (hasAccess) {
                this.historyBasicIcon = null;
                this.historyBasicDescription = null;
                this.historyBasicDate = null;
                this.historyBasicTime = null;

                this.historyProIcon = (ImageView) view.findViewById(R.id.history_pro_icon);
                this.historyProMobileTechnology = (TextView) view.findViewById(R.id.history_pro_mobile_technology);
                this.historyProMobileBand = (TextView) view.findViewById(R.id.history_pro_mobile_band);
                this.historyProMobileLevel = (ImageView) view.findViewById(R.id.history_pro_mobile_level);
                this.historyProMobileRssi = (TextView) view.findViewById(R.id.history_pro_mobile_rssi);
                this.historyProDataIcon = (ImageView) view.findViewById(R.id.history_pro_mobile_data_icon);
                this.historyProMobileData = (TextView) view.findViewById(R.id.history_pro_mobile_data);
                this.historyProWifiSsid = (TextView) view.findViewById(R.id.history_pro_wifi_ssid);
                this.historyProWifiBand = (TextView) view.findViewById(R.id.history_pro_wifi_band);
                this.historyProWifiLevel = (ImageView) view.findViewById(R.id.history_pro_wifi_level);
                this.historyProWifiRssi = (TextView) view.findViewById(R.id.history_pro_wifi_rssi);
                this.historyProWifiSpeedIcon = (ImageView) view.findViewById(R.id.history_pro_wifi_speed_icon);
                this.historyProWifiSpeed = (TextView) view.findViewById(R.id.history_pro_wifi_speed);
                this.historyProDate = (TextView) view.findViewById(R.id.history_pro_date);
                this.historyProTime = (TextView) view.findViewById(R.id.history_pro_time);
                this.historyProMisc = (TextView) view.findViewById(R.id.history_pro_misc);

                this.historyProTopLine = view.findViewById(R.id.history_pro_top_line);
                this.historyProBottomLine = view.findViewById(R.id.history_pro_bottom_line);
                this.historyProMiscLine = view.findViewById(R.id.history_pro_misc_line);
                this.historyProMiscText = (TextView) view.findViewById(R.id.history_pro_misc_text);
            } else {
                this.historyBasicIcon = (ImageView) view.findViewById(R.id.history_basic_icon);
                this.historyBasicDescription = (TextView) view.findViewById(R.id.history_basic_description);
                this.historyBasicDate = (TextView) view.findViewById(R.id.history_basic_date);
                this.historyBasicTime = (TextView) view.findViewById(R.id.history_basic_time);

                this.historyProIcon = null;
                this.historyProMobileTechnology = null;
                this.historyProMobileBand = null;
                this.historyProMobileLevel = null;
                this.historyProMobileRssi = null;
                this.historyProDataIcon = null;
                this.historyProMobileData = null;
                this.historyProWifiSsid = null;
                this.historyProWifiBand = null;
                this.historyProWifiLevel = null;
                this.historyProWifiRssi = null;
                this.historyProWifiSpeedIcon = null;
                this.historyProWifiSpeed = null;
                this.historyProDate = null;
                this.historyProTime = null;
                this.historyProMisc = null;

                this.historyProTopLine = null;
                this.historyProBottomLine = null;
                this.historyProMiscLine = null;
                this.historyProMiscText = null;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored on the adapter for later use by binding and the click handler.
        mContext = parent.getContext();
        boolean hasAccess = FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory");
        if (hasAccess) {
            View view = LayoutInflater.from(mContext)
                                      .inflate(R.layout.history_item_card_pro, parent, false);
            // Created before the listener so the listener can ask it for its current adapter
            // position at click time.
            final ViewHolder result = new ViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row being changed or removed has no position and ignores the click.
                    if (result.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // The position is read when the click happens rather than when the holder was
                    // made, so it follows the holder after the list shifts.
                    final ConnectionInfoHistory history = connectionInfoHistories.get(result.getAdapterPosition());
                    View layout = LayoutInflater.from(mContext).inflate(R.layout.history_item_detail_pro, null);

                    ((TextView)layout.findViewById(R.id.history_item_detail_create_date)).setText(FiSpy.DATE_FORMAT_DTF.print(new DateTime(history.getCreatedDate())));
                    ((TextView)layout.findViewById(R.id.history_item_detail_update_date)).setText(FiSpy.DATE_FORMAT_DTF.print(new DateTime(history.getUpdatedDate())));
                    // Both the detail rows and their count are queried from the database each time
                    // a dialog opens.
                    ArrayList<ConnectionInfoHistoryDetail> connectionHistoryDetails = FiSpy.getInstance().getDatabaseHelper().getAllConnectionHistoryDetailRecords(history.getId());

                    String updateCount = String.valueOf(FiSpy.getInstance().getDatabaseHelper().getAllConnectionHistoryDetailCount(history.getId()));
                    ((TextView)layout.findViewById(R.id.history_item_detail_update_count)).setText(updateCount);

                    // The wifi and mobile panels begin counted as two side-by-side sections.
                    // Hiding the wifi panel drops the count to 1, and then whichever of the mobile
                    // or airplane panels remains gets weight 2 to fill the row. Example: type
                    // "mobile" with a blank wifi name hides wifi, leaves count 1, and the mobile
                    // panel gets weight 2 and the active background.
                    if (history.getConnectionType() != null) {
                        int networkCount = 2;
                        if (history.getConnectionType().equals("wifi") && !history.getMobileData()) {
                            // Wifi is marked active only when it is the connection type and mobile
                            // data is off. A non-blank wifi name keeps the panel visible but
                            // unhighlighted, and anything else hides it.
                            layout.findViewById(R.id.wifi_detail_layout).setBackgroundResource(R.color.active_network_bg);
                        } else if (history.getWifiNetwork() != null && !history.getWifiNetwork().trim().equals("")) {
                            // do nothing
                        } else {
                            layout.findViewById(R.id.wifi_detail_layout).setVisibility(View.GONE);
                            networkCount--;
                        }
                        // Mobile is marked active when it is the connection type or mobile data is
                        // on, even if wifi was also highlighted above.
                        if (history.getConnectionType().equals("mobile") || history.getMobileData()) {
                            layout.findViewById(R.id.mobile_detail_layout).setBackgroundResource(R.color.active_network_bg);
                            if (networkCount == 1) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.findViewById(R.id.mobile_detail_layout).getLayoutParams());
                                params.weight = 2;
                                layout.findViewById(R.id.mobile_detail_layout).setLayoutParams(params);
                            }
                        } else {
                            // When neither mobile applies and airplane mode is on, the mobile
                            // panel is swapped for the airplane panel. The airplane panel is
                            // widened and highlighted only when wifi was hidden, and stays plain
                            // beside a visible wifi panel.
                            if (history.getAirplaneMode()) {
                                layout.findViewById(R.id.mobile_detail_layout).setVisibility(View.GONE);
                                layout.findViewById(R.id.airplanemode_detail_layout).setVisibility(View.VISIBLE);
                                if (networkCount == 1) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layout.findViewById(R.id.airplanemode_detail_layout).getLayoutParams());
                                    params.weight = 2;
                                    layout.findViewById(R.id.airplanemode_detail_layout).setLayoutParams(params);
                                    layout.findViewById(R.id.airplanemode_detail_layout).setBackgroundResource(R.color.active_network_bg);
                                }
                            }
                        }
                    }

                    ((TextView)layout.findViewById(R.id.history_item_detail_wifi_network)).setText(history.getWifiNetwork());
                    ((TextView)layout.findViewById(R.id.history_item_detail_wifi_signal_level)).setText(history.getWifiSignalLevel() != null ? history.getWifiSignalLevel().toString() : "");
                    ((TextView)layout.findViewById(R.id.history_item_detail_wifi_signal_dbm)).setText(history.getWifiSignalDbm() != null ? history.getWifiSignalDbm().toString() : "");
                    ((TextView)layout.findViewById(R.id.history_item_detail_wifi_frequency)).setText(history.getWifiFrequency() != null ? history.getWifiFrequency().toString() : "");
                    ((TextView)layout.findViewById(R.id.history_item_detail_wifi_speed)).setText(history.getWifiSpeed() != null ? history.getWifiSpeed().toString() : "");
                    ((TextView)layout.findViewById(R.id.history_item_detail_wifi_channel)).setText(history.getWifiChannel() != null ? history.getWifiChannel().toString() : "");
                    ((TextView)layout.findViewById(R.id.history_item_detail_mobile_network_id)).setText(history.getMobileNetworkId());
                    ((TextView)layout.findViewById(R.id.history_item_detail_mobile_network)).setText(history.getMobileNetworkName());
                    ((TextView)layout.findViewById(R.id.history_item_detail_mobile_signal_level)).setText(history.getMobileSignalLevel() != null ? history.getMobileSignalLevel().toString() : "");
                    ((TextView)layout.findViewById(R.id.history_item_detail_mobile_signal_dbm)).setText(history.getMobileSignalDbm() != null ? history.getMobileSignalDbm().toString() : "");
                    ((TextView)layout.findViewById(R.id.history_item_detail_mobile_signal_type)).setText(history.getMobileSignalType());
                    ((TextView)layout.findViewById(R.id.history_item_detail_mobile_signal_band)).setText(history.getMobileSignalBand() != null ? history.getMobileSignalBand().toString() : "");
                    ((TextView)layout.findViewById(R.id.history_item_detail_roaming)).setText(history.getRoaming() ? "On" : "Off");
                    ((TextView)layout.findViewById(R.id.history_item_detail_mobile_data)).setText(history.getMobileData() ? "On" : "Off");


                    // Track the uuid and the concatenated coordinates of the previous detail, so
                    // the loop groups consecutive rows that share a uuid under one title row. The
                    // grouping therefore depends on the order of rows returned by the query.
                    String existingUuid = "";
                    String existingLatLong = "";
                    LinearLayout detailsLayout = (LinearLayout) layout.findViewById(R.id.details_layout);
                    for (final ConnectionInfoHistoryDetail detail : connectionHistoryDetails) {
                        // A title row is added only when a non-null uuid differs from the previous
                        // detail's uuid. Consecutive details with the same uuid are appended as
                        // key/value rows under the same heading.
                        if (detail.getUuid() != null && !existingUuid.equals(detail.getUuid())) {
                            LinearLayout titleRow = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.details_title_row, null);
                            TextView titleText = (TextView) titleRow.findViewWithTag("title_text");

                            titleText.setText("At " + FiSpy.DATE_FORMAT_DTF.print(new DateTime(detail.getCreatedDate())) + " the following changed: ");
                            View placeImage = titleRow.findViewWithTag("place_image");

                            // The map icon shows only when the location differs from the previous
                            // detail's. The comparison uses string concatenation, e.g. latitude
                            // 51.5 and longitude -0.12 give "51.5-0.12", and it needs both
                            // coordinates non-null.
                            if (!existingLatLong.equals(detail.getLatitude().toString() + detail.getLongitude().toString())) {

                                placeImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Locale.ENGLISH keeps a dot as the decimal separator
                                        // whatever the device locale, so %f yields a parseable URI
                                        // such as geo:51.500000,-0.120000 (six decimals).
                                        String url = String.format(Locale.ENGLISH, "geo:%f,%f", detail.getLatitude(), detail.getLongitude());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        mContext.startActivity(intent);
                                    }
                                });

                            } else {
                                placeImage.setVisibility(View.GONE);
                            }

                            detailsLayout.addView(titleRow);
                        }

                        LinearLayout keyValueRow = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.details_keyvalue_row, null);
                        TextView keyText = (TextView) keyValueRow.findViewWithTag("key_text");
                        keyText.setText(detail.getKey() + ":");

                        TextView valText = (TextView) keyValueRow.findViewWithTag("value_text");
                        valText.setText(detail.getValue());

                        // Updated after every detail, whether or not a title row was added, so
                        // each comparison is against the immediately preceding row.
                        existingUuid = detail.getUuid();
                        existingLatLong = detail.getLatitude().toString() + detail.getLongitude().toString();

                        detailsLayout.addView(keyValueRow);
                    }
                    builder.setView(layout);

                    // The dialog is created before the close button's listener is attached, since
                    // the listener needs this reference to cancel it.
                    final AlertDialog alertDialog = builder.create();
                    layout.findViewById(R.id.close_details).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                        }
                    });

                    alertDialog.show();
                }
            });

            return result;
        } else {
            // Basic cards get no click listener, so no detail dialog opens in this mode.
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.history_item_card_basic, parent, false);

            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final local copies exist for readability; none of the bind path captures them in a
        // listener.
        final ConnectionInfoHistory connectionInfoHistory = this.connectionInfoHistories.get(position);
        final String fbIcon = connectionInfoHistory.getNotificationIcon();

        boolean hasAccess = FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory");
        if (hasAccess) {
            updateProIcon(holder, fbIcon);
            // shown mobile and wifi details; a line with none of them is hidden
            int mobileItems = 0;
            // Wifi starts at one item for the network name and is reset to 0 when the name is
            // missing. Band, dBm, level and speed can still add to it, but the bottom line is also
            // hidden by the name check further down.
            int wifiItems = 1;

            // Every field assigns its view in both branches because holders are recycled. A branch
            // that skipped the reset would leave the previous row's value on screen.
            if (connectionInfoHistory.getMobileSignalType() != null && connectionInfoHistory.getMobileSignalType().length() > 0) {
                mobileItems++;
                holder.historyProMobileTechnology.setText(connectionInfoHistory.getMobileSignalType());
            } else {
                holder.historyProMobileTechnology.setText("");
            }

            // A band of null, empty, "-" or "0" after trimming is treated as absent. Example: " 3
            // " shows as "(3)" and counts as one mobile item.
            if (connectionInfoHistory.getMobileSignalBand() != null && !connectionInfoHistory.getMobileSignalBand().trim().equals("-") && !connectionInfoHistory.getMobileSignalBand().trim().equals("0") && connectionInfoHistory.getMobileSignalBand().toString().length() > 0) {
                mobileItems++;
                holder.historyProMobileBand.setText("(" + connectionInfoHistory.getMobileSignalBand().trim() + ")");
            } else {
                holder.historyProMobileBand.setText("");
            }

            // A dBm of 0 counts as no reading. The level icon shows only when a reading exists.
            if (connectionInfoHistory.getMobileSignalDbm() != null && connectionInfoHistory.getMobileSignalDbm() != 0 && connectionInfoHistory.getMobileSignalDbm().toString().length() > 0) {
                mobileItems++;
                holder.historyProMobileRssi.setText(connectionInfoHistory.getMobileSignalDbm().toString());

                if (connectionInfoHistory.getMobileSignalLevel() != null && connectionInfoHistory.getMobileSignalLevel().toString().length() > 0) {
                    mobileItems++;
                    // The drawable is found by name, e.g. level 3 resolves "ic_signal_cellular_3",
                    // so each possible level value needs a matching drawable resource.
                    holder.historyProMobileLevel.setImageResource(mContext.getResources().getIdentifier("ic_signal_cellular_" + connectionInfoHistory.getMobileSignalLevel().toString(), "drawable", mContext.getPackageName()));
                } else {
                    // A transparent pixel blanks the image slot instead of hiding it, which keeps
                    // the row's layout in place.
                    holder.historyProMobileLevel.setImageResource(R.drawable.transparent_pixel);
                }
            } else {
                holder.historyProMobileRssi.setText("");
                holder.historyProMobileLevel.setImageResource(R.drawable.transparent_pixel);
            }

            // Mobile data on counts as a mobile item even when every signal field is empty, which
            // keeps the top line visible.
            if (connectionInfoHistory.getMobileData()) {
                mobileItems++;
                holder.historyProDataIcon.setVisibility(View.VISIBLE);
                holder.historyProMobileData.setVisibility(View.VISIBLE);
            } else {
                holder.historyProDataIcon.setVisibility(View.GONE);
                holder.historyProMobileData.setVisibility(View.GONE);
            }

            if (connectionInfoHistory.getWifiNetwork() != null && connectionInfoHistory.getWifiNetwork().toString().length() > 0) {
                holder.historyProWifiSsid.setText(connectionInfoHistory.getWifiNetwork());
            } else {
                holder.historyProWifiSsid.setText("");
                wifiItems = 0;
            }

            // Any non-empty GHz value counts and is shown in brackets; unlike the mobile band, "0"
            // or "-" are not filtered out.
            if (connectionInfoHistory.getWifiGHz() != null && connectionInfoHistory.getWifiGHz().toString().length() > 0) {
                wifiItems++;
                holder.historyProWifiBand.setText("(" + connectionInfoHistory.getWifiGHz() + ")");
            } else {
                holder.historyProWifiBand.setText("");
            }

            if (connectionInfoHistory.getWifiSignalDbm() != null && connectionInfoHistory.getWifiSignalDbm() != 0 && connectionInfoHistory.getWifiSignalDbm().toString().length() > 0) {
                wifiItems++;
                holder.historyProWifiRssi.setText(connectionInfoHistory.getWifiSignalDbm().toString());

                if (connectionInfoHistory.getWifiSignalLevel() != null && connectionInfoHistory.getWifiSignalLevel().toString().length() > 0) {
                    wifiItems++;
                    // Resolved by name in the same way as the mobile level, e.g. level 2 gives
                    // "ic_signal_wifi_2".
                    holder.historyProWifiLevel.setImageResource(mContext.getResources().getIdentifier("ic_signal_wifi_" + connectionInfoHistory.getWifiSignalLevel().toString(), "drawable", mContext.getPackageName()));
                } else {
                    holder.historyProWifiLevel.setImageResource(R.drawable.transparent_pixel);
                }
            } else {
                holder.historyProWifiRssi.setText("");
                holder.historyProWifiLevel.setImageResource(R.drawable.transparent_pixel);
            }

            // A speed of 0 counts as no reading. Example: 54 shows "54Mbps" with its icon, and 0
            // hides both views.
            if (connectionInfoHistory.getWifiSpeed() != null && connectionInfoHistory.getWifiSpeed() != 0 && connectionInfoHistory.getWifiSpeed().toString().length() > 0) {
                wifiItems++;
                holder.historyProWifiSpeedIcon.setVisibility(View.VISIBLE);
                holder.historyProWifiSpeed.setVisibility(View.VISIBLE);
                holder.historyProWifiSpeed.setText(connectionInfoHistory.getWifiSpeed().toString() + "Mbps");
            } else {
                holder.historyProWifiSpeedIcon.setVisibility(View.GONE);
                holder.historyProWifiSpeed.setVisibility(View.GONE);
                holder.historyProWifiSpeed.setText("");
            }

            // Airplane mode hides the mobile line and shows the no-connectivity message only when
            // no wifi network name is recorded. With a wifi name present, the message line stays
            // hidden and the wifi line carries the row.
            if (connectionInfoHistory.getAirplaneMode()) {
                holder.historyProTopLine.setVisibility(View.GONE);

                if (connectionInfoHistory.getWifiNetwork() != null && connectionInfoHistory.getWifiNetwork().length() > 0) {
                    holder.historyProMiscText.setText("");
                    holder.historyProMiscLine.setVisibility(View.GONE);
                } else {
                    holder.historyProMiscText.setText("Airplane Mode - No Connectivity");
                    holder.historyProMiscLine.setVisibility(View.VISIBLE);
                }
            } else {
                holder.historyProTopLine.setVisibility(View.VISIBLE);
                holder.historyProMiscText.setText("");
                holder.historyProMiscLine.setVisibility(View.GONE);
            }

            if (connectionInfoHistory.getWifiNetwork() != null && connectionInfoHistory.getWifiNetwork().length() > 0) {
                holder.historyProBottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.historyProBottomLine.setVisibility(View.GONE);
            }

            // Runs after the airplane branch, so a zero count can only hide the top line and never
            // re-show one that airplane mode hid. Example: no signal type, band or dBm and data
            // off give 0, so the line is hidden.
            if (mobileItems == 0) {
                holder.historyProTopLine.setVisibility(View.GONE);
            }

            if (wifiItems == 0) {
                holder.historyProBottomLine.setVisibility(View.GONE);
            }

            // Detailed cards show the record's updated time, while basic cards below use its
            // created time.
            holder.historyProDate.setText(FiSpy.DATE_FORMAT_DF.print(new DateTime(connectionInfoHistory.getUpdatedDate())));

            // Queried from the database on every bind, so scrolling triggers one count query per
            // row shown.
            int changes = FiSpy.getInstance().getDatabaseHelper().getAllConnectionHistoryDetailCount(connectionInfoHistory.getId());
            holder.historyProTime.setText(FiSpy.DATE_FORMAT_TF.print(new DateTime(connectionInfoHistory.getUpdatedDate())));
            holder.historyProMisc.setText(changes + " Update(s)");

        } else {

            // Icon precedence: the record's notification icon name first, then the operator's
            // notify icon once the operator is resolved, otherwise "ic_notify_unknown".
            if (fbIcon != null) {
                updateBasicIcon(holder, fbIcon);
            } else {
                FirebaseNetworkOperator firebaseNetworkOperator = connectionInfoHistory.getFirebaseNetworkOperator();
                String icon = "ic_notify_unknown";
                if (firebaseNetworkOperator != null && firebaseNetworkOperator.isResolved()) {
                    icon = firebaseNetworkOperator.getNotifyIcon();
                    updateBasicIcon(holder, icon);
                } else {
                    updateBasicIcon(holder, "ic_notify_unknown");
                }
            }

            holder.historyBasicDescription.setText(connectionInfoHistory.getBasicDescription());
            holder.historyBasicDate.setText(FiSpy.DATE_FORMAT_DF.print(new DateTime(connectionInfoHistory.getCreatedDate())));
            holder.historyBasicTime.setText(FiSpy.DATE_FORMAT_TF.print(new DateTime(connectionInfoHistory.getCreatedDate())));
        }

    }

    /**
     * getIdentifier returns 0 for a name with no drawable, and an exception leaves the
     * unknown-icon default in place. On API 23 and later, which setImageIcon requires, a non-empty
     * name that is not a bundled drawable is asked of the icons helper. Every other case shows
     * ic_notify_unknown.
     */
    private void updateProIcon(HistoryAdapter.ViewHolder holder, String fbIcon) {
        int historyIcon = R.drawable.ic_notify_unknown;
        try {
            historyIcon = mContext.getResources().getIdentifier(fbIcon, "drawable", mContext.getPackageName());
        } catch (Exception e) {
            // do nothing
        }
        if (historyIcon == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fbIcon != null && !fbIcon.isEmpty()) {
                Icon icon = FiSpy.getInstance().getIconsHelper().getFbIcon(fbIcon);
                if (icon != null) {
                    holder.historyProIcon.setImageIcon(icon);
                } else {
                    holder.historyProIcon.setImageResource(R.drawable.ic_notify_unknown);
                }
            } else {
                holder.historyProIcon.setImageResource(R.drawable.ic_notify_unknown);
            }
        } else {
            holder.historyProIcon.setImageResource(historyIcon);
        }
    }

    /**
     * Same lookup chain as updateProIcon but targets the basic icon view, which is only non-null
     * for holders built in basic mode. It also logs the name and resolved id.
     */
    private void updateBasicIcon(HistoryAdapter.ViewHolder holder, String fbIcon) {
        int historyIcon = R.drawable.ic_notify_unknown;
        try {
            historyIcon = mContext.getResources().getIdentifier(fbIcon, "drawable", mContext.getPackageName());
        } catch (Exception e) {
            // do nothing
        }
        DorsatorLog.d(TAG, "Icon = " + fbIcon + " / " + historyIcon);
        if (historyIcon == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fbIcon != null && !fbIcon.isEmpty()) {
                Icon icon = FiSpy.getInstance().getIconsHelper().getFbIcon(fbIcon);
                if (icon != null) {
                    holder.historyBasicIcon.setImageIcon(icon);
                } else {
                    holder.historyBasicIcon.setImageResource(R.drawable.ic_notify_unknown);
                }
            } else {
                holder.historyBasicIcon.setImageResource(R.drawable.ic_notify_unknown);
            }
        } else {
            holder.historyBasicIcon.setImageResource(historyIcon);
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe so the RecyclerView can lay out before any history is loaded, showing an empty
        // list.
        return this.connectionInfoHistories != null ? this.connectionInfoHistories.size() : 0;
    }
}
