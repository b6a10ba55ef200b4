// Stand-in for the IDE's environment access API path error (com.intellij.platform.eel.path.EelPathException): only the members this project calls.
package com.intellij.platform.eel.path

class EelPathException(val raw: String, val reason: String) : RuntimeException("$reason: $raw")
