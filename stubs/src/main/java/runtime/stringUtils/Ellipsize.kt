// Stand-in for the hosted service SDK's string helpers (runtime.stringUtils): a text cut to a length, "…" at its end.
package runtime.stringUtils

fun String.ellipsize(maxLength: Int): String = if (length <= maxLength) this else take(maxLength - 1) + "\u2026"
