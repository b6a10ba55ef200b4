package com.intellij.docker.agent.util

import java.io.InputStream
import org.apache.commons.compress.archivers.tar.TarArchiveEntry

/**
 * One entry of a tar stream: [stream] reads this entry's bytes until the next entry is asked for.
 */
data class TarEntryWrapper(val stream: InputStream, val entry: TarArchiveEntry)
