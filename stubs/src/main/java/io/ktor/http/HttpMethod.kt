/* Stand-in for the HTTP client framework's request methods (io.ktor): only the members this project calls. */
package io.ktor.http

/**
 * Without value equality, only the shared instances compare equal, unlike Ktor's HttpMethod("GET")
 * == HttpMethod.Get.
 */
class HttpMethod(val value: String) {
  companion object {
    val Get = HttpMethod("GET")
    val Post = HttpMethod("POST")
    val Put = HttpMethod("PUT")
    val Delete = HttpMethod("DELETE")
  }
}
