/*
 * Defines the view model the repository selector reads: an optional preset repository, the paged
 * list, the writable selection and a permission flag for validation.
 */
package com.intellij.spaceport.gateway.rd.repository

import circlet.platform.client.XPagedListOnFlux
import runtime.reactive.MutableProperty
import runtime.reactive.Property

interface SpaceCreateRdRepositoriesVm {
    val initialRepository: Property<SpaceProjectRepository?>
    val repositories: Property<XPagedListOnFlux<List<SpaceProjectRepository>>>

    val selectedRepository: MutableProperty<SpaceProjectRepository?>

    val hasPermissionsToCreateDevEnv: Property<Boolean>
}
