// Stand-in for the IDE's URL (com.intellij.util.Url): an encoded address and its query parameters.
package com.intellij.util

interface Url {
  /** This address with [subPath] appended as a path segment. */
  fun resolve(subPath: String): Url

  /** This address with the parameters added to its query (encoded). */
  fun addParameters(parameters: Map<String, String?>): Url

  fun toExternalForm(): String
}
