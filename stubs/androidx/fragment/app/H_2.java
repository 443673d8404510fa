// Stand-in for the FragmentManager state that app.wrap.MultiTypeHolder reads: the queue of launches
// for result (C) and the store of fragments found by their who (c).
package androidx.fragment.app;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class H_2 {
    public final ArrayDeque<E_2> C = new ArrayDeque<>();
    public final Store c = new Store();

    /** Records that the fragment started an activity for a result. */
    public void launchForResult(m_2 fragment, int requestCode) {
        c.fragments.add(fragment);
        C.addLast(new E_2(fragment.mWho, requestCode));
    }

    public static final class Store {
        final ArrayList<m_2> fragments = new ArrayList<>();

        public m_2 findByWho(String who) {
            for (m_2 fragment : fragments) {
                if (fragment.mWho.equals(who)) return fragment;
            }
            return null;
        }
    }
}
