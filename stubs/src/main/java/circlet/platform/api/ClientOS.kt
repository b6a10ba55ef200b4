// Stand-in for the hosted service SDK's client OS names (circlet.platform.api.ClientOS).
package circlet.platform.api

enum class ClientOS { Windows, MacOS, Linux, Other }
