/*
 * Registers a concrete MyWrapperCallback subclass under its own managed type. It has no native
 * methods, so every invoke call uses the forwarders declared in the superclass.
 */
package velrelin;

public class SwdkCallbackString
	extends velrelin.MyWrapperCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackString, com.beldeto.wallet.authV2.Droid", SwdkCallbackString.class, __md_methods);
	}


	public SwdkCallbackString ()
	{
		super ();
		if (getClass () == SwdkCallbackString.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackString, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * This private list is separate from the superclass's. The overrides below use only this one.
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
