/*
 * Checks the Java side of the managed runtime bridge under Robolectric. registerApplications must
 * record the MainApplication and BaseMainApplication peers in Runtime.registered under their
 * assembly-qualified names. The launcher activity must come up resumed. Constructing MainPageDroid
 * must register its type and method list and leave an activation entry for that instance.
 * instrumentedPackages has Robolectric load the welrozo and sylemex classes through its
 * instrumenting loader, so they run against Android shadows.
 */
package mono.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import crc64867cfb4fe48ad5b8.BaseMainApplication;
import crc64867cfb4fe48ad5b8.MainApplication;
import mono.android.Runtime;
import mono.android.TypeManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import sylemex.MainPageDroid;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"welrozo", "sylemex"})
public class ApplicationRegistrationTest {
    // Registry keys are the full string of type name, assembly, version, culture and token, and
    // the lookups must match it character for character.
    private static final String APP = "com.beldeto.Access.Droid.MainApplication, com.beldeto.Access.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";
    private static final String BASE_APP = "com.beldeto.Access.Droid.BaseMainApplication, com.beldeto.Access.Droid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null";

    @Test
    @SuppressWarnings("unchecked")
    public void appStartsWithItsPeersRegisteredAndLauncherResumed() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

        ApplicationRegistration.registerApplications();
        assertSame(MainApplication.class, Runtime.registered.get(APP).javaClass);
        assertSame(BaseMainApplication.class, Runtime.registered.get(BASE_APP).javaClass);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is known only from the package manager, so it is loaded by name and
        // driven through setup to the resumed stage.
        Activity activity = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
        assertEquals("welrozo.KyeemaActivity", activity.getClass().getName());
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
    }

    @Test
    public void constructedPeerRegistersItsManagedTypeAndMethods() {
        MainPageDroid page = new MainPageDroid(RuntimeEnvironment.getApplication());

        String type = "com.beldeto.Access.Droid.UI.Pages.MainPageDroid, com.beldeto.Access.Droid";
        assertSame(MainPageDroid.class, Runtime.registered.get(type).javaClass);
        assertEquals(MainPageDroid.__md_methods, Runtime.registered.get(type).methods);
        // Each method entry pairs a name with a JNI signature; this one takes a boolean and four
        // ints and returns void.
        assertTrue(Runtime.registered.get(type).methods.contains("n_onLayout:(ZIIII)V"));
        // The newest activation recorded must hold this page instance under the same type name.
        TypeManager.Activation last = TypeManager.activations.get(TypeManager.activations.size() - 1);
        assertSame(page, last.instance);
        assertEquals(type, last.typeName);
    }
}
