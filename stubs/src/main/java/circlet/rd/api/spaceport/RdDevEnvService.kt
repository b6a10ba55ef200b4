// Stand-in for the hosted service SDK's dev-environment service flags (circlet.rd.api.spaceport.RdDevEnvService).
package circlet.rd.api.spaceport

import circlet.platform.api.ClientSupportFlag

interface RdDevEnvService {
  object Flags {
    val CreateDevEnvFormV3 = ClientSupportFlag("CreateDevEnvFormV3")
  }
}
