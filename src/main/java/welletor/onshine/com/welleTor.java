/*
 * Shows a splash view, then a list of areas whose on and off buttons send command strings to a
 * background service, next to a web view that loads a camera page. setupActualLayout loads
 * settings from a database adapter into a shared singleton, rebuilds the list, sound players and
 * web view, and is run again after settings change. onResume writes the shared values back to the
 * database when the shared state marks a return from the settings screen. A timer task searches
 * for a server while none is marked found, then flips from the splash view to the main view on the
 * UI thread. Menu items open settings screens, toggle a full-screen camera, restart the search or
 * show server details.
 */
package welletor.onshine.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class welleTor extends Activity  {
	
	/**
	 * A cancelled java.util.Timer cannot schedule again, so each restart of the search builds a
	 * new Timer here rather than reusing this one.
	 */
	private Timer mTimerSeek;
	/**
	 * A TimerTask can be scheduled only once, so a new SeekTask is made for every new timer.
	 */
	private SeekTask mSeekTask;	
	private View mRowClicked;
	public RelativeLayout mSeeker;
	/**
	 * True from the moment the seek dialog is built until it is dismissed.
	 */
	public boolean mSeekShowed;

	Button camera;
	private TextView mTxtv;

	ViewFlipper mViewFlipper;
	/**
	 * Set in onCreate and cleared by SeekTask once a server search call returns without throwing.
	 */
	public boolean mDoSplashScreen;
	/**
	 * Both players are prepared in setupActualLayout and started on button clicks only while
	 * sounds are enabled in the shared state.
	 */
	MediaPlayer onSoundPlayer;
	MediaPlayer offSoundPlayer;
	/**
	 * Refreshed from the settings area1 to area4 each time a row is built; the value "1" picks a
	 * layout with buttons for that row.
	 */
	String Line1 = "";
	String Line2= "";
	String Line3= "";
	String Line4= "";
	
	private AreaDBAdapter mAreaDB;
	
	/**
	 * Holds the areas in list order, so a list position is turned into an area by moving this
	 * cursor to it.
	 */
	private Cursor mAreaCursor;

	/**
	 * Layout params saved before the camera goes full screen and restored when the list is shown
	 * again; null until the first toggle.
	 */
	RelativeLayout.LayoutParams mLPRLwv = null;
	RelativeLayout.LayoutParams mLPwv = null;

	DIPEncoder mDIPEncoder = new DIPEncoder(); 

	private Shared mShared = Shared.getInstance();
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below.
        setContentView(R.layout.main);
        ((TextView)findViewById(R.id.tvtop)).setVisibility(View.INVISIBLE);
        
        // Left null so setupActualLayout opens a fresh database adapter.
        mAreaDB = null;
        
        setupActualLayout();
        
        mViewFlipper = (ViewFlipper) findViewById(R.id.flipv);
        // The flipper is advanced once here; SeekTask advances it again only while the current
        // child is rlSplash.
        mViewFlipper.showNext();

        mDoSplashScreen = true;

        mTimerSeek = new Timer();
        mSeekTask = new SeekTask();
        // The first search runs 500 ms after creation, on the timer's own thread.
        mTimerSeek.schedule(mSeekTask, 500);
    }
    
	/**
	 * Rebuilds the list, sound players, settings copy and camera view. Called again after area
	 * edits, settings changes and menu actions. If reading settings throws, the method returns
	 * before the web view is set up.
	 */
	private void setupActualLayout() {
		
		Log.i("Info", "setupActualLayout()");
		
		ListView list = (ListView)findViewById(R.id.listView);

        try
        {
        	// Open a new DB connection
        	if (mAreaDB == null)
        	{
        		Log.i("Info", "mAreaDB == null");
              	mAreaDB = new AreaDBAdapter(this);
                mAreaDB.open();
        	}
                
        	// The adapter is given no items; its count and rows come from the database through
        	// getCount and getView.
        	list.setAdapter(new CustomAdapter(this, -1));
        	
        	AssetFileDescriptor afdOnSound = getAssets().openFd("switch_1_Encoded.mp3");
            // The players of an earlier setup are released before they are replaced.
            if (onSoundPlayer != null)
            	onSoundPlayer.release();
            onSoundPlayer = new MediaPlayer();
            onSoundPlayer.setVolume(1.0f, 1.0f);
            // The offset and length select this asset's bytes within the descriptor returned by
            // openFd.
            onSoundPlayer.setDataSource(afdOnSound.getFileDescriptor(),afdOnSound.getStartOffset() ,afdOnSound.getLength());
            // MediaPlayer allows the caller to close the descriptor as soon as setDataSource
            // returns.
            afdOnSound.close();
            // Preparing synchronously here lets the click handlers call start() directly.
            onSoundPlayer.prepare();
    
            AssetFileDescriptor afdOffSound = getAssets().openFd("switch_3_Encoded.mp3");
            if (offSoundPlayer != null)
            	offSoundPlayer.release();
            offSoundPlayer = new MediaPlayer();
            offSoundPlayer.setVolume(1.0f, 1.0f);
            offSoundPlayer.setDataSource(afdOffSound.getFileDescriptor(),afdOffSound.getStartOffset() ,afdOffSound.getLength());
            afdOffSound.close();
            offSoundPlayer.prepare();
        
        } catch (IOException e) {
				// An IOException skips the rest of the sound setup, but the method goes on to load
				// settings and the camera view.
				e.printStackTrace();
		}
		     
        
		// Returns the object kept across a configuration change; if it records a connection, the
		// server is marked found so SeekTask skips searching.
		ISymphonyState lastState = (ISymphonyState)getLastNonConfigurationInstance();
        if (lastState != null && lastState.mConnected) {

        	Shared.getInstance().setMbServerFound(true);
        	Shared.getInstance().setmStrServerSockAddr(lastState.mServerSockAddress);
        }	

        // Get the selected areas
        try {

        	// The trimmed static IP is stored both as the database value and as the current fixed
        	// IP.
        	mShared.setDBFixedIP(mAreaDB.getGeneralSetting("static_ip").trim());
        	mShared.setFixedIP( mShared.getDBFixedIP());

        	// The stored visible areas are loaded only when the shared value is empty, so a value
        	// already set in memory wins.
        	if (mShared.getAreasVisible().length() <= 0) 
        	mShared.setAreasVisible(mAreaDB.getGeneralSetting("visible_areas"));

        	String strShowVisible =  mAreaDB.getGeneralSetting("show_visible");
        	// Only the exact text "1", after trimming, enables the flag; any other text, including
        	// empty, disables it.
        	mShared.setShowVisible(strShowVisible.trim().compareTo("1") == 0);

        	// Each call replaces the cursor; startManagingCursor ties the new one to the activity
        	// lifecycle.
        	mAreaCursor = mAreaDB.getAreasRange(
        			"1", 
        			mShared.getAreasVisible(), false);


        	if (mAreaCursor!= null)
        	{
        		startManagingCursor(mAreaCursor);
        	}

        	String strSoundsEnabled =  mAreaDB.getGeneralSetting("sound_enable");
        	mShared.setSoundsEnabled(strSoundsEnabled.trim().compareTo("1") == 0);

        	mShared.setIPCameraAddress(mAreaDB.getGeneralSetting("ipcam_url"));
        	mShared.setIPCameraPort(mAreaDB.getGeneralSetting("ipcam_port"));
        	mShared.setDIPSwitchValue(mAreaDB.getGeneralSetting("dips_val"));
        	mShared.setDIPEncodingEnabled(mAreaDB.getGeneralSetting("dip_enc_enabled"));
        }
        catch(Exception e) {
        	Log.e("DBEXCEPTION", e.getMessage());
        	// Returning here leaves the web view and mRowClicked as they were.
        	return;
        }

        try
        {
        	WebView wvConfigration = (WebView)findViewById(R.id.wvIPCam);
        	String strIPCamURL = formatIPCameraAddress(mAreaDB.getGeneralSetting("ipcam_url"));
        	wvConfigration.setPadding(0, 0, 0, 0);
        	// A scale of 0 lets the WebView use its default scale.
        	wvConfigration.setInitialScale(0);
        	wvConfigration.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        	wvConfigration.getSettings().setJavaScriptEnabled(true);	
        	wvConfigration.getSettings().setBuiltInZoomControls(true);	
        	wvConfigration.getSettings().setSupportZoom(true);	
            
        	if (strIPCamURL.length() > 0)
        	{
        		Log.i("IREMOTE", strIPCamURL);
        		// On a load error the client shows a toast and loads a fallback page whose base
        		// URL is the assets folder, so the relative image path resolves from the assets.
        		wvConfigration.setWebViewClient(new WebViewClient(){
        			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        				Toast.makeText(welleTor.this, description, Toast.LENGTH_SHORT).show();
        				String summary = String.format("<html><body>" +
        						"<b>IP Camera not found! </br> Please Review Configrations </b>" +
        						"<br/>%s%s" +
        						"</body></html>",
        						strIPCamURL,
		    	    				"<img src='imgs/cam_b.png' alt='IP-Camera' align='middle' height='125' width='125' style='display: block;margin-left: auto;margin-right: auto'/>");
        				wvConfigration.loadDataWithBaseURL("file:///android_asset/", summary, 
        						"text/html", null, "about:blank");
        			}
        			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        			{
        				Log.e("IREMOTE", "onReceivedHttpAuthRequest Host: " + host + " Realm: " + realm);
        				// Credentials are read from the database at the time of each auth request,
        				// so edited values apply without rebuilding the client.
        				handler.proceed(mAreaDB.getGeneralSetting("ip_user_name"), mAreaDB.getGeneralSetting("ip_password"));
        			}
        		});                
            	wvConfigration.loadUrl(strIPCamURL);
        	}
        	else
        	{
        		// With no camera address a bundled asset page is shown instead.
        		Uri uriError = Uri.parse("file:///android_asset/noip.html");
                wvConfigration.loadUrl(uriError.toString());
	    
        	}
            
        } 
        catch (Exception e)
        {
        	// Appending "" turns a null message into the text null before logging.
        	Log.e("ERROR", e.getMessage() + "");
        }

        mRowClicked = null;

	}
    
	/**
	 * Opens SettingsActivity for the area at this list position with its code and button texts;
	 * the edited texts come back through onActivityResult under request code 0.
	 */
	private void onLongClick_(int position) {

		if (mAreaCursor.moveToPosition(position)) 
		{
			Intent intent = new Intent(this, SettingsActivity.class);
			try
			{
				intent.putExtra("AREA_ID", mAreaCursor.getString(mAreaCursor.getColumnIndex("AreaCode")));
				intent.putExtra("lighton", mAreaCursor.getString(mAreaCursor.getColumnIndex("LightOnText")));
				intent.putExtra("lightoff", mAreaCursor.getString(mAreaCursor.getColumnIndex("LightOffText")));
				startActivityForResult(intent,0);
			}
			catch (Exception excp)
			{
				Log.e("iRemote", excp.getMessage());
				Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends one command to CommsService as the "OP" extra, passed through DIPEncode with the
	 * stored switch value when encoding is enabled. Each call delivers a new intent to the
	 * service.
	 */
	private void doServiceStart(String strCmd) {
		Intent intent = new Intent(this, CommsService.class);
		if (mShared.isDIPEncodingEnabled())
		{
			intent.putExtra("OP", mDIPEncoder.DIPEncode(strCmd, mShared.getDIPSwitchValue()));
		}
		else
		{
			intent.putExtra("OP", strCmd);
		}
		startService(intent);
	}
	
	private void onButtonClicked(int areaCode) {
		// The area code from the cursor is placed into the KEY_AREAON format string to make the
		// command.
		doServiceStart(String.format(Keys.KEY_AREAON, areaCode));
	}

	private void offButtonClicked(int areaCode) {
		doServiceStart(String.format(Keys.KEY_AREAOFF, areaCode));
	}
	
	/**
	 * After an area edit, this restarts the search if the shared state asks for it, saves the
	 * edited button texts and rebuilds the layout so the new texts show.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_CANCELED is handled; a null intent returns here.
		if (resultCode == RESULT_CANCELED) {

			if (data == null) {
				return;
			}

			String strID = data.getStringExtra("AREA_ID");
			// The old timer and task are cancelled before new ones are made, so at most one search
			// task stays scheduled.
			if (Shared.getInstance().isSeekServerNeeded())
			{
				if (mTimerSeek != null)	{
					mTimerSeek.cancel();
					mTimerSeek.purge();
				}

				if (mSeekTask != null)	{
					mSeekTask.cancel();
				}

				mTimerSeek = new Timer();
				mSeekTask = new SeekTask();
				mTimerSeek.schedule(mSeekTask, 500);
			}

			// A null or blank area ID skips the database update and the rebuild.
			if (strID != null && strID.trim().length() > 0) 
			{
				try
				{
					mAreaDB.updateArea(strID, "LightOnText", data.getStringExtra("lighton"));
					mAreaDB.updateArea(strID, "LightOffText", data.getStringExtra("lightoff"));
					setupActualLayout();
				}
				catch (Exception excp)
				{
					Log.e("iRemote", String.valueOf(excp.getMessage()));
					Toast.makeText(this, excp.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	/**
	 * Holds an area ID and name; the copy constructor copies both references from another pack.
	 */
	public class AreaPack {
		String mAreaID;
		String mAreaName;

		public AreaPack() {
			mAreaID = "";
			mAreaName = "";
		}
		public AreaPack(String _areaID, String _areaName) {
			mAreaID = _areaID;
			mAreaName = _areaName;
		}
		public AreaPack(AreaPack _a) {
			mAreaID = _a.mAreaID;
			mAreaName = _a.mAreaName;
		}
	}
	
	/////////////////////////////////////////////////////
	// Adapter for populating the list view
	/////////////////////////////////////////////////////
	class CustomAdapter extends ArrayAdapter{
		Context context = null;
        
		/**
		 * The resource id of -1 is never used for inflation because getView builds every row
		 * itself.
		 */
		public CustomAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
		}
		@Override
		public int getCount() {
			// The row count comes from the database, not from the adapter's own empty item list.
			return mAreaDB.getAreaCount();
		}
		
		View mConvertView = null;
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// The four flags are read again from the database for every row built.
			Line1=Shared.getInstance().getAreaDB(welleTor.this).getGeneralSetting("area1");
        	Line2=Shared.getInstance().getAreaDB(welleTor.this).getGeneralSetting("area2");
        	Line3=Shared.getInstance().getAreaDB(welleTor.this).getGeneralSetting("area3");
        	Line4=Shared.getInstance().getAreaDB(welleTor.this).getGeneralSetting("area4");
        	
			LayoutInflater infalter = getLayoutInflater();
			// Positions 0 to 2 use row when their flag is "1", position 3 uses row_one_button when
			// its flag is "1"; every other case, including any position above 3, keeps
			// row_zero_button. For example, position 3 with area4 set to "1" gets row_one_button.
			// convertView is ignored, so each call inflates a new row.
			View row = infalter.inflate(R.layout.row_zero_button, null);
			
			
			
			if (position==0)
				if (Line1.equals("1"))
					row = infalter.inflate(R.layout.row, null);
				else
					row = infalter.inflate(R.layout.row_zero_button, null);
			
			if (position==1)
				if (Line2.equals("1"))
					row = infalter.inflate(R.layout.row, null);
				else
					row = infalter.inflate(R.layout.row_zero_button, null);
			
			if (position==2)
				if (Line3.equals("1"))
					row = infalter.inflate(R.layout.row, null);
				else
					row = infalter.inflate(R.layout.row_zero_button, null);
			
			if (position==3)
				if (Line4.equals("1"))
					row = infalter.inflate(R.layout.row_one_button, null);
				else
					row = infalter.inflate(R.layout.row_zero_button, null);
			
			
			
			// Both buttons are looked up by id in whichever layout was inflated; a text is set
			// only when the cursor has that column.
			Button on = (Button) row.findViewById(R.id.row_on_btn);
			Button off = (Button) row.findViewById(R.id.row_off_btn);
			
			if (mAreaCursor.moveToPosition(position))
			{
				if (mAreaCursor.getColumnIndex("LightOnText") >= 0) {
					on.setText(mAreaCursor.getString(mAreaCursor.getColumnIndex("LightOnText")));
				}
				if (mAreaCursor.getColumnIndex("LightOffText") >= 0) {
					off.setText(mAreaCursor.getString(mAreaCursor.getColumnIndex("LightOffText")));
				}
			}
			
			on.setOnClickListener(new Button.OnClickListener() {
				 @Override
				 public void onClick(View v) {					 
					 // The final position captured at build time moves the shared cursor to this
					 // row before its AreaCode is read as an int.
					 if (mAreaCursor.moveToPosition(position)) {
							onButtonClicked(mAreaCursor.getInt(mAreaCursor.getColumnIndex("AreaCode")));
						}				
					if (mShared.isSoundsEnabled())
						onSoundPlayer.start();
					}
				});
			
			on.setOnLongClickListener(new Button.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// onLongClick_ moves the cursor again itself, so this check only decides
					// whether it is called.
					if (mAreaCursor.moveToPosition(position)) 
						onLongClick_(position);
					// Returning true consumes the long press, so release does not also click.
					return true;
				}
			});
			
			
			off.setOnClickListener(new Button.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 if (mAreaCursor.moveToPosition(position)) {
						offButtonClicked(mAreaCursor.getInt(mAreaCursor.getColumnIndex("AreaCode")));
						 
						if (mShared.isSoundsEnabled())									
							offSoundPlayer.start();	
					}
				}
			});
			
			off.setOnLongClickListener(new Button.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					
					// No position check here; onLongClick_ does nothing when the cursor cannot
					// move to the row.
					onLongClick_(position);
					
					return true;
				}
			});
			
			TextView tv = (TextView) row.findViewById(R.id.row_label);
			// Holds only the label of the last row built.
			mTxtv = tv; 
			tv.setVisibility(View.GONE);
			return row;
		}
	}
	
	/**
	 * Only acts when a timer exists: it replaces the timer and task with new ones that search
	 * after 250 ms, and clears the found flag so the new task searches instead of skipping.
	 */
	private void setupSeekOperation() {
		if (mTimerSeek != null)
		{
			mTimerSeek.cancel();
			mTimerSeek.purge();

			if (mSeekTask != null)
			{
				mSeekTask.cancel();
			}

			mTimerSeek = null;
			mSeekTask = null;

			mTimerSeek = new Timer();
			mSeekTask = new SeekTask();
			mTimerSeek.schedule(mSeekTask, 250);

			Shared.getInstance().setMbServerFound(false);

			Toast.makeText(this, "Started seeking server.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The super result is returned after the items are added.
		boolean bResult = super.onCreateOptionsMenu(menu);

		// Item ids 1 to 5 match the cases in onOptionsItemSelected.
		menu.add(0, 1, 0, "Settings");
		menu.add(0, 2, 1, "IP Cam. Size");
		menu.add(0, 3, 2, "Seek Server");
		menu.add(0, 4, 3, "Light Show");
		menu.add(0, 5, 4, "Server Details");

		return bResult;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			// The shared copies are refreshed from the database so the settings screen shows
			// stored values.
			mShared.setDBFixedIP(mAreaDB.getGeneralSetting("static_ip"));
			mShared.setDIPSwitchValue(mAreaDB.getGeneralSetting("dips_val"));
			Intent intent = new Intent(this, GeneralSettings.class);
			startActivity(intent);
			break;
		case 2: {
			// Toggles between list plus camera and a full-screen camera. The old layout params are
			// saved before being replaced so the other branch can restore them.
			mShared.toggleModeOfOperation();

			try	{
				ListView list = (ListView)findViewById(R.id.listView);
				WebView wvConfigration = (WebView)findViewById(R.id.wvIPCam);

				RelativeLayout rlWV = (RelativeLayout)findViewById(R.id.RLwv);
				if (list.getVisibility() != View.GONE)
				{
					list.setVisibility(View.GONE);
					mLPwv = ((RelativeLayout.LayoutParams)wvConfigration.getLayoutParams());
					wvConfigration.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					mLPRLwv = ((RelativeLayout.LayoutParams)rlWV.getLayoutParams());
					rlWV.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				else
				{
					list.setVisibility(View.VISIBLE);
					if (mLPRLwv != null) {
						rlWV.setLayoutParams(mLPRLwv);
					}
					if (mLPwv != null) {
						wvConfigration.setLayoutParams(mLPwv);
					} else {
						wvConfigration.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				} 

				// The layout is rebuilt after every toggle, in either direction.
				setupActualLayout();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case 3:
			// The layout is rebuilt before the search restarts; any exception leaves the server
			// marked not found.
			try		{
				setupActualLayout();
				setupSeekOperation();
			}
			catch(Exception e) {
				Shared.getInstance().setMbServerFound(false);
			}
			break;
		case 4:
			startActivity(new Intent(this, ShowOptionsActivity.class));
			break;
		case 5:
			// Shows the server details dialog built in onCreateDialog.
			showDialog(Keys.ID_DIALOG_IP);
			break;
		}

		// Every item, handled or not, also goes to the super implementation, whose result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the dialog for an id; both dialogs call removeDialog on dismiss, so the next
	 * showDialog builds a fresh one and the server details reflect the current shared state.
	 * Unknown ids give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		Dialog d = null;
		AlertDialog.Builder abd = new AlertDialog.Builder(this);

		switch (id) {
		case Keys.ID_DIALOG_IP:
		{
			if (!Shared.getInstance().isMbServerFound()) {
				abd.setMessage("No Light Symphony server found.");
			}
			else
			{
				abd.setMessage(String.format("Server IP: %s\nServer Port: %s\nSocket Address: %s\n",
						Shared.getInstance().getServerIP(),
						Shared.getInstance().getServerPort(),
						Shared.getInstance().getmStrServerSockAddr()));
			}
			// Not cancelable, so only the OK button closes it.
			abd.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog a = abd.create();
			a.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(Keys.ID_DIALOG_IP);
				}
			});
			d = a;
			break;
		}
		case Keys.ID_DIALOG_SEEK:
		{	
			d = new Dialog(this);

			// The title feature must be requested before the dialog's content is set.
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.getWindow().setGravity(Gravity.BOTTOM );

			d.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mSeekShowed = false;
					removeDialog(Keys.ID_DIALOG_SEEK);	
				}

			});

			d.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					// The image is looked up in the activity layout, not in the dialog.
					ImageView img = (ImageView)findViewById(R.id.imgSplash);
					img.requestFocus();
				}
			});

			mSeekShowed = true;	
		}
		break;
		default:
			d = null;
			break;
		}

		return d;
	}

	@Override
	protected void onDestroy() {
		
		stopService(new Intent(this, CommsService.class));
		// The shared singleton can outlive this activity, so the found flag is cleared here.
		Shared.getInstance().setMbServerFound(false);

		if (mTimerSeek != null)
		{
			mTimerSeek.cancel();
			mTimerSeek.purge();

			if (mSeekTask != null)
			{
				mSeekTask.cancel();
			}

			mTimerSeek = null;
			mSeekTask = null;
		}

		// Close in connections
        if (mAreaCursor != null)
        	mAreaCursor.close();
        if (mAreaDB != null)
        	mAreaDB.close();
        if (onSoundPlayer != null)
        	onSoundPlayer.release();
        if (offSoundPlayer != null)
        	offSoundPlayer.release();
        // The super call runs last, after the service, timer, database and players are released.
        super.onDestroy();
	}

	/**
	 * Two steps run on each resume: a search restart when the shared state asks for it, then a
	 * save of the settings when they have just been edited.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (Shared.getInstance().isSeekServerNeeded())
		{
			// The current fixed IP is saved before the search restarts.
			mAreaDB.updateGeneralSetting("static_ip", Shared.getInstance().getFixedIP());
			Shared.getInstance().setSeekServerNeeded(false);

			setupSeekOperation();
		}

		 // Save the current contexts data
        try
        {
        	if (mAreaDB != null)
        	{
        		   Log.i("DLCT", "isGeneralSettingsRet(): " + mShared.isGeneralSettingsRet());
        		   // Each shared value is written back, the layout is rebuilt from the saved
        		   // values, then the flag is cleared. If any write throws, the empty catch leaves
        		   // the flag set, so the next resume tries the save again.
        		   if (mShared.isGeneralSettingsRet())
        		   {
		            	mAreaDB.updateGeneralSetting("sound_enable", 
		            			Shared.getInstance().isSoundsEnabled() ? "1" : "0");
		
		            	mAreaDB.updateGeneralSetting("ipcam_url", 
		            			Shared.getInstance().getIPCameraAddress());
		            	
		            	mAreaDB.updateGeneralSetting("ipcam_port", 
		            			Shared.getInstance().getIPCameraPort());
		            	
		            	mAreaDB.updateGeneralSetting("dips_val", 
		            			Shared.getInstance().getDIPSwitchValue());
		            	
		            	mAreaDB.updateGeneralSetting("dip_enc_enabled", 
		            			Shared.getInstance().strIsDIPEncodingEnabled());
		 	            
		            	mAreaDB.updateGeneralSetting(
		      		        	  "visible_areas", 
		      		        	  Shared.getInstance().getAreasVisible());
		            
		            	mAreaDB.updateGeneralSetting("static_ip", 
		            			Shared.getInstance().getFixedIP());
		            	
		            	setupActualLayout();
		            	
		            	mShared.setGeneralSettingsRet(false);
		           }
        	}
        }
        catch(Exception e){
        	
        }
	}

	public String formatIPCameraAddress(String IPCameraAddress) {
		String strRetVal = "";
		if (IPCameraAddress.length() > 0)
		{
			strRetVal = !IPCameraAddress.trim().toLowerCase().startsWith("http")  &&
			!IPCameraAddress.trim().toLowerCase().startsWith("https") ? "http://" + IPCameraAddress : IPCameraAddress;
		}
		return strRetVal;
	}
	


	/**
	 * Runs on the Timer thread, so every view change is posted with runOnUiThread.
	 */
	private class SeekTask extends TimerTask {

		public void run() {
			// We seek server only if we have not found a server
			if (!Shared.getInstance().isMbServerFound())
			{
				try
				{
					CommsBackbone.SeekServer();
					if (mDoSplashScreen) {
						mDoSplashScreen = false;
					}
				} 
				catch (Exception e) {
					// A failed search is logged, leaves the server marked not found and shows a
					// toast on the UI thread.
					Log.e("iRemote", e.toString());
					Shared.getInstance().setMbServerFound(false);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(welleTor.this, "No On Shine server found", Toast.LENGTH_LONG).show();
						}
					});
				}

				// Runs whether or not the search threw, so the main view appears after the first
				// attempt. It flips only while the current child is rlSplash, so later runs leave
				// the flipper as it is.
				runOnUiThread(new Runnable() {
					public void run() {

						if (Shared.getInstance().isMbServerFound())
						Toast.makeText(welleTor.this, "On Shine server found!!!", Toast.LENGTH_LONG).show();

						((TextView)findViewById(R.id.tvtop)).setVisibility(View.VISIBLE);

						View v = mViewFlipper.getCurrentView();
						if (v.getId() == R.id.rlSplash) {
							((LinearLayout)findViewById(R.id.llMain)).setBackgroundColor(Color.BLACK);
							mViewFlipper.setAnimation(AnimationUtils.loadAnimation(welleTor.this, R.anim.hyperspace_in));
							mViewFlipper.showNext();
						}
					}
				});
			}
		}
	}


	/**
	 * Finishes this activity and starts the home screen as a new task.
	 */
	public void AppExit()
	{
		finish();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// AppExit runs first; the super call then does the default back handling.
		AppExit();
		super.onBackPressed();
	}
}
