package crc64867cfb4fe48ad5b8;

/**
 * Java peer for the app's managed Application; ApplicationRegistration registers it with the runtime at start.
 */
public class MainApplication
	extends crc64867cfb4fe48ad5b8.BaseMainApplication
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
	}


	public MainApplication ()
	{
		super ();
	}

	/**
	 * Both methods are overridden without super calls, so for this class only this list is used
	 * and the base class's list stays null.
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
		// Clearing before any add does nothing, since the list is null until then.
		if (refList != null)
			refList.clear ();
	}
}
