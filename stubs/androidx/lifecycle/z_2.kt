// Stand-in for the lifecycle observer interface that app.wrap.MultiTypeHolder implements under a
// short name that no served lifecycle release holds: v() receives each new value.
package androidx.lifecycle

interface z_2 {
    fun v(o: Any?)
}
