/*
 * Shows the light-on and light-off values for one area, passed in through intent extras, and lets
 * the user edit them. When the activity finishes it hands the edited values back to the caller.
 * Areas numbered 4 or higher hide the light-off field and its label.
 */
package welletor.onshine.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class SettingsActivity extends Activity {
	
	EditText LightOn;
	EditText LightOff;
	private String mAreaID;
	private String mLightOn;
	private String mLightOff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here, such as a null extras bundle or a non-numeric AREA_ID, is logged and
		// the screen stays as far as setup had got.
		try {
			setContentView(R.layout.area_control_layout);
			Bundle extras = getIntent().getExtras(); 
			mAreaID = extras.getString("AREA_ID");
			TextView tvAreaName = (TextView)findViewById(R.id.tvAreaName);
			tvAreaName.setText("Row # " + mAreaID);
			LightOn = (EditText)findViewById(R.id.light_on);
			LightOff = (EditText)findViewById(R.id.light_off);
			LightOn.setText(extras.getString("lighton"));
			LightOff.setText(extras.getString("lightoff"));
			if (Integer.parseInt(mAreaID) >= 4) {
				LightOff.setVisibility(View.GONE);
				((TextView)findViewById(R.id.textView2)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Log.e("iRemote", e.getMessage() + "");
		}

	}
	
	@Override public void finish() {
		
		try {
			// If onCreate failed before the fields were found, this logs the error and the result
			// carries null values.
			mLightOn = LightOn.getText().toString();
			mLightOff = LightOff.getText().toString();
		} catch (Exception e) {
			Log.e("iRemote", e.getMessage());
		}
		
		// The result uses the same keys as the incoming extras, so the caller reads "AREA_ID",
		// "lighton" and "lightoff" back under RESULT_CANCELED, with the shared general-settings
		// flag set to true first.
		Intent data = new Intent(SettingsActivity.this, SettingsActivity.class);
	    data.putExtra("AREA_ID", mAreaID);
	    data.putExtra("lighton", mLightOn);
	    data.putExtra("lightoff", mLightOff);
	    Shared.getInstance().setGeneralSettingsRet(true);
		setResult(RESULT_CANCELED, data); 
	    super.finish();
	}
}
