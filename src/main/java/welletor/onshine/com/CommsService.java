/*
 * Sends each queued "OP" extra on the IntentService worker thread, as bytes when DIP encoding is
 * on and as a string otherwise; since intents run one at a time, the one-second sleep spaces
 * consecutive commands.
 */
package welletor.onshine.com;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class CommsService extends IntentService {
	
	public CommsService() {
		super("CommsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		synchronized (this) {
			try{
				if(Shared.getInstance().isDIPEncodingEnabled())
					CommsBackbone.sendByteCommand(intent.getExtras().getByteArray("OP"));
				else 
					CommsBackbone.sendCommand(intent.getExtras().getString("OP"));
				Thread.sleep(1000);
				}catch(Exception e)
				{
					Log.e("COMMS-SERVICE", e.toString());
				}
		}
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
