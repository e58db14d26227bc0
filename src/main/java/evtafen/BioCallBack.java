/*
 * Forwards results from androidx BiometricPrompt to a managed .NET object. Loading the class
 * registers the two native bindings listed in __md_methods, and the constructor creates the
 * matching managed instance. Each overridden callback then hands its arguments straight to a
 * native method. refList keeps Java objects reachable while the managed side refers to them, until
 * monodroidClearReferences empties it.
 */
package evtafen;

public class BioCallBack
	extends androidx.biometric.BiometricPrompt.AuthenticationCallback
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Each newline-terminated entry gives a native method name, its JNI signature and the managed
	 * handler getter. The trailing empty string only closes the concatenation.
	 */
	public static final String __md_methods = 
		"n_onAuthenticationError:(ILjava/lang/CharSequence;)V:GetOnAuthenticationError_ILjava_lang_CharSequence_Handler\n" +
		"n_onAuthenticationSucceeded:(Landroidx/biometric/BiometricPrompt$AuthenticationResult;)V:GetOnAuthenticationSucceeded_Landroidx_biometric_BiometricPrompt_AuthenticationResult_Handler\n" +
		"";
	
	// Binds this Java peer class to its managed type
	static {
		mono.android.Runtime.register (
				"com.beldeto.Access.Droid.Services.Biometric.BioCallBack, com.beldeto.Access.Droid",
				BioCallBack.class,
				__md_methods);
	}
	
	public BioCallBack ()
	{
		super ();
		// A subclass fails this check, so only the most-derived class activates its own managed
		// type and no second managed instance is created.
		if (getClass () == BioCallBack.class) {
			mono.android.TypeManager.Activate (
					"com.beldeto.Access.Droid.Services.Biometric.BioCallBack, com.beldeto.Access.Droid",
					"",
					this,
					new java.lang.Object[] {});
		}
	}
	
	@Override
	public void onAuthenticationError (int p0, java.lang.CharSequence p1)
	{
		n_onAuthenticationError (p0, p1);
	}
	
	/**
	 * Implemented on the managed side by the type registered in the static block.
	 */
	private native void n_onAuthenticationError (int p0, java.lang.CharSequence p1);
	
	@Override
	public void onAuthenticationSucceeded (androidx.biometric.BiometricPrompt.AuthenticationResult p0)
	{
		n_onAuthenticationSucceeded (p0);
	}
	
	private native void n_onAuthenticationSucceeded (androidx.biometric.BiometricPrompt.AuthenticationResult p0);
	
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a peer that never receives references allocates
		// nothing.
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
