/*
 * Binds MyWrapperCallback to a separate managed type as a concrete class. The empty method table
 * means every invoke call on it still runs through the forwarders declared in the superclass.
 */
package velrelin;

public class SwdkCallbackDeviceStateChange
	extends velrelin.MyWrapperCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackDeviceStateChange, com.beldeto.wallet.authV2.Droid", SwdkCallbackDeviceStateChange.class, __md_methods);
	}


	public SwdkCallbackDeviceStateChange ()
	{
		super ();
		// This is true only for an exact instance. A further subclass would skip it and activate
		// its own managed type instead.
		if (getClass () == SwdkCallbackDeviceStateChange.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackDeviceStateChange, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
	}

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
