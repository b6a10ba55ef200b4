// Stand-in for the hosted dev-environment service: an HTTP server on 127.0.0.1 holding the organization, users,
// projects, repositories, dev configurations, instance types and dev environments of a JSON data file (README,
// "Hosted service data file"). It serves the OAuth code flow (authorize page redirecting with a code, token endpoint
// with the code, one-time code and refresh grants, revocation), the HTTP API under /api/http, the client SDK's calls
// under /api/sdk/<service>/<method>, and /rd/open/<environment>, the web page's "open" link that redirects to the
// launcher's URL scheme with a fresh one-time code. Environments change state as the calls ask; a state that takes
// time (activating, restarting, hibernating, deleting) ends after the data file's "transitionMillis" (an activation
// of an environment marked "failsToStart" ends in FailedToStart). An environment's
// IDE and container logs (/rd/devEnv/<environment>/logs, with the bearer token) are a .tar.gz of one log telling what
// runs there and the states it went through. A problem report gets an upload address (/upload/<report>) and a header
// that the upload must carry; the archives uploaded are kept in [reports]. /newIssue is the issue tracker's new-issue
// page. The requests served are kept in [calls].
package standin.hosted

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Path
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.schedule
import kotlin.io.path.readText

class HostedServiceStandIn(data: JsonObject, port: Int = 0) : AutoCloseable {
  constructor(dataFile: Path, port: Int = 0) : this(Json.parseToJsonElement(dataFile.readText()).jsonObject, port)

  private class Grant(val user: String, val redirectUri: String?, val challenge: String?)
  private class AccessToken(val user: String, val refreshId: String, val expiresAt: Long)

  private val lock = Any()
  private val users = data.list("users")
  private val projects = data.list("projects")
  private val instanceTypes = data.list("instanceTypes")
  private val environments = data.list("devEnvironments").toMutableList()
  private val devConfigurations = data.list("devConfigurations")
  private val warmupSnapshots = data.list("warmupSnapshots")
  private val personalParameters = data.list("personalParameters").toMutableList()
  private val organization = data["organization"]?.jsonObject.orEmpty()
  private val featureFlags = data["featureFlags"] ?: JsonArray(emptyList())
  private val browserUser: String = data.string("signedInUser") ?: users.first().string("id")!!
  private val tokenLifetimeSeconds = data["tokenLifetimeSeconds"]?.jsonPrimitive?.longOrNull ?: 3600
  private val transitionMillis = data["transitionMillis"]?.jsonPrimitive?.longOrNull ?: 500
  private val codes = ConcurrentHashMap<String, Grant>()
  private val refreshTokens = ConcurrentHashMap<String, String>()
  private val accessTokens = ConcurrentHashMap<String, AccessToken>()
  private val timer = Timer("hosted-service stand-in", true)
  private val random = SecureRandom()
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

  val url: String get() = "http://127.0.0.1:${server.address.port}"

  /** The IDE backend behind the running environments, and the relay to it that the connection info names. */
  val backend = IdeBackendStandIn()
  private val relayAuthData = newSecret()
  val relay = RelayStandIn(relayAuthData, backend.port)

  /** The problem reports' archives uploaded, by report id. */
  val reports = ConcurrentHashMap<String, ByteArray>()
  private val reportUploadTokens = ConcurrentHashMap<String, String>()
  private val history = ConcurrentHashMap<String, MutableList<String>>()

  /** Every request served, as "METHOD path", in order. */
  val calls = java.util.concurrent.CopyOnWriteArrayList<String>()

  init {
    server.createContext("/") { exchange -> exchange.use { serve(it) } }
    server.start()
  }

  /** The environment's record as the data file names its fields, with its current state. */
  fun environment(id: String): JsonObject? = synchronized(lock) { environments.firstOrNull { it.string("id") == id } }

  /** A one-time code that signs [user] in (what the web page puts in its launcher links). */
  fun issueOneTimeCode(user: String = browserUser): String = newSecret().also { codes[it] = Grant(user, null, null) }

  override fun close() {
    server.stop(0)
    timer.cancel()
    relay.close()
    backend.close()
  }

  private fun serve(exchange: HttpExchange) {
    val path = exchange.requestURI.rawPath
    val query = parse(exchange.requestURI.rawQuery)
    calls += "${exchange.requestMethod} $path"
    try {
      when {
        path == "/oauth/auth" -> authorize(exchange, query)
        path == "/oauth/token" -> token(exchange, parse(exchange.requestBody.readAllBytes().decodeToString()))
        path.startsWith("/rd/open/") -> openLink(exchange, path.removePrefix("/rd/open/"))
        path == "/explore" -> respond(exchange, 200, "<html><body>Dev environments in the cloud.</body></html>", "text/html")
        path == "/newIssue" -> respond(exchange, 200, "<html><body>New issue: ${query["summary"].orEmpty()}</body></html>", "text/html")
        path.startsWith("/upload/") && exchange.requestMethod == "PUT" -> upload(exchange, path.removePrefix("/upload/"))
        path.startsWith("/api/") || path.startsWith("/rd/devEnv/") -> {
          val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
          val access = token?.let { accessTokens[it] }?.takeIf { it.expiresAt > System.currentTimeMillis() }
          // A 401 here carries only the JSON error body, without the WWW-Authenticate header that
          // OAuth 2.0 bearer-token use requires on such a response.
          if (access == null) return error(exchange, 401, "invalid_token", "The access token is missing, expired or revoked")
          if (path.startsWith("/rd/devEnv/")) return logs(exchange, path.removePrefix("/rd/devEnv/").removeSuffix("/logs"), query["ideLogs"] == "true")
          val body = exchange.requestBody.readAllBytes().decodeToString()
          val answer = synchronized(lock) {
            if (path.startsWith("/api/sdk/")) sdk(path.removePrefix("/api/sdk/"), Json.parseToJsonElement(body.ifBlank { "{}" }).jsonObject, access.user)
            else http(exchange.requestMethod, path.removePrefix("/api/http/"), query, body, access)
          } ?: return error(exchange, 404, "not_found", "No such entity: $path ${exchange.requestURI.rawQuery.orEmpty()}")
          respond(exchange, 200, answer.toString())
        }
        else -> error(exchange, 404, "not_found", path)
      }
    }
    catch (e: IllegalArgumentException) {
      error(exchange, 400, "bad_request", e.message ?: e.toString())
    }
  }

  private fun authorize(exchange: HttpExchange, query: Map<String, String>) {
    val redirectUri = query["redirect_uri"] ?: throw IllegalArgumentException("redirect_uri is missing")
    // Only the presence of client_id is checked here. Any client id and any redirect_uri are
    // accepted, and response_type is never read, whereas an OAuth 2.0 server checks the client and
    // its redirect address against the registered client and requires response_type=code.
    requireNotNull(query["client_id"]) { "client_id is missing" }
    val code = newSecret()
    codes[code] = Grant(browserUser, redirectUri, query["code_challenge"])
    val location = redirectUri + (if ('?' in redirectUri) "&" else "?") + "code=$code" + (query["state"]?.let { "&state=" + encode(it) } ?: "")
    redirect(exchange, location)
  }

  private fun token(exchange: HttpExchange, form: Map<String, String>) {
    val user = when (form["grant_type"]) {
      "authorization_code", "qr_code" -> {
        // The code is not bound to a client: the form's client_id is never read, whereas OAuth 2.0
        // has the server check that a code is redeemed by the client it was issued to.
        val grant = form["code"]?.let { codes.remove(it) } ?: return error(exchange, 400, "invalid_grant", "Unknown or used code")
        // The challenge is always compared as S256 and code_challenge_method is never read. Under
        // PKCE, a challenge sent without a method is plain (equal to the verifier), so such a
        // client fails here where a PKCE server would accept it.
        if (grant.challenge != null && grant.challenge != s256(form["code_verifier"].orEmpty())) {
          return error(exchange, 400, "invalid_grant", "The code verifier does not match")
        }
        // The redirect address is compared only when the token request carries one, whereas OAuth
        // 2.0 requires it in the token request whenever the authorization request had one.
        if (grant.redirectUri != null && form["redirect_uri"] != null && grant.redirectUri != form["redirect_uri"]) {
          return error(exchange, 400, "invalid_grant", "The redirect address does not match")
        }
        grant.user
      }
      "refresh_token" -> form["refresh_token"]?.let { refreshTokens[it] } ?: return error(exchange, 400, "invalid_grant", "Unknown refresh token")
      else -> return error(exchange, 400, "unsupported_grant_type", form["grant_type"].toString())
    }
    val refreshToken = form["refresh_token"]?.takeIf { refreshTokens.containsKey(it) } ?: newSecret().also { refreshTokens[it] = user }
    val expiresAt = System.currentTimeMillis() + tokenLifetimeSeconds * 1000
    val payload = buildJsonObject { put("sub", user); put("refresh_token", refreshToken); put("exp", expiresAt / 1000) }.toString()
    // The token is shaped as a JWT whose header says alg none, but its third part is random bytes
    // rather than a signature or the empty part that an unsecured JWT has.
    val accessToken = listOf("""{"alg":"none"}""", payload).joinToString(".") {
      Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray())
    } + "." + newSecret()
    accessTokens[accessToken] = AccessToken(user, refreshToken, expiresAt)
    respond(exchange, 200, buildJsonObject {
      put("access_token", accessToken); put("token_type", "Bearer"); put("expires_in", tokenLifetimeSeconds)
      put("refresh_token", refreshToken); put("scope", "**")
    }.toString())
  }

  private fun openLink(exchange: HttpExchange, id: String) {
    val env = environment(id) ?: return error(exchange, 404, "not_found", "No dev environment $id")
    val project = projectOf(env)
    val parameters = linkedMapOf(
      "type" to "rd-spinoff", "newui" to "true", "workspaceId" to id, "wsNumber" to env.string("number"),
      "wsStatus" to env.string("state"), "pKey" to project.string("key"), "pName" to project.string("name"),
      "ideTypeId" to env.string("ideType"), "ideBuild" to env.string("ideBuild"), "code" to issueOneTimeCode(),
      "spaceInstance" to url,
    )
    redirect(exchange, "launcher://connect#" + parameters.entries.joinToString("&") { (k, v) -> k + "=" + encode(v.orEmpty()) })
  }

  /** The environment's IDE or container log, as a .tar.gz holding one file. */
  private fun logs(exchange: HttpExchange, id: String, ide: Boolean) {
    val env = environment(id) ?: return error(exchange, 404, "not_found", "No dev environment $id")
    val header = if (ide) "IDE ${env.string("ideType")} ${env.string("ideBuild")}"
    else "container of ${env.string("repository")} (${env.string("branch")}) on ${env.string("instanceTypeId")}"
    val lines = listOf("dev environment $id: $header, ${env.string("state")}") + history[id].orEmpty().toList()
    val bytes = java.io.ByteArrayOutputStream()
    TarArchiveOutputStream(GzipCompressorOutputStream(bytes)).use { tar ->
      val content = lines.joinToString("") { "$it\n" }.toByteArray()
      tar.putArchiveEntry(TarArchiveEntry(if (ide) "ide.log" else "container.log").apply { size = content.size.toLong() })
      tar.write(content)
      tar.closeArchiveEntry()
    }
    respond(exchange, 200, bytes.toByteArray(), "application/gzip")
  }

  private fun upload(exchange: HttpExchange, reportId: String) {
    val token = reportUploadTokens[reportId] ?: return error(exchange, 404, "not_found", "No report $reportId")
    if (exchange.requestHeaders.getFirst(UPLOAD_TOKEN_HEADER) != token) return error(exchange, 403, "forbidden", "Wrong upload token")
    reports[reportId] = exchange.requestBody.readAllBytes()
    reportUploadTokens.remove(reportId)
    respond(exchange, 200, "")
  }

  private fun http(method: String, path: String, query: Map<String, String>, body: String, access: AccessToken): JsonElement? {
    val workspaceId = query["workspace"]?.removePrefix("id:")
    return when {
      path == "team-directory/profiles/me" -> users.firstOrNull { it.string("id") == access.user }?.let { user ->
        buildJsonObject {
          put("id", user.string("id")); put("username", user.string("username"))
          put("name", buildJsonObject { put("firstName", user.string("firstName")); put("lastName", user.string("lastName")) })
        }
      }
      path.startsWith("team-directory/profiles/oauth-consents/me/refresh-tokens/") && method == "DELETE" -> {
        val refreshId = path.substringAfterLast('/')
        refreshTokens.remove(refreshId) ?: return null
        accessTokens.values.removeIf { it.refreshId == refreshId }
        JsonObject(emptyMap())
      }
      path == "rd/workspaces" -> workspaceId?.let(::environment)?.let { env ->
        buildJsonObject {
          put("id", env.string("id")); put("externalId", env.string("id")); put("name", env.string("name"))
          put("number", env.string("number")?.toInt()); put("projectId", env.string("projectId")); put("state", env.string("state"))
          put("vcsData", buildJsonObject { put("repoName", env.string("repository")) })
          put("ideType", buildJsonObject { put("id", env.string("ideType")) })
          env.string("stateReason")?.let { put("stateReason", it) }
        }
      }
      path == "rd/workspaces/gateway-connection" -> workspaceId?.let(::environment)?.let { env ->
        // Connection info exists only while the environment runs.
        if (env.string("state") != "Active") JsonObject(emptyMap())
        else buildJsonObject {
          put("originalLink", "tcp://127.0.0.1:${env.string("backendPort") ?: backend.port}#jt=${env.string("id")}")
          put("relayAuthData", relayAuthData); put("relayLink", env.string("relayLink") ?: "${relay.link}/${env.string("id")}")
          put("version", "1")
        }
      }
      path.startsWith("projects/id:") -> projects.firstOrNull { it.string("id") == path.removePrefix("projects/id:") }?.let(::projectRecord)
      path == "rd/workspaces/activate-workspace" && method == "POST" ->
        activate(Json.parseToJsonElement(body).jsonObject.string("workspace")!!.removePrefix("id:"))
      else -> null
    }
  }

  private fun sdk(call: String, arguments: JsonObject, user: String): JsonElement? {
    val id = arguments.string("id")
    return when (call) {
      "rd-workspaces/get-by-id" -> id?.let(::environment)?.let(::withProject) ?: JsonNull
      "rd-workspaces/project-workspaces" -> {
        val project = arguments.string("project")!!
        val states = arguments["states"]!!.jsonArray.map { it.jsonPrimitive.content }
        JsonArray(environments.filter { env ->
          val record = projectOf(env)
          (project == "id:${record.string("id")}" || project == "key:${record.string("key")}") && env.string("state") in states &&
          (arguments.string("ownerFilter") != "OwnedByMe" || env.string("ownerId") == user)
        }.map(::withProject))
      }
      "rd-workspaces/create" -> create(arguments, user)
      "projects/batch" -> JsonArray(projects.filter { it.string("name")!!.contains(arguments.string("term").orEmpty(), ignoreCase = true) }
                                      .drop(arguments.string("offset")?.toInt() ?: 0).take(arguments.string("batchSize")!!.toInt())
                                      .map(::projectRecord))
      "extensions/ProjectReposRecord" -> projects.firstOrNull { it.string("id") == id }?.let { p ->
        buildJsonObject { put("id", id); put("repos", JsonArray(p.list("repositories").map { r -> buildJsonObject { put("name", r.string("name")) } })) }
      }
      "permissions/check" -> projects.firstOrNull { "id:" + it.string("id") == arguments.string("project") }?.let { p ->
        JsonPrimitive(p["deniedRights"]?.jsonObject?.get(user)?.jsonArray?.none { it.jsonPrimitive.content == arguments.string("right") } ?: true)
      }
      "users/me" -> users.first { it.string("id") == user }.let { me ->
        buildJsonObject { listOf("id", "username", "firstName", "lastName").forEach { put(it, me.string(it).orEmpty()) } }
      }
      "rd-dev-configurations/list" -> JsonArray(devConfigurations.filter { arguments.string("projectId") in setOf(null, it.string("projectId")) }.map(::devConfiguration))
      "rd-warmups/list" -> JsonArray(warmupSnapshots.filter { it.string("devConfigurationId") == arguments.string("template") })
      "rd-personal-parameters/list" -> JsonArray(personalParameters.filter { it.string("ownerId") == user }.map { p ->
        buildJsonObject { put("id", p.string("id")); put("key", p.string("key")) }
      })
      "rd-personal-parameters/create" -> {
        require(personalParameters.none { it.string("ownerId") == user && it.string("key") == arguments.string("key") }) {
          "A personal parameter ${arguments.string("key")} exists"
        }
        buildJsonObject {
          put("id", "pp-${personalParameters.size + 1}"); put("ownerId", user); put("key", arguments.string("key")); put("value", arguments.string("value"))
        }.also { personalParameters += it }
      }
      "rd-ssh-keys/count" -> JsonPrimitive(users.first { it.string("id") == user }["sshKeys"]?.jsonArray?.size ?: 0)
      "rd-workspaces/rename" -> id?.let(::environment)?.let { change(id, "name", JsonPrimitive(arguments.string("name")!!)) }
      "rd-workspaces/cancel-deletion" -> id?.let(::environment)?.let {
        require(it.containsKey("delayedDeletion")) { "Dev environment $id has no deletion scheduled" }
        change(id, "delayedDeletion", null)
      }
      "rd-workspaces/restart" -> transition(id, RESTARTABLE, "Restarting", "Active")
      "rd-workspaces/activate" -> id?.let(::activate)
      "rd-workspaces/open-in-ide-links" -> id?.let(::environment)?.let { buildJsonObject { put("redirectUrl", "$url/rd/ide/$id") } }
      "rd-workspaces/hibernate" -> transition(id, HIBERNATABLE, "Hibernating", "Hibernated")
      "rd-workspaces/delete" -> transition(id, environment(id ?: "")?.string("state")?.let { setOf(it) }.orEmpty() - setOf("Deleted", "Deleting"), "Deleting", "Deleted")
      "rd-troubleshoot/init-report" -> id?.let(::environment)?.let {
        val reportId = "report-" + newSecret()
        val token = newSecret().also { reportUploadTokens[reportId] = it }
        buildJsonObject {
          put("reportId", reportId); put("uploadUrl", "$url/upload/$reportId")
          put("headers", buildJsonObject { put(UPLOAD_TOKEN_HEADER, token) })
        }
      }
      "rd-instance-types/find" -> instanceTypes.firstOrNull { it.string("id") == id }?.let { type ->
        buildJsonObject {
          put("instanceTypeId", type.string("id"))
          put("computeResources", JsonArray(listOf(buildJsonObject {
            put("connection", buildJsonObject { put("frozen", type.string("frozen").toBoolean()) })
          })))
        }
      } ?: JsonNull
      "rd-instance-types/list" -> JsonArray(instanceTypes.map { type ->
        buildJsonObject { put("instanceTypeId", type.string("id")); put("name", type.string("name")); put("frozen", type.string("frozen").toBoolean()) }
      })
      "rd-personal-workspaces/list" -> JsonArray(environments.filter { it.string("ownerId") == user }.map(::withProject))
      "organization/settings" -> buildJsonObject {
        organization["isOnPrem"]?.let { put("isOnPrem", it) }; put("extensions", organization["extensions"] ?: JsonArray(emptyList()))
      }
      "feature-flags/enabled" -> featureFlags
      else -> null
    }
  }

  /**
   * A new environment of the user from a dev configuration: the branch (default: the first) must be one of its
   * repository's, each required personal parameter mapped to one of the user's parameters; it runs the dev
   * configuration's IDE (`ide.ideType.id`, `ide.version.build`) and starts activating.
   */
  private fun create(arguments: JsonObject, user: String): JsonElement? {
    val template = devConfigurations.firstOrNull { it.string("id") == arguments.string("template") } ?: return null
    val project = projectOf(template)
    val repositories = template["repositories"]!!.jsonArray.map { it.jsonPrimitive.content }
    val overrides = arguments["branches"]?.jsonObject ?: JsonObject(emptyMap())
    val chosen = repositories.associateWith { repository ->
      val branches = branchesOf(project, repository)
      val branch = overrides.string(repository) ?: arguments.string("branch")?.takeIf { repositories.size == 1 } ?: branches.first()
      require(branch in branches) { "Branch $branch not found in repository $repository" }
      branch
    }
    val (repository, branch) = chosen.entries.first()
    val mapped = arguments["parameters"]?.jsonObject.orEmpty()
    template["personalParameters"]?.jsonObject?.list("parameters").orEmpty().filter { it.string("required") == "true" }.forEach { parameter ->
      val target = parameter.string("name") ?: parameter.string("path")
      require(personalParameters.any { it.string("ownerId") == user && it.string("id") == (mapped[target] as? JsonPrimitive)?.contentOrNull }) {
        "Personal parameter $target is required"
      }
    }
    val ide = template["ide"]?.jsonObject
    val number = (environments.maxOfOrNull { it.string("number")!!.toInt() } ?: 0) + 1
    environments += buildJsonObject {
      put("id", "env-$number"); put("name", arguments.string("name")); put("number", number); put("projectId", project.string("id"))
      put("ownerId", user); put("state", "Created"); put("repository", repository); put("branch", branch)
      put("instanceTypeId", template.string("instanceTypeId")); ide?.get("ideType")?.jsonObject?.string("id")?.let { put("ideType", it) }
      ide?.get("version")?.jsonObject?.string("build")?.let { put("ideBuild", it) }
      arguments.string("warmup")?.let { put("warmupId", it) }
      if (chosen.size > 1) put("branches", JsonObject(chosen.mapValues { JsonPrimitive(it.value) }))
    }
    activate("env-$number")
    return withProject(environment("env-$number")!!)
  }

  private fun activate(id: String): JsonElement? =
    if (environment(id)?.string("state") == "Active") environment(id)
    else transition(id, ACTIVATABLE, "Activating", if (environment(id)?.string("failsToStart") == "true") "FailedToStart" else "Active")

  /** Moves the environment from one of [from] to [during], and to [after] once the transition time has passed. */
  private fun transition(id: String?, from: Set<String>, during: String, after: String): JsonElement? {
    val env = id?.let(::environment) ?: return null
    val state = env.string("state")
    require(state in from) { "Dev environment $id is $state" }
    setState(id, during)
    timer.schedule(transitionMillis) { synchronized(lock) { if (environment(id)?.string("state") == during) setState(id, after) } }
    return environment(id)
  }

  private fun setState(id: String, state: String) {
    history.getOrPut(id) { java.util.concurrent.CopyOnWriteArrayList() } += "${java.time.Instant.now()} $state"
    change(id, "state", JsonPrimitive(state))
  }

  /** Sets (or with null removes) one field of the environment; gives the environment. */
  private fun change(id: String, field: String, value: JsonElement?): JsonObject {
    val index = environments.indexOfFirst { it.string("id") == id }
    environments[index] = JsonObject(if (value == null) environments[index] - field else environments[index] + (field to value))
    return environments[index]
  }

  private fun branchesOf(project: JsonObject, repository: String): List<String> =
    project.list("repositories").first { it.string("name") == repository }["branches"]!!.jsonArray.map { it.jsonPrimitive.content }

  /** A dev configuration as the SDK sends it: with its project, its repositories' connections and its instance type's name. */
  private fun devConfiguration(template: JsonObject): JsonObject {
    val project = projectOf(template)
    val host = java.net.URI(url).host
    val connections = template["repositories"]!!.jsonArray.map { it.jsonPrimitive.content }.map { name ->
      buildJsonObject {
        put("id", "${project.string("id")}/$name"); put("name", name); put("defaultBranch", branchesOf(project, name).first())
        put("connection", buildJsonObject { put("sshUrl", "ssh://git@$host/${project.string("key")!!.lowercase()}/$name.git") })
      }
    }
    val instanceType = instanceTypes.firstOrNull { it.string("id") == template.string("instanceTypeId") }?.string("name").orEmpty()
    return JsonObject(withProject(template) + ("repoConnections" to JsonArray(connections)) + ("instanceTypeName" to JsonPrimitive(instanceType)))
  }

  /**
   * The environment as the SDK sends it: with its project's record, the actions its state allows, and while it runs,
   * the SSH access to it.
   */
  private fun withProject(env: JsonObject): JsonObject {
    val project = projectOf(env)
    val state = env.string("state")
    val actions = listOfNotNull("ACTIVATE".takeIf { state in RESTARTABLE }, "REACTIVATE".takeIf { state in ACTIVATABLE },
                                "STOP".takeIf { state in HIBERNATABLE }, "DELETE".takeIf { state != "Deleted" && state != "Deleting" })
    val ssh = if (state != "Active") emptyMap() else mapOf("sshConnectionParams" to buildJsonObject {
      put("host", java.net.URI(url).host); put("port", 22); put("alias", "devenv-${env.string("id")}")
      put("user", users.first { it.string("id") == env.string("ownerId") }.string("username"))
    })
    return JsonObject(env + ssh + ("project" to projectRecord(project)) +
                      ("access" to buildJsonObject { put("availableActions", JsonArray(actions.map(::JsonPrimitive))) }))
  }

  /** The project as the SDK sends it. */
  private fun projectOf(record: JsonObject): JsonObject = projects.first { it.string("id") == record.string("projectId") }

  private fun projectRecord(project: JsonObject): JsonObject = buildJsonObject {
    put("id", project.string("id")); put("key", buildJsonObject { put("key", project.string("key")) }); put("name", project.string("name"))
  }

  private fun newSecret(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(18).also(random::nextBytes))

  private fun redirect(exchange: HttpExchange, location: String) {
    exchange.responseHeaders.add("Location", location)
    exchange.sendResponseHeaders(302, -1)
  }

  private fun error(exchange: HttpExchange, status: Int, error: String, description: String) =
    respond(exchange, status, buildJsonObject { put("error", error); put("error_description", description) }.toString())

  private fun respond(exchange: HttpExchange, status: Int, body: String, type: String = "application/json") =
    respond(exchange, status, body.toByteArray(), type)

  private fun respond(exchange: HttpExchange, status: Int, bytes: ByteArray, type: String) {
    exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  private companion object {
    const val UPLOAD_TOKEN_HEADER = "X-Upload-Token"
    val RESTARTABLE = setOf("Active", "Failed", "FailedToStart", "Unhealthy")
    val ACTIVATABLE = setOf("Hibernated", "Inactive", "Created")
    val HIBERNATABLE = setOf("Active", "Unhealthy")
    fun JsonObject.list(name: String): List<JsonObject> = this[name]?.jsonArray?.map { it.jsonObject }.orEmpty()
    fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.contentOrNull
    fun encode(s: String): String = URLEncoder.encode(s, Charsets.UTF_8)
    fun s256(verifier: String): String =
      Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    fun parse(query: String?): Map<String, String> = query.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
      URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }
  }
}
