/*
 * Robolectric tests of two map rules: the event label MapDataUtils gives for a station on a line,
 * and how TripBottom words a distance given in metres. Both tests run against the application
 * object and its resources.
 */
package com.pridatra.cityservice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import com.pridatra.cityservice.map.common.TripBottom;
import com.pridatra.cityservice.utils.MapDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
    static String ev(String line, String station) {
        return MapDataUtils.INSTANCE.getEventWithStationName(RuntimeEnvironment.getApplication(), line, station);
    }

    @Test
    public void stationEventComesFromTheLinesFileOrIsEmpty() {
        assertEquals("(换乘2号线)", ev("中新2号线环线(中天大道--中天大道)", "中天大道站"));
        assertEquals("(地铁口)", ev("中新2号线(动漫园--青年公园)", "创研中心站"));
        assertEquals("(学校)", ev("中新3号线", "小外站"));
        assertEquals("(同心林)", ev("中新4号线", "同心林站"));
        // A station without an event gives an empty string, not null. So does a station that does
        // not exist.
        assertEquals("", ev("中新9号线", "生态城站"));
        assertEquals("", ev("中新1号线", "中新大道站"));
        assertEquals("", ev("中新1号线", "无此站"));
    }

    @Test
    public void tripDistanceInMetresBelowOneKilometreElseWholeKilometres() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        TripBottom b = new TripBottom(app, null);
        TextView t = b.findViewById(R.id.txt_distance);
        // 999 stays in metres. 1000 and 1999 both show 1 km, so kilometres are cut to whole
        // numbers, not rounded.
        b.setDistance(999);
        assertEquals("距离您999米", t.getText().toString());
        b.setDistance(1000);
        assertEquals("距离您1公里", t.getText().toString());
        b.setDistance(1999);
        assertEquals("距离您1公里", t.getText().toString());
    }
}
