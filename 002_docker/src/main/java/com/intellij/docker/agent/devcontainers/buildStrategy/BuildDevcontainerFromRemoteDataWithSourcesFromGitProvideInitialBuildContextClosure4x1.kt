package com.intellij.docker.agent.devcontainers.buildStrategy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.deleteRecursively

/** The remote-data strategy's cleanup: removes the temporary folder the model files were extracted to. */
internal class BuildDevcontainerFromRemoteDataWithSourcesFromGitProvideInitialBuildContextClosure4x1(
  private val strategy: BuildDevcontainerFromRemoteDataWithSourcesFromGit,
) : suspend (CoroutineScope) -> Unit {
  @OptIn(ExperimentalPathApi::class)
  override suspend fun invoke(scope: CoroutineScope) = withContext(Dispatchers.IO) {
    strategy.tempDir.deleteRecursively()
  }
}
