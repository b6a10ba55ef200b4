/*
 * Checks editDeviceCgroupArgs, which rewrites --device-cgroup-rule values in an argument array. A
 * single-quoted rule, even when split over several arguments, is joined with spaces into one
 * double-quoted argument. Other arguments pass through in order. Rules in double quotes, rules
 * with an unknown type, rules without a major:minor pair and rules with too few parts are rejected
 * with a ParseException that names the problem.
 */
package com.intellij.docker.agent.util

import org.apache.commons.cli.ParseException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DeviceCGroupUtilsTest {
  @Test
  fun `rules split over arguments are joined and double quoted`() {
    // The second rule spans three arguments, from the opening quote to the one ending in a quote,
    // so the output has two elements fewer than the input.
    val args = arrayOf("-it", "--device-cgroup-rule='c 1:2 rmw'", "--device-cgroup-rule='b", "3:*", "r'", "--rm")
    assertEquals(
      listOf("-it", "--device-cgroup-rule=\"c 1:2 rmw\"", "--device-cgroup-rule=\"b 3:* r\"", "--rm"),
      editDeviceCgroupArgs(args).toList(),
    )
  }

  @Test
  fun `malformed rules are rejected`() {
    // Only single quotes are accepted around the rule value.
    assertEquals("Please use single quotes when setting the --device-cgroup-rule",
                 assertThrows<ParseException> { editDeviceCgroupArgs(arrayOf("--device-cgroup-rule=\"c 1:2 rmw\"")) }.message)
    assertEquals("Invalid device cgroup format. 'x' is an incorrect type. It should be either 'a', 'c' or 'b'",
                 assertThrows<ParseException> { editDeviceCgroupArgs(arrayOf("--device-cgroup-rule='x 1:2'")) }.message)
    // The parts here are c, 1 and rw, and 1 lacks the colon between major and minor.
    assertEquals("Invalid device cgroup format. '1' - major and minor numbers should be formatted as <major>:<minor>",
                 assertThrows<ParseException> { editDeviceCgroupArgs(arrayOf("--device-cgroup-rule='c", "1", "rw'")) }.message)
    // Only the type is given, so the rule is incomplete.
    assertEquals("Invalid device cgroup format. Looks like you've entered an incomplete rule. Example rule: 'c 42:* rmw'",
                 assertThrows<ParseException> { editDeviceCgroupArgs(arrayOf("--device-cgroup-rule='c'")) }.message)
  }
}
