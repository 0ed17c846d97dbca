/*
 * Screen for changing the PIN kept under the pwd setting. onCreate reads the stored value once
 * into PinCode; each click compares the trimmed old entry with it, then requires the two trimmed
 * new entries to match and be 4 to 8 characters long before writing the new value through the
 * shared AreaDBAdapter, clearing the fields and opening LogIn.
 */
package welletor.onshine.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ChangePassword extends Activity {
	Button btnchangepass;
	EditText edtopas,edtnpas1,edtnpas2;
	/**
	 * Filled once in onCreate and never refreshed, so a second change in the same activity
	 * instance still checks against the earlier value.
	 */
	String PinCode = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        
        btnchangepass = (Button)findViewById(R.id.changepin);
        edtopas = (EditText)findViewById(R.id.edtoldpass);
        edtnpas1 = (EditText)findViewById(R.id.edtnpass1);
        edtnpas2 = (EditText)findViewById(R.id.edtnpass2);
        
    //    PIN code is stored in the general settings
        PinCode = Shared.getInstance().getAreaDB(this).getGeneralSetting(AreaDBAdapter.SETTING_PASSWORD);
        btnchangepass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String PIN = edtopas.getText().toString().trim();
				if (PIN.length() <1 || PIN.length() == 0) {
					Toast.makeText(ChangePassword.this, "Please Enter Old Password.", Toast.LENGTH_LONG).show();
				} else {
					if (PIN.length()>0 && PIN != null){
						if(PIN.equals(PinCode))
						{
							String npas1 = edtnpas1.getText().toString().trim();
							String npas2 = edtnpas2.getText().toString().trim();
							// Length counts characters, not digits. Example: "1234" twice is
							// saved; "123" twice fails here, passes the next test, and gets the
							// 4-to-8 message.
							if (npas1.equals(npas2) && npas1.length() >= 4 && npas1.length() <= 8) {
								
								Toast.makeText(ChangePassword.this, "Password Changed Successfully", Toast.LENGTH_LONG).show();
								
								// Writes to every settings row keyed pwd.
								Shared.getInstance().getAreaDB(ChangePassword.this).updateGeneralSetting(AreaDBAdapter.SETTING_PASSWORD, npas1);
								edtopas.setText("");
								edtnpas1.setText("");
								edtnpas2.setText("");
								Intent intent = new Intent(ChangePassword.this,LogIn.class);
								startActivity(intent);
							}else if (npas1.length() >= 1 && npas2.length() >= 1) {
								if (!npas1.equals(npas2))
								{
									edtnpas1.setText("");
									edtnpas2.setText("");
									Toast.makeText(ChangePassword.this, "New Password And Confirm Password Does Not Match", Toast.LENGTH_LONG).show();
								}
								else
								{
									Toast.makeText(ChangePassword.this, "Enter 4 to 8 digit Password", Toast.LENGTH_LONG).show();
									edtnpas1.setText("");
									edtnpas2.setText("");
								}
						} 
							else {
								if (npas1.length() < 1) {
									Toast.makeText(ChangePassword.this, "Enter New Password", Toast.LENGTH_LONG).show();
								}
								if (npas2.length() < 1) {
									Toast.makeText(ChangePassword.this, "Enter Confirm Password", Toast.LENGTH_LONG).show();
								}
						}
						} else {
							edtopas.setText("");
							edtnpas1.setText("");
							edtnpas2.setText("");
							Toast.makeText(getApplicationContext(), "Your Entered Old Password is Invalid .", Toast.LENGTH_LONG).show();
						}
					}
				}	
			}
		});
        
        
	}
}
