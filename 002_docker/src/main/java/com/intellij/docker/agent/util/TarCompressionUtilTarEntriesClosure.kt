package com.intellij.docker.agent.util

import java.io.InputStream

import kotlinx.coroutines.flow.FlowCollector

import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

internal class TarCompressionUtilTarEntriesClosure(private val thisTarEntries: InputStream) : suspend (FlowCollector<TarEntryWrapper>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<TarEntryWrapper>) {
    // The underlying stream is left open; its owner closes it.
    val inputStream = TarArchiveInputStream(thisTarEntries.buffered())
    do {
      val entry: TarArchiveEntry = inputStream.nextEntry ?: break
      collector.emit(TarEntryWrapper(inputStream, entry))
    }
    while (true)
  }
}
