// Stand-in for the rd framework's LifetimeDefinition (com.jetbrains.rd.util.lifetime): a lifetime its owner ends with
// terminate().
package com.jetbrains.rd.util.lifetime

class LifetimeDefinition(parent: Lifetime? = null) : Lifetime(parent) {
  fun terminate() = source.terminate()
}
