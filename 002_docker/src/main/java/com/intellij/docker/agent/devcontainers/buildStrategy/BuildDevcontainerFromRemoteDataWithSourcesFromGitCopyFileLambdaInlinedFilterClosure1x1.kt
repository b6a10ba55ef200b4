package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.util.TarEntryWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the tar entries that are not part of the .git directory
class BuildDevcontainerFromRemoteDataWithSourcesFromGitCopyFileLambdaInlinedFilterClosure1x1(private val source: Flow<TarEntryWrapper>) : Flow<TarEntryWrapper> {
  override suspend fun collect(collector: FlowCollector<TarEntryWrapper>) {
    source.collect {
      val (_, entry) = it
      // Both the "./.git" and ".git" spellings are checked because tar entry names may or may not
      // carry a leading "./". startsWith also drops ".gitignore" and ".github" entries.
      if (!listOf("./.git", ".git").any { gitEntry -> entry.name.startsWith(gitEntry) }) {
        collector.emit(it)
      }
    }
  }
}
