// Stand-in for the IDE's URI helper (com.intellij.util.fragmentParameters): the `a=1&b=2` pairs of a URI's fragment.
package com.intellij.util

import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import java.net.URI

val URI.fragmentParameters: Map<String, String> get() = RemoteDevProtocolUtil.parseParamsString(rawFragment ?: "")
