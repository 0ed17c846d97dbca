/*
 * Checks the rules that the jobs rest on: seeding and updating the database through AreaDBAdapter,
 * how Shared normalises DIP digits and splits the server address, the header built by DIPEncoder,
 * seek outcomes when the local controller socket replies otherwise or not at all, and the refusals
 * of LogIn and ChangePassword. Every test starts with Shared nullified and AppTestBase's UDP
 * socket on port 10001. Tests that need the main screen set the reply or settings before
 * startMain, because the seek and the settings are read while it starts.
 */
package welletor.onshine.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTestBase {

	@Test
	public void firstOpenSeedsAreasAndSettingsOnce() {
		AreaDBAdapter areas = db();
		// The loop reads before its first moveToNext, so the returned cursor already sits on the
		// first area.
		Cursor seeded = areas.getAreasRange("1", "4", false);
		assertEquals(4, seeded.getCount());
		for (int i = 1; i <= 4; i++, seeded.moveToNext()) {
			assertEquals(String.valueOf(i), seeded.getString(seeded.getColumnIndex("AreaCode")));
			assertEquals("On", seeded.getString(seeded.getColumnIndex("LightOnText")));
			assertEquals("Off", seeded.getString(seeded.getColumnIndex("LightOffText")));
		}
		assertEquals("00000", areas.getGeneralSetting("pwd"));
		assertEquals("100000000000", areas.getGeneralSetting("dips_val"));
		assertEquals("1", areas.getGeneralSetting("dip_enc_enabled"));
		assertEquals("1", areas.getGeneralSetting("sound_enable"));
		// The seeded fixed IP is a single space, not an empty string.
		assertEquals(" ", areas.getGeneralSetting("static_ip"));
		// An unknown key reads back as "", not null.
		assertEquals("", areas.getGeneralSetting("no_such_key"));

		assertTrue(areas.updateGeneralSetting("pwd", "4321"));
		assertTrue(areas.updateArea("2", "LightOffText", "Shut"));
		assertTrue(areas.updateArea("3", "Bright"));
		// There is no area 9, so the update reports false.
		assertFalse(areas.updateArea("9", "Bright"));
		// An unknown setting is not created by an update.
		assertFalse(areas.updateGeneralSetting("no_such_key", "1"));
		// A new adapter over the same database still finds four areas, so seeding happens once and
		// the updates persisted.
		AreaDBAdapter reopened = new AreaDBAdapter(RuntimeEnvironment.getApplication()).open();
		assertEquals(4, reopened.getAreasRange("1", "4", false).getCount());
		assertEquals("4321", reopened.getGeneralSetting("pwd"));
		Cursor area2 = reopened.getArea(2);
		assertEquals("Shut", area2.getString(area2.getColumnIndex("LightOffText")));
	}

	@Test
	public void sharedKeepsTwelveDipDigitsAndSplitsTheServerAddress() {
		Shared shared = Shared.getInstance();
		// Null falls back to the seeded default.
		shared.setDIPSwitchValue(null);
		assertEquals("100000000000", shared.getDIPSwitchValue());
		shared.setDIPSwitchValue("101");
		// Fewer than 12 digits are padded with zeros on the left.
		assertEquals("000000000101", shared.getDIPSwitchValue());
		shared.setDIPSwitchValue("1111000011110000");
		// More than 12 digits keep the first 12.
		assertEquals("111100001111", shared.getDIPSwitchValue());
		shared.setDIPSwitchValue("121201");
		// The 2s become 0s before padding: "121201" turns into "101001", then into 000000101001.
		assertEquals("000000101001", shared.getDIPSwitchValue());

		// The leading slash matches the form that InetSocketAddress.toString produces.
		shared.setmStrServerSockAddr("/127.0.0.1:10001");
		assertEquals("127.0.0.1", shared.getServerIP());
		assertEquals("10001", shared.getServerPort());
		shared.setmStrServerSockAddr("127.0.0.1:10001");
		// Without the slash the IP part comes out empty.
		assertEquals("", shared.getServerIP());

		shared.setDIPEncodingEnabled((String) null);
		// A null setting leaves DIP encoding on.
		assertTrue(shared.isDIPEncodingEnabled());
		shared.setDIPEncodingEnabled("0");
		assertFalse(shared.isDIPEncodingEnabled());
	}

	@Test
	public void dipHeaderCarriesTheSwitchNibblesBeforeTheCommand() {
		byte[] message = new DIPEncoder().DIPEncode("area_on 1\r\n", "101001011111");
		assertEquals("101001011111", dipOf(message));
		assertEquals("area_on 1\r\n", textAfterHeader(message));
		// With only 11 digits DIPEncode returns a single byte instead of a header and command.
		assertEquals(1, new DIPEncoder().DIPEncode("area_on 1\r\n", "10100101111").length);
	}

	@Test
	public void seekWithAnotherReplyFindsNoServer() throws Exception {
		// Set before startMain so the first probe already gets this reply.
		seekReply = "NO";
		welleTor main = startMain().get();

		assertFalse(Shared.getInstance().isMbServerFound());
		assertFalse(ShadowToast.showedToast("On Shine server found!!!"));
		AlertDialog details = (AlertDialog) main.onCreateDialog(Keys.ID_DIALOG_IP, null);
		details.show();
		// The details dialog reports that no server was found instead of an address.
		assertEquals("No Light Symphony server found.", shadowOf(details).getMessage().toString());
	}

	@Test
	public void seekWithNoReplyToastsNoServer() throws Exception {
		// With no reply the probe goes unanswered, and startMain's await allows up to 45 s for the
		// splash to go.
		seekReply = null;
		startMain();
		assertTrue(ShadowToast.showedToast("No On Shine server found"));
		assertFalse(Shared.getInstance().isMbServerFound());
	}

	@Test
	public void logInRefusesWrongAndEmptyPinsAndOffersTheChange() {
		LogIn login = Robolectric.buildActivity(LogIn.class).setup().get();
		EditText pin = (EditText) login.findViewById(R.id.edtpin);
		pin.setText("12345");
		login.findViewById(R.id.btnlogin).performClick();
		assertEquals("Invalid Password! Enter a valid Password", ShadowToast.getTextOfLatestToast());
		// A wrong PIN is refused and the field is cleared, so the next click sends an empty PIN.
		assertEquals("", pin.getText().toString());
		login.findViewById(R.id.btnlogin).performClick();
		assertEquals("Enter Password !", ShadowToast.getTextOfLatestToast());
		// Neither attempt opens another screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's negative button opens ChangePassword once the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ChangePassword.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changePinRefusesEachWrongEntry() {
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// Each row holds old PIN, new PIN, confirmation and the toast expected last.
		String[][] entries = {
				{ "", "1234", "1234", "Please Enter Old Password." },
				{ "11111", "1234", "1234", "Your Entered Old Password is Invalid ." },
				{ "00000", "1234", "4321", "New Password And Confirm Password Does Not Match" },
				{ "00000", "123", "123", "Enter 4 to 8 digit Password" },
				{ "00000", "123456789", "123456789", "Enter 4 to 8 digit Password" },
				{ "00000", "", "", "Enter Confirm Password" } };
		for (String[] entry : entries) {
			((EditText) change.findViewById(R.id.edtoldpass)).setText(entry[0]);
			((EditText) change.findViewById(R.id.edtnpass1)).setText(entry[1]);
			((EditText) change.findViewById(R.id.edtnpass2)).setText(entry[2]);
			change.findViewById(R.id.changepin).performClick();
			assertEquals(entry[3], ShadowToast.getTextOfLatestToast());
		}
		// The empty new PIN also shows this toast, though the last toast of that row asks for the
		// confirmation.
		assertTrue(ShadowToast.showedToast("Enter New Password"));
		// After all refusals the seeded PIN is unchanged.
		assertEquals("00000", db().getGeneralSetting("pwd"));
		assertEquals(null, shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void cameraAddressGetsHttpAndNoAddressShowsNoIpPage() throws Exception {
		welleTor main = startMain().get();
		// With no camera address stored the view shows the asset page instead.
		assertEquals("file:///android_asset/noip.html", shadowOf((WebView) main.findViewById(R.id.wvIPCam)).getLastLoadedUrl());
		assertEquals("", main.formatIPCameraAddress(""));
		assertEquals("http://cam.local", main.formatIPCameraAddress("cam.local"));
		// An address that already carries a scheme, in any case, is left as it is.
		assertEquals("HTTPS://cam.local", main.formatIPCameraAddress("HTTPS://cam.local"));
	}

	@Test
	public void commandsGoAsPlainTextWhenDipEncodingIsOff() throws Exception {
		// Set before startMain because the main screen reads this setting while it starts.
		db().updateGeneralSetting("dip_enc_enabled", "0");
		welleTor main = startMain().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		list.getChildAt(2).findViewById(R.id.row_on_btn).performClick();
		// With encoding off the command arrives as bare text, with no four-byte header.
		assertArrayEquals("area_on 3\r\n".getBytes(), send(main));

		shadowOf(main).clickMenuItem(4);
		ShowOptionsActivity show = Robolectric.buildActivity(ShowOptionsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// 0.5 + 1.0 rows moves the speed wheel by one item and keeps 0.5 row in mDragged.
		drag((WheelView) show.findViewById(R.id.speed_wheel), 1.5f);
		assertArrayEquals("show_1_10\r\n".getBytes(), send(show));
	}
}
