/*
 * Extends a callback type from a wrapped library so that a managed peer receives its boolean
 * result. invoke passes the flag unchanged to a native method registered under the JNI signature
 * (Z)V, and construction activates the peer.
 */
package norbevo;

public class TrustProcessWrapperCallback
	extends com.beldeto.st.wrapper.STCallBack
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_invoke:(Z)V:GetInvoke_ZHandler\n" +
			"";
		// Java runs this static block before any constructor or instance method, so registration
		// is always in place before a native call can happen.
		mono.android.Runtime.register ("com.beldeto.Access.Droid.Services.TrustProcessWapper.TrustProcessWrapperCallback, com.beldeto.Access.Droid", TrustProcessWrapperCallback.class, __md_methods);
	}


	public TrustProcessWrapperCallback ()
	{
		super ();
		if (getClass () == TrustProcessWrapperCallback.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.Services.TrustProcessWapper.TrustProcessWrapperCallback, com.beldeto.Access.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void invoke (boolean p0)
	{
		n_invoke (p0);
	}

	private native void n_invoke (boolean p0);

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
