/* Stand-in for the HTTP client framework's text helpers (io.ktor): only the members this project calls. */
package io.ktor.util

/** Upper-cases only the ASCII letters, whatever the default locale. */
fun String.toUpperCasePreservingASCIIRules(): String = String(CharArray(length) { i -> this[i].let { if (it in 'a'..'z') it - 32 else it } })
