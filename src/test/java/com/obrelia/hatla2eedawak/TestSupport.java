package com.obrelia.hatla2eedawak;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrelia.hatla2eedawak.Model.Utilities.Utilities;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in at the address the app is set to, and waits for replies on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The stand-in, running with its seed state (also starts Picasso's provider, as a device does from the manifest). */
    public static StubServer server() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Utilities.RequestType = 1; // static, so a details screen of an earlier test would steer the chat hub's tab
        StubServer server = StubServer.start(URI.create(Utilities.BASE_URL).getPort());
        StubServer.reset();
        return server;
    }

    /**
     * Runs the main looper until the condition holds (network replies arrive there), at most 20 s. Its clock moves on
     * with the time waited, as on a device, so tasks posted with a delay (e.g. by a socket thread) run too.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The word that a placeholder button carries: the view drawn over it in the same frame. */
    public static View word(View button) {
        ViewGroup frame = (ViewGroup) button.getParent();
        return frame.getChildAt(frame.indexOfChild(button) + 1);
    }

    /** Touches the middle of the button's word as a finger does, through the window rather than the button. */
    public static void tapWord(View button) {
        View word = word(button);
        waitFor(() -> word.isShown() && word.getWidth() > 0);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        button.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        button.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
