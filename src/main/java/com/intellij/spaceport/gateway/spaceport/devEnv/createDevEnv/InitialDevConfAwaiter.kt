package com.intellij.spaceport.gateway.spaceport.devEnv.createDevEnv

import circlet.platform.api.Ref
import circlet.rd.api.warmup.Rd_WarmupExec
import circlet.rd.spaceport.devenv.CreateDevEnvVm
import kotlinx.coroutines.CoroutineScope
import runtime.reactive.awaitLoaded
import runtime.reactive.awaitNotNull

// Waits until the initial dev configuration is selected and its templates and warmups are loaded
internal class InitialDevConfAwaiter(
    private val vm: CreateDevEnvVm
) : suspend (CoroutineScope) -> List<Ref<Rd_WarmupExec>> {
    /**
     * The scope argument goes unused. Suspends in order: template chosen, then templates loaded,
     * then warmups loaded; only the warmup list is returned.
     */
    override suspend fun invoke(p1: CoroutineScope): List<Ref<Rd_WarmupExec>> {
        // Suspends without a timeout while no template is set.
        vm.templateRef.awaitNotNull()
        // Templates must be loaded before the warmups are awaited.
        vm.availableTemplates.awaitLoaded()
        return vm.availableWarmups.awaitLoaded()
    }
}
