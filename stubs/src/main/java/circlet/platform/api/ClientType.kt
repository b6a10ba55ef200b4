// Stand-in for the hosted service SDK's client kind (circlet.platform.api.ClientType).
package circlet.platform.api

enum class ClientType { IDE, Web, Mobile }
