/*
 * Relays NFC transaction events from the AbsNfcCallback base class to a managed listener. Loading
 * the class registers four native bindings, and the constructor activates the managed peer.
 * onConnected, onSuccess and onError each pass their TransactionInfo straight through, while
 * onClosed carries no data. The caller of these callbacks decides their order; this class neither
 * checks nor enforces it.
 */
package quatatix;

public class HceListener
	extends com.beldeto.swdk.authv2kit.wrapper.callback.AbsNfcCallback
	implements
		mono.android.IGCUserPeer
{
	/**
	 * There is one entry per overridden callback, each in the form name:JNI signature:handler
	 * getter. Entries are matched by name and signature, not by position.
	 */
	public static final String __md_methods = 
		"n_onClosed:()V:GetOnClosedHandler\n" +
		"n_onConnected:(Lcom/beldeto/swdk/desfire/models/TransactionInfo;)V:GetOnConnected_Lcom_beldeto_swdk_desfire_models_TransactionInfo_Handler\n" +
		"n_onError:(Lcom/beldeto/swdk/desfire/models/TransactionInfo;)V:GetOnError_Lcom_beldeto_swdk_desfire_models_TransactionInfo_Handler\n" +
		"n_onSuccess:(Lcom/beldeto/swdk/desfire/models/TransactionInfo;)V:GetOnSuccess_Lcom_beldeto_swdk_desfire_models_TransactionInfo_Handler\n" +
		"";
	
	// Binds this Java peer class to its managed type
	static {
		mono.android.Runtime.register (
				"com.beldeto.wallet.authV2.binding.Droid.Additions.HceListener, com.beldeto.wallet.authV2.binding.Droid",
				HceListener.class,
				__md_methods);
	}
	
	public HceListener ()
	{
		super ();
		// Subclasses bypass this, leaving activation to the most-derived constructor.
		if (getClass () == HceListener.class) {
			mono.android.TypeManager.Activate (
					"com.beldeto.wallet.authV2.binding.Droid.Additions.HceListener, com.beldeto.wallet.authV2.binding.Droid",
					"",
					this,
					new java.lang.Object[] {});
		}
	}
	
	@Override
	public void onClosed ()
	{
		// No arguments are passed, so the managed side learns only that the callback fired.
		n_onClosed ();
	}
	
	private native void n_onClosed ();
	
	@Override
	public void onConnected (com.beldeto.swdk.desfire.models.TransactionInfo p0)
	{
		// The same TransactionInfo object is handed across unchanged; any null checks happen in
		// managed code.
		n_onConnected (p0);
	}
	
	private native void n_onConnected (com.beldeto.swdk.desfire.models.TransactionInfo p0);
	
	@Override
	public void onError (com.beldeto.swdk.desfire.models.TransactionInfo p0)
	{
		n_onError (p0);
	}
	
	private native void n_onError (com.beldeto.swdk.desfire.models.TransactionInfo p0);
	
	@Override
	public void onSuccess (com.beldeto.swdk.desfire.models.TransactionInfo p0)
	{
		n_onSuccess (p0);
	}
	
	private native void n_onSuccess (com.beldeto.swdk.desfire.models.TransactionInfo p0);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazily created so peers without references hold no list; monodroidClearReferences
		// empties it but keeps it allocated.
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
