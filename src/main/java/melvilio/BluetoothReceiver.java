/*
 * Connects an Android broadcast receiver to a managed peer on the Mono runtime. Loading the class
 * registers its native method table, construction activates the peer, and each broadcast's context
 * and intent are handed unchanged to the native handler, which holds all receiver logic.
 */
package melvilio;

public class BluetoothReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("Virtoga.Core.Android.Services.BluetoothReceiver, Safetrust.Virtoga.Core.Android", BluetoothReceiver.class, __md_methods);
	}


	public BluetoothReceiver ()
	{
		super ();
		// Only an exact instance activates here. A subclass skips this check so its own
		// constructor can activate the managed type that matches it.
		if (getClass () == BluetoothReceiver.class)
			mono.android.TypeManager.Activate ("Virtoga.Core.Android.Services.BluetoothReceiver, Safetrust.Virtoga.Core.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	/**
	 * Created on first use. It holds strong Java references so the collector keeps these objects
	 * alive while the managed peer still needs them.
	 */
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
		if (refList != null)
			refList.clear ();
	}
}
