package welletor.onshine.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** One test a job, J1 to J11 of the notes, through the app's own classes. */
public class JobsTest extends AppTestBase {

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
		LogIn again = Robolectric.buildActivity(LogIn.class, launch).setup().get();
		assertEquals("00000", ((EditText) again.findViewById(R.id.edtpin)).getText().toString());

		welleTor main = startMain().get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		await(() -> list.getChildCount() == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals("On", ((Button) list.getChildAt(i).findViewById(R.id.row_on_btn)).getText().toString());
			assertEquals("Off", ((Button) list.getChildAt(i).findViewById(R.id.row_off_btn)).getText().toString());
		}
	}
}
