package com.intellij.docker.agent.build

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import org.apache.commons.io.FilenameUtils
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import kotlin.reflect.KClass

sealed class DockerIgnoreMatcher {

  fun match(path: String): MatchResult {
    // Paths are normalized with forward slashes so they line up with patterns whose backslashes
    // were turned into `/` in compile.
    val normalizePath = FilenameUtils.normalize(path, true)
    return doMatch(normalizePath)
  }

  protected abstract fun doMatch(path: String): MatchResult

  fun isExclusion() = this is Exclusion

  enum class MatchResult {
    MATCHED,
    NOT_MATCHED,
    EXCLUDED,
  }

  private class Exclusion(private val delegate: DockerIgnoreMatcher) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      // Anything the delegate accepts is reported as EXCLUDED, a negation for callers to override
      // earlier matches; otherwise NOT_MATCHED.
      return if (isMatched(delegate.match(path))) {
        MatchResult.EXCLUDED
      }
      else {
        MatchResult.NOT_MATCHED
      }
    }
  }

  private class ByRegEx(pattern: String) : DockerIgnoreMatcher() {
    private val myPatten: Pattern = PATTERN_CACHE[pattern]
    override fun doMatch(path: String): MatchResult {
      return if (myPatten.matcher(path).matches()) {
        MatchResult.MATCHED
      }
      else {
        MatchResult.NOT_MATCHED
      }
    }
  }

  private class BySuffix(private val suffix: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      // A leading slash lets `**/name` match `name` at the root too.
      return if (testMatchingBy("/$path", suffix) { source: String, target: String -> source.endsWith(target) }) {
        MatchResult.MATCHED
      }
      else {
        MatchResult.NOT_MATCHED
      }
    }
  }

  private class ByPrefix(private val prefix: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return if (path.startsWith(prefix)) {
        MatchResult.MATCHED
      }
      else {
        MatchResult.NOT_MATCHED
      }
    }
  }

  private class ByEquals(val value: String) : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult {
      return if (testMatchingBy(path, value) { source: String, target: String -> source == target }) {
        MatchResult.MATCHED
      }
      else {
        MatchResult.NOT_MATCHED
      }
    }
  }

  private object DummyMatcher : DockerIgnoreMatcher() {
    override fun doMatch(path: String): MatchResult = MatchResult.NOT_MATCHED
  }

  companion object {
    /**
     * Compiled patterns are shared across matchers by pattern text, up to 1000 entries, each
     * dropped after 10 minutes without access.
     */
    private val PATTERN_CACHE: LoadingCache<String, Pattern> = CacheBuilder.newBuilder()
      .expireAfterAccess(10, TimeUnit.MINUTES)
      .maximumSize(1000)
      .build(
        CacheLoader.from { path: String? -> Pattern.compile(path) }
      )


    fun compile(ignorePattern: String): DockerIgnoreMatcher {
      var string = ignorePattern.trim()
      // Handles whitespace, `!`, `**`, `*`, `?` and `/` the way .dockerignore files do.

      if (string.startsWith("#")) {
        // Comment lines yield a matcher that never matches.
        return DummyMatcher
      }

      val isExclusion = string.startsWith("!")
      if (isExclusion) {
        string = string.removePrefix("!").trim()
      }

      string = string.replace("\\", "/")
      string = string.removePrefix("./")
      string = string.removePrefix("/")

      val seq = string.toList()
      val queue = LinkedList(seq)

      val separator = '/'
      // An optional leading slash lets "/a" and "a" match the same pattern.
      var regEx = "^[/]?"
      var i = 0

      // The matcher starts as plain equality and is widened as wildcards appear; each wildcard
      // branch reassigns it.
      var matcher: KClass<out DockerIgnoreMatcher> = ByEquals::class
      while (queue.isNotEmpty()) {
        val char = queue.poll()

        when {
          char == '*' -> {
            val next = queue.peek()
            if (next == '*') {
              queue.poll()
              val nextNext = queue.peek()
              if (nextNext == '/') {
                queue.poll()
              }

              if (queue.isEmpty()) {
                if (matcher == ByEquals::class) {
                  matcher = ByPrefix::class
                }
                else {
                  regEx += ".*"
                  matcher = ByRegEx::class
                }
              }
              else {
                regEx += "(.*$separator)?"
                matcher = ByRegEx::class
              }

              // A `**` at the first position overrides any earlier choice, so every pattern
              // starting with `**` becomes a suffix matcher even when more wildcards follow.
              if (i == 0) {
                matcher = BySuffix::class
              }
            }
            else {
              regEx += "[^/]*"
              matcher = ByRegEx::class
            }
          }
          char == '?' -> {
            regEx += "[^$separator]"
            matcher = ByRegEx::class
          }
          char == '[' || char == ']' -> {
            // turn `[a]` to `\[a\]`
            regEx += escapeChar(char)
            matcher = ByRegEx::class
          }
          char == separator -> {
            // a leading separator is skipped and does not count as a position
            if (i == 0) {
              continue
            }
            regEx += char
          }
          isShouldBeEscaped(char) -> {
            regEx += escapeChar(char)
          }
          else -> {
            regEx += char
          }
        }

        i++
      }
      regEx += "$"

      val matcherInstance = when(matcher) {
        ByRegEx::class -> ByRegEx(regEx)
        BySuffix::class -> BySuffix(string.removePrefix("**"))
        ByPrefix::class -> ByPrefix(string.removeSuffix("**"))
        ByEquals::class -> ByEquals(string)
        else -> throw IllegalStateException()
      }

      return if (isExclusion) {
        Exclusion(matcherInstance)
      }
      else {
        matcherInstance
      }
    }
  }

}

private fun isMatched(match: DockerIgnoreMatcher.MatchResult) =
  match == DockerIgnoreMatcher.MatchResult.MATCHED || match == DockerIgnoreMatcher.MatchResult.EXCLUDED

/**
 * The test is tried on the whole path and then on its file name, so "foo.txt" also matches
 * "dir/foo.txt".
 */
private fun testMatchingBy(path: String, expression: String, match: (String, String) -> Boolean): Boolean =
  match(path, expression) || match(FilenameUtils.getName(path), expression)

private fun isShouldBeEscaped(char: Char): Boolean = char in "\\.^$+{}()|"

private fun escapeChar(char: Char): String = "\\$char"
