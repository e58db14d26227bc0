/*
 * Makes MyWrapperCallback a concrete class tied to its own managed type. It declares no native
 * methods, so all invoke calls on it run through the inherited native forwarders.
 */
package velrelin;

public class SwdkCallbackFileWriter
	extends velrelin.MyWrapperCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackFileWriter, com.beldeto.wallet.authV2.Droid", SwdkCallbackFileWriter.class, __md_methods);
	}


	public SwdkCallbackFileWriter ()
	{
		super ();
		// Activation runs after super() returns. The base constructor's check failed for this
		// class, so the peer is not activated twice.
		if (getClass () == SwdkCallbackFileWriter.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.SwdkCallbackFileWriter, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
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
