/*
 * Bridges two lifetime libraries, and adds coroutine launch helpers and an HTTP API factory for
 * workspaces. Each conversion creates a fresh lifetime on the other side and terminates it when
 * the source terminates. Only rdLifetimeSource links both ways, so ending either one ends the
 * other. The launch helpers run an action on the EDT or IO dispatcher under the default modality
 * state. The caller's context is added last, so its elements replace the dispatcher or modality
 * with the same key.
 */
package com.intellij.spaceport.gateway

import circlet.workspaces.Workspace
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.remoteDev.util.onTerminationOrNowSafe
import com.intellij.spaceport.gateway.client.SpaceGatewayApi
import com.intellij.spaceport.gateway.client.SpaceGatewayApiImpl
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.Lifetime as RdLifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.LifetimeSource
import libraries.coroutines.extra.Lifetimed
import libraries.coroutines.extra.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

fun Lifetime.onTermination(action: () -> Unit) { addIfAlive(action) }
val Lifetime.isAlive: Boolean get() = !isTerminated


fun Lifetimed.launchOnUi(
  context: CoroutineContext = EmptyCoroutineContext,
  action: suspend CoroutineScope.() -> Unit
): Job = launch(Dispatchers.EDT + ModalityState.defaultModalityState().asContextElement() + context) {
  action()
}

fun Lifetimed.launchBackground(
  name: String? = null,
  context: CoroutineContext = EmptyCoroutineContext,
  action: suspend CoroutineScope.() -> Unit
): Job = launch(Dispatchers.IO + ModalityState.defaultModalityState().asContextElement() + context, name) {
  action()
}

fun RdLifetime.spaceLifetime(): LifetimeSource {
  return LifetimeSource()
    .also {
      onTerminationOrNowSafe { it.terminate() }
    }
}

fun Lifetime.rdLifetime(): RdLifetime {
  return LifetimeDefinition()
    .also {
      // The link is one-way: terminating the returned definition leaves this lifetime alive.
      add { it.terminate() }
    }
}

fun LifetimeSource.rdLifetimeSource(): LifetimeDefinition {
  return LifetimeDefinition()
    .also {
      it.onTermination { this.terminate() }
      // Together with the previous line this forms a two-way link, so either side can be
      // terminated first.
      this.add { it.terminate() }
    }
}

@Suppress("DEPRECATION")
@Deprecated("SpaceGatewayApi should be replaced to web socket api")
fun Workspace.toHttpApi(): SpaceGatewayApi {
  // The workspace is used twice: it is wrapped as the token provider and also passed as the space
  // argument.
  return SpaceGatewayApiImpl(server, AbstractSpaceGatewayConnectionService.SpaceGatewayWorkspaceTokenProvider(this), space = this)
}
