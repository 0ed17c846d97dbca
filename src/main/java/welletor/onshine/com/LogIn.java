/*
 * PIN entry screen that reads the stored PIN and remember flag from the area database and
 * pre-fills the field when remembering is on. While the PIN still equals the default literal, it
 * shows a dialog that cannot be cancelled. A matching PIN saves the remember flag, opens the main
 * welleTor activity and closes this one. The change button opens ChangePassword, and Back goes to
 * the home screen.
 */
package welletor.onshine.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class LogIn extends Activity {
	
	Button btnlogin,btnChangePin;
	EditText logpin;
	CheckBox chkRemember;
	/**
	 * Loaded once in onCreate; a PIN changed elsewhere is not seen until the activity is created
	 * again.
	 */
	String PinCode="";
	String IsCheck="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.login); 
		
	    logpin=(EditText)findViewById(R.id.edtpin);
	    chkRemember=(CheckBox)findViewById(R.id.checkPassword);
	    btnlogin=(Button)findViewById(R.id.btnlogin);
	    btnChangePin=(Button)findViewById(R.id.btnchangepin);
	    
	    PinCode=Shared.getInstance().getAreaDB(this).getGeneralSetting("pwd");
	    IsCheck=Shared.getInstance().getAreaDB(this).getGeneralSetting("check");
	    
	    // Only the exact value "1" ticks the box and fills in the stored PIN.
	    if (IsCheck.equals("1")) {
	    	chkRemember.setChecked(true);
	    	logpin.setText(PinCode);
		}
	    
	    if (PinCode.equals("00000")) {
	    	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    	dialog.setIcon(R.drawable.lock);
	    	dialog.setTitle("Please Change Your Password.");
	    	dialog.setMessage("Default Password is 00000 Please Change immediately.");
	    	dialog.setPositiveButton("Not Now",
	    			new DialogInterface.OnClickListener() {
	    	            @Override
	    	            public void onClick(DialogInterface dialog, int which) {
	    	                
	    	            }
	    	        });
	    	dialog.setNegativeButton("Change", new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int whichButton) {
	    	        
	    	    	Intent intent=new Intent(LogIn.this, ChangePassword.class);
	    	    	startActivity(intent);
	    	    }
	    	});
	    	AlertDialog alert = dialog.create();
	    	alert.show();
	    	// Once set, back presses and outside touches cannot dismiss the dialog, so the user
	    	// must pick one of its two buttons.
	    	alert.setCancelable(false);
		}
	    
	    btnlogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String Login=logpin.getText().toString().trim();
				// Input is trimmed before the exact comparison; a wrong non-empty entry clears the
				// field, and an empty one only prompts.
				if (Login.equals(PinCode)) {
					// The remember flag is rewritten on every successful login, so unticking the
					// box turns pre-filling off next time.
					if (chkRemember.isChecked()) {
						IsCheck="1";
						Shared.getInstance().getAreaDB(LogIn.this).updateGeneralSetting("check", IsCheck);
					}else {
						IsCheck="0";
						Shared.getInstance().getAreaDB(LogIn.this).updateGeneralSetting("check", IsCheck);
						
					}
					Intent intent=new Intent(LogIn.this,welleTor.class);
					startActivity(intent);
					Toast.makeText(LogIn.this, "Welcome! Acme Lighting Inc." , Toast.LENGTH_SHORT).show();
					finish();
				}else if(Login.length()>0){
				
					logpin.setText("");
				Toast.makeText(LogIn.this, "Invalid Password! Enter a valid Password", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(LogIn.this, "Enter Password !", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    btnChangePin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(LogIn.this, ChangePassword.class);
    	    	startActivity(intent);
			}
		});
	}

	/**
	 * Finishes this activity and starts the home screen in a new task, which sends the app to the
	 * background.
	 */
	public void AppExit() {
	    finish();
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
	
	@Override
	    public void onBackPressed() {

	    // Back never returns to an earlier screen; it goes home through AppExit.
	    AppExit();
	    super.onBackPressed();
	}

}
