/*
 * Java-side peer of a managed fingerprint-authentication callback. Each of the four androidx
 * FingerprintManagerCompat callbacks is overridden and handed unchanged to a private native
 * method, which the runtime binds through the handler table registered in the static block.
 * Loading the class registers it, and building an instance activates its managed counterpart. The
 * reference list keeps objects reachable from Java for as long as the managed side needs them.
 */
package galtabex;

public class AuthenticationCallback
	extends androidx.core.hardware.fingerprint.FingerprintManagerCompat.AuthenticationCallback
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry is native name, JNI signature and handler name separated by colons, one entry
		// per line; the four entries match the four native methods below by name and signature.
		__md_methods = 
			"n_onAuthenticationFailed:()V:GetOnAuthenticationFailedHandler\n" +
			"n_onAuthenticationHelp:(ILjava/lang/CharSequence;)V:GetOnAuthenticationHelp_ILjava_lang_CharSequence_Handler\n" +
			"n_onAuthenticationError:(ILjava/lang/CharSequence;)V:GetOnAuthenticationError_ILjava_lang_CharSequence_Handler\n" +
			"n_onAuthenticationSucceeded:(Landroidx/core/hardware/fingerprint/FingerprintManagerCompat$AuthenticationResult;)V:GetOnAuthenticationSucceeded_Landroidx_core_hardware_fingerprint_FingerprintManagerCompat_AuthenticationResult_Handler\n" +
			"";
		// Binds this Java peer to its managed type and native method handlers
		mono.android.Runtime.register ("com.beldeto.Access.Droid.Services.Fingerprint.AuthenticationCallback, com.beldeto.Access.Droid", AuthenticationCallback.class, __md_methods);
	}


	public AuthenticationCallback ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == AuthenticationCallback.class)
			mono.android.TypeManager.Activate ("com.beldeto.Access.Droid.Services.Fingerprint.AuthenticationCallback, com.beldeto.Access.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onAuthenticationFailed ()
	{
		// No Java logic runs in any callback; arguments pass straight through, so all handling
		// lives in the managed handler.
		n_onAuthenticationFailed ();
	}

	private native void n_onAuthenticationFailed ();


	@Override
	public void onAuthenticationHelp (int helpCode, java.lang.CharSequence helpMessage)
	{
		n_onAuthenticationHelp (helpCode, helpMessage);
	}

	private native void n_onAuthenticationHelp (int helpCode, java.lang.CharSequence helpMessage);


	@Override
	public void onAuthenticationError (int errorCode, java.lang.CharSequence errorMessage)
	{
		n_onAuthenticationError (errorCode, errorMessage);
	}

	private native void n_onAuthenticationError (int errorCode, java.lang.CharSequence errorMessage);


	@Override
	public void onAuthenticationSucceeded (androidx.core.hardware.fingerprint.FingerprintManagerCompat.AuthenticationResult result)
	{
		n_onAuthenticationSucceeded (result);
	}

	private native void n_onAuthenticationSucceeded (androidx.core.hardware.fingerprint.FingerprintManagerCompat.AuthenticationResult result);

	/**
	 * Stays null until the first add; its strong references keep added objects alive against the
	 * Java collector until cleared.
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
		// Clearing keeps the list allocated, and a null list just means nothing was added, so
		// calling this first is harmless.
		if (refList != null)
			refList.clear ();
	}
}
