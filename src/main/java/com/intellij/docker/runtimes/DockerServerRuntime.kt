/*
 * Republishes one Docker agent's events on the application message bus. connected registers a
 * listener that forwards each agent event to the topic and then announces the connection.
 * disconnected removes that same listener and announces the disconnect. Each instance holds a
 * single listener, so the two calls are meant to pair up.
 */
package com.intellij.docker.runtimes

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.events.DockerEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

/**
 * A connected Docker server: hands its agent's events to [EVENTS_TOPIC] on the application's bus.
 */
class DockerServerRuntime(val agent: DockerAgent) {
  interface DockerServerListener {
    fun onConnected(docker: DockerServerRuntime)
    fun onDockerEvent(docker: DockerServerRuntime, event: DockerEvent)
    fun onDisconnect(docker: DockerServerRuntime)
  }

  /**
   * Looked up on each use, so it follows the application's current message bus.
   */
  private val publisher get() = ApplicationManager.getApplication().messageBus.syncPublisher(EVENTS_TOPIC)
  /**
   * One listener object for this instance's lifetime, so removeEventListener receives the same
   * object attachEventListener did.
   */
  private val eventListener = DockerEvent.Listener { publisher.onDockerEvent(this, it) }

  fun connected() {
    agent.attachEventListener(eventListener)
    publisher.onConnected(this)
  }

  fun disconnected() {
    agent.removeEventListener(eventListener)
    publisher.onDisconnect(this)
  }

  companion object {
    @JvmField
    val EVENTS_TOPIC: Topic<DockerServerListener> = Topic("Docker server events", DockerServerListener::class.java)
  }
}
