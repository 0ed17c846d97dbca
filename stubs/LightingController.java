/*
 * Stand-in for the lighting controller, the device on the LAN that the app commands. It is not
 * the device: it only answers the app's seek probe and prints the commands that arrive.
 * Run: java stubs/LightingController.java (listens on 127.0.0.1 port 10001 until stopped).
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class LightingController {
	static final byte[] PROBE = { 0, 1, 0, (byte) 0xF5 };

	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(10001, InetAddress.getByName("127.0.0.1"));
		System.out.println("Lighting controller stand-in on 127.0.0.1:10001");
		while (true) {
			DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
			socket.receive(packet);
			byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
			if (Arrays.equals(data, PROBE)) {
				byte[] reply = "YES".getBytes();
				socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				System.out.println("seek from " + packet.getSocketAddress() + ": answered YES");
			} else {
				String dip = dipValue(data);
				String text = new String(data, dip == null ? 0 : 4, data.length - (dip == null ? 0 : 4));
				System.out.println((dip == null ? "" : "DIP " + dip + " ") + text.trim());
			}
		}
	}

	/**
	 * The 12 DIP digits of a header as the app writes it: byte 0 is the index XOR 0xA5, and each
	 * of bytes 1 to 3, XOR the index, holds a nibble above that nibble XOR 0xF. Null when the
	 * first four bytes are no such header.
	 */
	static String dipValue(byte[] data) {
		if (data.length < 4) {
			return null;
		}
		int index = (data[0] ^ 0xA5) & 0xFF;
		StringBuilder digits = new StringBuilder();
		for (int i = 1; i <= 3; i++) {
			int value = (data[i] ^ index) & 0xFF;
			int nibble = value >> 4;
			if ((value & 0xF) != (nibble ^ 0xF)) {
				return null;
			}
			for (int bit = 3; bit >= 0; bit--) {
				digits.append((nibble >> bit) & 1);
			}
		}
		return digits.toString();
	}
}
