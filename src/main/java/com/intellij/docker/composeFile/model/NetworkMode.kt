/*
 * Supplies completion for network_mode values without validating them: fixed modes first, then
 * service: entries from the compose file, then container: entries from a local Docker server, each
 * pushed into the result set as built and also returned.
 */
package com.intellij.docker.composeFile.model

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.composeFile.ComposeFileReferenceResolver
import com.intellij.docker.utils.DockerUtils
import com.intellij.openapi.progress.runBlockingCancellable
import org.jetbrains.yaml.meta.model.CompletionContext
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * ### Format
 * `<container type>:<name>`,
 * where `<container type>` is one of 'service', 'container' or 'none/host/bridge'
 */
internal class NetworkMode : ComposeScalarType("docker-compose:network_mode") {
  override fun doValidateScalarValue(scalarValue: YAMLScalar, holder: ProblemsHolder) {
    // Values are not validated.
  }

  override fun getValueLookups(insertedScalar: YAMLScalar, completionContext: CompletionContext?): List<LookupElement> {
    // Without a completion context there is no result set to fill, so nothing is offered.
    if (completionContext == null) return emptyList()
    // Priorities order the list: static modes at 10, services at 5, live containers at 0.
    val lookups = (myStaticValues.map { PrioritizedLookupElement.withPriority(LookupElementBuilder.create(it), 10.0) } +
                   getServicesLookups(insertedScalar)
      ).toMutableList()
    for (lookup in lookups) {
      completionContext.completionResultSet.addElement(lookup)
    }
    // With no local Docker server, only the static and service lookups are returned.
    val dockerServer = DockerUtils.getDockerLocalServer() ?: return lookups
    runBlockingCancellable {
      // Any failure while connecting or listing containers is swallowed, keeping the lookups
      // gathered so far.
      kotlin.runCatching {
        DockerUtils.onTemporaryAgentConnection(dockerServer.configuration) {
          val containers = obtainContainers().getOrNull() ?: emptyArray()
          for (container in containers) {
            // A leading slash is stripped from container names, so /web yields container:web.
            val lookupElement = PrioritizedLookupElement.withPriority(LookupElementBuilder.create("container:" + container.containerName?.removePrefix("/")), 0.0)
            lookups.add(lookupElement)
            completionContext.completionResultSet.addElement(lookupElement)
          }
        }
      }
    }
    return lookups
  }

  companion object {
    private val myStaticValues: Set<String> = setOf("bridge", "host", "none")
    private fun getServicesLookups(scalar: YAMLScalar): List<LookupElement> {
      val context = scalar.context ?: return emptyList()
      val services = ComposeFileReferenceResolver.SERVICES.createValueLookups(context).map {
        PrioritizedLookupElement.withPriority(LookupElementBuilder.create("service:" + it.lookupString), 5.0)
      }
      return services
    }
  }
}
