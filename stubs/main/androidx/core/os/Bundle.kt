// Stand-in for androidx.core:core-ktx (an AAR Maven can't use): bundleOf for String values.
package androidx.core.os

import android.os.Bundle

fun bundleOf(vararg pairs: Pair<String, String?>) = Bundle().apply {
	pairs.forEach { (key, value) -> putString(key, value) }
}
