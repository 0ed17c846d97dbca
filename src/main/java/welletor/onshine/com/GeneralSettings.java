/*
 * Settings screen that loads values from the Shared singleton and the area database into its
 * widgets on create and writes them back when it closes. onCreate fills the fixed IP, credentials,
 * sound and camera fields and splits the stored 12-character DIP value into four boxes. It also
 * ticks the area checkboxes whose stored value is "1". finish() saves the fields, requests a
 * server search only if the fixed IP text changed, and flags that settings were returned.
 * onBackPressed first saves the four area flags, then the default back handling ends in finish().
 */
package welletor.onshine.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

public class GeneralSettings extends Activity implements OnClickListener{
	EditText edtDIP1 , edtDIP2 , edtDIP3 , edtDIP4 , edtUsername , edtPassword;
	/**
	 * Trimmed fixed-IP text as shown after onCreate; finish compares against it to detect an edit.
	 */
	private String mStaticIPOnArrival;
	private CheckBox CheckLine1 , CheckLine2 , CheckLine3, CheckLine4; 
	/**
	 * Raw stored area flags; only the exact value "1" ticks a box.
	 */
	String Line1="", Line2="", Line3="", Line4="";
	
	private Shared mShared = Shared.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Any exception during setup is shown as a long toast instead of ending the activity.
        try {
        	setContentView(R.layout.general_settings); 
            
        	// The server label is updated only once a server has been found; otherwise the
        	// layout's own text stays.
        	if (mShared.isMbServerFound())
        		((TextView) findViewById(R.id.tvServerIP)).setText(String.format(Keys.KEY_CURRENT_SERVER, mShared.getServerIP()));

            // A fixed IP held in Shared wins; the database copy is shown only when the Shared one
            // is empty.
            if (mShared.getFixedIP().length() > 0)
            	((EditText)findViewById(R.id.editFixedIP)).setText(mShared.getFixedIP());
            else if (mShared.getDBFixedIP().length() > 0) ((EditText)findViewById(R.id.editFixedIP)).setText(mShared.getDBFixedIP());
            
            edtDIP1=(EditText)findViewById(R.id.edtDIP1);
            edtDIP2=(EditText)findViewById(R.id.edtDIP2);
            edtDIP3=(EditText)findViewById(R.id.edtDIP3);
            edtDIP4=(EditText)findViewById(R.id.edtDIP4);
            edtUsername=(EditText)findViewById(R.id.edtUserName);
            edtPassword=(EditText)findViewById(R.id.edtPassword);
            

	        String Username=Shared.getInstance().getAreaDB(this).getGeneralSetting("ip_user_name");
	        edtUsername.setText(Username);
	        
	        String Password=Shared.getInstance().getAreaDB(this).getGeneralSetting("ip_password");
	        edtPassword.setText(Password);
            
            // Pressing Next or Enter in the first DIP box moves focus to the second; returning
            // false leaves the event unconsumed for default handling.
            edtDIP1.setOnEditorActionListener(new OnEditorActionListener() {
        		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
        			if ((actionId == EditorInfo.IME_NULL)
        				   || (actionId == EditorInfo.IME_ACTION_NEXT)){
        				edtDIP2.requestFocus();
        					
        			}
        			return false;
        		};
        	});
            
            // Read after the field was filled above, so it holds the value the user started from.
            mStaticIPOnArrival = ((EditText)findViewById(R.id.editFixedIP)).getText().toString().trim();
            
            ((CheckBox) findViewById(R.id.chbSound)).setChecked(mShared.isSoundsEnabled());
            ((EditText) findViewById(R.id.IPCameraAddr)).setText(mShared.getIPCameraAddress());
            ((EditText) findViewById(R.id.edtDIP1)).setText(mShared.getDIPSwitchValue().substring(0,3));
            ((EditText) findViewById(R.id.edtDIP2)).setText(mShared.getDIPSwitchValue().substring(3,6));
            ((EditText) findViewById(R.id.edtDIP3)).setText(mShared.getDIPSwitchValue().substring(6,9));
            ((EditText) findViewById(R.id.edtDIP4)).setText(mShared.getDIPSwitchValue().substring(9,12));
            ((CheckBox) findViewById(R.id.chbDIP)).setChecked(mShared.isDIPEncodingEnabled());
            
            CheckLine1=(CheckBox)findViewById(R.id.checkLine1);
            CheckLine2=(CheckBox)findViewById(R.id.checkLine2);
            CheckLine3=(CheckBox)findViewById(R.id.checkLine3);
            CheckLine4=(CheckBox)findViewById(R.id.checkLine4);
            
            Line1=Shared.getInstance().getAreaDB(this).getGeneralSetting("area1");
            Line2=Shared.getInstance().getAreaDB(this).getGeneralSetting("area2");
            Line3=Shared.getInstance().getAreaDB(this).getGeneralSetting("area3");
            Line4=Shared.getInstance().getAreaDB(this).getGeneralSetting("area4");
            
            if (Line1.equals("1")) {
				CheckLine1.setChecked(true);
			}
            if (Line2.equals("1")) {
				CheckLine2.setChecked(true);
			}if (Line3.equals("1")) {
				CheckLine3.setChecked(true);
			}if (Line4.equals("1")) {
				CheckLine4.setChecked(true);
			}
           

		} catch (Exception excp) {
			Toast.makeText(this, excp.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void finish() {

		Shared objShared = Shared.getInstance();
				
		// Both sides are trimmed before comparing; a changed IP is stored and triggers a new
		// server search, while an unchanged one leaves the search flag as it was.
		if ((((EditText)findViewById(R.id.editFixedIP)).getText().toString().trim())
				.compareTo(mStaticIPOnArrival.trim()) != 0) {
			objShared.setSeekServerNeeded(true);
			objShared.setFixedIP(((EditText)findViewById(R.id.editFixedIP)).getText().toString().trim());
		}

        objShared.setSoundsEnabled(((CheckBox) findViewById(R.id.chbSound)).isChecked());
        objShared.setIPCameraAddress(((EditText) findViewById(R.id.IPCameraAddr)).getText().toString().trim());
	    
        Shared.getInstance().getAreaDB(this).updateGeneralSetting("ip_user_name", edtUsername.getText().toString().trim());
        Shared.getInstance().getAreaDB(this).updateGeneralSetting("ip_password", edtPassword.getText().toString().trim());
        
        // The four boxes are trimmed and joined back into one string; boxes holding fewer than 3
        // characters give a value shorter than 12, for which DIPEncode returns its single-byte
        // result.
        objShared.setDIPSwitchValue(new StringBuilder()
          .append(((EditText) findViewById(R.id.edtDIP1)).getText().toString().trim())
          .append(((EditText) findViewById(R.id.edtDIP2)).getText().toString().trim())
          .append(((EditText) findViewById(R.id.edtDIP3)).getText().toString().trim())
          .append(((EditText) findViewById(R.id.edtDIP4)).getText().toString().trim())
          .toString());
        objShared.setDIPEncodingEnabled(((CheckBox) findViewById(R.id.chbDIP)).isChecked());

        // Tells the caller through Shared that settings were saved on the way out.
        objShared.setGeneralSettingsRet(true);
		super.finish();
	}

	@Override
	public void onClick(View v) {
	}
	/**
	 * Area flags are saved only on this path, as "1" when ticked and "0" otherwise, before the
	 * default back handling calls finish() for the remaining settings.
	 */
	@Override
	 public void onBackPressed() {
		
		if(CheckLine1.isChecked())
 	    {
			Shared.getInstance().getAreaDB(this).updateGeneralSetting("area1", "1");
 	    }
		else
		{
			Shared.getInstance().getAreaDB(this).updateGeneralSetting("area1", "0");
			
		}
		if (CheckLine2.isChecked())
		{
		   Shared.getInstance().getAreaDB(this).updateGeneralSetting("area2", "1");
		}
		else
		{
		Shared.getInstance().getAreaDB(this).updateGeneralSetting("area2", "0");
		}
		if (CheckLine3.isChecked())
		{
		   Shared.getInstance().getAreaDB(this).updateGeneralSetting("area3", "1");
		}
		else
		{
	    Shared.getInstance().getAreaDB(this).updateGeneralSetting("area3", "0");
		}
		if (CheckLine4.isChecked())
		{
		   Shared.getInstance().getAreaDB(this).updateGeneralSetting("area4", "1");
		}
		else
		{
		Shared.getInstance().getAreaDB(this).updateGeneralSetting("area4", "0");
		}
		super.onBackPressed();
		 
	 }

}
