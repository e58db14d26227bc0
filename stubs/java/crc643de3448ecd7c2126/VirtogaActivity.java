// Stand-in for the third-party activity base of welrozo.KyeemaActivity (host library, not in this repository).
package crc643de3448ecd7c2126;

public class VirtogaActivity extends android.app.Activity {
	public VirtogaActivity () { super (); }
}
