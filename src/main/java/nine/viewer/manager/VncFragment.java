/*
 * Manages one VNC session at a time and keeps it, with a copy of its server Bundle, in static
 * fields, so the static helpers and other screens see the same connection as any instance of this
 * fragment. connect ends the current session, builds a new Session with this fragment as its
 * listener and starts it after a one-second delay. The Session then reports back through the
 * SessionListener callbacks, which drive a progress dialog, a password prompt, error and
 * disconnect dialogs and the VncListener. Dialogs and listener calls are posted with runOnUiThread
 * and skipped once the fragment is detached or its activity is finishing.
 */
package nine.viewer.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import nine.material.Analytics;
import nine.material.Utils;
import nine.viewer.R;
import nine.viewer.pc.PcPref;
import nine.viewer.pc.Profile;
import nine.viewer.vnc.Session;

public class VncFragment extends Fragment implements Session.SessionListener
{
	/**
	 * Static so the session outlives any one fragment instance and is reachable from the static
	 * helpers; null when no session is set up.
	 */
	private static Session sSession = null;
	/**
	 * Copy of the server info the current session was built from; GetIP and GetOS read it, and the
	 * password prompt adds the password to it before reconnecting.
	 */
	private static Bundle BundlePC;
	
	private VncListener mListener;
	private ProgressDialog progressDialog;
	private AlertDialog passDialog, dcDialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Any kept session that is not alive here, including one still waiting for its delayed
		// start, is ended, which also tells the listener it disconnected.
		if(sSession != null && !sSession.isAlive())
			endSession();
	}
	
	//===========================================================================
	public void setVncListener(VncListener listener)
	{
		this.mListener = listener;
	}
	
	public void connectToLastSession()
	{
		// Reads back what onConnected saved; with no session GetIP is "", so any saved IP
		// connects, and a saved bundle with no ip also connects because "" never equals null.
		Bundle lastBundle = PcPref.LoadLastSession(this.getActivity());
		if(lastBundle != null)
		{
			String lastIP = lastBundle.getString("ip");
			if(!GetIP().equals(lastIP))
				connect(lastBundle);	
		}
	}
	
	public void connect(final Bundle pcBundle)
	{
		// An empty bundle only shows a cancelable error dialog; the current session is left as it
		// is.
		if(pcBundle.isEmpty())	
		{
			showDisconnectDialog(true, "Connection Error", "Invalid server info");
		}
		else
		{
			// The old session is ended first so only one is held, which also sends the listener a
			// disconnect before the new attempt.
			endSession();
			if(dcDialog!=null)
				dcDialog.dismiss();
			
			// A fresh Bundle, so a later clear() on BundlePC never empties the caller's bundle;
			// when the argument is the old BundlePC itself, its contents are copied before the
			// field is replaced.
			BundlePC = new Bundle();
			BundlePC.putAll(pcBundle);
			sSession = new Session(this, BundlePC);
			
			// Waits one second on a Handler of the calling thread; the checks drop the start when
			// sSession was cleared meanwhile and keep start from being called on a session already
			// running.
			new Handler().postDelayed(new Runnable() {
				public void run() 
				{
					if(sSession!=null && !sSession.isAlive())
						sSession.start();
		        }
		    }, 1000);
		}
	}
	
	/**
	 * Returns true while a session is alive, even when force ends it here. Without force, the
	 * first call shows the End Session dialog and a second call while it shows dismisses it. With
	 * no live session it still runs endSession to clear leftovers and notify the listener, and
	 * returns false.
	 */
	public boolean disconnect(boolean force)
	{
		boolean isConnected = true;
		if(sSession != null && sSession.isAlive())
		{
			if(force)
			{
				endSession();
			}
			else if(dcDialog!=null && dcDialog.isShowing())
			{
				dcDialog.dismiss();
			}
			else
			{
				showDisconnectDialog(true, "End Session", "Tap back to cancel");
			}
		}
		else
		{
			endSession();
			isConnected = false;
		}
		return isConnected;
	}
	
	private void endSession()
	{
		// The listener is notified even when EndSession had nothing to close.
		EndSession();
		
		if(getActivity()!=null && mListener!=null)
		{
        	getActivity().runOnUiThread(new Runnable(){
				@Override public void run() 
				{
					if(isAdded() && !getActivity().isFinishing())
						mListener.onDisconnected();
				}
        	});
		}
	}
	
	//===========================================================================
	public static String GetIP()
	{
		// Returns "" rather than null, so callers can compare with equals directly.
		return BundlePC==null ? "" : BundlePC.getString("ip", "");
	}
	
	public static int GetOS()
	{
		// Both fields must be set; a bundle without an os entry also yields OS_UNKNOWN.
		return (sSession==null || BundlePC==null) ? Profile.OS_UNKNOWN : BundlePC.getInt("os", Profile.OS_UNKNOWN);
	}
	
	public static String GetOSName(int osIndex)
	{
		// Any index not matched below yields Unknown.
		String ostext = "Unknown";
		switch(osIndex)
		{
			case Profile.OS_NEAR: ostext = "Nearby"; break;
			case Profile.OS_WIN: ostext = "Windows"; break;
			case Profile.OS_MAC: ostext = "Mac"; break;
			case Profile.OS_LINUX: ostext = "Linux"; break;
		}
		return ostext;
	}
	
	public static void EnableStream(boolean isEnable)
	{
		if(sSession != null)
			sSession.setEnableScreenUpdate(isEnable);
	}
	
	public static boolean IsStreaming()
	{
		return sSession!=null && sSession.isScreenUpdateEnable();
	}
	
	public static boolean IsConnected()
	{
		return sSession!=null && sSession.isAlive();
	}
	
	public static void EndSession()
	{
		// A session that is already interrupted is skipped, leaving it and BundlePC as they are;
		// otherwise the session is closed and both static fields are dropped.
		if(sSession != null && !sSession.isInterrupted())
		{
			sSession.close(true);
			sSession = null;
			
			if(BundlePC != null)
			{
				// Cleared before being dropped, so any other holder of this same object sees it
				// empty.
				BundlePC.clear();
				BundlePC = null;
			}
		}
	}
	
	//===========================================================================
	private void createPassDialog()
	{
		final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A throwaway LinearLayout parent with attachToRoot false lets the layout's params resolve
        // without adding the view anywhere.
        final View content = inflater.inflate(R.layout.dialog_password, new LinearLayout(getActivity()), false);
        final EditText editPass = (EditText) content.findViewById(R.id.editText);
        
        final DialogInterface.OnClickListener connectListener = new DialogInterface.OnClickListener() 
        {
        	@Override
            public void onClick(DialogInterface dialog, int whichButton) 
			{
				String pass = editPass.getText().toString();
				// An empty field only shows a toast; nothing is sent and the session is left as it
				// is.
				if(pass.length()==0)
				{
					Utils.ToastMsg(getActivity(), "Please enter password");
				}
				else
				{
					// Closes the current session and clears sSession first, so connect's
					// endSession does not clear BundlePC before it is reused with the password.
					// A session ended meanwhile has cleared both, and nothing reconnects.
					if(sSession != null)
						sSession.close(true);
					sSession = null;
					
					passDialog.dismiss();
					if(BundlePC != null)
					{
						// Stored under "pass" in the same Bundle, which connect then copies into
						// the new session's info.
						BundlePC.putString("pass", pass);
						connect(BundlePC);
					}
				}
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() 
        {
        	@Override
            public void onClick(DialogInterface dialog, int whichButton) 
			{
				endSession();
				passDialog.dismiss();
            }
        };
        
        AlertDialog.Builder passBuilder = new AlertDialog.Builder(this.getActivity());
        passBuilder.setView(content)
				   .setMessage(null)
		   		   .setPositiveButton("Connect", connectListener)
				   .setNegativeButton("Cancel", cancelListener)
				   .setCancelable(false);
    	passDialog =  passBuilder.create();
    	// An AlertDialog button closes the dialog after its listener, so Connect gets its own
    	// listener once shown and the prompt stays open while the field is empty.
    	passDialog.setOnShowListener(new DialogInterface.OnShowListener()
    	{
    		@Override
    		public void onShow(DialogInterface dialog)
    		{
    			passDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
    			{
    				@Override
    				public void onClick(View v)
    				{
    					connectListener.onClick(passDialog, AlertDialog.BUTTON_POSITIVE);
    				}
    			});
    		}
    	});
	}
	
	private void showLoadingDialog(final String msg)
	{
		// runOnUiThread runs at once on the UI thread and queues otherwise, so session callbacks
		// can call this from any thread.
		if(getActivity()!=null)
		{
			getActivity().runOnUiThread(new Runnable(){
				public void run(){
					if(isAdded() && !getActivity().isFinishing())
					{
						// A new dialog on each call, held in the field that hideLoadingDialog and
						// the other dialogs dismiss.
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setTitle("\uD83D\uDCBB Please wait ...");
						progressDialog.setMessage(msg);
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						// Cancel while connecting ends the session and notifies the listener.
						progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener()
						{
							@Override
				            public void onClick(DialogInterface dialog, int which) {
				                endSession();
				            }
				        });
						progressDialog.show();
					}
				}
			});
		}
	}
	
	private void hideLoadingDialog()
	{
		if(getActivity()!=null)
		{
			getActivity().runOnUiThread(new Runnable(){
				public void run(){
					if(isAdded() && !getActivity().isFinishing())
					{
						if(progressDialog!=null) 
							progressDialog.dismiss();
					}
				}
			});
		}
	}

	private void showPasswordDialog(final String title)
	{
		if(getActivity()!=null)
		{
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(isAdded() && !getActivity().isFinishing())
					{
						// The progress dialog is closed first so the prompt does not stack on it.
						if(progressDialog!=null) 
							progressDialog.dismiss();
						createPassDialog();
			        	passDialog.setTitle("\uD83D\uDD12 " + title);
						passDialog.show();
					}
				}
			});
		}
	}
	
	private void showDisconnectDialog(final boolean cancelable, final String title, final String message)
	{
		// A null message shows nothing at all.
		if(getActivity()!=null && message!=null)
		{
			getActivity().runOnUiThread(new Runnable(){
				public void run(){
					if(isAdded() && !getActivity().isFinishing())
					{
						if(progressDialog!=null) 
							progressDialog.dismiss();
						
						AlertDialog.Builder msgBuilder = new AlertDialog.Builder(getActivity());
						msgBuilder.setTitle("\uD83D\uDD0C " + title)
								.setMessage(message)
				   		   		.setCancelable(cancelable)
				            	.setPositiveButton("Disconnect",
				            	new DialogInterface.OnClickListener()
				            	{
				            		public void onClick(DialogInterface dialog, int whichButton)
				            		{
				            			endSession();
				            		}
				           		});
				        // Kept so disconnect and connect can check whether it is showing and
				        // dismiss it.
				        dcDialog =  msgBuilder.create(); 
				        dcDialog.show();
					}
				}
			});
		}
	}
	
	//===========================================================================
	public interface VncListener
	{
		public void onConnected();
		public void onDisconnected();
    }
	
	@Override
	public void onConnecting(String title) {
		showLoadingDialog(title);
	}
	
	@Override
	public void onRequirePassword(String title) {
		// Ignored once the session has been ended and sSession cleared.
		if(sSession != null)
			showPasswordDialog(title);
	}
	
	@Override
	public void onKnowDesktopSize(int width, int height) {
		
	}

	@Override
	public void onConnected(String desktopName) {
		hideLoadingDialog();
		// Saves the server info that connectToLastSession reads back later.
		PcPref.SaveLastSession(getActivity(), BundlePC);
		if(getActivity()!=null && mListener!=null)
		{
        	getActivity().runOnUiThread(new Runnable(){
				@Override public void run() 
				{
					if(isAdded() && !getActivity().isFinishing()) mListener.onConnected();
				}
        	});
		}
	}

	@Override
	public void onInterrupted(Exception e)
	{
		// A cleared sSession means the session was already ended, so later errors are dropped.
		// Otherwise the error is reported and its dialog queued before endSession queues the
		// disconnect notice.
		if(sSession != null)
		{
			Analytics.SendException(getActivity(), e, false, "session");
			showDisconnectDialog(false, "Session Error", e.toString());	
			endSession();
		}
	}

	@Override
	public void onCopyText(final String text)
	{
		if(getActivity()!=null)
		{
        	getActivity().runOnUiThread(new Runnable()
        	{
				@Override public void run() 
				{
					if(isAdded() && !getActivity().isFinishing())
						ClipboardService.SetText(getActivity(), text);
				}
        	});
		}
	}
}
