package com.intellij.docker.agent.build

import java.io.File
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import java.util.stream.Stream
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils

class DockerFilesToTransferCollector(
  private val baseDirectory: File,
  private val dockerFile: File,
) {

  private val dockerIgnoreFile = File(baseDirectory, ".dockerignore")

  // .dockerignore rules match all the files and choose DELETE or KEEP for them
  // when we see the file matched for DELETE, we add it to the set of ignored files
  // and history propagates, so all the files in the subtree of the ignored file are also ignored
  private val ignoredDirectories = LinkedHashSet<File>()

  // .dockerignore rules match all the files and choose DELETE or KEEP for them
  // when we see the file matched for KEEP, we add it to the set of excluded files
  private val excludedDirectories = LinkedHashSet<File>()

  // compiled .dockerignore rules, keyed by their normalized pattern
  private val matchers: Map<String, DockerIgnoreMatcher> by lazy {
    val result = mutableMapOf<String, DockerIgnoreMatcher>()
    if (dockerIgnoreFile.exists()) {
      FileUtils.readLines(dockerIgnoreFile, Charset.defaultCharset()).forEach { next ->
        val pattern = next?.trim { it <= ' ' }?.takeIf { it.isNotBlank() }?.let { FilenameUtils.normalize(it) }
        if (pattern != null) {
          // Lines that normalize to the same pattern share a single matcher.
          result.computeIfAbsent(pattern) { DockerIgnoreMatcher.compile(pattern) }
        }
      }
    }
    result
  }

  /**
   * The sequence stops before baseDirectory and never includes it; for a file directly under the
   * base it is empty.
   */
  private fun getParents(file: File) = generateSequence(file.parentFile, { it.parentFile }).takeWhile { it != baseDirectory }

  /**
   * @param file that must be inside [baseDirectory].
   */
  private fun isIgnored(file: File): Boolean {
    val relativePath = file.relativeTo(baseDirectory).path
    // The base directory itself has an empty relative path and is never ignored.
    if (relativePath == "") return false

    // Exclusion affects on itself and all ancestors.
    if (getParents(file).any { excludedDirectories.contains(it) }) return false

    // Each rule gives its own result, so a file counts as ignored when any rule matches it and
    // none excludes it. Rule order in the file does not change the outcome.
    val results = matchers.values.map { it.match(relativePath) }.toSet()
    val isMatched = results.contains(DockerIgnoreMatcher.MatchResult.MATCHED)
    val isExcluded = results.contains(DockerIgnoreMatcher.MatchResult.EXCLUDED)
    if (isExcluded && file.isDirectory) excludedDirectories.add(file)

    // An excluded file stays kept even when one of its ancestors was ignored, which only works
    // because Files.walk visits parents before children.
    if (!isExcluded) {
      // Ignoring affects only descendants, not ancestors.
      if (getParents(file).any { ignoredDirectories.contains(it) }) return true
    }

    val shouldIgnore = isMatched && !isExcluded
    if (shouldIgnore && file.isDirectory) ignoredDirectories.add(file)
    return shouldIgnore
  }

  fun collectFiles(): Set<File> {
    val result = mutableSetOf<File>()
    collectFilesInFolder(baseDirectory, result)

    // Always add Dockerfile and .dockerignore
    result.add(dockerFile)
    if (dockerIgnoreFile.exists()) {
      result.add(dockerIgnoreFile)
    }
    return result.toSet()
  }

  private fun collectFilesInFolder(rootFolder: File, result: MutableSet<File>) {
    if (rootFolder.listFiles() == null) return

    // There are no exclusions in the dockerignore.
    // Just recursively walk the directory tree, excluding files and directories matching the dockerignore rules.
    val fastMatching = matchers.values.none { it.isExclusion() }
    if (fastMatching) return collectFilesRec(rootFolder, result)

    filterOther(Files.walk(rootFolder.toPath())).forEach { path ->
      val file = path.toFile()
      if (!isIgnored(file)) {
        // A kept file inside an ignored directory needs its ancestor directories in the result
        // too, or the file would have no path to it.
        if (file.isFile) getParents(file).forEach { result.add(it) }
        result.add(file)
      }
    }
  }

  private fun collectFilesRec(file: File, result: MutableSet<File>) {
    val path = file.toPath()
    if (path.isOther() || isIgnored(file)) return
    result.add(file)

    if (file.isDirectory) {
      val list = file.listFiles() ?: return
      list.forEach { collectFilesRec(it, result) }
    }
  }
}

/**
 * Sockets, pipes and devices are no build context: only regular files, directories and links stay.
 */
private fun filterOther(paths: Stream<Path>): Stream<Path> = paths.filter { !it.isOther() }

private fun Path.isOther(): Boolean =
  Files.readAttributes(this, BasicFileAttributes::class.java, LinkOption.NOFOLLOW_LINKS).isOther
