package com.intellij.docker.agent.events

import com.github.dockerjava.api.model.Event
import com.intellij.docker.agent.DockerAgentContainer

/**
 * An event of the engine, or one the agent makes up for a change it made itself (a container update,
 * a tag of a freshly built image).
 */
sealed interface DockerEvent {

  /** An event as the engine's event stream sent it. */
  class Engine(val event: Event) : DockerEvent

  sealed interface Container : DockerEvent {
    class Updating(val containerId: String) : Container
    /**
     * The id the container had before the update, as carried by the earlier Updating event.
     */
    class Updated(val container: DockerAgentContainer, val oldContainerId: String) : Container
    class UpdateFailed(val containerId: String) : Container
  }

  sealed interface Image : DockerEvent {
    class Tag(val imageId: String) : Image
  }

  /**
   * A fun interface, so a listener can be given as a lambda.
   */
  fun interface Listener {
    fun onDockerEvent(event: DockerEvent)
  }

  companion object {
    /**
     * Only engine events are made here; the agent's own events are built from the nested classes.
     */
    fun createFrom(event: Event): DockerEvent = Engine(event)
  }
}
