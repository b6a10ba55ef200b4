package com.intellij.docker.agent

/**
 * A pull or push the engine is running; the image issue gives it its members.
 */
interface OngoingProcess
