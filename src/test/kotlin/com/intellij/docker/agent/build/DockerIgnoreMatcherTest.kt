/*
 * Checks DockerIgnoreMatcher.compile on single dockerignore lines matched against slash-separated
 * paths. match gives MATCHED for an ignore pattern, EXCLUDED when a "!" exception matches, and
 * NOT_MATCHED otherwise.
 */
package com.intellij.docker.agent.build

import com.intellij.docker.agent.build.DockerIgnoreMatcher.MatchResult.EXCLUDED
import com.intellij.docker.agent.build.DockerIgnoreMatcher.MatchResult.MATCHED
import com.intellij.docker.agent.build.DockerIgnoreMatcher.MatchResult.NOT_MATCHED
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class DockerIgnoreMatcherTest {
  private fun match(pattern: String, path: String) = DockerIgnoreMatcher.compile(pattern).match(path)

  @Test
  fun `double star patterns match at any depth, the root included`() {
    assertEquals(MATCHED, match("**/node_modules", "node_modules"))
    assertEquals(MATCHED, match("**/node_modules", "web/app/node_modules"))
    // The last segment must match whole: node_modules_old isn't node_modules.
    assertEquals(NOT_MATCHED, match("**/node_modules", "web/node_modules_old"))
    assertEquals(MATCHED, match("**/*.log", "a/b/x.log"))
    assertEquals(NOT_MATCHED, match("**/*.log", "a/b/x.log.txt"))
    assertEquals(MATCHED, match("build/**", "build/classes/A.class"))
    // A leading slash changes nothing; the pattern is rooted either way.
    assertEquals(MATCHED, match("/build/**", "build/classes/A.class"))
    assertEquals(MATCHED, match("/secret.txt", "secret.txt"))
  }

  @Test
  fun `single wildcards stay within one folder and dots are literal`() {
    assertEquals(MATCHED, match("docs/*.md", "docs/readme.md"))
    assertEquals(NOT_MATCHED, match("docs/*.md", "docs/old/readme.md"))
    // ? takes one character, but the dot after it is literal, so "x" can't stand for it.
    assertEquals(NOT_MATCHED, match("file?.txt", "file1xtxt"))
    assertEquals(MATCHED, match("file?.txt", "file1.txt"))
  }

  @Test
  fun `an exception and a comment`() {
    val exception = DockerIgnoreMatcher.compile("!keep.log")
    assertEquals(true, exception.isExclusion())
    // The bare name keep.log matches inside logs/ too.
    assertEquals(EXCLUDED, exception.match("logs/keep.log"))
    assertEquals(NOT_MATCHED, exception.match("logs/other.log"))
    // A line starting with # is a comment, so even a catch-all behind it matches nothing.
    assertEquals(NOT_MATCHED, match("# **", "anything"))
  }
}
