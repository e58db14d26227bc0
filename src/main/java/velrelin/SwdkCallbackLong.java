/*
 * Provides a concrete MyWrapperCallback bound to its own managed type. It adds no native methods,
 * and the superclass forwarders handle every invoke call.
 */
package velrelin;

public class SwdkCallbackLong
	extends velrelin.MyWrapperCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Only the type is registered here, because the superclass block already registered the
		// inherited invoke entries.
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackLong, com.beldeto.wallet.authV2.Droid", SwdkCallbackLong.class, __md_methods);
	}


	public SwdkCallbackLong ()
	{
		super ();
		if (getClass () == SwdkCallbackLong.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackLong, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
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
