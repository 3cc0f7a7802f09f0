/*
 * Shows the birthday block of the registration form only while the reg_u18yes radio option is
 * checked, and logs each newly checked id.
 */
package app.billing;

import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.lanvedor.app.R;

public final class BirthdayVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    public final RegistrationForm host;

    public BirthdayVisibilityListener(RegistrationForm host) {
        this.host = host;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Log.i("registprof", "radio:" + Integer.toString(checkedId));
        View vRegBirthday = this.host.activity.findViewById(R.id.v_regbirthday);
        // INVISIBLE hides the block but keeps its layout space. Every other id hides it, including
        // -1, which RadioGroup passes when the selection is cleared.
        if (checkedId == R.id.reg_u18yes)
            vRegBirthday.setVisibility(View.VISIBLE);
        else
            vRegBirthday.setVisibility(View.INVISIBLE);
    }
}
