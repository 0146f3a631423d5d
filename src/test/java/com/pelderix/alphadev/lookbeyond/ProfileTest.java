package com.pelderix.alphadev.lookbeyond;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import conference.ConferenceServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ConferenceServer.start(Integer.getInteger("http.proxyPort"));
    }

    static Profile open(String userId) {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Rotaractor", "Kiran", userId, "Unpaid");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    static String text(Profile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredRegistrationOnAWifiOnlyDevice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Registration_form form = RegistrationFormTest.registerRotaractor("Kiran Das");
        Profile profile = open(new SessionManager(form).getUserDetails().get("user_id"));

        assertEquals("Rotaractor", text(profile, R.id.type));
        assertEquals("Kiran Das", text(profile, R.id.name));
        assertEquals("Not registered", text(profile, R.id.wife));
        assertEquals("Not registered", text(profile, R.id.children));
        assertEquals("Flat 4, 100% Towers", text(profile, R.id.address));
        assertEquals("9123456780", text(profile, R.id.mobile));
        assertEquals("kiran@example.com", text(profile, R.id.username));
        assertEquals("1500/-", text(profile, R.id.regAmt));
    }

    @Test
    public void unknownIdShowsTheFailure() {
        open("999999");
        assertEquals("Unable to fetch user details please try again in some time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutInternetOpensNoInternet() {
        RegistrationFormTest.disconnect();
        Profile profile = open("1");
        assertEquals(NoInternet.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
