package com.dorsator.fispy;

import com.dorsator.fispy.helpers.FirebaseHelper;
import com.dorsator.fispy.helpers.LteConnectionTools;
import com.dorsator.signalspy.SignalSpy;
import com.google.firebase.database.FirebaseDatabase;

import io.objectbox.BoxStore;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Set;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ObjectBoxManager;

/**
 * Robolectric starts a new application for every test but keeps the classes loaded, so the
 * app's process-wide state (singletons, the monitoring pipeline, the ObjectBox store) is reset
 * after each test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void resetProcessState() {
        Disposable monitoring = ReflectionHelpers.getStaticField(SignalSpy.class, "disposable");
        if (monitoring != null) {
            monitoring.dispose();
        }
        ReflectionHelpers.setStaticField(SignalSpy.class, "disposable", null);
        ReflectionHelpers.<Set<String>>getStaticField(SignalSpy.class, "listeners").clear();
        ReflectionHelpers.setStaticField(SignalSpy.class, "initialized", false);
        SignalSpy.Companion.setCurrentJson("");
        SignalSpy.Companion.setPreviousJson("");

        BoxStore store = ObjectBoxManager.INSTANCE.getBoxStore();
        if (store != null) {
            store.close();
            store.deleteAllFiles();
        }
        ReflectionHelpers.setStaticField(ObjectBoxManager.class, "boxStore", null);

        ReflectionHelpers.setStaticField(LteConnectionTools.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        RxJavaPlugins.reset();
    }
}
