package com.intellij.docker.agent

/**
 * A failure of an agent task, with a message meant for the user.
 */
open class ApiTaskException : Exception {
  constructor(message: String?) : super(message)
  /**
   * Takes the cause's message as its own, so the user sees the underlying text. That message may
   * be null.
   */
  constructor(cause: Throwable) : super(cause.message, cause)
}

/** A pull ended without the image being there, for this host's platform and for the fallback one. */
class NoSuchImageException(imageTagOrId: String) : ApiTaskException("No such image: $imageTagOrId")
