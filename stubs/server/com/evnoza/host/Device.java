// The device's part, played on Robolectric: the server replacement up, the store's billing
// service bound to its intent, its "Crypto" security provider installed, AsyncTasks and the
// IntentServices that the app starts run the way Android runs them, and the main looper idled.
package com.evnoza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;

public final class Device {
	public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static StoreBilling store;

	private Device() {}

	/** Servers up, the store and the "Crypto" provider installed, AsyncTasks run in place. */
	public static void start() throws Exception {
		Servers.start();
		Security.addProvider(new CryptoProvider()); // once: a second add is refused
		Application app = RuntimeEnvironment.getApplication();
		store = new StoreBilling(app);
		Intent bind = new Intent(BILLING_BIND);
		ComponentName billing = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, billing, store);
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = billing.getPackageName();
		info.serviceInfo.name = billing.getClassName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
		// AsyncTasks run at once on the calling thread, where Android runs doInBackground on a
		// background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Runs every started IntentService, and those they start, each on a worker thread as Android
	 * does, idling the main looper between; what a service throws fails the caller.
	 */
	@SuppressWarnings("unchecked")
	public static void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			if (component == null) {
				ServiceInfo info = app.getPackageManager().resolveService(intent, 0).serviceInfo;
				component = new ComponentName(info.packageName, info.name);
			}
			if (!component.getPackageName().equals(app.getPackageName())) continue; // the store's own service
			String name = component.getClassName();
			Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(name);
			Intent handled = intent;
			// Only onCreate runs and onHandleIntent is called directly; Android goes through
			// onStartCommand and calls onDestroy once the work is done, which never happens here.
			IntentService running = Robolectric.buildIntentService(service, intent).create().get();
			Throwable[] thrown = new Throwable[1];
			Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(running,
					"onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, handled)));
			worker.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
			worker.start();
			worker.join();
			if (thrown[0] != null) throw new RuntimeException(thrown[0]);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The store's buy screen answers the activity that started it. */
	public static void answerBuy(Activity activity) {
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
				store.buyResultCode, store.buyResultData);
	}
}
