package com.dorsator.fispy.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.events.BitmapDownloadCompleteEvent;
import com.dorsator.fispy.services.DownloadBitmapService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Mirrors the icon file names listed under the operators node in Firebase into a local "icons"
 * directory. It downloads names that are missing locally and deletes local files the node no
 * longer lists. One instance is created lazily by getInstance.
 */
public class IconsHelper implements ValueEventListener {

    public static final String TAG = "IconsHelper";
    private static IconsHelper instance;
    private List<String> downloadList = new ArrayList<>();
    private String iconsDirPath;


    public static IconsHelper getInstance() {
        if (instance == null) {
            instance = new IconsHelper();
        }
        return instance;
    }


    public IconsHelper() {

        //sets up a directory to save the icons in
        this.iconsDirPath = createIconsDir(FiSpy.getInstance().getApplicationContext());

        DorsatorLog.d(TAG, "IconsHelper: Icons Directory path on local storage: " + iconsDirPath);

        //register for events
        //Icon is only available from version 23 (marshmallow) onwards
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Sticky registration delivers the last posted BitmapDownloadCompleteEvent right away,
            // and its handler writes into iconsDirPath, so the path must be set above first. Below
            // API 23 nothing is registered, so completed downloads are not saved here.
            EventBus.getDefault().registerSticky(this);
        }

    }


    /**
     * Implements
     * {@link com.google.firebase.database.ValueEventListener}
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        DorsatorLog.d(TAG, "onDataChange: Change detected in resolved network operators node in Firebase. ");

        // this function downloads the icons to the device if they dont exist
        // and removes them if they have been removed from the cloud

        // we can post the data to log for debugging
        DorsatorLog.d(TAG, "onDataChange: dataSnapshot " + dataSnapshot.toString());

        // an arraylist to contain all the file names in the network operator node in firebase
        List<String> list = new ArrayList<>();

        // Each operator adds three names to the list. A missing child concatenates as "null.png".
        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
            if (postSnapshot != null && postSnapshot.getKey() != null) {

                String operatorName = postSnapshot.getKey().toLowerCase();

                //get filenames for the notify_icon/full_size_icon/notify_icon_combo values for each operator
                String notifyIcon = postSnapshot.child("notify_icon").getValue(String.class);
                String largeIcon = postSnapshot.child("full_size_icon").getValue(String.class);
                String comboLeveledResourceVillen = postSnapshot.child("notify_icon_combo").getValue(String.class);

                String file = "";

                // Firebase stores names without an extension; ".png" is appended so they match the
                // file names saved on disk, e.g. "x" becomes "x.png".
                file = notifyIcon + ".png";
                list.add(file);

                file = largeIcon + ".png";
                list.add(file);

                file = comboLeveledResourceVillen + ".png";
                list.add(file);

            }
        }



        //condition matched when a file from firebase remote DB does not exist on local storage
        //proceed to download the file from remote repo
        for (String file : list) {

            File exists = new File(iconsDirPath, file);

            // Stays 0 when no drawable of that name is bundled with the app. A bundled drawable is
            // never downloaded.
            int rid = 0;
            //check for drawable icon
            String filename = file.substring(0,file.lastIndexOf('.'));
            try {
                rid = FiSpy.getInstance().getResources().getIdentifier(filename , "drawable", FiSpy.getInstance().getPackageName());
            } catch (Exception e) {}

            Log.d(TAG, "onDataChange: Checking for drawable icon first: " + filename + " = " + rid);

            // only download icon if it does not exist in app and in icons directory
            if (!exists.exists() && rid == 0) {
                // Files already being downloaded are skipped inside download.
                download(file);
            }

        }



        //now check the files that exist in local storage to see if they have been removed from Firebase/cloud in the last sync
        //if yes, then remove the local file

        File localStorageDir = new File(iconsDirPath);
        // The whole directory is compared with the full list built above, so any local file not
        // named in the current snapshot is removed. Deletions are collected first and applied
        // after the scan.
        List<File> removableFiles = new ArrayList<File>();

        //list down the files in local storage
        for(File localfile : localStorageDir.listFiles()) {
            //print to see if the files are picked up
            DorsatorLog.d(TAG, "onDataChange: local storage file found " + localfile.getName());

            //check if list has the file from local storage
            if (!list.contains(localfile.getName())) {
                //the remote repo does not have this file. it has been removed from the remote repo.
                //delete from local storage
                DorsatorLog.d(TAG, "onDataChange: deleting file " + localfile.getName());
                removableFiles.add(localfile);
            }
        }

        //delete the files marked for removal
        for (File removableFile : removableFiles) {
            removableFile.delete();
        }

    }


    @Override
    public void onCancelled(DatabaseError databaseError) {

        // On cancellation local files are left unchanged.
        DorsatorLog.d(TAG, "onCancelled: Failed to retreive data changes " + databaseError.getMessage());

    }




    /**
     * True from the call to download until the completion event for the same name arrives.
     */
    public boolean hasDownloadStarted(String file) {

        return downloadList.contains(file);

    }


    /**
     * The file name must include ".png". It is fetched from "icons/" + file in Firebase storage.
     * Repeat calls for the same name are ignored while one is pending.
     */
    public void download(final String file) {

        if (hasDownloadStarted(file)) {
            DorsatorLog.d(TAG, "download: download already started for file " + file);
            return;
        }

        //add file to download list
        downloadList.add(file);

        //we need to download the bitmap from firebase
        DorsatorLog.d(TAG, "launching Download Service for " + file);

        FiSpy.getInstance().getFirebaseHelper().getFile("icons/"+file, new FirebaseHelper.FileRequestListener() {

            @Override
            public void onSuccess(Uri link) {

                // Launch the download service to start the download.
                Intent intent = new Intent(FiSpy.getInstance().getApplicationContext(), DownloadBitmapService.class);
                intent.putExtra("file_name", file);
                intent.putExtra("file_url", link.toString());
                FiSpy.getInstance().getApplicationContext().startService(intent);

            }

            @Override
            public void onFailure() {
                // A later sync tries the download again
                downloadList.remove(file);
            }

        });

    }


    /**
     * EventBus finds this handler by its onEvent name. Clearing the pending mark afterwards lets a
     * later sync download the file again if it goes missing.
     */
    public void onEvent(BitmapDownloadCompleteEvent event) {

        DorsatorLog.d(TAG, "onEvent: FileDownloadCompleteEvent fired");

        //the event provides the full filename
        saveBitmapToInternalStorage(FiSpy.getInstance().getApplicationContext(), event.getBitmap(), event.getFileName());

        downloadList.remove(event.getFileName());

    }


    /**
     * fileParam is a name without an extension. Returns null below API 23, for a null or empty
     * name, or when the stored file is absent or undecodable.
     */
    public Icon getFbIcon(String fileParam) {

        Log.d(TAG, "getFbIcon: getting iconf for " + fileParam);

        Icon icon = null;

        //check android version and return icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fileParam != null && !fileParam.isEmpty()) {

            String file = fileParam + ".png";

            if (file != null) {

                Bitmap bitmap = loadBitmapFromInternalStorage(iconsDirPath, file);

                if (bitmap != null) {
                    //get an icon obj from the stored bitmap
                    icon = Icon.createWithBitmap(bitmap);

                }

            }

        }

        return icon;
    }



    /**
     * Overwrites any existing file of that name. PNG is lossless, so the quality value of 100 is
     * ignored. Errors are only printed.
     */
    private void saveBitmapToInternalStorage(Context context,Bitmap bitmapImage,String imageFileName){

        DorsatorLog.d(TAG, "saveBitmapToInternalStorage: ");

        ContextWrapper cw = new ContextWrapper(context);

        //create a file to write bitmap data
        File f = new File(iconsDirPath, imageFileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Returns null when the file does not exist or BitmapFactory cannot decode it.
     */
    private Bitmap loadBitmapFromInternalStorage(String path, String image) {

        Bitmap b = null;
        File f = new File(path, image);
        try (FileInputStream stream = new FileInputStream(f)) {
            b = BitmapFactory.decodeStream(stream);

        }
        catch (IOException e) {

        }

        return b;
    }


    private String createIconsDir(Context context) {

        // path to icons directory
        File iconsDir = new File(context.getFilesDir(), "icons");

        // create icons dir if does not exist
        if (!iconsDir.exists()) {
            // mkdir creates only the last level; getFilesDir already exists. The path is returned
            // whether or not creation succeeded.
            iconsDir.mkdir();
        }

        return iconsDir.getAbsolutePath();
    }


}
