// Stand-in for the hosted service SDK's project service as the API connection hands it (circlet.client.api.impl.projects).
package circlet.client.api.impl

import circlet.client.ProjectService
import circlet.platform.client.ApiClient

fun ApiClient.projects(): ProjectService = ProjectService(this)
