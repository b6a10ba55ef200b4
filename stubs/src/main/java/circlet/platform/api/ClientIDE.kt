// Stand-in for the hosted service SDK's client IDE names (circlet.platform.api.ClientIDE).
package circlet.platform.api

enum class ClientIDE {
  IDEACommunity, IDEAUltimate, CLion, AppCode, DataGrip, DataSpell, GoLand, IDEAEdu, PhpStorm, PyCharmCommunity,
  PyCharmEdu, PyCharmProfessional, RubyMine, WebStorm, Other
}
