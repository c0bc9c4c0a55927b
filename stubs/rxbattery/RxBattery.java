// Stand-in for the battery-state stream library the battery screens use (named only by
// obfuscated letters in the code, not served by the registry): an RxJava 2 Observable of
// battery states. It emits the last (sticky) ACTION_BATTERY_CHANGED broadcast at once and each
// new one after it, and unregisters its receiver when disposed.
package rxbattery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Observable;

public final class RxBattery {
    private RxBattery() {
    }

    public static Observable<BatteryState> changes(Context context) {
        final Context app = context.getApplicationContext();
        return Observable.create(emitter -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The sticky broadcast was already emitted from registerReceiver's result.
                    if (!isInitialStickyBroadcast()) {
                        emitter.onNext(new BatteryState(intent));
                    }
                }
            };
            Intent sticky = app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                emitter.onNext(new BatteryState(sticky));
            }
            emitter.setCancellable(() -> app.unregisterReceiver(receiver));
        });
    }
}
