// Stand-in for the hosted service SDK's branch chosen for one repository of a template
// (circlet.rd.spaceport.devenv.RepoBranchOverride): the repository, the branch typed and the hint while it is empty.
package circlet.rd.spaceport.devenv

import runtime.reactive.MutableProperty
import runtime.reactive.Property

class RepoBranchOverride(val repoId: MutableProperty<String>, val branch: MutableProperty<String>, val placeholder: Property<String>)
