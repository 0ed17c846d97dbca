/*
 * Shared constants: display names, command text templates, network ports and a timeout, dialog and
 * menu ids, and label lists for time and color choices.
 */
package welletor.onshine.com;

import android.view.Menu;

public class Keys {
    public static final String KEY_DB_AREA = "Area %s";
    public static final String KEY_DB_GARDEN = "Garden (All)";
    public static final String KEY_DB_SHOW = "Show";
	
	public static final String KEY_TXT_LIGHT_ON = "lighton";
	public static final String KEY_TXT_LIGHT_OFF = "lightoff";
	
	/**
	 * Command templates end in CR-LF and take their values through %s, so
	 * String.format(KEY_AREAON, "2") gives "area_on 2" followed by CR-LF.
	 */
	public static final String KEY_SETTING_COLOR = "colour_%s_%s\r\n";
	public static final String KEY_SETTING_INTENSITY = "inten_%s_%s\r\n";
	public static final String KEY_SHOWSETTINGS = "show_%s_%s\r\n";
	public static final String KEY_ALLON = "all_on\r\n";
	public static final String KEY_ALLOFF = "all_off\r\n";
	public static final String KEY_SHOWSTART = "start_show\r\n";
	public static final String KEY_SHOWSTOP = "stop_show\r\n";
	public static final String KEY_AREAON = "area_on %s\r\n";
	public static final String KEY_AREAOFF = "area_off %s\r\n";
	public static final String KEY_COLOR = "color_";
	public static final String KEY_INTENSITY = "inten_";
    public static final String KEY_SEEKRET = "YES";
    public static final String KEY_AREANAME = "AREA_NAME";
    public static final String KEY_AREAID = "AREA_ID";
    public static final String KEY_OP = "OP";

	public static final int KEY_TIMEOUT_SEEK = 20000;
	public static final int KEY_PORT_SEEK = 30718;
	public static final int KEY_PORT_COMMAND = 10001;

	public static final int ID_DIALOG_IP = 0;
	public static final int ID_DIALOG_SEEK = 1;
	
	/**
	 * Based on Menu.FIRST, the lowest id Android sets aside for application menu items.
	 */
	public static final int ID_INSERT = Menu.FIRST;
	
	public static final String KEY_BROADCASTADDRESS = "255.255.255.255";
	
	public static final boolean bEmulator = false;
	public static final String KEY_TARGET_MACHINE = "192.168.191.3";

    public static final String[] mStringsTime={"3 Seconds","5 Seconds", "10 Seconds","20 Seconds","30 Seconds","60 Seconds"};
	 
	public static final String[] mStringsColors={"None","All","Primes","Warm", "Cool", "Pastel"};

    /**
     * Unlike the other constants these two are not final, so any code can reassign them at run
     * time; GeneralSettings formats its server label with KEY_CURRENT_SERVER.
     */
    public static String mStringFixedIP = "";
    public static String KEY_CURRENT_SERVER = "Server: %s";
}
