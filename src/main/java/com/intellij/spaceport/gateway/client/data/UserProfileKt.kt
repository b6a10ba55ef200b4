/*
 * Adds a helper that builds a display name from a UserProfile's first and last name.
 */
@file:JvmName("UserProfileKt")

package com.intellij.spaceport.gateway.client.data

fun UserProfile.fullName(): String {
  // Joins both parts with one space, so first "Ann" and last "Lee" give "Ann Lee".
  return "${name.firstName} ${name.lastName}"
}
