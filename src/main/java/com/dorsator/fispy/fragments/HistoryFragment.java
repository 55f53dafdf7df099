/*
 * Lists stored connection history with pull-to-refresh and endless scrolling, and offers actions
 * to clear it or export it as files. getHistory runs the database query on a new thread through an
 * RxJava Single and handles the result on the main thread. A null date means a first load, which
 * replaces the adapter's data. Later pages pass the created date of the last shown item, and an
 * empty page sets allLoaded so Mugen stops asking for more. A banner runs a one-time import when
 * the database helper asks for it. The ad view follows the fragment's resume, pause and destroy
 * calls.
 */
package com.dorsator.fispy.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.MainActivity;
import com.dorsator.fispy.R;
import com.dorsator.fispy.adapters.HistoryAdapter;
import com.dorsator.fispy.data.ConnectionInfoHistory;
import com.dorsator.fispy.helpers.DatabaseHelper;
import com.dorsator.fispy.helpers.DorsatorLog;
import com.dorsator.fispy.helpers.RecyclerViewEmptySupport;

import de.greenrobot.event.EventBus;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    private static final String TAG = "HistoryFragment";
    /**
     * Root view, kept so the download task can anchor its error snackbar to it.
     */
    private View v;
    private RecyclerViewEmptySupport mRecyclerView;
    /**
     * Created in onCreateView but only set on the list after the first successful load.
     */
    private HistoryAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Both flags are read by the Mugen callbacks. isLoading is set when a further page is
     * requested and cleared once a paged result or an error arrives. allLoaded stops further
     * requests until the list is loaded again.
     */
    private Boolean isLoading = false;
    private Boolean allLoaded = false;
    /**
     * Set in onResume and set again lazily in getHistory and in the clear dialog when still null.
     */
    private DatabaseHelper db;
    /**
     * One dialog shared by the import and download actions; it is created in onCreate with the
     * activity as context, so it lives longer than any single view.
     */
    private ProgressDialog progress;

    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and add the clear and download items.
        setHasOptionsMenu(true);
        progress = new ProgressDialog(getActivity());
    }

    @Override
    public void onResume() {
        DorsatorLog.d(TAG, "HER SET DB");
        // Fetched again from the application object on every resume.
        db = FiSpy.getInstance().getDatabaseHelper();
        super.onResume();

        FiSpy application = FiSpy.getInstance();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        ((MainActivity) getActivity()).getFirebaseAnalytics().logEvent(
                "v_history",
                new Bundle()
        );

        ((MainActivity) getActivity()).getFirebaseAnalytics().setCurrentScreen(getActivity(), "History", null /* class override */);

        // Null until onCreateView has run.
        if(mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Shows the spinner and reloads from the start; used by pull-to-refresh, the import banner and
     * clearing.
     */
    private void updateList() {
        mSwipeRefreshLayout.setRefreshing(true);
        getHistory();
    }

    private void getHistory() {
        // A null date marks an initial load, which replaces the adapter's contents instead of
        // appending to them.
        getHistory(null);
    }

    // Loads the connection records off the main thread and delivers them on it
    Single<ArrayList<ConnectionInfoHistory>> getConnectionRecords(final String afterDate) {
        // Single.create defers the query until something subscribes, and each subscription runs it
        // on a fresh thread from Schedulers.newThread. observeOn moves both the success and the
        // error callbacks to the main thread, where the views are changed.
        return Single.create(new SingleOnSubscribe<ArrayList<ConnectionInfoHistory>>() {
            @Override
            public void subscribe(SingleEmitter<ArrayList<ConnectionInfoHistory>> s) throws Exception {
                try {
                    ArrayList<ConnectionInfoHistory> infoHistories = db.getAllConnectionRecords(afterDate);

                    s.onSuccess(infoHistories);

                } catch (Exception e) {
                    // Any exception from the query becomes an error signal instead of escaping on
                    // the worker thread.
                    s.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void getHistory(final String afterDate) {
        // Covers a call that arrives before onResume has set db.
        if(db == null) {
            db = FiSpy.getInstance().getDatabaseHelper();
        }

        Single<ArrayList<ConnectionInfoHistory>> records = getConnectionRecords(afterDate);

        records.subscribeWith(new DisposableSingleObserver<ArrayList<ConnectionInfoHistory>>() {

            @Override
            public void onSuccess(ArrayList<ConnectionInfoHistory> infoHistories) {
                // Initial load: replaces the adapter's data and sets the adapter, which attaches
                // it the first time.
                if(afterDate == null) {
                    DorsatorLog.d(TAG, "Mugen INITIAL LOAD");
                    // A reloaded list can be paged again to its end.
                    allLoaded = false;
                    mAdapter.loadInitialHistoryInfo(infoHistories);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    // For a paged load, an empty result means nothing lies past the last date.
                    // Example: with 20 rows shown, scrolling to the end asks for rows after the
                    // 20th row's date; if 0 rows come back, allLoaded is set and Mugen stops
                    // asking.
                    if(infoHistories.size() <= 0) {
                        DorsatorLog.d(TAG, "Mugen ALL LOADED");
                        allLoaded = true;
                    } else {
                        DorsatorLog.d(TAG, "Mugen LOADING MORE");
                        mAdapter.appendHistoryInfo(infoHistories);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Only paged loads clear isLoading; an initial load leaves it as it was.
                    isLoading = false;
                }

                // Ends the spinner for both kinds of load.
                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(Throwable e) {
                DorsatorLog.e(TAG, "onError: ",  e);
                // Stops the spinner so a failed load does not leave it running, and lets a failed
                // page be asked for again.
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_history, container, false);

        final View historyImport = v.findViewById(R.id.history_import);
        // The banner is shown and given a listener only when the database helper reports a pending
        // import.
        if(FiSpy.getInstance().getDatabaseHelper().getNeedsImport()) {
            historyImport.setVisibility(View.VISIBLE);
            historyImport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DorsatorLog.d(TAG, "Clicking the import");

                    progress.setMessage("Importing History");
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setIndeterminate(true);
                    progress.show();

                    // Runs off the main thread, so the progress shows. The finally block hides
                    // the banner and reloads the list on the main thread even if the conversion
                    // throws.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FiSpy.getInstance().getDatabaseHelper().convertConnections();
                            } finally {
                                // post runs the Runnable on the main thread, where the dialog and
                                // the views may be changed.
                                historyImport.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();
                                        historyImport.setVisibility(View.GONE);
                                        // Reloads so the converted records appear.
                                        updateList();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
        }

        mRecyclerView = (RecyclerViewEmptySupport) v.findViewById(R.id.history_list);
        // The list's own size does not depend on its contents, so RecyclerView can skip relayout
        // of itself when items change.
        mRecyclerView.setHasFixedSize(true);
        // The adapter is attached in onSuccess, not here.
        mAdapter = HistoryAdapter.newInstance();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setEmptyView(v.findViewById(R.id.history_list_empty));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.history_swipe_refresh_layout);
        // Pull-to-refresh always reloads from the start through updateList.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateList();
            }
        });

        // Passed to the activity, which controls the ads; onResume, onPause and onDestroy check it
        // for null.
        mAdView = (AdView) v.findViewById(R.id.adView);


        ((MainActivity) getActivity()).changeToolbarTitle(getActivity().getResources().getString(R.string.nav_item_history));
        ((MainActivity) getActivity()).setNavigationViewCheckedItem(R.id.navigation_item_history);
        ((MainActivity) getActivity()).toggleAdMobAds(mAdView);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Posting delays the first load until after the current pass, once the view is attached,
        // so the spinner set here shows.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getHistory();
            }
        });

        Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                // Set before the check below, so with an empty adapter no page is requested and
                // the flag stays set until a later paged result or error clears it.
                isLoading = true;
                // If we have history items
                if((mAdapter.getItemCount() > 0)) {
                    // The cursor is the created date of the last item in adapter order, formatted
                    // with DATE_FORMAT_DB for the database query.
                    getHistory(FiSpy.DATE_FORMAT_DB.format(mAdapter.getHistoryInfo(mAdapter.getItemCount() - 1).getCreatedDate()));
                }
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean hasLoadedAllItems() {
                return allLoaded;
            }
        }).start();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.history_clear) {
            // The wrapper applies AlertDialogButtonTheme to this dialog only.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogButtonTheme));
            builder.setTitle("Clear History");
            builder.setMessage("Are you sure you would like to clear the history");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(db == null) {
                        db = FiSpy.getInstance().getDatabaseHelper();
                    }
                    // The count is only checked for being non-negative; a negative value skips
                    // resetting the in-memory current connection history, but the list is reloaded
                    // either way.
                    int clearedCount = db.clearAllConnectionRecords();

                    if(clearedCount >= 0) {
                        FiSpy.getInstance().resetCurrentConnectionHistory();
                    }

                    updateList();

                    dialog.dismiss();
                }

            });

            // setCancelable(false) blocks the back key and taps outside the dialog, so it closes
            // only through Yes or No.
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false);

            builder.show();
            return true;
        }

        if(id == R.id.history_download) {
            progress.setMessage("Downloading History");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // Indeterminate spinner that stays up until onPostExecute dismisses it.
            progress.show();

            // The string argument is ignored by doInBackground.
            new DownloadHistoryTask().execute("");
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters only when this fragment is registered.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if(mAdView != null) {
            // Releases the ad view when the fragment goes away.
            mAdView.destroy();
        }
    }

    @Override
    public void onPause() {
        // Pauses the ad before the fragment itself pauses.
        if(mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Builds the export files on a background thread, then offers them through a share chooser on
     * the main thread.
     */
    private class DownloadHistoryTask extends AsyncTask<String, Integer, ArrayList<File>> {

        @Override
        protected ArrayList<File> doInBackground(String... strings) {
            ArrayList<File> files = new ArrayList<>();

            //Check for advanced history features
            if (FiSpy.getInstance().getAclHelper().hasAccess("advancedHistory")) {
                files.add(db.getHistoryDownload());
                files.add(db.getHistoryDetailsDownload());
            } else {
                files.add(db.getHistoryDownload());
            }

            return files;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(ArrayList<File> files) {
            // Runs on the main thread; the dialog is closed before anything else, so it does not
            // stay up whether the chooser opens or fails.
            progress.dismiss();

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

            emailIntent.setType("*/*");
            try {
                ArrayList<Uri> uris = new ArrayList<>();

                for(File file : files) {
                    // A file outside the paths configured for this authority makes getUriForFile
                    // throw IllegalArgumentException, which leads to the snackbar below.
                    uris.add(FileProvider.getUriForFile(getActivity(), "com.dorsator.fispy.fileprovider", file));
                }

                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(emailIntent, "Save History"));
            } catch (Exception e) {
                // Any failure while building the URIs or starting the chooser ends here.
                Snackbar snackbar = Snackbar.make(v, "There was an error saving your history", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.my_secondary_text));
                snackbar.show();
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // No state is saved or restored beyond the framework's own; the list is reloaded after the
        // view is created.
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
