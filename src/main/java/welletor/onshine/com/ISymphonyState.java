/*
 * Holds a connection flag and a server socket address string, defaulting to disconnected and
 * empty.
 */
package welletor.onshine.com;

public class ISymphonyState {
	public boolean mConnected = false;
	public String mServerSockAddress = "";
	
	public ISymphonyState() {
		
	}
	
	public ISymphonyState(boolean _connected, String _serverSockAddress) {
		this.mConnected = _connected;
		this.mServerSockAddress = _serverSockAddress;
	}
}
