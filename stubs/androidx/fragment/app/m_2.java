// Stand-in for the DialogFragment members that app.wrap.MultiTypeHolder reaches under short names
// that no served fragment release holds: h0 (shows a dialog), l0 (the dialog), J() (the fragment's
// view) and u() (delivers an activity result to the fragment).
package androidx.fragment.app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

public class m_2 extends DialogFragment {
    public boolean getH0() {
        return getShowsDialog();
    }

    public Dialog getL0() {
        return getDialog();
    }

    public View J() {
        return requireView();
    }

    public void u(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
