/*
 * Builds a three-level tree of Docker registry entries from caller-supplied suspend fetch lambdas
 * configured through a nested DSL: registry, then namespaces, then repositories, then tags. The
 * registry Builder stores the namespace fetch, an auth header provider, a credential check and a
 * namespace setup block. Its build() returns an object whose getNamespaces fetches raw values and
 * wraps each one by running that setup on a fresh Namespace.Builder. Each namespace does the same
 * with its repository setup, and each repository turns raw tags into Tag objects. Fetching happens
 * lazily in the get methods through requestWithPermit, not at build time.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.registry.model.DockerRegistry.Addresses
import com.intellij.docker.agent.registry.model.DockerRegistry.Userdata
import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.initOnce
import com.intellij.docker.agent.util.initOnceOrNull

abstract class DockerRegistryBase<N, R, T> : DockerRegistryDataSource<N>(), DockerRegistry {

  /**
   * Carries the auth header obtained when a namespace is created; the same instance is handed to
   * every repository built under that namespace.
   */
  data class Context(val authHeader: String)

  /**
   * In built registries this forwards to the Builder's authHeader lambda; it runs once for the
   * namespace fetch and once more for each namespace.
   */
  protected abstract suspend fun authHeader(): String

  override suspend fun getNamespaces(): List<DockerRegistry.Namespace> {
    // the auth header is requested anew for every namespace
    return requestWithPermit().map { createNamespace(Context(authHeader()), it) }
  }

  protected abstract suspend fun doCheckCredentials()

  override suspend fun checkCredentials(userdata: Userdata) {
    try {
      doCheckCredentials()
    }
    catch (t: Throwable) {
      (t as? HttpRequestExecutor.RequestException ?: t.cause).let {
        if (it is HttpRequestExecutor.RequestException) {
          // A 401, thrown as it is or wrapped as the cause, is turned into a localized
          // incorrect-credentials error; deeper causes are not checked.
          if (it.httpResponse.status.value == 401) {
            throw RuntimeException(DockerAgentBundle.message("DockerRegistryProvider.error.incorrect.credentials"))
          }
        }
      }
      // Every other failure, including a request error with a status other than 401, propagates
      // unchanged.
      throw t
    }
  }

  abstract fun createNamespace(context: Context, rawNamespace: N): DockerRegistry.Namespace

  abstract class Namespace<N, R>(val context: Context, val raw: N) : DockerRegistryDataSource<R>(), DockerRegistry.Namespace {
    /**
     * Defaults to name; built namespaces replace it with the Builder's label result when one is
     * set.
     */
    override val label: String
      get() = name

    override suspend fun getRepositories(): List<DockerRegistry.Repository> {
      return requestWithPermit().map { createRepository(it) }
    }

    abstract fun createRepository(rawRepository: R): DockerRegistry.Repository

    @DockerRegistryDsl
    class Builder<N, R, T> internal constructor(
      val context: Context,
      val registry: DockerRegistry,
      val namespace: N
    ) {
      var repositoriesRequest: (suspend () -> List<R>) by initOnce()
      var label: (() -> String)? by initOnceOrNull()
      /**
       * Stored once but run again in createRepository for every raw repository, so the block must
       * be callable many times.
       */
      private var myRepositorySetup: (Repository.Builder<N, R, T>.() -> Unit) by initOnce()

      @DockerRegistryDsl
      fun repository(setup: Repository.Builder<N, R, T>.() -> Unit) {
        myRepositorySetup = setup
      }

      fun build(): Namespace<N, R> {
        return object : Namespace<N, R>(context, namespace) {
          override val id: String = DockerRegistryIdFactory.generateId()
          override val registry: DockerRegistry = this@Builder.registry
          override val name: String
            get() = namespace.toString()
          /**
           * Evaluated once at construction, so the label lambda runs inside build(), while
           * repositoriesRequest and the repository setup are read only later, when repositories
           * are requested; without a label, super.label yields name, that is namespace.toString().
           */
          override val label: String = this@Builder.label?.invoke() ?: super.label

          override suspend fun request(): List<R> = repositoriesRequest()

          override fun createRepository(rawRepository: R): DockerRegistry.Repository {
            // Each raw repository gets a fresh builder and a new id, so two calls with an equal
            // raw value produce distinct repositories.
            return Repository.Builder<N, R, T>(context, this, rawRepository).apply(myRepositorySetup).build()
          }
        }
      }
    }

    abstract class Repository<N, R, T>(
      val context: Context,
      override val namespace: Namespace<N, R>,
      val raw: R
    ) : DockerRegistryDataSource<T>(), DockerRegistry.Repository {
      override val label: String
        get() = name

      override suspend fun getTags(): List<DockerRegistry.Tag> {
        return requestWithPermit().map { createTag(it) }
      }

      abstract fun createTag(rawTag: T): DockerRegistry.Tag

      @DockerRegistryDsl
      class Builder<N, R, T>(
        val context: Context,
        val namespace: Namespace<N, R>,
        val repository: R
      ) {
        var tagsRequest: (suspend () -> List<T>) by initOnce()
        var label: (() -> String)? by initOnceOrNull()

        fun build(): Repository<N, R, T> {
          return object : Repository<N, R, T>(context, namespace, repository) {
            override val id: String = DockerRegistryIdFactory.generateId()
            override val name: String
              get() = repository.toString()
            /**
             * Same rule as for namespaces: computed during build(), falling back to name, which is
             * repository.toString().
             */
            override val label: String = this@Builder.label?.invoke() ?: super.label

            override suspend fun request(): List<T> = tagsRequest()

            override fun createTag(rawTag: T): DockerRegistry.Tag {
              // Label and name are both rawTag.toString(); for example, a raw tag "latest" gives
              // label and name "latest" plus a freshly generated id.
              return Tag(id = DockerRegistryIdFactory.generateId(), label = rawTag.toString(), name = rawTag.toString(), repository = this)
            }
          }
        }
      }

      class Tag(
        override val id: String,
        override val label: String,
        override val name: String,
        override val repository: DockerRegistry.Repository
      ) : DockerRegistry.Tag
    }
  }

  @DockerRegistryDsl
  class Builder<N, R, T>(internal val addresses: Addresses) {
    var namespacesRequest: (suspend (authToken: String) -> List<N>) by initOnce()
    var authHeader: (suspend () -> String) by initOnce()
    var checkCredentials: (suspend () -> Unit) by initOnce()
    var label: (() -> String)? by initOnceOrNull()
    /**
     * Readable within the module but assignable only through namespace(); the built registry
     * applies it to a new Namespace.Builder for each raw namespace.
     */
    internal var myNamespaceSetup: (Namespace.Builder<N, R, T>.() -> Unit) by initOnce()
      private set

    @DockerRegistryDsl
    fun namespace(setup: Namespace.Builder<N, R, T>.() -> Unit) {
      myNamespaceSetup = setup
    }

    fun build(): DockerRegistryBase<N, R, T> {
      return object : DockerRegistryBase<N, R, T>() {
        override val id: String = DockerRegistryIdFactory.generateId()
        override val addresses: Addresses = this@Builder.addresses
        /**
         * Without a Builder label, falls back to the inherited label.
         */
        override val label: String = this@Builder.label?.invoke() ?: super.label

        override suspend fun authHeader(): String = this@Builder.authHeader()

        /**
         * namespacesRequest receives the header returned by authHeader() as its authToken
         * argument.
         */
        override suspend fun request(): List<N> = namespacesRequest(authHeader())

        override suspend fun doCheckCredentials() {
          this@Builder.checkCredentials()
        }

        override fun createNamespace(context: Context, rawNamespace: N): DockerRegistry.Namespace {
          return DockerRegistryBase.Namespace.Builder<N, R, T>(context, this, rawNamespace).apply(myNamespaceSetup).build()
        }
      }
    }
  }
}
