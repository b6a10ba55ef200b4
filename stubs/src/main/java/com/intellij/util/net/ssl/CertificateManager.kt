// Stand-in for the IDE's certificate manager (com.intellij.util.net.ssl.CertificateManager): the JVM's default TLS context.
package com.intellij.util.net.ssl

import javax.net.ssl.SSLContext

class CertificateManager {
  val sslContext: SSLContext get() = SSLContext.getDefault()

  companion object {
    private val instance = CertificateManager()
    @JvmStatic
    fun getInstance(): CertificateManager = instance
  }
}
