/*
 * Tests the Wi-Fi screens against a connection set up in the shadow WifiManager and
 * ConnectivityManager. connect() sets a WifiInfo with a fixed SSID, BSSID, signal, frequency and
 * link speed, and makes a connected Wi-Fi network the active one. The screen is then opened from
 * the drawer's wifi item. The digital and chart pages must show these values. With no active
 * network, or with mobile data only, a dialog with the not_connected_wifi message is expected
 * instead. Recording on the chart page is checked through the CSV file it saves to external
 * storage.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WifiTest extends SensorScreens {

    private static void connect() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("lab");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setLinkSpeed(72);
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as TYPE_WIFI and CONNECTED, in addition to the WifiInfo above.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void digitalScreenShowsTheConnection() {
        connect();
        controller = openFromDrawer(R.id.wifi);
        Fragment fragment = shown();
        assertTrue(fragment instanceof WifiDigitalFragment);
        assertEquals("-55 dBm", text(fragment, R.id.tv_total));
        // The SSID appears in quotes, although it was set without them.
        assertEquals("SSID: \"lab\"", text(fragment, R.id.tv_ssd_name));
        assertEquals("BSSID: 02:00:00:00:00:01", text(fragment, R.id.tv_bssid_name));
        assertEquals("Frequency: 2437 Mhz", text(fragment, R.id.tv_frequency));
        // The link speed is shown in the tv_ip view.
        assertEquals("Link speed: 72 Mbps", text(fragment, R.id.tv_ip));
    }

    @Test
    public void withoutANetworkTheScreenSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network there is no connection of any kind.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = openFromDrawer(R.id.wifi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(context().getString(R.string.not_connected_wifi), message.getText().toString());
    }

    @Test
    public void mobileDataAloneIsNoWifiConnection() {
        connect();
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The WifiInfo from connect() stays set, so only the active network's type differs from
        // the connected case.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        controller = openFromDrawer(R.id.wifi);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context().getString(R.string.not_connected_wifi), message.getText().toString());
    }

    @Test
    public void chartPlotsTheRssi() throws Exception {
        connect();
        controller = openFromDrawer(R.id.wifi);
        Fragment fragment = bottomNav(R.id.graph);
        assertTrue(fragment instanceof WifiChartFragment);
        assertEquals("-55 dBm", text(fragment, R.id.x_values));
        // The first point of the first series must hold the RSSI, -55, exactly.
        assertEquals(-55.0, awaitPoint(chart(fragment.requireView()).getSeriesAt(0)).getY(0), 0);
    }

    @Test
    public void chartRecordsTheTimeAndRssiOfEachPolledSample() throws Exception {
        // The storage permission is granted before the screen opens, because the saved file goes
        // to external storage.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        connect();
        controller = openFromDrawer(R.id.wifi);
        View fab = bottomNav(R.id.graph).requireView().findViewById(R.id.fab);
        fab.performClick();
        // two polls, two seconds apart
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        fab.performClick();
        saveAs("signal");
        // The file lands in PhysicsToolboxSuite under external storage, named after the text given
        // to saveAs.
        List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "PhysicsToolboxSuite/signal.csv").toPath());
        assertEquals("time,P", lines.get(0));
        // One header line plus one line per poll gives 3 lines. The last line must be a time with
        // three decimals, a comma and -55, in the form 1.234,-55.
        assertEquals(3, lines.size());
        assertTrue(lines.get(2), lines.get(2).matches("\\d+\\.\\d{3},-55"));
    }
}
