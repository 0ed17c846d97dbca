package welletor.onshine.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** One test a job, through the app's own classes. */
public class JobsTest extends AppTestBase {

	/**
	 * "00000" is the PIN that the first database open seeds.
	 */
	@Test
	public void logInWithDefaultPinOpensTheAreaList() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("welletor.onshine.com");
		LogIn login = Robolectric.buildActivity(LogIn.class, launch).setup().get();
		((EditText) login.findViewById(R.id.edtpin)).setText("00000");
		((CheckBox) login.findViewById(R.id.checkPassword)).setChecked(true);
		login.findViewById(R.id.btnlogin).performClick();

		Intent opened = shadowOf(login).getNextStartedActivity();
		assertEquals(welleTor.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", db().getGeneralSetting("check"));
		// A second LogIn built from the same launch intent shows that the stored PIN is read back
		// into the field.
		LogIn again = Robolectric.buildActivity(LogIn.class, launch).setup().get();
		assertEquals("00000", ((EditText) again.findViewById(R.id.edtpin)).getText().toString());

		// The main screen is started through startMain rather than the opened intent, so the fixed
		// IP is in place before the seek.
		welleTor main = startMain().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		// The list fills asynchronously; four rows match the four seeded areas.
		await(() -> list.getChildCount() == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("On", ((Button) list.getChildAt(i).findViewById(R.id.row_on_btn)).getText().toString());
			assertEquals("Off", ((Button) list.getChildAt(i).findViewById(R.id.row_off_btn)).getText().toString());
		}
	}

	@Test
	public void changePinStoresTheNewPinAndOpensLogIn() {
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		((EditText) change.findViewById(R.id.edtoldpass)).setText("00000");
		((EditText) change.findViewById(R.id.edtnpass1)).setText("1234");
		((EditText) change.findViewById(R.id.edtnpass2)).setText("1234");
		change.findViewById(R.id.changepin).performClick();

		assertEquals("1234", db().getGeneralSetting("pwd"));
		assertEquals(LogIn.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Password Changed Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void seekFindsTheServerOnTheFixedIp() throws Exception {
		welleTor main = startMain().get();

		assertTrue(ShadowToast.showedToast("On Shine server found!!!"));
		assertEquals("127.0.0.1", Shared.getInstance().getServerIP());
		assertEquals("10001", Shared.getInstance().getServerPort());
		// startMain returns once the splash has gone, by which time exactly one probe has been
		// answered.
		assertEquals(1, probes.get());
		// Menu item 3 leads to a second probe and a found server, which the await waits for.
		shadowOf(main).clickMenuItem(3);
		await(() -> probes.get() == 2 && Shared.getInstance().isMbServerFound());
	}

	@Test
	public void offButtonSendsTheDipEncodedCommandWithAClick() throws Exception {
		welleTor main = startMain().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		// Child 1 is the second row, so the command names area 2.
		list.getChildAt(1).findViewById(R.id.row_off_btn).performClick();

		byte[] message = send(main);
		// "100000000000" is the seeded dips_val.
		assertEquals("100000000000", dipOf(message));
		assertEquals("area_off 2\r\n", textAfterHeader(message));
		// The off sound plays because sound_enable is seeded as "1".
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(main.offSoundPlayer).getState());
	}

	@Test
	public void longPressRelabelsTheAreaButtons() throws Exception {
		welleTor main = startMain().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		// A long press on the first row's button opens SettingsActivity for area 1.
		list.getChildAt(0).findViewById(R.id.row_on_btn).performLongClick();

		Intent edit = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, edit).setup().get();
		((EditText) settings.findViewById(R.id.light_on)).setText("Up");
		((EditText) settings.findViewById(R.id.light_off)).setText("Down");
		settings.finish();
		// The settings result is handed back to the main screen by hand, so its refresh of the
		// list can be observed.
		shadowOf(main).receiveResult(edit, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

		await(() -> list.getChildCount() == 4);
		assertEquals("Up", ((Button) list.getChildAt(0).findViewById(R.id.row_on_btn)).getText().toString());
		assertEquals("Down", ((Button) list.getChildAt(0).findViewById(R.id.row_off_btn)).getText().toString());

		list.getChildAt(3).findViewById(R.id.row_on_btn).performLongClick();
		Activity area4 = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// For area 4 the settings screen hides the off-label field and keeps only the on label.
		assertEquals(View.GONE, area4.findViewById(R.id.light_off).getVisibility());
		assertEquals(View.VISIBLE, area4.findViewById(R.id.light_on).getVisibility());
	}

	@Test
	public void generalSettingsAreStoredAndANewFixedIpIsSought() throws Exception {
		ActivityController<welleTor> main = startMain();
		db().updateGeneralSetting("static_ip", "");
		Shared.getInstance().setFixedIP("");
		shadowOf(main.get()).clickMenuItem(1);
		ActivityController<GeneralSettings> settings = Robolectric.buildActivity(GeneralSettings.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		GeneralSettings screen = settings.get();
		// The main screen is paused while the settings screen is in front and resumed after it
		// closes, as in normal use.
		main.pause();
		((EditText) screen.findViewById(R.id.editFixedIP)).setText("127.0.0.1");
		((CheckBox) screen.findViewById(R.id.chbSound)).setChecked(false);
		((EditText) screen.findViewById(R.id.IPCameraAddr)).setText("cam.local");
		((EditText) screen.findViewById(R.id.edtUserName)).setText("admin");
		((EditText) screen.findViewById(R.id.edtPassword)).setText("secret");
		((EditText) screen.findViewById(R.id.edtDIP2)).setText("011");
		((CheckBox) screen.findViewById(R.id.chbDIP)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.checkLine4)).setChecked(false);
		// The values are checked as stored only after back is pressed and the screen finishes.
		screen.onBackPressed();
		screen.finish();
		main.resume();

		assertEquals("127.0.0.1", db().getGeneralSetting("static_ip"));
		assertEquals("0", db().getGeneralSetting("sound_enable"));
		assertEquals("cam.local", db().getGeneralSetting("ipcam_url"));
		assertEquals("admin", db().getGeneralSetting("ip_user_name"));
		assertEquals("secret", db().getGeneralSetting("ip_password"));
		// The three DIP2 digits replace digits 4 to 6 of the default: 100 + 011 + 000000 gives
		// 100011000000.
		assertEquals("100011000000", db().getGeneralSetting("dips_val"));
		assertEquals("0", db().getGeneralSetting("dip_enc_enabled"));
		assertEquals("0", db().getGeneralSetting("area4"));
		assertTrue(ShadowToast.showedToast("Started seeking server."));
		await(() -> probes.get() == 2 && Shared.getInstance().isMbServerFound());
		ListView list = (ListView) main.get().findViewById(R.id.listView);
		await(() -> list.getChildCount() == 4);
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.row_on_btn).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.row_off_btn).getVisibility());

		// The settings screen restored alone in a new process, before the main screen fills Shared.
		Shared.nullify();
		GeneralSettings restored = Robolectric.buildActivity(GeneralSettings.class).setup().get();
		assertTrue(((CheckBox) restored.findViewById(R.id.checkLine1)).isChecked());
		restored.onBackPressed();
		restored.finish();
		assertEquals("1", db().getGeneralSetting("area1"));
		// Backing out of the restored screen leaves area1 at "1" and area4 at "0", so it does not
		// overwrite the stored lines.
		assertEquals("0", db().getGeneralSetting("area4"));
	}

	@Test
	public void cameraViewLoadsTheAddressAndAnswersAuthAndErrors() throws Exception {
		// The camera settings are stored before startMain because welleTor reads them while it
		// starts.
		db().updateGeneralSetting("ipcam_url", "cam.local:8080");
		db().updateGeneralSetting("ip_user_name", "admin");
		db().updateGeneralSetting("ip_password", "secret");
		WebView camera = (WebView) startMain().get().findViewById(R.id.wvIPCam);
		assertEquals("http://cam.local:8080", shadowOf(camera).getLastLoadedUrl());

		WebViewClient client = shadowOf(camera).getWebViewClient();
		String[] answer = new String[2];
		// This handler only records the credentials the client answers with.
		client.onReceivedHttpAuthRequest(camera, new HttpAuthHandler() {
			@Override
			public void proceed(String username, String password) {
				answer[0] = username;
				answer[1] = password;
			}
		}, "cam.local", "realm");
		assertEquals("admin", answer[0]);
		assertEquals("secret", answer[1]);

		client.onReceivedError(camera, -2, "unreachable", "http://cam.local:8080");
		// After a load error the view shows an inline page whose image path resolves against the
		// app's asset folder.
		assertEquals("file:///android_asset/", shadowOf(camera).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(camera).getLastLoadDataWithBaseURL().data.contains("imgs/cam_b.png"));
	}

	@Test
	public void cameraSizeTogglesFullScreen() throws Exception {
		welleTor main = startMain().get();
		View list = main.findViewById(R.id.listView);
		ViewGroup.LayoutParams camera = main.findViewById(R.id.wvIPCam).getLayoutParams();
		// The sound players are captured before the toggle because the toggle replaces them.
		MediaPlayer[] sounds = { main.onSoundPlayer, main.offSoundPlayer };
		shadowOf(main).clickMenuItem(2);
		assertEquals(View.GONE, list.getVisibility());
		RelativeLayout.LayoutParams full = (RelativeLayout.LayoutParams) main.findViewById(R.id.RLwv).getLayoutParams();
		// In full screen the list is gone and the camera's container fills the height.
		assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, full.height);
		for (MediaPlayer replaced : sounds) {
			// Each old player has been released, which ShadowMediaPlayer reports as END.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
		}
		shadowOf(main).clickMenuItem(2);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Toggling back restores the very same layout params object on the camera view.
		assertSame(camera, main.findViewById(R.id.wvIPCam).getLayoutParams());
	}

	@Test
	public void lightShowSendsTheColourAndSpeedChosenOnTheWheel() throws Exception {
		welleTor main = startMain().get();
		// Menu item 4 opens ShowOptionsActivity.
		shadowOf(main).clickMenuItem(4);
		ShowOptionsActivity show = Robolectric.buildActivity(ShowOptionsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		WheelView colours = (WheelView) show.findViewById(R.id.color_wheel);
		List<ShadowMediaPlayer> clicks = new ArrayList<ShadowMediaPlayer>();
		// Records every player created from here on, which are the click sounds of the wheel.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> clicks.add(shadow));
		// Traced through WheelView: the first move drags 0.5 row and passes the slop, the second
		// adds 2 rows, so the colour advances 2 items and 0.5 row stays in mDragged.
		drag(colours, 2.5f);
		// A second of looper time lets the click players finish and be released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(clicks.isEmpty());
		for (ShadowMediaPlayer click : clicks) {
			assertEquals(ShadowMediaPlayer.State.END, click.getState());
		}

		assertEquals("Warm", colours.getCurrentItemText());
		byte[] message = send(show);
		assertEquals("100000000000", dipOf(message));
		assertEquals("show_3_05\r\n", textAfterHeader(message));
		// The speed and colour buttons only toast their titles.
		show.findViewById(R.id.btn_show_speed).performClick();
		assertEquals("SHOW SPEED", ShadowToast.getTextOfLatestToast());
		show.findViewById(R.id.btn_color).performClick();
		assertEquals("SHOW COLOUR", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDetailsShowTheFoundServer() throws Exception {
		welleTor main = startMain().get();
		shadowOf(main).clickMenuItem(5);
		// Menu item 5 asks for the server details dialog.
		assertEquals(Keys.ID_DIALOG_IP, (int) shadowOf(main).getLastShownDialogId());
		// Robolectric's showDialog calls only onCreateDialog(int), so the dialog is built here.
		main.onCreateDialog(Keys.ID_DIALOG_IP, null).show();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Only the start of the message is fixed; the test prints the whole message if it fails.
		assertTrue(message, message.startsWith("Server IP: 127.0.0.1\nServer Port: 10001\n"));
	}

	@Test
	public void backLeavesToTheHomeScreen() throws Exception {
		// Both the log-in screen and the main screen are checked the same way.
		Activity[] screens = { Robolectric.buildActivity(LogIn.class).setup().get(), startMain().get() };
		for (Activity screen : screens) {
			screen.onBackPressed();
			assertTrue(screen.isFinishing());
			// Back finishes the screen and starts the home screen in its place.
			Intent home = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_MAIN, home.getAction());
			assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		}
	}
}
