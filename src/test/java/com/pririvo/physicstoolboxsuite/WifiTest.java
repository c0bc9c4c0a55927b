package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

public class WifiTest extends SensorScreens {

    private static void connect() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("lab");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setLinkSpeed(72);
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void digitalScreenShowsTheConnection() {
        connect();
        controller = openFromDrawer(R.id.wifi);
        Fragment fragment = shown();
        assertTrue(fragment instanceof WifiDigitalFragment);
        assertEquals("-55 dBm", text(fragment, R.id.tv_total));
        assertEquals("SSID: \"lab\"", text(fragment, R.id.tv_ssd_name));
        assertEquals("BSSID: 02:00:00:00:00:01", text(fragment, R.id.tv_bssid_name));
        assertEquals("Frequency: 2437 Mhz", text(fragment, R.id.tv_frequency));
        assertEquals("Link speed: 72 Mbps", text(fragment, R.id.tv_ip));
    }

    @Test
    public void withoutANetworkTheScreenSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = openFromDrawer(R.id.wifi);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(context().getString(R.string.not_connected_wifi), message.getText().toString());
    }

    @Test
    public void chartPlotsTheRssi() throws Exception {
        connect();
        controller = openFromDrawer(R.id.wifi);
        Fragment fragment = bottomNav(R.id.graph);
        assertTrue(fragment instanceof WifiChartFragment);
        assertEquals("-55 dBm", text(fragment, R.id.x_values));
        assertEquals(-55.0, awaitPoint(chart(fragment.requireView()).getSeriesAt(0)).getY(0), 0);
    }
}
