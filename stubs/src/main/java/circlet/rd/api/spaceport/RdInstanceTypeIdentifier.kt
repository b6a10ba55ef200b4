// Stand-in for the hosted service SDK's instance-type identifier (circlet.rd.api.spaceport.RdInstanceTypeIdentifier).
package circlet.rd.api.spaceport

sealed class RdInstanceTypeIdentifier {
  data class InstanceTypeId(val id: String) : RdInstanceTypeIdentifier()
}
