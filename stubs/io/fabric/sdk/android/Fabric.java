// Stand-in for Fabric, the crash-report service's SDK (not served by any registry): it only keeps
// the kits it is handed, and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Kit> kits;

    public static void with(Context context, Kit... kitsToStart) {
        // Only stores kits; real Fabric starts them.
        kits = Arrays.asList(kitsToStart);
    }
}
