// Stand-in for the remote-development URL helpers (com.intellij.remoteDev.util.RemoteDevProtocolUtil).
package com.intellij.remoteDev.util

import java.net.URLDecoder

object RemoteDevProtocolUtil {
  /** `a=1&b=2` as a map of decoded names to decoded values (the last one wins). */
  fun parseParamsString(params: String): Map<String, String> =
    params.split('&').filter { it.isNotEmpty() }.associate {
      URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }
}
