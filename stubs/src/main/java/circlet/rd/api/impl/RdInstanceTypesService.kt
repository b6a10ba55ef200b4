// Stand-in for the hosted service SDK's instance-type service (circlet.rd.api.impl.rdInstanceTypesService): calls
// <server>/api/sdk/rd-instance-types/<method>.
package circlet.rd.api.impl

import circlet.platform.client.ApiClient
import circlet.rd.api.spaceport.RdInstanceTypeDetailsDTO
import circlet.rd.api.spaceport.RdInstanceTypeDTO
import circlet.rd.api.spaceport.RdInstanceTypeIdentifier
import runtime.batch.Batch
import runtime.batch.BatchInfo
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class RdInstanceTypesService(private val api: ApiClient) {
  suspend fun find(identifier: RdInstanceTypeIdentifier): RdInstanceTypeDetailsDTO? {
    val id = (identifier as RdInstanceTypeIdentifier.InstanceTypeId).id
    val answer = api.call("rd-instance-types/find", buildJsonObject { put("id", JsonPrimitive(id)) })
    return if (answer is JsonNull) null else ApiClient.json.decodeFromJsonElement(RdInstanceTypeDetailsDTO.serializer(), answer)
  }

  suspend fun getInstanceTypes(filter: Any?, batch: BatchInfo): Batch<RdInstanceTypeDTO> =
    Batch(api.list("rd-instance-types/list", RdInstanceTypeDTO.serializer()).take(batch.batchSize))
}

fun rdInstanceTypesService(api: ApiClient): RdInstanceTypesService = RdInstanceTypesService(api)
