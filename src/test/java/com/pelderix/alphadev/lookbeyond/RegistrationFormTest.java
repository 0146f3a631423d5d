package com.pelderix.alphadev.lookbeyond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFormTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ConferenceServer.start(Integer.getInteger("http.proxyPort"));
    }

    static Registration_form open(String type) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Registration_form.class).putExtra("type", type);
        Registration_form form = Robolectric.buildActivity(Registration_form.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    static void fill(Registration_form form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void rotaractorFormHidesTheFamilyAndListsTheClubsAndFoods() {
        Registration_form form = open("Rotaractor");

        assertEquals("Registering as: Rotaractor", ((TextView) form.findViewById(R.id.type)).getText().toString());
        for (int id : new int[]{R.id.wife_name, R.id.annets, R.id.spname, R.id.one, R.id.two, R.id.three, R.id.four,
                R.id.fp_sp, R.id.fp_child, R.id.food_preference_sp, R.id.food_preference_child}) {
            assertEquals(View.GONE, form.findViewById(id).getVisibility());
        }
        Spinner clubs = form.findViewById(R.id.club_name);
        assertEquals(5, clubs.getCount());
        assertEquals("3201 Rotary Club of Riverside", clubs.getItemAtPosition(0));
        Spinner food = form.findViewById(R.id.food_preference);
        assertEquals(2, food.getCount());
        assertEquals("Veg", food.getItemAtPosition(0));
        assertEquals("Non veg", food.getItemAtPosition(1));
    }

    @Test
    public void registerKeepsTheSessionSendsTheSmsAndOpensHome() {
        Registration_form form = open("Rotarian");
        fill(form, R.id.name, "Asha Rao");
        fill(form, R.id.wife_name, "Ravi Rao");
        fill(form, R.id.annets, "2");
        fill(form, R.id.address, "12 Lake Road, Hillview");
        fill(form, R.id.mobile, "+91 9876543210");
        fill(form, R.id.email, "asha+conf@example.com");
        form.findViewById(R.id.btnregister).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, String> user = new SessionManager(form).getUserDetails();
        String id = user.get("user_id");
        Map<String, String> stored = ConferenceServer.registrations.get(id);
        assertEquals("Asha Rao", stored.get("name"));
        assertEquals("12 Lake Road, Hillview", stored.get("address"));
        assertEquals("+91 9876543210", stored.get("mobile"));
        assertEquals("asha+conf@example.com", stored.get("email"));
        assertEquals("3201 Rotary Club of Riverside", stored.get("club"));
        assertEquals("Veg", stored.get("food"));
        assertEquals("Rotarian", user.get("user_type"));
        assertEquals("Asha Rao", user.get("user_name"));
        assertEquals("Unpaid", user.get("payment_status"));
        assertTrue(ShadowToast.showedToast("Registration successful! id=" + id));
        assertTrue(ConferenceServer.sentSms.stream().anyMatch(sms -> sms.startsWith("+91 9876543210: ") && sms.contains(id)));
        assertEquals(Home.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    static Registration_form fillRotaractor(String name) {
        Registration_form form = open("Rotaractor");
        fill(form, R.id.name, name);
        fill(form, R.id.address, "Flat 4, 100% Towers");
        fill(form, R.id.mobile, "9123456780");
        fill(form, R.id.email, "kiran@example.com");
        return form;
    }

    static Registration_form registerRotaractor(String name) {
        Registration_form form = fillRotaractor(name);
        submit(form);
        return form;
    }

    static void whileServerUnreachable(Runnable step) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            step.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    static void submit(Registration_form form) {
        form.findViewById(R.id.btnregister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
    }

    static void assertRegistrationFails(String name) {
        Registration_form form = registerRotaractor(name);
        assertEquals("Unable to register at the moment, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(form).isLoggedIn());
    }

    @Test
    public void emptyRefusedOrUnreachableRegistrationKeepsNoSession() {
        registerRotaractor("");
        assertEquals("All fields are mandatory... ", ShadowToast.getTextOfLatestToast());
        assertRegistrationFails(" ");
        whileServerUnreachable(() -> assertRegistrationFails("Kiran Das"));
    }

    @Test
    public void retryAfterAnUnreachableServerSendsTheSameClub() {
        Registration_form form = fillRotaractor("Kiran Das");
        whileServerUnreachable(() -> submit(form));
        submit(form);
        String id = new SessionManager(form).getUserDetails().get("user_id");
        assertEquals("3201 Rotary Club of Riverside", ConferenceServer.registrations.get(id).get("club"));
    }

    @Test
    public void alreadyRegisteredMemberGoesHome() {
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("Rotarian", "Asha", "1", "Unpaid");
        Registration_form form = open("Rotarian");
        assertEquals(Home.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitWithoutInternetOpensNoInternet() {
        disconnect();
        Registration_form form = open("Rotaractor");
        form.findViewById(R.id.btnregister).performClick();
        assertEquals(NoInternet.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
