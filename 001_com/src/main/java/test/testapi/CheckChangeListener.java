/*
 * Applies ApiTestActivity's two checkboxes to its recognizer dialog as they change: the continuous
 * box sets continuous mode 1 or 0, and the engine box stores the flag on the activity and
 * reselects the engine.
 */
package test.testapi;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class CheckChangeListener implements OnCheckedChangeListener {

	final ApiTestActivity activity;

	CheckChangeListener(ApiTestActivity activity) {
		this.activity = activity;
	}

	public final void onCheckedChanged(CompoundButton compound,
			boolean checked) {
		if (compound.getId() == R.id.continuous_switch) {
			if (checked) {
				this.activity.recognizerDialog.setToContinuous(1);
			} else {
				this.activity.recognizerDialog.setToContinuous(0);
			}
		} else if (compound.getId() == R.id.engine_switch) {
			activity.continuousEngine = checked;
			this.activity.selectEngine(activity.continuousEngine);
		}
	}

}
