package welletor.onshine.com;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketAddress;

public class CommsBackbone {

		//Get socket address of the Server
		//Must run in a thread context
		//Throw Exception if Server is not on the network and let the UI inform the user

		public static SocketAddress SeekServer() throws Exception 
		{
			InetAddress mServerAdd;
			DatagramPacket mPackSeek;
			// Only bytes 1 and 3 are set; bytes 0 and 2 stay zero.
			byte[] mTx = new byte[4];
			byte[] mRx = new byte[64];
			DatagramPacket mPackSeekReturn; 
			SocketAddress sa = null;
			DatagramSocket mSockSeek = null;
			int nrcv;
			String strRet;
			
			Shared objShared = Shared.getInstance();
						
			if(objShared.getFixedIP().length() > 0)
			{
				try 
				{
					Log.d("WELLETOR", objShared.getFixedIP());
					mServerAdd = InetAddress.getByName(objShared.getFixedIP());
					
					//Seek Server
					mTx[1] = 1;
					mTx[3] = -(0x0b);
					mPackSeek = new DatagramPacket(mTx, mTx.length, mServerAdd, 10001);
					mPackSeekReturn =new DatagramPacket(mRx, mRx.length);
					mSockSeek = new DatagramSocket();
					mSockSeek.setBroadcast(true);
					mSockSeek.setSoTimeout(40000);//40 seconds
					mSockSeek.send(mPackSeek);
					//This blocks until frame arrives or times out
					mSockSeek.receive(mPackSeekReturn);
					nrcv = mPackSeekReturn.getLength();
					// Only the received length is decoded, using the platform default charset.
					strRet = new String(mPackSeekReturn.getData(), 0, nrcv);
					// This path trims the reply before comparing. The broadcast path compares
					// exactly, so trailing padding or whitespace fails there.
					if( strRet.trim().compareTo("YES") != 0)
					{
						Log.e("COMMS-BACKBONE", "UDP Server on fixed IP returned unexpected value: " + strRet);
						objShared.setMbServerFound(false);
						sa = null;
					}
					else
					{
						objShared.setMbServerFound(true);
						// The stored address is the sender of the reply, which on the broadcast
						// path is the responding device.
						sa = mPackSeekReturn.getSocketAddress();
						objShared.setmStrServerSockAddr(sa.toString());
												
						//Closing the socket
						mSockSeek.close();
					}									
				} catch (Exception e) 
				{
					objShared.setMbServerFound(false);
					throw e;
				}
				finally
				{
					// A timeout or another reply leaves the socket open above, so it is closed here.
					if (mSockSeek != null) mSockSeek.close();
				}
				return sa;
			}
			else
			{
					try 
					{
						mServerAdd = InetAddress.getByName("255.255.255.255");
						//Seek Server by broadcast
						mTx[1] = 1;
						mTx[3] = -(0x0b);
						mPackSeek = new DatagramPacket(mTx, mTx.length, mServerAdd, 30718);
						mPackSeekReturn =new DatagramPacket(mRx, mRx.length);
						mSockSeek = new DatagramSocket();
						mSockSeek.setBroadcast(true);
						mSockSeek.setSoTimeout(20000);//20 seconds
						mSockSeek.send(mPackSeek);
						//This blocks until frame arrives or times out
						mSockSeek.receive(mPackSeekReturn);
						nrcv = mPackSeekReturn.getLength();
						strRet = new String(mPackSeekReturn.getData(), 0, nrcv);
						if(strRet.compareTo("YES") != 0)
						{
							objShared.setMbServerFound(false);
							sa = null;
						}
						else
						{
							objShared.setMbServerFound(true);
							sa = mPackSeekReturn.getSocketAddress();
							objShared.setmStrServerSockAddr(sa.toString());
													
							//Closing the socket
							mSockSeek.close();		
						}

						
					} catch (Exception e) 
					{
						objShared.setMbServerFound(false);
						Log.e("iRemote-Exception", e.getMessage());
						throw e;
					}
					finally
					{
						if (mSockSeek != null) mSockSeek.close();
					}
					return sa;
				}
			
			
		}
		
	//Send a String Command to Server
		//No exception thrown
		public static boolean sendCommand(String strCommand)
		{
			boolean bRet = false;
			
			if (strCommand != null && strCommand.length() > 0) 
			{
				Shared objShared = Shared.getInstance();
				if(objShared.isMbServerFound())
				{
					if (objShared.getServerIP().length() > 0)
					{
						byte Tx[] = strCommand.getBytes();
						try 
						{
							DatagramPacket packSend = new DatagramPacket(Tx, Tx.length, Inet4Address.getByName(objShared.getServerIP()), 10001);
							DatagramSocket sockSend = new DatagramSocket();
							try {
								sockSend.send(packSend);
							} finally {
								sockSend.close();
							}
							bRet = true;
							} catch (Exception e){}
					} 
				}
			}
			return bRet;
		}
		
		//Send a byte command to server
		//No exception thrown
		public static boolean sendByteCommand(byte[] byteCmd){
			boolean bRet = false;
			if(byteCmd != null && byteCmd.length > 0){
				Shared objShared = Shared.getInstance();
				if(objShared.isMbServerFound()){
					if(objShared.getServerIP().length() > 0){
						try{
							DatagramPacket packSend = new DatagramPacket(byteCmd, byteCmd.length, Inet4Address.getByName(objShared.getServerIP()), 10001);
							DatagramSocket sockSend = new DatagramSocket();
							try {
								sockSend.send(packSend);
							} finally {
								sockSend.close();
							}
							bRet = true;
						}catch(Exception e){}
					}
				}
			}
			return bRet;
		}
}
