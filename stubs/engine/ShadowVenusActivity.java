package engine;

import com.calnolor.video.VenusActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the native Lua engine's side of VenusActivity.nativesendeventstring: it records
 * and prints each event that the engine would receive, as "event data".
 */
@Implements(VenusActivity.class)
public class ShadowVenusActivity extends ShadowActivity {

	public static final List<String> received = new CopyOnWriteArrayList<String>();

	@Implementation
	protected void nativesendeventstring(int event, String data) {
		received.add(event + " " + data);
		System.out.println("engine <- event " + event + " " + data);
	}
}
