/*
 * Gives the managed peer an Android broadcast receiver. The static block registers the single
 * onReceive bridge with the Mono runtime, the constructor activates the peer, and onReceive
 * forwards both arguments to native code without inspecting the intent.
 */
package melvilio;

public class ConnectivityChangeReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry holds the native method name, its JNI signature and the managed handler
		// getter, separated by colons and ended by a newline.
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Virtoga.Core.Android.Services.ConnectivityChangeReceiver, Safetrust.Virtoga.Core.Android", ConnectivityChangeReceiver.class, __md_methods);
	}


	public ConnectivityChangeReceiver ()
	{
		super ();
		if (getClass () == ConnectivityChangeReceiver.class)
			mono.android.TypeManager.Activate ("Virtoga.Core.Android.Services.ConnectivityChangeReceiver, Safetrust.Virtoga.Core.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated. If nothing was ever added the list is
		// still null, and the call does nothing.
		if (refList != null)
			refList.clear ();
	}
}
