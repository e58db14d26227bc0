/*
 * Gives MyWrapperCallback a concrete subclass bound to its own managed type. It has no native
 * methods of its own, so its callbacks travel through the four inherited invoke forwarders.
 */
package velrelin;

public class SwdkCallbackBoolean
	extends velrelin.MyWrapperCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackBoolean, com.beldeto.wallet.authV2.Droid", SwdkCallbackBoolean.class, __md_methods);
	}


	public SwdkCallbackBoolean ()
	{
		super ();
		// The base constructor skipped activation because getClass() returned this subclass. This
		// check is true for a direct instance, so the managed peer is created here.
		if (getClass () == SwdkCallbackBoolean.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackBoolean, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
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
