/*
 * Finds hosts that accept TCP connections on a port by trying each IPv4 address in a range, one at
 * a time, on a background thread. startAutoScan derives the local range and passes port 5900 to
 * startScan, which walks the range octet by octet. Each result goes to the ScanResultListener as
 * onFound or onNotFound from the scan thread, so receivers must switch threads for UI work.
 * onFinish(true) reports a bad range or no local address; onFinish(false) ends a scan that ran or
 * was stopped.
 */
package nine.viewer.pc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;

public class LanScaner
{
	public interface ScanResultListener {
		public void onFound(String ip);
		public void onNotFound(String ip);
		public void onFinish(boolean isError);
	}
	
	ScanResultListener listener;
	Thread thread;
	
	public LanScaner(ScanResultListener listener)
	{
		this.listener = listener;
	}
	
	public void stop()
	{
		if(thread!=null) thread.interrupt();
	}
	
	public void startAutoScan()
	{
		String[] netIP = getLocalIpAddress().split("\\.");
		if(netIP.length != 4)
		{
			listener.onFinish(true);
		}
		else
		{
			String from = netIP[0] + "." + netIP[1] + "." + netIP[2] + ".1";
			String to = netIP[0] + "." + netIP[1] + "." + netIP[2] + ".255";
			int port = 5900;
			// Tries run one after another, so a range where every try times out waits up to about
			// 255 × 10 ms.
			int timeout = 10; //ms
			startScan(from, to, port, timeout);
		}
	}
	
	public void startScan(String fromIPText, String toIPText, final int port, final int timeout)
	{
		final int[] fromIP = toIntIP(fromIPText);
		final int[] toIP = toIntIP(toIPText);
		
		if(fromIP == null || toIP == null)
		{
			listener.onFinish(true);
		}
		else
		{
			this.thread = new Thread()
			{
				public void run() 
				{
					for(int s0=fromIP[0]; s0<=toIP[0] && s0<=255; s0++)
				    {
						int start1 = (s0==fromIP[0]) ? fromIP[1] : 0;
						int end1 = (s0==toIP[0]) ? toIP[1] : 255;
				        for(int s1=start1; s1<=end1 && s1<=255; s1++)
				        {
				        	int start2 = (s0==fromIP[0] && s1==fromIP[1]) ? fromIP[2] : 0;
				    		int end2 = (s0==toIP[0] && s1==toIP[1]) ? toIP[2] : 255;
					        for(int s2=start2; s2<=end2 && s2<=255; s2++)
					        {
					        	int start3 = (s0==fromIP[0] && s1==fromIP[1] && s2==fromIP[2]) ? fromIP[3] : 0;
					    		int end3 = (s0==toIP[0] && s1==toIP[1] && s2==toIP[2]) ? toIP[3] : 255;
					    		for(int s3=start3; s3<=end3 && s3<=255; s3++)
					    		{
					    			// Checked before each address, so stop takes effect after the
					    			// current connect, and onFinish(false) is sent as for a full
					    			// run.
					    			if(isInterrupted())
					    			{
					    				listener.onFinish(false);
					    				return;
					    			}
					    			String ip = s0 + "." + s1 + "." + s2 + "." + s3;
					    			connect(ip, port, timeout);
					    		}
					        }
				        }
				    }
					listener.onFinish(false);
				}
			};
			this.thread.start();
		}
	}
	
	private void connect(String ip, int port, int timeout)
	{
		Socket socket = new Socket();
		try
		{
			SocketAddress address = new InetSocketAddress(ip, port);
			// Any IOException, refused or timed out, counts as not found.
			socket.connect(address, timeout);
			socket.close();
			listener.onFound(ip);
		}
		catch (IOException e)
		{
			try { socket.close(); } catch (IOException ignored) { }
			listener.onNotFound(ip);
		}
	}
	
	private int[] toIntIP(String ip)
	{
		String[] stringIP = ip.split("\\.");
		if(stringIP.length != 4)
			return null;
			
		int[] intIP = new int[4];
		for(int i=0;i<intIP.length;i++)
		{
			// A non-numeric part throws NumberFormatException out of startScan; values are not
			// range-checked here, and the scan loops cap octets at 255.
			intIP[i] = Integer.parseInt(stringIP[i]);
		}
		return intIP;
	}
	
	private String getLocalIpAddress()
	{
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Takes the first non-loopback 4-byte address in interface order; "" when
					// there is none or the listing fails.
					if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4)
						return inetAddress.getHostAddress();
				}
			}
		}
		catch (SocketException e) 
		{
			e.printStackTrace();
		}
		return "";
	}
}
