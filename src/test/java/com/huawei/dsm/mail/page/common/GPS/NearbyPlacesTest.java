/*
 * Tests the place-kind dialog, the nearby-place search and the address lookup against MapsStandIn,
 * which setUp fills with three places in Shenzhen. Results come back as Messages to a Handler on
 * the main looper, which stores copies in received; awaitMessage pumps the looper until one
 * arrives. The search test picks the food kind in ImageHandleDialog, then queues a PublishBlogTask
 * on ConnectionLogic and expects only food places, nearest first. The offline test expects a null
 * LocationInfo and no message from getRoundAddress.
 */
package com.huawei.dsm.mail.page.common.GPS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.huawei.dsm.mail.R;
import com.huawei.dsm.mail.page.common.GPS.AddressDBHelper.AddressBean;
import com.huawei.dsm.mail.page.common.ImageHandle;
import com.huawei.dsm.mail.page.http.ConnectionLogic;
import com.huawei.dsm.mail.stubs.MapsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Native graphics as ImageHandleActivityTest: one host (sandbox), so one stand-in proxy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyPlacesTest {

    private MapsStandIn maps;

    private final List<Message> received = new ArrayList<Message>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message after handleMessage returns, so a copy is kept rather
            // than the original.
            Message copy = new Message();
            copy.copyFrom(msg);
            received.add(copy);
        }
    };

    @Before
    public void setUp() throws Exception {
        maps = MapsStandIn.start();
        // Two food places and one park: the cafe is about 15 m from the search point and the
        // noodle house about 1.9 km away, so the order and the distance bounds below follow.
        maps.addPlace("Noodle House", "food", 22.5600, 114.0600, "Shennan Road", "Futian", "Shenzhen",
                "Guangdong", "China");
        maps.addPlace("Harbour Cafe", "food", 22.5431, 114.0579, "Binhe Road", "Futian", "Shenzhen",
                "Guangdong", "China");
        maps.addPlace("Lotus Hill Park", "park", 22.5440, 114.0581, "Hongli Road", "Futian", "Shenzhen",
                "Guangdong", "China");
    }

    /** Runs the main looper until a message comes, as the screen would get it. */
    private Message awaitMessage() throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds, each idling the main looper so posted
        // messages are handled; if none arrives, remove(0) throws and the test fails.
        for (int i = 0; i < 100 && received.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received.remove(0);
    }

    @Test
    public void placesOfTheChosenKindAreFoundNearestFirst() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageHandleDialog kinds = new ImageHandleDialog(screen);
        kinds.setHandler(handler, 5);
        kinds.show();
        // Clicking position 1 must send arg1 1 with the food icon as arg2 and close the dialog.
        shadowOf((ListView) kinds.findViewById(R.id.friendslist_dialog_lv)).performItemClick(1);
        Message chosen = awaitMessage();
        assertEquals(1, chosen.arg1);
        assertEquals(R.drawable.gps_sort_food, chosen.arg2);
        assertFalse(kinds.isShowing());

        // the place picker (not in this tree) turns the chosen kind into the search
        PublishBlogTask search = new PublishBlogTask();
        // Asks for food within 5000 m of 22.5430,114.0580; the answer can only come from the
        // places added in setUp.
        search.setSearchAddressBySort(handler, "https://maps.google.com/maps/api/place/search/json"
                + "?location=22.5430,114.0580&radius=5000&types=food&sensor=true");
        ConnectionLogic.getInstance().addRequest(search);
        Message found = awaitMessage();
        assertEquals(ImageHandle.FLAG_ROUND_ADDRESS, found.what);
        @SuppressWarnings("unchecked")
        ArrayList<AddressBean> places = (ArrayList<AddressBean>) found.obj;
        // Only the two food places match; the park is left out by the types filter.
        assertEquals(2, places.size());
        // The cafe is 0.0001 degrees off in both latitude and longitude, about 11 m and 10 m, so
        // roughly 15 m; the noodle house is 0.017 and 0.002 degrees off, about 1890 m and 205 m,
        // so roughly 1.9 km.
        assertEquals("Harbour Cafe", places.get(0).getmTitle());
        // The short address joins the route and the city, without the district, province or
        // country.
        assertEquals("Binhe Road, Shenzhen", places.get(0).getmAdr());
        assertEquals("Noodle House", places.get(1).getmTitle());
        assertTrue(places.get(0).getmDistance() < 50);
        assertTrue(places.get(1).getmDistance() > 1500);
    }

    private static LocationFetcher.LocationInfo lookUp() throws InterruptedException {
        // The one-element array lets the anonymous callback hand its result back. The latch is
        // counted down only in onGetInfo, and the 10 second wait fails the test if that never
        // comes; map bytes from onGetMap are ignored.
        final LocationFetcher.LocationInfo[] info = new LocationFetcher.LocationInfo[1];
        final CountDownLatch done = new CountDownLatch(1);
        LocationFetcher.getLocationInfo(22.5430, 114.0580, new LocationFetcher.ILocationInfoCallback() {
            @Override
            public void onGetMap(byte[] aBuff) {
            }

            @Override
            public void onGetInfo(LocationFetcher.LocationInfo aInfo) {
                info[0] = aInfo;
                done.countDown();
            }
        }, "en");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return info[0];
    }

    @Test
    public void addressOfAPositionIsLookedUp() throws Exception {
        LocationFetcher.LocationInfo info = lookUp();
        // The formatted address joins the route, district, city, province and country given in
        // setUp with commas.
        assertEquals("Binhe Road, Futian, Shenzhen, Guangdong, China", info.formattedAddress);
        assertEquals("Binhe Road", info.route);
        assertEquals("Futian", info.sublocality);
        assertEquals("Shenzhen", info.locality);
        assertEquals("Guangdong", info.province);
        assertEquals("China", info.country);
    }

    @Test
    public void lookupsWithoutNetworkFindNothing() throws Exception {
        maps.setOnline(false);
        // Offline, onGetInfo must still be called, since the latch needs it, but with null info.
        assertNull(lookUp());
        ImageHandle.getRoundAddress(handler, "https://maps.google.com/maps/api/place/search/json"
                + "?location=22.5430,114.0580", ImageHandle.FLAG_ROUND_ADDRESS);
        // After idling, nothing may have reached the handler: an offline round-address lookup
        // sends no message at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
    }
}
