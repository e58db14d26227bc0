/*
 * Turns MyWrapperCallback into a concrete class that a managed peer can instantiate. It registers
 * no native methods of its own, so every invoke call reaches the forwarders it inherits.
 */
package velrelin;

public class SwdkActionCallback
	extends velrelin.MyWrapperCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The table is empty because the inherited invoke entries were already registered by the
		// superclass's static block.
		__md_methods = 
			"";
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.SwdkActionCallback, com.beldeto.wallet.authV2.Droid", SwdkActionCallback.class, __md_methods);
	}


	public SwdkActionCallback ()
	{
		super ();
		// super() has already run the base constructor, whose class check failed for this
		// instance. Activation therefore happens here, exactly once.
		if (getClass () == SwdkActionCallback.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.SwdkActionCallback, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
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
