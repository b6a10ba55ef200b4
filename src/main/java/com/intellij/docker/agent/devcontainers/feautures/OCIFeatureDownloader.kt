/*
 * Downloads a dev container feature from an OCI registry by fetching the image manifest for the
 * referenced tag, then the first layer blob it lists, which is saved as a tar file in the working
 * directory and passed to extractResource. Both fetches go through downloadEnsureAuth. It tries
 * the request once, and on failure it reads the WWW-Authenticate challenge, requests a bearer
 * token from the named realm and retries. The token is stored on the shared proxy with
 * setAuthHeader, so the blob request after the manifest reuses it.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.docker.agent.devcontainers.model.DevcontainerFeature
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.util.getJson5Mapper
import com.intellij.docker.agent.util.readJsonTree
import java.nio.file.Path

class OCIFeatureDownloader(resource: DevcontainerResource,
                           workingDir: Path,
                           proxy: DevcontainerDataExchangeProxy) : DevcontainerResourceDownloader(resource, workingDir, proxy) {

  override suspend fun downloadAndExtract(): Path? {
    // Clears any authorization header already set on the proxy, so the manifest request starts
    // without credentials.
    proxy.setAuthHeader(null)
    // A missing manifest throws an error, while a failed tar download only yields null.
    val manifest = downloadManifest() ?: error(DockerAgentBundle.message("devcontainers.feature.can.not.get.manifest", resource.ref.id))
    val tarPath = downloadFeatureTar(resource, manifest) ?: return null
    return extractResource(workingDir, resource, tarPath, proxy)
  }

  private suspend fun downloadManifest(): DevcontainerFeature.Manifest? {
    proxy.printer.printInfo(DockerAgentBundle.message("devcontainer.features.downloading.manifest", resource.ref.id))
    val manifestUrl = "https://${resource.ref.registry}/v2/${resource.ref.namespace}/" +
        "${resource.ref.id}/manifests/${resource.ref.tag}"
    val result = downloadEnsureAuth(manifestUrl, "application/vnd.oci.image.manifest.v1+json")
    return result?.let { parseManifest(it.toString(Charsets.UTF_8)) }
  }

  /**
   * Returns the body of the first successful attempt, or null when the failure has no headers, no
   * usable challenge, no token, or the retry fails.
   */
  private suspend fun downloadEnsureAuth(sourceUrl: String, contentType: String): ByteArray? {
    // first attempt; on an authentication challenge a bearer token is requested and the download is retried
    runCatching { return proxy.httpGetBin(sourceUrl, proxy.withDefaultHeaders(mapOf("accept" to contentType))) }.onFailure { t ->
      val headers = proxy.headersFromThrowable(t) ?: return null
      // The header is looked up under its given name and again in lower case, so either spelling
      // from the server is found.
      val auth = (headers.get("WWW-Authenticate") ?: headers.get("WWW-Authenticate".lowercase())) ?: run {
        proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.server.did.not.provide.authentication.method"))
        return null
      }
      val authInfo = parseAuthData(auth) ?: return null
      val authHeader = if (authInfo.method == "Bearer") {
        val jsonParams = BearerAuthInfo.parse(authInfo.params)
        if (jsonParams == null) null
        else {
          val authUrl = "${jsonParams.realm}?service=${jsonParams.service}&scope=${jsonParams.scope}"
          extractToken(proxy.httpGet(authUrl, proxy.withDefaultHeaders()))?.let { "Bearer $it" }
        }
      }
      else null
      if (authHeader == null) {
        proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.unknown.authentication.method"))
        return null
      }
      else {
        // The header stays on the proxy after this method returns, so later downloads for this
        // resource send it from the first attempt.
        proxy.setAuthHeader(authHeader)
        val secondAttempt = runCatching { proxy.httpGetBin(sourceUrl, proxy.withDefaultHeaders(mapOf("accept" to contentType))) }
        if (secondAttempt.isFailure) {
          proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.cannot.retrieve.manifest", secondAttempt.exceptionOrNull()?.message ?: ""))
          return null
        }
        return secondAttempt.getOrElse { null }
      }
    }
    return null
  }

  private fun extractToken(json: String): String? {
    val node = readJsonTree(json)
    val nodeToken = (node.get("token") ?: node.get("access_token"))
                    ?: run {
                      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.missing.token", json))
                      return null
                    }
    // textValue gives the string content of the node, and trim drops any quote characters left at
    // either end.
    return nodeToken.textValue().trim('"')
  }

  private fun parseAuthData(auth: String): AuthInfo? {
    val spacePos = auth.indexOf(' ')
    if (spacePos < 0) {
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.missing.authentication.data"))
      return null
    }
    val method = auth.substring(0, spacePos)
    val params = auth.substring(spacePos + 1)
    return AuthInfo(method, params)
  }

  private data class AuthInfo(val method: String, val params: String)

  private data class BearerAuthInfo(val realm: String, val service: String, val scope: String) {
    companion object {
      fun parse(params: String): BearerAuthInfo? {
        var realm: String? = null
        var service: String? = null
        var scope: String? = null
        // A chunk without = makes the whole parse return null, and names other than realm, service
        // and scope are ignored.
        for (chunk in params.split(",")) {
          val data = chunk.trim()
          val eqPos = data.indexOf("=")
          if (eqPos < 0) return null
          val name = data.substring(0, eqPos)
          val value = data.substring(eqPos + 1).removeSurrounding("\"")
          when (name) {
            "realm" -> realm = value
            "service" -> service = value
            "scope" -> scope = value
          }
        }
        // All three values are required, and a null here makes the caller report an unknown
        // authentication method.
        if (realm != null && service != null && scope != null) return BearerAuthInfo(realm, service, scope)
        else return null
      }
    }
  }

  private fun parseManifest(jsonData: String): DevcontainerFeature.Manifest {
    return getJson5Mapper().readValue(jsonData)
  }

  private suspend fun downloadFeatureTar(resource: DevcontainerResource, manifest: DevcontainerFeature.Manifest): Path? {
    // Only the first layer is used, and its media type becomes the accept header; an empty layers
    // list throws here.
    val digest = manifest.layers[0].digest
    val sourceUrl = "https://${resource.ref.registry}/v2/${resource.ref.namespace}/${resource.ref.id}/blobs/$digest"
    val result = downloadEnsureAuth(sourceUrl, manifest.layers[0].mediaType) ?: run {
      proxy.printer.printError(DockerAgentBundle.message("devcontainer.features.failed.to.download.tar.file.from.0", sourceUrl))
      return null
    }
    return saveToTempFile(workingDir, result, resource, ".tar")
  }

}
