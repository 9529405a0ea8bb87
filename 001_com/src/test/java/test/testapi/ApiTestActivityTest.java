/*
 * Checks that the demo activity starts under Robolectric, that the fifteen listed views are found,
 * and that the direction button starts as CH->EN.
 */
package test.testapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTestActivityTest {

	@Test
	public void opensWithEveryView() {
		// setup() takes the activity through create, start and resume, so its layout is inflated
		// before the lookups.
		ApiTestActivity activity = Robolectric.buildActivity(ApiTestActivity.class).setup().get();
		int[] ids = { R.id.play_button, R.id.statusText, R.id.translate_input, R.id.translate_button,
				R.id.option_button, R.id.lang_button, R.id.clear_button, R.id.continuous_switch,
				R.id.engine_switch, R.id.host_edit, R.id.speed_edit, R.id.tts_input,
				R.id.play_record_audio, R.id.start_button, R.id.stop_button };
		for (int id : ids) {
			assertNotNull(activity.findViewById(id));
		}
		assertEquals("CH->EN", ((Button) activity.findViewById(R.id.lang_button)).getText().toString());
	}
}
