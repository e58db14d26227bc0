package velrelin;

/**
 * Supplies a data getter to a wrapped library by delegating to a managed peer. The library calls
 * invoke with a long, and the native handler builds the BleDesfireData object that is returned.
 */
public class BleDataGetter
	extends com.beldeto.swdk.authv2kit.wrapper.callback.DesfireDataGetter
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// J is the JNI code for the long parameter. The type after the parentheses must match the
		// declared return class, or the binding will not line up.
		__md_methods = 
			"n_invoke:(J)Lcom/beldeto/swdk/desfire/internal/model/BleDesfireData;:GetInvoke_JHandler\n" +
			"";
		mono.android.Runtime.register ("com.beldeto.wallet.authV2.Droid.Services.BleDataGetter, com.beldeto.wallet.authV2.Droid", BleDataGetter.class, __md_methods);
	}


	public BleDataGetter ()
	{
		super ();
		if (getClass () == BleDataGetter.class)
			mono.android.TypeManager.Activate ("com.beldeto.wallet.authV2.Droid.Services.BleDataGetter, com.beldeto.wallet.authV2.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public com.beldeto.swdk.desfire.internal.model.BleDesfireData invoke (long p0)
	{
		// Whatever the managed handler returns, including null, goes back to the caller unchanged.
		return n_invoke (p0);
	}

	private native com.beldeto.swdk.desfire.internal.model.BleDesfireData n_invoke (long p0);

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
