// Stand-in for the hosted service SDK's texts of the new-environment form
// (circlet.rd.spaceport.devenv.CreateDevConfBasedDevEnvMessages), given by the host.
package circlet.rd.spaceport.devenv

interface CreateDevConfBasedDevEnvMessages {
  fun branch(branch: String): String

  fun defaultBranch(): String
}
