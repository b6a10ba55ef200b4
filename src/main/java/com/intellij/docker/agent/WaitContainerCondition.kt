package com.intellij.docker.agent

/**
 * The state a container wait ends at: NOT_RUNNING, NEXT_EXIT or REMOVED, as the engine's wait takes it.
 */
typealias WaitContainerCondition = com.github.dockerjava.api.model.WaitContainerCondition
