package com.dorsator.fispy;

import com.dorsator.fispy.helpers.FirebaseHelper;
import com.dorsator.fispy.helpers.LteConnectionTools;
import com.dorsator.signalspy.SignalSpy;
import com.google.firebase.database.FirebaseDatabase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.objectbox.BoxStore;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    static final String METHODS = "dorsator.com/connection_info";
    static final String STREAM = "dorsator.com/connection_info_stream";

    /** The sampling clock of the stream, which the tests move on. */
    protected final TestScheduler clock = new TestScheduler();
    protected BinaryMessenger messenger;

    /** Starts MainActivity, whose channels the tests call as the Dart side does. */
    protected void startMainActivity() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get()
                .getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** Lets the main looper and the sampling clock run for the given seconds. */
    protected void runFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idle();
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method; a JSON argument goes as the first element of a list, as Dart sends it. */
    protected ChannelReply call(String method, String jsonArgument) {
        ChannelReply reply = new ChannelReply();
        messenger.send(METHODS, new MethodCall(method,
                jsonArgument == null ? null : new ArrayList<>(List.of(jsonArgument))), reply);
        return reply;
    }

    protected ChannelReply listen() {
        ChannelReply events = new ChannelReply();
        messenger.send(STREAM, new MethodCall("listen", null), events);
        runFor(0);
        return events;
    }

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
