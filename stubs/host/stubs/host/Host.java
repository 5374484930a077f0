/*
 * The host's part that Android plays when it runs the app, done here on Robolectric: it sets what
 * the runtime sets (http.agent), points the app's settings that name the content server at the
 * stand-in, installs the manifest's content providers, grants the permissions Android grants at
 * install, starts the launcher activity (with a deep link as its data), creates the services and
 * activities the app starts, gives the top activity window focus, delivers activity results, has
 * the device's parts (a media decoder that plays any stream, two cameras, free disk space, the AAC
 * encoder), gives shown SurfaceViews their surfaces, and runs the main looper with the clock,
 * drawing frames. The other device parts for recording are the Host*Shadow classes beside it. It
 * replaces no class of the app. Used by the README's start command (Start) and by the tests.
 */
package stubs.host;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.IBinder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.AppConfiguration;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.plist.PListLoader;
import com.prinorix.ui.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

public final class Host {

	private static final long STEP_MS = 10;
	/** Android's runtime ("dangerous") permissions among those the app asks for: the user grants them. */
	private static final Set<String> RUNTIME_PERMISSIONS = Set.of(Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE);

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static final List<Launched> activities = new ArrayList<>();
	private static Set<SurfaceView> surfaces = new HashSet<>();

	private Host() {}

	private static final class Launched {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final int requestCode;

		Launched(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	/**
	 * What Android's runtime sets, the device's parts, and the settings that name the content server
	 * (the network block, the static pages and the checkout) pointed at it on this port.
	 */
	public static void prepare(int serverPort) {
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
		AppConfiguration config = App.graph().configurationManager().getConfig();
		String shipped = config.getNetwork().getHost();
		String server = "127.0.0.1:" + serverPort;
		NSDictionary network = new NSDictionary();
		network.put("host", server);
		new PListLoader().loadObjectFromDict(config.getNetwork(), network);
		Constants constants = config.getConstants();
		NSDictionary pages = new NSDictionary();
		pages.put("static_root_path", constants.getStaticRootPath().replace(shipped, server));
		pages.put("forgot_password_path", constants.getForgotPasswordPath().replace(shipped, server));
		pages.put("website_link", constants.getWebsiteLink().replace(shipped, server));
		pages.put("checkout_domain", server);
		new PListLoader().loadObjectFromDict(constants, pages);
		installProviders();
		grantNormalPermissions();
		// The data partition: 4 GB free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1000000, 1000000);
		// The device's media decoder: any stream the app gives MediaPlayer plays, for a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The phone's cameras: the back one, 0, and the front one, 1.
		camera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		// The device's AAC encoder (the others are Robolectric's).
		HostCodecShadow.addAacEncoder();
		services.clear();
		activities.clear();
		surfaces.clear();
	}

	/** The content providers the manifest declares, which Android installs when the process starts. */
	private static void installProviders() {
		try {
			ProviderInfo[] providers = App.getInstance().getPackageManager()
					.getPackageInfo(App.getInstance().getPackageName(), PackageManager.GET_PROVIDERS).providers;
			for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
				Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The permissions the manifest asks for but the runtime ones, which Android grants at install. */
	private static void grantNormalPermissions() {
		try {
			for (String permission : App.getInstance().getPackageManager().getPackageInfo(
					App.getInstance().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
				// Only these four are held back; any other dangerous permission the manifest asks
				// for is granted here at once, whereas Android leaves it to the user.
				if (!RUNTIME_PERMISSIONS.contains(permission)) {
					Shadows.shadowOf(App.getInstance()).grantPermissions(permission);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void camera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Starts the launcher activity, with the deep link as its data when one is given. */
	public static SplashActivity launch(String link) {
		Intent intent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(App.getInstance(), SplashActivity.class);
		if (link != null) {
			intent.setData(Uri.parse(link));
		}
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
		activities.add(new Launched(controller, null, -1));
		controller.setup().windowFocusChanged(true);
		return controller.get();
	}

	/** The activity on top: the last one started that is not finishing. */
	public static Activity current() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).controller.get();
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T current(Class<T> type) {
		Activity activity = current();
		return type.isInstance(activity) ? (T) activity : null;
	}

	/** Runs the app in real time, the clock with it, until the condition holds; false on timeout. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step(STEP_MS);
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			try {
				Thread.sleep(STEP_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Runs the app for this long of its clock, without waiting for it. */
	public static void advance(Duration duration) {
		for (long done = 0; done < duration.toMillis(); done += 100) {
			step(100);
		}
		step(0);
	}

	/** Waits until the app is quiet for a moment: what it has asked for has come and been shown. */
	public static void settle() {
		waitFor(() -> false, 1500);
	}

	private static void step(long ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		boolean changed = true;
		while (changed) {
			changed = startServices() | stopServices() | startActivities() | finishActivities();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		drawFrame();
	}

	/**
	 * Draws the shown windows, as the screen does each frame: scrolls and slides move on in draw.
	 * A shown SurfaceView gets its surface, and a SurfaceView gone from the screen gives it back.
	 */
	private static void drawFrame() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		Set<SurfaceView> shown = new HashSet<>();
		for (View root : windows()) {
			root.draw(canvas);
			surfaceViews(root, shown);
		}
		for (SurfaceView view : surfaces) {
			if (!shown.contains(view)) {
				Shadow.<HostSurfaceViewShadow>extract(view).destroySurface();
			}
		}
		for (SurfaceView view : shown) {
			if (!surfaces.contains(view)) {
				Shadow.<HostSurfaceViewShadow>extract(view).createSurface(view.getWidth(), view.getHeight());
			}
		}
		surfaces = shown;
	}

	private static void surfaceViews(View view, Set<SurfaceView> found) {
		if (view instanceof SurfaceView && view.isShown() && Shadow.extract(view) instanceof HostSurfaceViewShadow) {
			found.add((SurfaceView) view);
		} else if (view instanceof ViewGroup && view.isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaceViews(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** Called when the app binds a service: the service is created, as Android does, for its binder. */
	static void prepareBinding(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(App.getInstance().getPackageName())) {
			return;
		}
		// A start asked for before this binding reaches the service first, as on Android.
		startServices();
		ServiceController<? extends Service> controller = service(component.getClassName(), intent);
		// onBind runs on every binding here, whereas Android calls it once for an intent and hands
		// later clients the same binder.
		IBinder binder = controller.get().onBind(intent);
		Shadows.shadowOf(App.getInstance()).setComponentNameAndServiceForBindService(component, binder);
	}

	/** Robolectric lists a bound intent among the started services; Android starts nothing for it. */
	static void forgetBinding() {
		Shadows.shadowOf(App.getInstance()).getNextStartedService();
	}

	private static ServiceController<? extends Service> service(String className, Intent intent) {
		return services.computeIfAbsent(className, name -> {
			try {
				Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
				return Robolectric.buildService(type, intent).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static boolean startServices() {
		boolean started = false;
		Intent intent;
		while ((intent = Shadows.shadowOf(App.getInstance()).getNextStartedService()) != null) {
			// An intent with no component is skipped silently here, whereas Android throws for an
			// implicit service intent.
			if (intent.getComponent() != null) {
				ServiceController<? extends Service> controller = service(intent.getComponent().getClassName(), intent);
				// The start id passed is the number of services created so far, not a per-service
				// count that rises with each start as on Android, so two starts of one service can
				// carry the same id; the flags are always 0.
				controller.withIntent(intent).startCommand(0, services.size());
				started = true;
			}
		}
		return started;
	}

	/**
	 * A service the app stops is destroyed, as Android does once nothing is bound to it; a later
	 * start creates it anew.
	 */
	private static boolean stopServices() {
		boolean stopped = false;
		Intent intent;
		while ((intent = Shadows.shadowOf(App.getInstance()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = intent.getComponent() == null ? null
					: services.remove(intent.getComponent().getClassName());
			if (controller != null) {
				// The service is destroyed even while still bound, whereas Android keeps a bound
				// service alive until its last client unbinds.
				controller.destroy();
				stopped = true;
			}
		}
		return stopped;
	}

	private static boolean startActivities() {
		boolean started = false;
		Intent intent;
		while ((intent = Shadows.shadowOf(App.getInstance()).getNextStartedActivity()) != null) {
			// Implicit intents and other packages' activities are dropped, whereas Android would
			// resolve them to a matching activity.
			if (intent.getComponent() == null
					|| !intent.getComponent().getPackageName().equals(App.getInstance().getPackageName())) {
				continue;
			}
			// An activity is started for a result by the one on top; Robolectric keeps one queue
			// of such starts for the whole app.
			Activity top = current();
			Activity caller = null;
			int requestCode = -1;
			ShadowActivity.IntentForResult forResult =
					top == null ? null : Shadows.shadowOf(top).getNextStartedActivityForResult();
			if (forResult != null && forResult.intent.filterEquals(intent)) {
				caller = top;
				requestCode = forResult.requestCode;
			}
			if (top != null) {
				// The old top is paused and stopped before the new one is even created; on Android
				// it stops only after the new one has resumed, and not at all behind a translucent
				// one.
				activities.get(indexOf(top)).controller.windowFocusChanged(false).pause().stop();
			}
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// Every start builds a new instance on top, so launch modes and intent flags such
				// as clear-top or single-top, which Android honours, are not applied.
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
				if (caller != null) {
					Shadows.shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
				}
				activities.add(new Launched(controller, caller, requestCode));
				controller.setup().windowFocusChanged(true);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			started = true;
		}
		return started;
	}

	private static boolean finishActivities() {
		boolean finished = false;
		for (Launched launched : new ArrayList<>(activities)) {
			Activity activity = launched.controller.get();
			if (activity.isFinishing() && !activity.isDestroyed()) {
				boolean wasTop = current() == null || indexOf(current()) < activities.indexOf(launched);
				// The finishing activity is destroyed before the one below it resumes, whereas on
				// Android the one below resumes first and the finishing one stops and is destroyed
				// after.
				launched.controller.pause().stop().destroy();
				if (launched.caller != null && launched.requestCode >= 0 && !launched.caller.isDestroyed()) {
					ShadowActivity caller = Shadows.shadowOf(launched.caller);
					ShadowActivity finishing = Shadows.shadowOf(activity);
					caller.receiveResult(launched.controller.getIntent(), finishing.getResultCode(), finishing.getResultIntent());
				}
				Activity top = current();
				if (wasTop && top != null) {
					activities.get(indexOf(top)).controller.restart().resume().windowFocusChanged(true);
				}
				finished = true;
			}
		}
		return finished;
	}

	private static int indexOf(Activity activity) {
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i).controller.get() == activity) {
				return i;
			}
		}
		return -1;
	}

	/** The texts of the visible views on the screen, top window last. */
	public static List<String> screenTexts() {
		List<String> texts = new ArrayList<>();
		for (View root : windows()) {
			collect(root, texts);
		}
		return texts;
	}

	/** The root views of the shown windows, the activity's first and dialogs above it. */
	@SuppressWarnings("unchecked")
	public static List<View> windows() {
		List<View> shown = new ArrayList<>();
		List<View> roots = (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		// One copy, so a window that another thread adds or removes meanwhile does not break the loop.
		for (View root : roots.toArray(new View[0])) {
			if (root != null && root.isShown()) {
				shown.add(root);
			}
		}
		return shown;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
