package com.pelderix.alphadev.lookbeyond;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import conference.ConferenceServer;

/**
 * The README's start command, not part of the test run: launches Home, the launcher activity, under
 * Robolectric with the conference server stand-in up, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ConferenceServer.start(Integer.getInteger("http.proxyPort"));
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        print(home.getWindow().getDecorView());
    }

    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println((view instanceof android.widget.Button ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
