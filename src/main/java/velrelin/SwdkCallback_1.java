/*
 * Binds MyWrapperCallback to a managed generic type as a concrete class. It declares no native
 * methods of its own, so calls go through the inherited invoke forwarders.
 */
package velrelin;

public class SwdkCallback_1
	extends velrelin.MyWrapperCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// The `1 suffix is .NET notation for a generic type with one type parameter. It must stay
		// exactly as written for the runtime to find the type.
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallback`1, com.beldeto.wallet.authV2.Droid", SwdkCallback_1.class, __md_methods);
	}


	public SwdkCallback_1 ()
	{
		super ();
		if (getClass () == SwdkCallback_1.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallback`1, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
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
