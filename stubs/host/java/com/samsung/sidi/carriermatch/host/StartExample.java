package com.samsung.sidi.carriermatch.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.sidi.carriermatch.activities.StarterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a Samsung device's launcher would, with the host's part played by the
 * stand-ins: the contacts provider with a few contacts and the lookup server. Prints the texts
 * the first screen shows and saves it as target/start-screen.png.
 *
 * Not a test (surefire skips it): mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
//===================================================================
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartExample {

	private LookupServerStandIn lookupServer = null;

//-------------------------------------------------------------------
	@Test
	public void start() throws Exception {
		ContactsProviderStandIn.register();
		ContactsProviderStandIn.addContact("Ana Souza", "(11) 98765-4321", Phone.TYPE_MOBILE, null);
		long bruno = ContactsProviderStandIn.addContact("Bruno Lima", "+55 21 99876-1234", Phone.TYPE_MOBILE, null);
		ContactsProviderStandIn.addPhone(bruno, "Bruno Lima", "21 2555-6677", Phone.TYPE_HOME, null,
				ContactsProviderStandIn.PHONE_ACCOUNT);
		ContactsProviderStandIn.addContact("Carla Mendes", "31 3456-7890", Phone.TYPE_CUSTOM, "Escritório");
		ContactsProviderStandIn.addContact("Davi Rocha", "41 99988-7766", Phone.TYPE_MOBILE, null);

		lookupServer = LookupServerStandIn.startForApp();
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");

		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, StarterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = Robolectric.buildActivity(StarterActivity.class, launch).setup().get();

		// Robolectric only records the activity the starter launches. This code builds at most
		// that one next screen and follows no further start, where a device would run every start
		// in turn.
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(nextClass, next).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();

		View decor = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		printTexts(decor);
		saveScreen(decor, new File("target/start-screen.png"));
	}

//-------------------------------------------------------------------
	@After
	public void stopServer() {
		if (lookupServer != null)
			lookupServer.stop();
	}

//-------------------------------------------------------------------
	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
				System.out.println("  " + text);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				printTexts(group.getChildAt(i));
		}
	}

//-------------------------------------------------------------------
	private static void saveScreen(View decor, File file) throws Exception {
		int width = 1080;
		int height = 1920;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("Saved " + file.getPath());
	}
}
