/*
 * A process-wide singleton holds state that activities share: the server socket address, the fixed
 * IPs, the camera address and port, the DIP switch value and encoding flag, the display and reload
 * flags, and a lazily opened area database adapter. getInstance creates it on first use. nullify
 * clears the server fields and drops it, so the next getInstance starts from the field defaults.
 * Nothing is synchronized.
 */
package welletor.onshine.com;

import android.content.Context;

public class Shared {
	
	private boolean mbServerFound = false;
	
	private String mStrServerSockAddr = "";
	
	public boolean isMbServerFound() {
		return mbServerFound;
	}
	
	public void setMbServerFound(boolean _ServerFound) {
		mbServerFound = _ServerFound;
	}
	
	public String getmStrServerSockAddr() {
		return mStrServerSockAddr;
	}
	
	public String getServerIP()
	{
		String IP = "";
		if( mStrServerSockAddr!=null && mStrServerSockAddr.length()>0 )
		{
			int nSlash = mStrServerSockAddr.indexOf("/");
			if( nSlash!=-1 )
			{
				int nColon = mStrServerSockAddr.indexOf(":");
				if( nColon!=-1 )
				{
					IP = mStrServerSockAddr.substring(nSlash+1, nColon);
				}
			}
		}
		return IP;
	}
	
	public String getServerPort()
	{
		String port = "";
		if( mStrServerSockAddr!=null && mStrServerSockAddr.length()>0 )
		{
			int nColon = mStrServerSockAddr.indexOf(":");
			if( nColon!=-1 )
			{
				port = mStrServerSockAddr.substring(nColon+1);
			}
		}
		return port;
	}

	public void setmStrServerSockAddr(String _strServerSockAddr) {
		this.mStrServerSockAddr = _strServerSockAddr;
	}
	
	private String mAreasVisible = "4";

	public String getAreasVisible() {
		return mAreasVisible;
	}

	public void setAreasVisible(String _mAreasVisible) {
		mAreasVisible = _mAreasVisible;
	}
	
	private static Shared _instance;
	
	/**
	 * Created on the first call, then the same object is returned until nullify drops it.
	 */
	public static Shared getInstance() {
		if (_instance == null) {
			_instance = new Shared();
		}
		return _instance;
	}
	
	private Shared() {
		
	}
	
	/**
	 * The server flag, socket address and fixed IP are cleared on the live instance before it is
	 * dropped, so code still holding the old reference sees them cleared. getInstance must have
	 * been called at least once before this.
	 */
	public static void nullify() {
		_instance.mbServerFound = false;
		_instance.mStrServerSockAddr = null;
		_instance.setFixedIP(null);
		_instance = null;
	}
	
	private String mFixedIP = "";
	
	public String getFixedIP() {
		return mFixedIP;
	}

	public void setFixedIP(String _mFixedIP) {
		this.mFixedIP = _mFixedIP;
	}
	
	private Boolean mSeekServerNeeded = false;
	
	public Boolean isSeekServerNeeded() {
		return mSeekServerNeeded;
	}

	public void setSeekServerNeeded(Boolean _mSeekServerNeeded) {
		this.mSeekServerNeeded = _mSeekServerNeeded;
	}
	
	private String DBFixedIP = "";
	
	public String getDBFixedIP() {
		return DBFixedIP;
	}

	public void setDBFixedIP(String _dBFixedIP) {
		DBFixedIP = _dBFixedIP;
	}
	
	private boolean bShowVisible;

	public boolean isShowVisible() {
		return bShowVisible;
	}

	public void setShowVisible(boolean _bShowVisible) {
		bShowVisible = _bShowVisible;
	}
	
	private boolean bReloadAreasNeeded;

	public boolean isReloadAreasNeeded() {
		return bReloadAreasNeeded;
	}

	public void setReloadAreasNeeded(boolean _bReloadAreasNeeded) {
		bReloadAreasNeeded = _bReloadAreasNeeded;
	}
	
	private boolean mSoundsEnabled;

	public boolean isSoundsEnabled() {
		return mSoundsEnabled;
	}

	public void setSoundsEnabled(boolean _bSoundsEnabled) {
		this.mSoundsEnabled = _bSoundsEnabled;
	}
	
	private String mIPCameraAddress;

	public String getIPCameraAddress() {
		return mIPCameraAddress;
	}

	public void setIPCameraAddress(String _IPCameraAddress) {
		mIPCameraAddress = _IPCameraAddress;
	}
	
	private String mIPCameraPort;

	public String getIPCameraPort() {
		return mIPCameraPort;
	}

	public void setIPCameraPort(String _strIPCameraPort) {
		mIPCameraPort = _strIPCameraPort;
	}
	
	private ModusOperandi mModeOfOperation = ModusOperandi.LIGHT;

	public ModusOperandi getModeOfOperation() {
		return mModeOfOperation;
	}

	public void setModeOfOperation(ModusOperandi _modeOfOperation) {
		mModeOfOperation = _modeOfOperation;
	}
	
	public ModusOperandi toggleModeOfOperation() {
		mModeOfOperation = (mModeOfOperation == ModusOperandi.LIGHT) ? ModusOperandi.LIGHT: ModusOperandi.LIGHT;
		return mModeOfOperation; 
	}
	
	private String mDIPSwitchValue = "100000000000";

	public String getDIPSwitchValue() {
		return mDIPSwitchValue;
	}

	/**
	 * Normalizes the value to exactly twelve characters. Null becomes the default, longer input
	 * keeps its first 12 characters, and shorter input is left-padded with zeros, so "101" becomes
	 * "000000000101".
	 */
	public void setDIPSwitchValue(String _DIPSwitchValue) {
		mDIPSwitchValue = _DIPSwitchValue == null ? "100000000000" : _DIPSwitchValue;
		if( mDIPSwitchValue.length()>12 ) mDIPSwitchValue = mDIPSwitchValue.substring(0, 12);
		
		if( mDIPSwitchValue.length()<=12 )
		{
			// pad with leading zeros up to 12 digits
			int nLength = mDIPSwitchValue.length();
			for( int j=0; j<12-nLength; j++ )
			{
				mDIPSwitchValue = String.valueOf('0') + mDIPSwitchValue;
			}
		}
		
		// Each character other than '0' or '1' is replaced by '0' at every place it occurs. For
		// example, "0000000002A1" becomes "0000000000A1" at index 9 and then "000000000001" at
		// index 10.
		for (int i = 0; i < mDIPSwitchValue.length(); i++) {
			if (mDIPSwitchValue.charAt(i) != '0' &&
					mDIPSwitchValue.charAt(i) != '1') {
				mDIPSwitchValue = mDIPSwitchValue.replace(mDIPSwitchValue.charAt(i), '0');
			}
		}
	}
	
	boolean mGeneralSettingsRet;
	
	public boolean isGeneralSettingsRet() {
		return mGeneralSettingsRet;
	}

	public void setGeneralSettingsRet(boolean _GeneralSettingsRet) {
		this.mGeneralSettingsRet = _GeneralSettingsRet;
	}
	
	private boolean mDIPEncodingEnabled;

	public boolean isDIPEncodingEnabled() {
		return mDIPEncodingEnabled;
	}
	
	public String strIsDIPEncodingEnabled() {
		return mDIPEncodingEnabled ? "1" : "0";
	}

	public void setDIPEncodingEnabled(boolean _DIPEncodingEnabled) {
		mDIPEncodingEnabled = _DIPEncodingEnabled;
	}
	
	/**
	 * A null string enables encoding, and otherwise only "1" enables it. strIsDIPEncodingEnabled
	 * writes the flag back in the same "1"/"0" form.
	 */
	public void setDIPEncodingEnabled(String strEnabled) {
		if (strEnabled == null) {
			mDIPEncodingEnabled = true;
		} else {
			mDIPEncodingEnabled = strEnabled.compareToIgnoreCase("1") == 0;
		}
	}
	
	AreaDBAdapter mAreaDB;
	
	/**
	 * The first call that has a context creates and opens the adapter. Every call then invokes
	 * openIfClosed before returning it, so the first call must pass a non-null context.
	 */
	public AreaDBAdapter getAreaDB(Context ctx) {
     	if (mAreaDB == null && ctx != null) {
     		mAreaDB = new AreaDBAdapter(ctx);
     		mAreaDB.open();
     	}
     	mAreaDB.openIfClosed();
     	return mAreaDB;
	}
}
