// Stand-in for the hosted service SDK's member profile (circlet.client.api.TD_MemberProfile).
package circlet.client.api

@kotlinx.serialization.Serializable
data class TD_MemberProfile(val id: String, val username: String, val firstName: String = "", val lastName: String = "")

/** The member's first and last name, else the username. */
fun TD_MemberProfile.englishFullName(): String = "$firstName $lastName".trim().ifEmpty { username }
