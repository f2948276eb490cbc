package net.cyveto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: plays Android's part and no more. It starts the forum stand-in, launches the
 * manifest's launcher activity, starts each activity the app asks for in turn, and prints the
 * screen the app ends on with the texts it shows. Not a test: it asserts nothing.
 */
public class Launch {

    public static void main(String[] args) {
        // The exit status is 1 if run threw anything, such as a missing launcher activity.
        System.exit(JUnitCore.runClasses(Host.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            ForumServer.start(ForumServer.PORT);
            Wait.freshApp();
            Context context = RuntimeEnvironment.getApplication();
            // Restricting the MAIN/LAUNCHER query to the app's own package finds the activity the
            // manifest marks as launcher.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
            // resolveActivity gives null when no launcher matches, which ends the run with an
            // exception and exit status 1.
            intent.setClassName(context, launcher.activityInfo.name);
            Activity screen = null;
            while (intent != null) {
                // Each intent is passed to its activity, so extras set by the previous screen
                // reach the next one.
                screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("Started " + screen.getClass().getSimpleName());
                // An effectively final copy is needed for the lambda below.
                Activity current = screen;
                try {
                    intent = Wait.until(() -> shadowOf(current).getNextStartedActivity());
                } catch (AssertionError quiet) {
                    intent = null;
                }
            }
            System.out.println("The app ended on " + screen.getClass().getSimpleName() + ", showing:");
            View root = screen.getWindow().getDecorView();
            printTexts(root);
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Unlike AppTest.texts, empty texts are left out of the printout.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
