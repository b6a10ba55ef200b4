package com.intellij.docker.agent

/**
 * A failure of an agent task, with a message meant for the user.
 */
class ApiTaskException : Exception {
  constructor(message: String?) : super(message)
  constructor(cause: Throwable) : super(cause.message, cause)
}
