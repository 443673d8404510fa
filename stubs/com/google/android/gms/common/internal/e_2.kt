// Stand-in for the play-services callback interface that app.wrap.MultiTypeHolder implements under
// a short name that no served play-services release holds: onDetached() is called once detached.
package com.google.android.gms.common.internal

interface e_2 {
    fun onDetached()
}
