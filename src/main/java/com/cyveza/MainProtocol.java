/*
 * Shared connection to the device and the frames sent over it. A phone-to-device frame is 0x02, the
 * command (u16 big-endian), the payload length (u32 little-endian), the payload, 0x03 and the XOR of
 * every earlier byte. Replies are read by MainFreeView.mCheckRecv, which routes them by
 * targetActivity. Payload integers are u32 little-endian.
 */
package com.cyveza;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

public class MainProtocol {
	/** The device's address; runs and tests point it elsewhere with -Dcom.cyveza.serverip. */
	public static String SERVERIP = System.getProperty("com.cyveza.serverip", "192.168.100.1");
	public static int SERVERPORT = 5000;
	public static int FILEDOWNPORT = 5001;
	public static int AUDIOPORT = 5002;
	public static int GPSPORT = 5003;
	public static int GSENSORPORT = 5004;

	/** Opened by MainFreeView.SocketConnect, closed by finishSocket. */
	public static Socket mSock;
	public static InputStream m_in_stream;
	public static BufferedOutputStream m_out_stream;
	public static byte[] readdata = new byte[8192];

	/** The screen waiting for the reply; set by send's last argument unless it is -1. */
	public static int targetActivity;

	public static boolean OnStopFlag;
	public static boolean OnStopFlag2;
	public static boolean OnStopFlag_VideoPlay;
	public static boolean SDriveOn;
	public static int VER_CHECK;
	public static String WIFI_SSID;

	public static int send(int cmd, byte[] data, int target) {
		return sendData(cmd, data, null, target);
	}

	/** Sends one frame whose payload is a then b (either may be null); -1 on failure, else 0. */
	public static synchronized int sendData(int cmd, byte[] a, byte[] b, int target) {
		if (target != -1)
			targetActivity = target;
		int na = a == null ? 0 : a.length;
		int nb = b == null ? 0 : b.length;
		byte[] frame = new byte[9 + na + nb];
		frame[0] = 0x02;
		frame[1] = (byte) (cmd >> 8);
		frame[2] = (byte) cmd;
		System.arraycopy(u32(na + nb), 0, frame, 3, 4);
		if (na > 0)
			System.arraycopy(a, 0, frame, 7, na);
		if (nb > 0)
			System.arraycopy(b, 0, frame, 7 + na, nb);
		int pos = 7 + na + nb;
		frame[pos] = 0x03;
		for (int i = 0; i < pos + 1; i++)
			frame[pos + 1] ^= frame[i];
		try {
			sendBytes(frame, frame.length);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Writes len raw bytes of buf and flushes. */
	public static synchronized void sendBytes(byte[] buf, int len) throws IOException {
		BufferedOutputStream out = m_out_stream;
		if (out == null)
			throw new IOException("not connected");
		out.write(buf, 0, len);
		out.flush();
	}

	/** Closes the socket and its streams and forgets them, so the next connect opens a new one. */
	public static void finishSocket() {
		Socket s = mSock;
		BufferedOutputStream out = m_out_stream;
		InputStream in = m_in_stream;
		mSock = null;
		m_out_stream = null;
		m_in_stream = null;
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
		}
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
		try {
			if (s != null)
				s.close();
		} catch (IOException e) {
		}
	}

	public static int sendCommandRecordOnOff() {
		return send(41018, u32(0), -1);
	}

	/** kind: 0 normal, 1 event, 2 park, 3 photo; the list screens are 6 to 9. */
	public static int sendCommandFileList(int kind) {
		return send(40997, u32(kind), 6 + kind);
	}

	public static int sendCommandFileDownload(int index, int ch, byte kind, int target) {
		return send(8200, u32(kind & 0xFF, index, ch), target);
	}

	static byte[] u32(int... v) {
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++)
			for (int k = 0; k < 4; k++)
				b[i * 4 + k] = (byte) (v[i] >> (8 * k));
		return b;
	}

	/** The s32 little-endian at off, or -1 when data is too short. */
	static int s32(byte[] data, int off) {
		if (data == null || data.length < off + 4)
			return -1;
		return (data[off] & 0xFF) | (data[off + 1] & 0xFF) << 8 | (data[off + 2] & 0xFF) << 16 | data[off + 3] << 24;
	}

	public static class CNSSimpleIndex {
		public int index;

		public void setIndex(int index) {
			this.index = index;
		}

		public byte[] getBytes() {
			return u32(index);
		}
	}

	/** A reply's result: s32 at 0, negative means failure. */
	public static class CNSResult {
		private final int result;

		public CNSResult(byte[] data) {
			result = s32(data, 0);
		}

		public int getResult() {
			return result;
		}
	}

	/** Reply 8201: file size in bytes at 0, duration in frames at 4. */
	public static class CNSResultFileStart {
		private final int fileSize;
		private final int duration;

		public CNSResultFileStart(byte[] data) {
			fileSize = s32(data, 0);
			duration = s32(data, 4);
		}

		public int getFileSize() {
			return fileSize;
		}

		public int getDuration() {
			return duration;
		}
	}

	/** Command 40977: year, month (1..12), day, hour, minute, second. */
	public static class CNSTime {
		private int year, month, day, hour, minute, second;

		public void setYear(int v) { year = v; }
		public void setMonth(int v) { month = v; }
		public void setDay(int v) { day = v; }
		public void setHour(int v) { hour = v; }
		public void setMinute(int v) { minute = v; }
		public void setSecond(int v) { second = v; }

		public byte[] getBytes() {
			return u32(year, month, day, hour, minute, second);
		}
	}

	/** Command 41088: the 8-byte settings password field, zero padded (as in the config at 236). */
	public static class CNSSettingPwd {
		private final byte[] pwd = new byte[8];

		/** -1 when the password does not fit the field. */
		public int setNewPwd(byte[] p) {
			return copy(p, pwd);
		}

		/** Sets the password given to setNewPwd. */
		public byte[] getNewPwdBytes() {
			return pwd.clone();
		}

		/** Resets the password to the device default. */
		public byte[] getDefaultPwdBytes() {
			return "87654321".getBytes();
		}
	}

	/** Command 41009: the 16-byte Wi-Fi password field, zero padded (as in the config at 124). */
	public static class CNSWiFiSetting {
		private final byte[] pwd = new byte[16];

		/** -1 when the password does not fit the field. */
		public int setNewPwd(byte[] p) {
			return copy(p, pwd);
		}

		public byte[] getBytes() {
			return pwd.clone();
		}
	}

	static int copy(byte[] src, byte[] field) {
		if (src == null || src.length > field.length)
			return -1;
		Arrays.fill(field, (byte) 0);
		System.arraycopy(src, 0, field, 0, src.length);
		return 0;
	}
}
