package com.pelderix.alphadev.lookbeyond;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void buttonsOpenTheFormForEachTypeAndTheProfile() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        home.findViewById(R.id.btnRotarian).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Registration_form.class.getName(), intent.getComponent().getClassName());
        assertEquals("Rotarian", intent.getStringExtra("type"));

        home.findViewById(R.id.btnRotaractor).performClick();
        assertEquals("Rotaractor", shadowOf(home).getNextStartedActivity().getStringExtra("type"));

        home.findViewById(R.id.btnProfile).performClick();
        assertEquals(Profile.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
