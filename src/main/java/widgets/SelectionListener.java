package widgets;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import app.billing.RegistrationForm;

/**
 * The region spinner's item listener. Kind 1 only logs the choice; RegistrationForm reads the
 * selection when the form is checked.
 */
public final class SelectionListener implements AdapterView.OnItemSelectedListener {
    public final RegistrationForm form;
    public final int kind;

    public SelectionListener(RegistrationForm form, int kind) {
        this.form = form;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.i("registprof", "selected:" + position + " " + parent.getItemAtPosition(position));
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        Log.i("registprof", "nothing selected");
    }
}
