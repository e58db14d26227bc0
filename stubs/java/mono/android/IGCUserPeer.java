// Stand-in for the Mono runtime's Java interface that every Java peer implements (host, not in this repository).
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference (java.lang.Object obj);
	void monodroidClearReferences ();
}
