// Stand-in for the battery-state stream library the battery screens use (named only by
// obfuscated letters in the code, not served by the registry): one reading of the battery,
// taken from an ACTION_BATTERY_CHANGED intent.
package rxbattery;

import android.content.Intent;
import android.os.BatteryManager;

public class BatteryState {
    private final int temperature;

    BatteryState(Intent intent) {
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    /** Battery temperature in tenths of a degree Celsius (372 is 37.2 °C). */
    public int getTemperature() {
        return temperature;
    }
}
