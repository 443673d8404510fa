// Stand-in for the FragmentManager state that app.wrap.MultiTypeHolder reads: the queue of launches
// for result (C) and the store of fragments found by their who (c).
package androidx.fragment.app;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class H_2 {
    public final ArrayDeque<E_2> C = new ArrayDeque<>();
    public final Store c = new Store();

    /** Records that the fragment started an activity for a result. */
    public void launchForResult(Fragment fragment, int requestCode) {
        c.fragments.add(fragment);
        C.addLast(new E_2(fragment.mWho, requestCode));
    }

    public static final class Store {
        final ArrayList<Fragment> fragments = new ArrayList<>();

        public Fragment findByWho(String who) {
            for (Fragment fragment : fragments) {
                if (fragment.mWho.equals(who)) return fragment;
            }
            return null;
        }
    }
}
