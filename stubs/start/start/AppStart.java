// The start example: it does the host's part of starting this app under Robolectric (Android's host here) as Android
// and the Mono runtime would, and prints what started. Run it with: mvn -q test -Dtest=AppStart
package start;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.ContentProvider;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import java.util.Map;
import mono.android.Runtime;
import mono.android.app.ApplicationRegistration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"evtafen", "evtarel", "galtabex", "mellatro", "melvilio", "norbevo", "quatatix",
        "sylemex", "syvotro", "velrelin", "welrozo"})
public class AppStart {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Robolectric has created the Application that the manifest names
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        // the Mono runtime registers the application peers at start
        ApplicationRegistration.registerApplications();

        // Android creates the manifest's content providers before the first activity
        PackageManager pm = app.getPackageManager();
        // Here the providers come up after the Application's onCreate has run; Android installs
        // them before calling it.
        ProviderInfo[] providers = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null) {
            for (ProviderInfo provider : providers) {
                Robolectric.setupContentProvider(
                        (Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
                System.out.println("provider: " + provider.name);
            }
        }

        System.out.println("sdk: NfcManager initialised with " + com.beldeto.swdk.auth.v2.internal.hardware.nfc.NfcManager.Companion.getGet().getContext().getClass().getName());
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        android.app.Activity activity = Robolectric.buildActivity(
                (Class<? extends android.app.Activity>) Class.forName(launch.getComponent().getClassName()), launch)
                .setup().get();

        for (Map.Entry<String, Runtime.Registration> entry : Runtime.registered.entrySet()) {
            System.out.println("registered: " + entry.getKey() + " -> " + entry.getValue().javaClass.getName());
        }
        System.out.println("activity: " + activity.getClass().getName() + " "
                + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    }
}
