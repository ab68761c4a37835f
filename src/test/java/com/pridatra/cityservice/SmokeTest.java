package com.pridatra.cityservice;

import com.pridatra.cityservice.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("TITLE " + a.getTitle());
    }
}
