package com.intellij.docker.agent.devcontainers.buildStrategy

import com.intellij.docker.agent.util.TarEntryWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Passes on only the tar entries that are not part of the .git directory
class BuildDevcontainerFromRemoteDataWithSourcesFromGitTarEntriesWithoutGitDir(private val source: Flow<TarEntryWrapper>) : Flow<TarEntryWrapper> {
  override suspend fun collect(collector: FlowCollector<TarEntryWrapper>) {
    source.collect {
      // Only the entry name is checked; the wrapper is emitted unchanged, so the entry's content
      // stays with it.
      val (_, entry) = it
      // Tar entry names may or may not carry a leading "./"; ".gitignore" and ".github" stay.
      val name = entry.name.removePrefix("./")
      if (name != ".git" && !name.startsWith(".git/")) {
        collector.emit(it)
      }
    }
  }
}
