/*
 * An options screen with a speed wheel and a colour wheel. Starting a scroll plays a click sound
 * from the assets. When a wheel stops, the current colour and speed are formatted into a
 * show-settings command and sent to CommsService. The label-to-code maps built at the end of
 * onCreate supply the codes, and putCommand chooses DIP-encoded or plain text from Shared. The two
 * buttons only show toasts.
 */
package welletor.onshine.com;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.util.Hashtable;

public class ShowOptionsActivity extends Activity {
	
	WheelView speedWheel;
	WheelView colorWheel;
	String mSelectedSpeed;
	String mSelectedColor;
	Hashtable<String, String> mMapColourCommands;
	Hashtable<String, String> mMapSpeedCommands;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.options_layout);
        
    	speedWheel = (WheelView) findViewById(R.id.speed_wheel);
    	speedWheel.setVisibleItems(5);
    	speedWheel.setAdapter(new ArrayWheelAdapter<String>(Keys.mStringsTime));
    	// Both wheels start on their second item, index 1.
    	speedWheel.setCurrentItem(1);

    	colorWheel = (WheelView) findViewById(R.id.color_wheel);
    	colorWheel.setVisibleItems(5);
    	colorWheel.setAdapter(new ArrayWheelAdapter<String>(Keys.mStringsColors));
    	colorWheel.setCurrentItem(1);

    	// One listener serves both wheels, and onScrollingFinished tells them apart by view id.
    	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				try {
					// Each scroll creates a new player. An IOException, such as a missing asset,
					// is printed and no sound plays.
					AssetFileDescriptor afd = getAssets().openFd("switch_1_Encoded.mp3");
					MediaPlayer onSoundPlayer = new MediaPlayer();
					onSoundPlayer.setVolume(1f, 1f);
					onSoundPlayer.setDataSource(
							afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					// Each scroll gets its own player, released once its sound has played.
					onSoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					onSoundPlayer.prepare();
					onSoundPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			public void onScrollingFinished(WheelView wheel) {
				Intent commsService = new Intent(ShowOptionsActivity.this, CommsService.class);
        		switch (wheel.getId()) {
        		case R.id.speed_wheel:
        			// Only the wheel that moved updates its selection. The other value is kept
        			// from before, so every command carries both current choices.
        			mSelectedSpeed = wheel.getCurrentItemText();
                    putCommand(commsService, String.format(Keys.KEY_SHOWSETTINGS, 
                    		mMapColourCommands.get(mSelectedColor), mMapSpeedCommands.get(mSelectedSpeed)));
                    startService(commsService);
        			break;
        		case R.id.color_wheel:
        			mSelectedColor = wheel.getCurrentItemText();
                    putCommand(commsService, String.format(Keys.KEY_SHOWSETTINGS, 
                    		mMapColourCommands.get(mSelectedColor), mMapSpeedCommands.get(mSelectedSpeed)));
                    startService(commsService);
        			break;
        		}
			}
		};

    	colorWheel.addScrollingListener(scrolledListener);
    	speedWheel.addScrollingListener(scrolledListener);
    	
    	Button showSpeed = (Button)findViewById(R.id.btn_show_speed);
    	showSpeed.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSpeedButtonClicked();
			}
		});
		
    	Button colorSelected = (Button)findViewById(R.id.btn_color);
		colorSelected.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectedColorButtonClicked();
			}
		});
		
		// The selections and maps are filled after the listeners are attached. The listeners only
		// read them when a scroll happens, which is after onCreate returns.
		mSelectedSpeed = speedWheel.getCurrentItemText();
        mSelectedColor = colorWheel.getCurrentItemText();
        mMapColourCommands = new Hashtable<String, String>(Keys.mStringsColors.length);
        mMapSpeedCommands = new Hashtable<String, String>(Keys.mStringsTime.length); 

		int index = 0;
		// A colour's code is its position in the array as text: the first colour is "0", the
		// second "1", and so on.
		for (String colour : Keys.mStringsColors) {
			mMapColourCommands.put(colour, String.valueOf(index++));
		}
		
		// speed command is the leading number of the label, two digits
		for (String time : Keys.mStringsTime) {
			// Each speed label must start with a number followed by a space. A label starting "5 "
			// gives "05", and one starting "12 " gives "12". A label with no space or with a
			// non-numeric start throws during onCreate.
			int t = Integer.parseInt(time.substring(0, time.indexOf(" ")));
			mMapSpeedCommands.put(time, (t < 10)? String.format("0%s", t): String.valueOf(t));
		}
    }
    
    /**
     * Puts the command into "OP" as welleTor does: DIP-encoded with the stored switch value when
     * encoding is enabled, as text otherwise.
     */
    private void putCommand(Intent intent, String strCmd) {
    	// Shared is read on every call, so a change to the encoding setting or switch value
    	// applies to the next command.
    	Shared objShared = Shared.getInstance();
    	if (objShared.isDIPEncodingEnabled())
    		intent.putExtra(Keys.KEY_OP, new DIPEncoder().DIPEncode(strCmd, objShared.getDIPSwitchValue()));
    	else
    		intent.putExtra(Keys.KEY_OP, strCmd);
    }

    public void showSpeedButtonClicked() {
		Toast.makeText(this, "SHOW SPEED", Toast.LENGTH_LONG).show();
    }
    
	public void selectedColorButtonClicked() {
		Toast.makeText(this, "SHOW COLOUR", Toast.LENGTH_LONG).show();
    }
    
    /**
     * These return wheel indices, not the label text held in mSelectedSpeed and mSelectedColor.
     */
    int getSelectedSpeed() {
    	return speedWheel.getCurrentItem();
    }
    
    int getSelectedColor() {
    	return colorWheel.getCurrentItem();
    }
}
