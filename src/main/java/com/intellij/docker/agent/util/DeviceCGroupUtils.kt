/*
 * Rewrites and checks --device-cgroup-rule arguments in a command-line array. The steps run in a
 * fixed order. First, each rule must carry a single quote. Then a rule split over several
 * arguments is joined back together and its quotes become double quotes. Finally, each quoted rule
 * is parsed part by part, and any failure throws ParseException.
 */
package com.intellij.docker.agent.util

import org.apache.commons.cli.ParseException

/**
 * For example, ["--device-cgroup-rule='c", "42:*", "rmw'"] becomes the single argument
 * --device-cgroup-rule="c 42:* rmw", which then passes validation.
 */
fun editDeviceCgroupArgs(arguments: Array<String>): Array<String> = arguments
  .toList()
  .ensureSingleQuotesAreUsed()
  .joinDeviceCGroupRules()
  .useDoubleQuotes()
  .validate()
  .toTypedArray()

private fun List<String>.ensureSingleQuotesAreUsed() : List<String>{
  // This check runs before joining, so only the first piece of a split rule needs the quote. A
  // double-quoted or unquoted rule is rejected here.
  if(any { it.startsWith(DEVICE_CGROUP_RULE_KEY) && '\'' !in it }) {
    throw ParseException("Please use single quotes when setting the $DEVICE_CGROUP_RULE_KEY")
  }

  return this
}

private val DEVICE_CGROUP_RULE_KEY = "--device-cgroup-rule"
/**
 * Group 1 is the opening quote, and the backreference requires the same closing quote. Group 2 is
 * the rule text.
 */
private val DEVICE_CGROUP_RULE_REGEX = "$DEVICE_CGROUP_RULE_KEY=(['\"])(.*?)\\1".toRegex()

private fun List<String>.validate(): List<String> {
  this.forEach {
    // matchEntire skips any argument that is not exactly one quoted rule.
    val result = DEVICE_CGROUP_RULE_REGEX.matchEntire(it) ?: return@forEach
    val option = result.groupValues[2]
    validateParts(option.trim().split("\\s+".toRegex()))?.let {
      throw ParseException(it)
    }
  }
  return this
}

// Walks the rule parts as a state machine: type -> major:minor -> (type | permissions)
private fun validateParts(parts: List<String>): String? {
  var currentState = 1
  val errorPrefix = "Invalid device cgroup format"
  for (part in parts) {
    val (nextState, errorMsg) = transition(part, currentState)
    if (errorMsg != null) {
      return "$errorPrefix. $errorMsg"
    }
    currentState = nextState
  }

  // Ending in state 2 means a type was given without its major:minor part.
  return if (currentState !in listOf(1, 3, 5)) {
    "$errorPrefix. Looks like you've entered an incomplete rule. Example rule: 'c 42:* rmw'"
  } else null
}


private fun checkType (s: String) =
  if (s.length == 1 && ('a' in s || 'c' in s || 'b' in s)) null else "'$s' is an incorrect type. It should be either 'a', 'c' or 'b'"

private fun checkNumbers(s: String): String? {
  val numbers = s.split(":")
  // Exactly one colon is required, so '12' and '1:2:3' fail here.
  if (numbers.size != 2) return "'$s' - major and minor numbers should be formatted as <major>:<minor>"
  return if (numbers.all { it == "*" || it.toIntOrNull() != null }) null else "'$s' - major and minor values should be either a number or '*'"
}

private fun checkPermissions(s: String): String? {
  return if (s.isEmpty() || s.all { it in "rwm" })
    null
  else
    "'$s' permissions are incorrect. It should include any of 'r', 'w' or 'm'"
}

private fun transition(part: String, curStep: Int): Pair<Int, String?> {
  return when (curStep) {
    1 -> 2 to checkType(part)
    2 -> 3 to checkNumbers(part)
    // After the numbers, a part is first tried as a type that starts the next rule and only then
    // as permissions. So 'c 1:2 rw b 3:4' passes through states 2, 3, 1, 2, 3 and is accepted.
    3 -> (2 to checkType(part)) transitionOrElse { 1 to checkPermissions(part) }
    else -> 1 to ""
  }
}

private infix fun Pair<Int, String?>.transitionOrElse(other: () -> Pair<Int, String?>): Pair<Int, String?> {
  // other is evaluated only when the first candidate reported an error, and its result then
  // replaces the first.
  return if (this.second == null) this else other()
}

// --device-cgroup-rule=c 199:0   rmw --device-cgroup-rule="c 199:1 rmw" --device-cgroup-rule='c 199:2 rmw'

private fun List<String>.useDoubleQuotes() =
  map {
    if (DEVICE_CGROUP_RULE_REGEX.containsMatchIn(it)) {
      DEVICE_CGROUP_RULE_REGEX.replace(it) { matchResult ->
        val value = matchResult.groupValues[2]
        """$DEVICE_CGROUP_RULE_KEY="$value""""
      }
    }
    else it
  }

private fun List<String>.joinDeviceCGroupRules(): List<String> {
  val (leftInd, rightInd) = findDeviceCGroupIndices(this) ?: return this
  val leftPart = this.subList(0, leftInd)
  val midElem = this.subList(leftInd, rightInd).joinToString(" ")
  val rightPart = this.subList(rightInd, this.size)
  // The rest of the list is handled recursively, so every split rule is joined, not only the
  // first.
  return leftPart + midElem + rightPart.joinDeviceCGroupRules()
}

private fun findDeviceCGroupIndices(args: List<String>): Pair<Int, Int>? {
  // Only a rule whose quote is still open in its own argument needs joining.
  val keyInd = args.indexOfFirst { it.startsWith("$DEVICE_CGROUP_RULE_KEY=") && it.count { c -> c == '\'' } == 1 }
  if (keyInd == -1) return null
  val quote = args[keyInd].lastOrNull { it == '\'' || it == '"' } ?: return null
  val relativeRightInd = args.drop(keyInd + 1).indexOfFirst { it.last() == quote }
  // rightInd is an exclusive end. With the key at 0 and the closing piece at relative index 1, it
  // is 0 + 1 + 1 + 1 = 3, covering indices 0 to 2.
  val rightInd = keyInd + 1 + relativeRightInd + 1
  return if (relativeRightInd == -1) null else keyInd to rightInd
}
