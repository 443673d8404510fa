// Stand-in for the FragmentManager's record of a launch for result: the launching fragment's who
// (a) and its request code (b).
package androidx.fragment.app;

public final class E_2 {
    public final String a;
    public final int b;

    public E_2(String who, int requestCode) {
        a = who;
        b = requestCode;
    }
}
