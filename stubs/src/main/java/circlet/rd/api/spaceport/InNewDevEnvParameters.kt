// Stand-in for the hosted service SDK's remembered choices of the new-environment form
// (circlet.rd.api.spaceport.InNewDevEnvParameters): the template's id.
package circlet.rd.api.spaceport

class InNewDevEnvParameters(val template: String?)
