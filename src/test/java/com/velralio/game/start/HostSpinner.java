/*
 * Makes AbsSpinner.setSelection run the real framework method rather than the shadow's version, so
 * selection and its listener follow the framework's own path.
 */
package com.velralio.game.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** As on a device, setSelection tells the listener at the next layout, not at once. */
@Implements(AbsSpinner.class)
public class HostSpinner extends ShadowAbsSpinner {
	@RealObject AbsSpinner spinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		// @Direct calls the real method past this shadow, so the call does not loop back here.
		reflector(SpinnerReflector.class, spinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface SpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
