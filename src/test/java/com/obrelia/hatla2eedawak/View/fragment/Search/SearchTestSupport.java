package com.obrelia.hatla2eedawak.View.fragment.Search;

import static com.obrelia.hatla2eedawak.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.obrelia.hatla2eedawak.R;
import com.obrelia.hatla2eedawak.TestSupport;
import com.obrelia.hatla2eedawak.View.Activity.AccountActivity;
import com.obrelia.hatla2eedawak.View.Activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Signs in through the real sign-in screen and opens the screen it starts. */
final class SearchTestSupport {
    private SearchTestSupport() {
    }

    static Intent signIn(String username, String password) {
        TestSupport.server();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((EditText) account.findViewById(R.id.username_et)).setText(username);
        ((EditText) account.findViewById(R.id.password_et)).setText(password);
        account.findViewById(R.id.login_btn).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(account).getNextStartedActivity()) != null);
        return next[0];
    }

    static MainActivity main(String username, String password) {
        return Robolectric.buildActivity(MainActivity.class, signIn(username, password)).setup().get();
    }

    /** Runs the main looper for a while, so that replies that will not change the screen have come. */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Like TestSupport.waitFor, also moving the main looper's clock on, so layout passes and delayed posts run. */
    static void waitLaid(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static NavController nav(Activity activity, int host) {
        return Navigation.findNavController(activity, host);
    }

    /** The fragment shown in the host once it is the one of this destination and has its view. */
    static Fragment shown(androidx.fragment.app.FragmentActivity activity, int host, int destination) {
        Fragment[] shown = new Fragment[1];
        waitFor(() -> {
            androidx.navigation.NavDestination at = nav(activity, host).getCurrentDestination();
            shown[0] = activity.getSupportFragmentManager().findFragmentById(host).getChildFragmentManager().getPrimaryNavigationFragment();
            return at.getId() == destination && shown[0] != null && shown[0].getView() != null && shown[0].isResumed()
                    && shown[0].getClass().getName().equals(((androidx.navigation.fragment.FragmentNavigator.Destination) at).getClassName());
        });
        return shown[0];
    }

}
